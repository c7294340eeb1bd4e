package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 不能用返回键关闭的提示框，只能点按钮关闭
 */
public class TipsNoReturnDialog extends OneMsgDialog {
    public TipsNoReturnDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Blocks both the back key and outside touches, so only the button's listener can dismiss
        // the dialog.
        setCancelable(false);
    }
}
