/*
 * Choice dialog that swaps in dialog_edit and presets the message in its constructor, and whose
 * listener overload hands over the typed text.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.widget.EditText;

import cn.com.jalletec.anxinbao.R;

/**
 * 输入框：填写驳回原因，确认时把输入的内容交给调用方
 */
public class EdiViewDialog extends ChoiceDialog {
    public EdiViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        layout = R.layout.dialog_edit;
        setMessage("驳回原因");
    }

    /**
     * Overloads the parent method rather than overriding it. It wraps the caller's listener and
     * reads dialog_edit at click time, so the text may be empty, and the listener must not be
     * null.
     */
    public void setYesOnclickListener(String str, final onYesOnclickListener onYesOnclickListener) {
        super.setYesOnclickListener(str, new ChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                onYesOnclickListener.onYesOnclick(((EditText) findViewById(R.id.dialog_edit)).getText().toString());
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesOnclick(String text);
    }
}
