/*
 * Shows one stored message's time, title and content, read from shared preferences under keys
 * built from the intent extra "x". For example, x = "3" reads createTime3, title3 and content3.
 * The back arrow returns to the previous screen.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;

public class MessageActivity extends BaseActivity {

    ImageView button_backward;
    TextView tv_msg_time;
    TextView tv_msg_type;
    TextView tv_msg_content;

    TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        tv_msg_time = findViewById(R.id.tv_msg_time);
        tv_msg_type = findViewById(R.id.tv_msg_type);
        tv_msg_content = findViewById(R.id.tv_msg_content);
        text_title  = findViewById(R.id.text_title);

        Intent intent = getIntent();
        // Each key is a fixed prefix followed by the extra as given; if "x" is absent, Java string
        // concatenation yields keys such as createTimenull.
        String time =FileUtil. sharePreferencesReadData(this,"createTime"+intent.getStringExtra("x"));
        String type = FileUtil.sharePreferencesReadData(this,"title"+intent.getStringExtra("x"));
        String content = FileUtil.sharePreferencesReadData(this,"content"+intent.getStringExtra("x"));
        tv_msg_time.setText(time);
        tv_msg_type.setText(type);
        tv_msg_content.setText(content);
        button_backward = findViewById(R.id.button_backward);
        text_title.setText("查看详情");
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.onBackPressed();
            }
        });
    }
}
