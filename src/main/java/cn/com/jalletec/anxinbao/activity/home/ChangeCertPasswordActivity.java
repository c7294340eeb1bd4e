/*
 * Changes the certificate PIN. The three fields are checked locally, then the old and new PINs are
 * sent to the inherited service for the current user, and its JSON reply decides the outcome. On
 * success, a digest of the new PIN is saved under both "password" and "pin" and copied into
 * Values.pin. A dialog then returns to the previous screen once the user acknowledges it.
 */
package cn.com.jalletec.anxinbao.activity.home;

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
import cn.com.jalletec.anxinbao.view.TipsNoReturnDialog;

import org.json.JSONObject;

//修改证书密码
public class ChangeCertPasswordActivity extends BaseActivity {
    EditText tv_old_cert_password, tv_new_cert_password, tv_new_cert_password_confirm;
    Button btn_change_cert_password;
    ImageView button_backward;
    TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cert_password);
        tv_old_cert_password = (EditText) findViewById(R.id.tv_old_cert_password);
        tv_new_cert_password = (EditText) findViewById(R.id.tv_new_cert_password);
        tv_new_cert_password_confirm = (EditText) findViewById(R.id.tv_new_cert_password_confirm);
        text_title = (TextView) findViewById(R.id.text_title);
        btn_change_cert_password = (Button) findViewById(R.id.btn_change_cert_password);
        text_title.setText("修改证书密码");
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_change_cert_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty old PIN, empty new PIN,
                // length, then confirmation match. The length rule needs both the old and new
                // entries to have exactly six characters; for example, an old entry of 6 and a new
                // one of 5 gets the six-digit tip. The confirmation field is only compared, so
                // leaving it empty yields the mismatch tip.
                if (tv_old_cert_password.getText().toString().equals("")) {
                    createTipsDialog("原密码不能为空");
                } else if (tv_new_cert_password.getText().toString().equals("")) {
                    createTipsDialog("新密码不能为空");
                } else if (tv_new_cert_password.getText().toString().length()==6&&tv_old_cert_password.getText().toString().length()==6) {
                    if (!tv_new_cert_password.getText().toString().equals(tv_new_cert_password_confirm.getText().toString())) {
                        createTipsDialog("两次密码输入不一致");
                    } else {
                        try {
                            // The reply is parsed as JSON with an integer "code" and a string
                            // "msg". Both must match exactly for the wrong-PIN and success
                            // branches, and any other combination shows the retry tip.
                            String flag = service.ZAYK_ChangePin(tv_old_cert_password.getText().toString(), tv_new_cert_password.getText().toString(), Values.userName);
                            Log.e("口令验证结果", flag);
                            JSONObject json = new JSONObject(flag);
                            int code = json.getInt("code");
                            String msg=json.getString("msg");
                            if (code==311&&msg.equals("旧口令与原口令不一致")) {
                                createTipsDialog("密码错误");
                            } else if (code==200&&msg.equals("修改成功")) {
                                // Calling run() instead of start() executes this body directly on
                                // the UI thread inside the click. The preference writes therefore
                                // finish before the dialog is built and shown.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtil.sharePreferencesWriteData(ChangeCertPasswordActivity.this, "password", FileUtil.pinDigest(tv_new_cert_password.getText().toString(), null));
                                        // "pin" is filled by reading "password" back, so both keys
                                        // hold the same digest and Values.pin mirrors it.
                                        FileUtil.sharePreferencesWriteData(ChangeCertPasswordActivity.this, "pin", FileUtil.sharePreferencesReadData(ChangeCertPasswordActivity.this, "password"));
                                        Values.pin = FileUtil.sharePreferencesReadData(ChangeCertPasswordActivity.this, "pin");
                                        tipsNoReturnDialog = new TipsNoReturnDialog(ChangeCertPasswordActivity.this, R.style.MyDialog);
                                        tipsNoReturnDialog.setTitle("提 示");
                                        tipsNoReturnDialog.setMessage("修改成功");
                                        tipsNoReturnDialog.setNoOnclickListener("知道了",
                                                new TipsNoReturnDialog.onNoOnclickListener() {
                                                    @Override
                                                    public void onNoClick() {
                                                        tipsNoReturnDialog.dismiss();
                                                        // The screen is left only after the user
                                                        // acknowledges the success dialog.
                                                        onBackPressed();
                                                    }
                                                });
                                        tipsNoReturnDialog.show();
                                    }
                                }).run();
                            } else {
                                createTipsDialog("pin码修改失败，请重试");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else {
                    createTipsDialog("密码必须是6位数字");
                }

            }
        });
    }


}
