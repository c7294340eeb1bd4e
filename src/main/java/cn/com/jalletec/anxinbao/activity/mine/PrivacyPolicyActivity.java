/*
 * Static page: the policy text comes from the layout, and the code only sets the title and makes
 * the back arrow act like the system back key.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;

/**
 * 隐私政策：人脸认证前勾选同意的条款
 */
public class PrivacyPolicyActivity extends BaseActivity {
    ImageView button_backward;
    TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All policy content lives in activity_privacy_policy, and nothing is loaded at run time.
        setContentView(R.layout.activity_privacy_policy);

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_title = findViewById(R.id.text_title);
        text_title.setText("隐私政策");
    }
}
