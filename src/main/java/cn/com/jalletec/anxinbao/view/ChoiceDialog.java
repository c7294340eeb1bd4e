/*
 * OneMsgDialog with a second button. The constructor switches the layout to dialog_choice before
 * the first show, and onCreate wires the yes button after the base class has set up the title,
 * message and no button.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.jalletec.anxinbao.R;

/**
 * 选择框：标题（可无）、提示内容、确定和取消两个按钮
 */
public class ChoiceDialog extends OneMsgDialog {
    String yesStr;
    onYesOnclickListener yesOnclickListener;

    public ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        layout = R.layout.dialog_choice;
    }

    /**
     * Only stores the values; they take effect when the dialog is first shown.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        yesStr = str;
        yesOnclickListener = onYesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button yes = findViewById(R.id.dialog_yes);
        yes.setText(yesStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not close the dialog, so the listener must dismiss it. With no
                // listener, a click does nothing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }
}
