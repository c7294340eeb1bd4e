package cn.com.jalletec.anxinbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 选择框：标题（可无）、提示内容、确定和取消两个按钮
 */
public class ChoiceDialog extends Dialog {
    String titleStr;
    String messageStr;
    String yesStr;
    String noStr;
    onYesOnclickListener yesOnclickListener;
    onNoOnclickListener noOnclickListener;

    public ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        yesStr = str;
        yesOnclickListener = onYesOnclickListener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        noStr = str;
        noOnclickListener = onNoOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice);
        setCanceledOnTouchOutside(false);
        TextView title = findViewById(R.id.dialog_title);
        if (titleStr == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
        ((TextView) findViewById(R.id.dialog_message)).setText(messageStr);
        Button yes = findViewById(R.id.dialog_yes);
        yes.setText(yesStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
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

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
