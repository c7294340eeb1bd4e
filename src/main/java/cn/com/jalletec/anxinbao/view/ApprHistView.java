/*
 * Vertical row built from view_appr_hist, with one setter per field that writes the text straight
 * into its TextView.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 审批历史的一行：审批人、角色、时间和意见
 */
public class ApprHistView extends LinearLayout {
    TextView hist_user;
    TextView hist_role;
    TextView hist_time;
    TextView hist_comment;

    public ApprHistView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout as children, so the lookups below
        // find the ids.
        LayoutInflater.from(context).inflate(R.layout.view_appr_hist, this);
        hist_user = findViewById(R.id.hist_user);
        hist_role = findViewById(R.id.hist_role);
        hist_time = findViewById(R.id.hist_time);
        hist_comment = findViewById(R.id.hist_comment);
    }

    public void setApprove_user(String text) {
        hist_user.setText(text);
    }

    public void setRole_name(String text) {
        hist_role.setText(text);
    }

    public void setApprove_time(String text) {
        hist_time.setText(text);
    }

    public void setComment(String text) {
        hist_comment.setText(text);
    }
}
