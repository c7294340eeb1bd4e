/*
 * Result screen shown after a successful certificate binding, titled the same as the renewal
 * screen. Its button opens CertInfoActivity on top. The title-bar arrow and the system back key
 * both go through the overridden onBackPressed.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;

public class UpdateResultActivity extends BaseActivity {

    ImageView button_backward;
    TextView text_title;
    Button btn_update_cert_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_result);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("延期证书");
        btn_update_cert_info = (Button) findViewById(R.id.btn_update_cert_info);
        btn_update_cert_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so backing out of CertInfoActivity returns to
                // it.
                Intent intent = new Intent(UpdateResultActivity.this, CertInfoActivity.class);
                startActivity(intent);
            }
        });
        // The arrow calls the overridden onBackPressed, so it leads to MainActivity rather than
        // back to the renewal screen.
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    /**
     * Back always opens MainActivity instead of returning to the previous screen. With CLEAR_TOP the
     * screens above a MainActivity already in the task, this one too, are finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(UpdateResultActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
