// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface: the members the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Methods return void here, while the library's return the layout for chaining.
 */
public interface RefreshLayout {
    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void finishRefresh(int delayMs);

    void finishRefresh(boolean success);

    void finishLoadMore(int delayMs);

    void finishLoadMore(boolean success);
}
