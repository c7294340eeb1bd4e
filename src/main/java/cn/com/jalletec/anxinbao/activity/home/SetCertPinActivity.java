/*
 * Takes a certificate PIN twice and requires at least 6 characters and matching entries. It then
 * passes both to service.ZAYK_setPin synchronously inside the click handler. On code 200 it stores
 * a digest of the PIN in shared preferences, copies that stored value into Values.pin, and opens
 * the PIN result screen; any other code or exception shows a failure tip.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import org.json.JSONObject;

public class SetCertPinActivity extends BaseActivity{
	ImageView button_backward;
	TextView text_title;
	EditText pin;
	EditText repin;
	Button writepin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_cert_pin);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("证书PIN码");
		
		button_backward = (ImageView) findViewById(R.id.button_backward);
		pin = (EditText) findViewById(R.id.pin);
		repin = (EditText) findViewById(R.id.repin);
		writepin = (Button) findViewById(R.id.writepin);
		
		
		writepin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only length is tested: a 7-character entry such as "abcdefg" passes this step.
				if(pin.getText().toString().length()<6){
					createTipsDialog("输入的pin码必须为6位数字");
				}else {
				if(!pin.getText().toString().equals(repin.getText().toString())){
					createTipsDialog("两次输入的pin码不一致");
				}else{
					try {
						
						String str = service.ZAYK_setPin(pin.getText().toString(), repin.getText().toString());
						Log.e(TAG, str);
						JSONObject jobj = new JSONObject(str);
						int code = jobj.getInt("code");
						
						// Success here is code 200, unlike the code 0 used by the HTTP endpoints.
						if(code == 200){
						
							// The digest, not the raw PIN, is saved under "pin". Values.pin is
							// read back from preferences so it equals exactly what was stored.
							FileUtil.sharePreferencesWriteData(SetCertPinActivity.this, "pin", FileUtil.pinDigest(pin.getText().toString(), null));
							Values.pin = FileUtil.sharePreferencesReadData(SetCertPinActivity.this, "pin");
							Intent intent = new Intent(SetCertPinActivity.this, SetPinResultActivity.class);
							startActivity(intent);
						}else{
							createTipsDialog("PIN码设置失败，请重新登录后再次尝试");
						}
					} catch (Exception e) {
						e.printStackTrace();
						WeiboDialogUtils.closeDialog(mWeiboDialog);
						createTipsDialog("PIN码设置失败，请重新登录后再次尝试");
					}
				}
				}
				
				
			}
		});
	}
}
