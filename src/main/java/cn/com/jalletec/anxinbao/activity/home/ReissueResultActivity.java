/*
 * Shows the result of a certificate reissue, with a button that opens CertInfoActivity. Both the
 * system back key and the toolbar arrow go through the overridden onBackPressed, which starts
 * MainActivity instead of returning to the previous screen.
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

public class ReissueResultActivity extends BaseActivity {
    TextView text_title;
    ImageView button_backward;
    Button     btn_cert_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reissue_result);
        text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText("证书补办");
        btn_cert_info =(Button)findViewById(R.id.btn_cert_info);
        button_backward=(ImageView)findViewById(R.id.button_backward);
        btn_cert_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReissueResultActivity.this,CertInfoActivity.class);
                startActivity(intent);
            }
        });

        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the overridden onBackPressed, so the arrow also leads to
                // MainActivity.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen is not finished here; MainActivity is
        // simply started on top of it.
        Intent intent =new Intent(ReissueResultActivity.this,MainActivity.class);
        startActivity(intent);
    }
}
