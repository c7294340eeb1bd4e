/*
 * Row from view_no_sign_con with a title, an optional text line and a button. The button's click
 * is forwarded to the row itself, so one listener on the row handles both.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 列表的一行：名称、说明文字和右侧按钮，点按钮与点整行效果相同
 */
public class NoSignConView extends LinearLayout {
    TextView row_title;
    TextView row_text;
    Button row_btn;

    public NoSignConView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_no_sign_con, this);
        row_title = findViewById(R.id.row_title);
        row_text = findViewById(R.id.row_text);
        row_btn = findViewById(R.id.row_btn);
        row_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the row's own listener, if there is one, as if the row had
                // been tapped.
                performClick();
            }
        });
    }

    public void setTitleText(String text) {
        row_title.setText(text);
    }

    public void setText(String text) {
        row_text.setText(text);
        // The text line becomes visible only once text is set.
        row_text.setVisibility(View.VISIBLE);
    }

    public void setBtn(String text) {
        row_btn.setText(text);
    }

    public void rmBtn() {
        // Removes the button from this layout; the row itself stays clickable.
        removeView(row_btn);
    }
}
