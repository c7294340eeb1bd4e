package cn.com.jalletec.anxinbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.jalletec.anxinbao.R;

/**
 * 输入框：填写驳回原因，确认时把输入的内容交给调用方
 */
public class EdiViewDialog extends Dialog {
    String yesStr;
    String noStr;
    onYesOnclickListener yesOnclickListener;
    onNoOnclickListener noOnclickListener;

    public EdiViewDialog(Context context, int themeResId) {
        super(context, themeResId);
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
        setContentView(R.layout.dialog_edit);
        setCanceledOnTouchOutside(false);
        final EditText edit = findViewById(R.id.dialog_edit);
        Button yes = findViewById(R.id.dialog_yes);
        yes.setText(yesStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick(edit.getText().toString());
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
        void onYesOnclick(String text);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
