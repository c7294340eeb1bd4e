/*
 * Dialog built from dialog_show_key with a default title that setConName replaces. Key rows are
 * added one at a time after the dialog is shown.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 合同关键信息框：合同名称，以及逐条加入的“名称：内容”
 */
public class ShowKeyDialog extends OneMsgDialog {
    public ShowKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
        layout = R.layout.dialog_show_key;
        setTitle("关键信息");
    }

    public void setConName(String name) {
        setTitle(name);
    }

    /**
     * 在已显示的框中加入一条关键信息
     */
    public void addMessageView(Context context, String label, String value) {
        // The dialog must already be shown, since dialog_key_rows exists only after onCreate. A
        // null parent drops the row's root layout parameters.
        View row = LayoutInflater.from(context).inflate(R.layout.view_key_row, null);
        ((TextView) row.findViewById(R.id.key_label)).setText(label);
        ((TextView) row.findViewById(R.id.key_value)).setText(value);
        ((LinearLayout) findViewById(R.id.dialog_key_rows)).addView(row);
    }
}
