/*
 * A certificate-choice screen. Its title is set on create, and a stored signCert value is read
 * from preferences. Tapping the certificate row opens UpdateCertInfoActivity, and the back icon
 * leaves through onBackPressed.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;

public class UpdateCertActivity extends BaseActivity {
    ImageView button_backward;
    TextView text_title;
    LinearLayout ll_cert_update;
    String signCert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_cert);
        text_title = findViewById(R.id.text_title);
        ll_cert_update = findViewById(R.id.ll_cert_update);

        text_title.setText("选择证书");

        signCert =FileUtil.sharePreferencesReadData(UpdateCertActivity.this,"signCert");

        ll_cert_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so the next screen gets nothing from this one.
                Intent intent = new Intent(UpdateCertActivity.this,UpdateCertInfoActivity.class);
                startActivity(intent);
            }
        });

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen the same way as the system back key.
                onBackPressed();
            }
        });

    }
}
