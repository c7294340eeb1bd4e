/*
 * A plain View with no drawing of its own; its size comes from its layout.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.View;

/**
 * 填充状态栏位置的空白视图
 */
public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }
}
