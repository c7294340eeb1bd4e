package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 无标题的选择框：提示内容、确认和取消两个按钮
 */
public class ChoiceOneMsgDialog extends ChoiceDialog {
    public ChoiceOneMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        super.setYesOnclickListener(str, onYesOnclickListener::onYesOnclick);
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        super.setNoOnclickListener(str, onNoOnclickListener::onNoClick);
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
