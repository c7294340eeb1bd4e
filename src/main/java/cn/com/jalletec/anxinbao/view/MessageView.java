/*
 * Vertical row from view_message whose setters fill the title, content and time.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 消息列表的一行：标题、内容和时间
 */
public class MessageView extends LinearLayout {
    TextView message_title;
    TextView message_content;
    TextView message_time;

    public MessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_message, this);
        message_title = findViewById(R.id.message_title);
        message_content = findViewById(R.id.message_content);
        message_time = findViewById(R.id.message_time);
    }

    /**
     * size is in scaled pixels, the unit setTextSize(float) uses.
     */
    public void setTitleText(String text, int size) {
        message_title.setText(text);
        message_title.setTextSize(size);
    }

    public void setContentText(String text) {
        message_content.setText(text);
        // The content line becomes visible only once content is set; until then it keeps its
        // layout visibility.
        message_content.setVisibility(View.VISIBLE);
    }

    public void setTimeText(String text) {
        message_time.setText(text);
    }
}
