/*
 * Same as OneMsgDialog, under its own name.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 提示框：标题、提示内容和一个按钮
 */
public class TipsDialog extends OneMsgDialog {
    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
