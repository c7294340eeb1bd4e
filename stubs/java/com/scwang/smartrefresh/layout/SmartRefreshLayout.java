// Stand-in for SmartRefreshLayout 1.x: pull the content down at its top to refresh, up at its end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int threshold;
    private volatile boolean enableRefresh = true;
    private volatile boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** Whether a drag of dy (positive = down) may pull: switch on, nothing running, content at that edge. */
    private boolean canPull(float dy) {
        if (refreshing || loading || Math.abs(dy) <= touchSlop) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > 0) {
            return enableRefresh && (content == null || !content.canScrollVertically(-1));
        }
        return enableLoadMore && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
    }

    /** A scrolling or flinging child may not lock the pull out; the request still goes up to the parents. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset(canPull(dy) ? dy / 2 : 0);
                break;
            case MotionEvent.ACTION_UP:
                offset(0);
                if (Math.abs(dy) > threshold && canPull(dy)) {
                    if (dy > 0) {
                        refreshing = true;
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        loading = true;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                offset(0);
                break;
        }
        return true;
    }

    /**
     * Only the content moves, by half the drag, and it snaps back with no animation; the library
     * also draws a header or footer in the gap and animates the return.
     */
    private void offset(float y) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(y);
        }
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * After the delay, this stub only clears the flag; the library also plays the header's finish
     * animation and scrolls the content back.
     */
    @Override
    public void finishRefresh(int delayMs) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayMs);
    }

    /**
     * The success flag is ignored here; the library passes it to the header, which shows a success
     * or failure state.
     */
    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0);
    }

    @Override
    public void finishLoadMore(int delayMs) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayMs);
    }

    @Override
    public void finishLoadMore(boolean success) {
        finishLoadMore(0);
    }
}
