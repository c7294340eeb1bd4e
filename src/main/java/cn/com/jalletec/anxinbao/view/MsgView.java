/*
 * Row from view_msg with a title label colored by status and a second text line. No orientation is
 * set, so LinearLayout's default horizontal one applies.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 首页的一行：状态标签（待审批、已签署等）和事项名称
 */
public class MsgView extends LinearLayout {
    TextView msg_view_title;
    TextView msg_view_time;

    public MsgView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_msg, this);
        msg_view_title = findViewById(R.id.msg_view_title);
        msg_view_time = findViewById(R.id.msg_view_time);
    }

    public void setTitleText(String text) {
        msg_view_title.setText(text);
    }

    public void setTimeText(String text) {
        msg_view_time.setText(text);
    }

    /**
     * 审批状态：1 待审批为橙色，其余为绿色
     */
    public void setApprBackGroundColor(String state) {
        // Comparing from the literal side means a null state gives green. For example, "1" gives
        // orange and "2" gives green.
        msg_view_title.setBackgroundColor("1".equals(state) ? Color.rgb(255, 140, 0) : Color.rgb(32, 178, 170));
    }

    /**
     * 签署状态：0 待签署为橙色，其余为绿色
     */
    public void setConBackGroundColor(String state) {
        // Same rule with "0" as the pending value, so "1" gives green here.
        msg_view_title.setBackgroundColor("0".equals(state) ? Color.rgb(255, 140, 0) : Color.rgb(32, 178, 170));
    }
}
