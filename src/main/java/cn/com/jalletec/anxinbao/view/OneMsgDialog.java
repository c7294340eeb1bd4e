/*
 * Base tip dialog whose setters only store strings; onCreate, which runs on the first show, copies
 * them into the layout. Subclasses change layout in their constructors to reuse the same binding.
 * The button has no built-in dismiss, so its listener decides whether to close the dialog.
 */
package cn.com.jalletec.anxinbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 单按钮提示框：标题（可无）、提示内容和一个按钮
 */
public class OneMsgDialog extends Dialog {
    String titleStr;
    String messageStr;
    String noStr;
    onNoOnclickListener noOnclickListener;
    /** 布局：至少有 dialog_title、dialog_message 和 dialog_no */
    int layout = R.layout.dialog_one_msg;

    public OneMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * A String argument picks this overload over Dialog.setTitle, so the text goes to dialog_title
     * rather than to the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        noStr = str;
        noOnclickListener = onNoOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Touching outside no longer closes the dialog, but the back key still does unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(false);
        TextView title = findViewById(R.id.dialog_title);
        // A null title hides the title view, which is how the untitled variants work.
        if (titleStr == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
        ((TextView) findViewById(R.id.dialog_message)).setText(messageStr);
        Button no = findViewById(R.id.dialog_no);
        no.setText(noStr);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
