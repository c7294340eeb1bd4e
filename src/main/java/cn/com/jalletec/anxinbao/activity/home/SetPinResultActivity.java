/*
 * Confirms that the PIN was set and sends the user to the certificate service screen. Both the
 * button and every back navigation lead there, because onBackPressed is overridden.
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

public class SetPinResultActivity extends BaseActivity {
	ImageView button_backward;
	TextView text_title;
	Button btn_cert_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pin_result);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("PIN码设置");
		
		btn_cert_info = (Button) findViewById(R.id.btn_cert_info);
		button_backward = (ImageView) findViewById(R.id.button_backward);
		// The back arrow goes through the overridden onBackPressed below, so it also opens
		// CertServiceActivity.
		button_backward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btn_cert_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetPinResultActivity.this,CertServiceActivity.class);
				startActivity(intent);
			}
		});
	}
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen; it starts a new
        // CertServiceActivity on top of it.
        Intent intent = new Intent(SetPinResultActivity.this,
                CertServiceActivity.class);
        startActivity(intent);
    }
}
