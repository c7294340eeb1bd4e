package cn.com.jalletec.anxinbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 合同关键信息框：合同名称，以及逐条加入的“名称：内容”
 */
public class ShowKeyDialog extends Dialog {
    String conName = "关键信息";
    String noStr;
    onNoOnclickListener noOnclickListener;

    public ShowKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setConName(String name) {
        conName = name;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        noStr = str;
        noOnclickListener = onNoOnclickListener;
    }

    /**
     * 在已显示的框中加入一条关键信息
     */
    public void addMessageView(Context context, String label, String value) {
        View row = LayoutInflater.from(context).inflate(R.layout.view_key_row, null);
        ((TextView) row.findViewById(R.id.key_label)).setText(label);
        ((TextView) row.findViewById(R.id.key_value)).setText(value);
        ((LinearLayout) findViewById(R.id.dialog_key_rows)).addView(row);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_key);
        ((TextView) findViewById(R.id.dialog_title)).setText(conName);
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
