package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.os.Bundle;

/**
 * 不能用返回键关闭的提示框，只能点按钮关闭
 */
public class TipsNoReturnDialog extends OneMsgDialog {
    public TipsNoReturnDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        super.setNoOnclickListener(str, onNoOnclickListener::onNoClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
