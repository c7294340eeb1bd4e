// Stand-in for the com.lzj.pass.dialog PIN pad view: six-dot display, digit keys, delete, close and forgot-password.
package com.lzj.pass.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayPassView extends LinearLayout {
    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        void onPayForget();
    }

    private static final int LENGTH = 6;
    private final TextView dots;
    private final StringBuilder pass = new StringBuilder();
    private OnPayClickListener listener;

    public PayPassView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 24, 24, 24);
        LinearLayout top = row();
        TextView title = new TextView(context);
        title.setText("请输入密码");
        top.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(key("关闭"));
        dots = new TextView(context);
        dots.setTag("pass");
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(24);
        addView(dots);
        showDots();
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"忘记密码", "0", "删除"}};
        for (String[] labels : rows) {
            LinearLayout row = row();
            for (String label : labels) {
                row.addView(key(label), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button key(final String label) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setContentDescription(label);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                press(label);
            }
        });
        return b;
    }

    private void press(String label) {
        if ("删除".equals(label)) {
            if (pass.length() > 0) {
                pass.deleteCharAt(pass.length() - 1);
            }
        } else if ("关闭".equals(label)) {
            if (listener != null) {
                listener.onPayClose();
            }
        } else if ("忘记密码".equals(label)) {
            if (listener != null) {
                listener.onPayForget();
            }
        } else {
            pass.append(label);
            if (pass.length() == LENGTH) {
                String done = pass.toString();
                pass.setLength(0);
                showDots();
                if (listener != null) {
                    listener.onPassFinish(done);
                }
                return;
            }
        }
        showDots();
    }

    private void showDots() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            s.append(i < pass.length() ? "●" : "○");
        }
        dots.setText(s);
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }
}
