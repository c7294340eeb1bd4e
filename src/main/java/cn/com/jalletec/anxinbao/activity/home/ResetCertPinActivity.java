/*
 * Runs the PIN reset described in the class comment from a single button handler. The handler
 * first checks, in order, that a "cn" certificate name is stored and that the three fields are
 * filled, six characters long and matching. It then posts the stored phone and the typed login
 * password as JSON; only a reply with code 0 and the exact success text starts a worker thread
 * that calls service.ZAYK_ResetPin. Other login codes and all failures end in a tip dialog on the
 * UI thread. The inherited msg field carries the login reply text into a later UI runnable.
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
import cn.com.jalletec.anxinbao.view.TipsDialog;
import cn.com.jalletec.anxinbao.view.TipsNoReturnDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets the certificate PIN in four steps: check the form, log in again with the login password,
 * then call ZAYK_ResetPin with the new PIN and the stored "cn", and on success keep the new PIN's
 * digest.
 */
public class ResetCertPinActivity extends BaseActivity {
    TextView text_title;
    EditText tv_login_password,tv_renew_cert_password,tv_renew_cert_password_confirm;
    ImageView button_backward;
    Button btn_change_cert_password;
    /**
     * Holds the latest TipsDialog so its button listener can dismiss that same instance.
     */
    private TipsDialog myDialog;
    /**
     * Rebuilt on each submit that passes validation; empty until then.
     */
    String loginJson = "";
    /**
     * Relative path, joined to the inherited ip base for the login request.
     */
    String loginUrl = "mobile/authenticate/by-password";

    /**
     * Builds a one-button tip dialog with the given message; in this class every call to it is
     * made from inside runOnUiThread.
     */
    void createDialog(String msg){
        myDialog = new TipsDialog(ResetCertPinActivity.this, R.style.MyDialog);
        myDialog.setTitle("提 示");
        myDialog.setMessage(msg);
        myDialog.setNoOnclickListener("知道了", new TipsDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_cert_pin);
        tv_login_password = (EditText)findViewById(R.id.tv_login_password);
        tv_renew_cert_password = (EditText)findViewById(R.id.tv_renew_cert_password);
        tv_renew_cert_password_confirm = (EditText)findViewById(R.id.tv_renew_cert_password_confirm);
        text_title = (TextView)findViewById(R.id.text_title);
        btn_change_cert_password = (Button)findViewById(R.id.btn_change_cert_password);
        text_title.setText("重置证书密码");
        button_backward=(ImageView)findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_change_cert_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate name is stored under "cn"; null or empty stops the flow first,
                // because the reset call needs that same value.
                if(FileUtil.sharePreferencesReadData(ResetCertPinActivity.this, "cn")==null || FileUtil.sharePreferencesReadData(ResetCertPinActivity.this, "cn").equals("")){
                    createTipsDialog("当前应用无证书");
                } else  if(tv_login_password.getText().toString().equals("")){
                    createTipsDialog("登录密码不能为空");
                }else if(tv_renew_cert_password.getText().toString().equals("")){
                    createTipsDialog("新证书密码不能为空");
                }
                else if(tv_renew_cert_password.getText().toString().length()!=6 || tv_renew_cert_password.getText().toString().length()!=6){
                    createTipsDialog("密码必须是6位数字");
                }
                else if(!tv_renew_cert_password.getText().toString().equals(tv_renew_cert_password_confirm.getText().toString())) {
                    createTipsDialog("两次密码输入不一致");
                } else {
                    // The phone is inserted as stored, while JSONObject.quote escapes the password
                    // and adds its own quotes, so an input like a"b becomes "a\"b" and the JSON
                    // stays valid.
                    loginJson = "{\n" +
                            "  \"phone\":\"" + FileUtil.sharePreferencesReadLoginMsg(ResetCertPinActivity.this, "phone") + "\",\n" +
                            "  \"password\":" + JSONObject.quote(tv_login_password.getText().toString()) + "\n" +
                            "}";
                    // mediaType is inherited; the header below also marks the body as JSON.
                    RequestBody requestBody = RequestBody.create(mediaType, loginJson);
                    Request request = new Request.Builder().url(ip + loginUrl).post(requestBody).addHeader("content-type", "application/json").build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            // The body can be read only once, so it is saved in result before
                            // parsing.
                            final String result = response.body().string();
                            Log.e(TAG, result);
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                // msg is an inherited field, not a local, so the final else
                                // branch's runnable reads this value later on the UI thread.
                                msg = json.getString("msg");
                                // Success needs both code 0 and this exact msg; code 0 with any
                                // other text falls through to the last branch and shows that text.
                                if (code == 0 && msg.equals("操作成功")) {
                                    // The reset runs on a new thread, and its dialogs are posted
                                    // back with runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                log(FileUtil.sharePreferencesReadData(ResetCertPinActivity.this, "cn"));
                                                // The new PIN is read from the field again at this
                                                // point, and "cn" is read again from preferences.
                                                String jsonValue = service.ZAYK_ResetPin(tv_renew_cert_password.getText().toString(), FileUtil.sharePreferencesReadData(ResetCertPinActivity.this, "cn"));
                                                log(jsonValue);
                                                JSONObject obj = new JSONObject(jsonValue);
                                                int code = obj.getInt("code");
                                                String msg = obj.getString("msg");
                                                // The reset counts as done only for code 200 with
                                                // msg "设置成功"; any other pair goes to the else
                                                // branch.
                                                if (code == 200 && "设置成功".equals(msg)) {
                                                    // Only a digest of the new PIN is stored; Values.pin
                                                    // is then read back from the same preference, so
                                                    // both hold the same string.
                                                    FileUtil.sharePreferencesWriteData(ResetCertPinActivity.this, "pin", FileUtil.pinDigest(tv_renew_cert_password.getText().toString(), null));
                                                    Values.pin = FileUtil.sharePreferencesReadData(ResetCertPinActivity.this, "pin");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            final TipsNoReturnDialog tipsDialog = new TipsNoReturnDialog(ResetCertPinActivity.this, R.style.MyDialog);
                                                            tipsDialog.setTitle("提 示");
                                                            tipsDialog.setMessage("证书密码重置成功");
                                                            tipsDialog.setNoOnclickListener("知道了", new TipsNoReturnDialog.onNoOnclickListener() {
                                                                @Override
                                                                public void onNoClick() {
                                                                    tipsDialog.dismiss();
                                                                    // Dismissing the success tip also leaves this
                                                                    // screen.
                                                                    onBackPressed();
                                                                }
                                                            });
                                                            tipsDialog.show();
                                                        }
                                                    });
                                                } else {
                                                    // Shows the service's own msg, e.g. for code 200
                                                    // with a different text or any non-200 code.
                                                    createTipsDialog(msg);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } else if (code == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createDialog("请输入正确的手机号");
                                        }
                                    });
                                } else if (code == 2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createDialog("用户不存在");
                                        }
                                    });
                                } else if (code == 3) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createDialog("密码错误");
                                        }
                                    });
                                } else if (code == 4) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createDialog("密码错误次数过多，账户已被锁定");
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createDialog(msg);
                                        }
                                    });
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                ResetCertPinActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createTipsDialog("服务出现故障，请联系管理员");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createDialog("网络错误");
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
