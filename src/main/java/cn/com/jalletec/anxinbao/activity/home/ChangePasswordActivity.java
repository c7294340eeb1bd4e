/*
 * Lets a signed-in user change their password. The click handler checks the three fields locally,
 * then posts the old, new and repeated password as JSON to the password-update path under the
 * inherited base address, with the stored access token as Authorization. The server's code field
 * picks the outcome: 0 with the expected msg shows a dialog that opens the login screen and then
 * calls DestroyActivityUtil's exit, and codes 1 to 3 show matching tips. Responses arrive on an
 * OkHttp worker thread, so dialog work is posted back with runOnUiThread. The loading dialog is an
 * inherited field shared by the click handler and the callbacks.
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
import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.utils.DestroyActivityUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.view.TipsDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    EditText tv_old_password, tv_new_password, tv_new_password_confirm;
    Button btn_change_password;
    TextView text_title;
    /**
     * The JSON string is rebuilt on each click that passes the checks. The URL is a relative path
     * that is appended to the inherited ip prefix.
     */
    String changePasswordJson = "", changePasswordUrl = "mobile/password-update";

    ImageView button_backward;

    /**
     * Held in a field so that the dialog's own button listener can reach it and dismiss it.
     */
    private TipsDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        tv_old_password = findViewById(R.id.tv_old_password);
        tv_new_password = findViewById(R.id.tv_new_password);
        tv_new_password_confirm = findViewById(R.id.tv_new_password_confirm);
        btn_change_password = findViewById(R.id.btn_change_password);

        text_title = findViewById(R.id.text_title);
        text_title.setText("修改密码");

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The checks run in order, and the first one that fails shows its tip and returns.
                // Only the empty string is rejected here, so a password of spaces passes this
                // test.
                if (tv_old_password.getText().toString().equals("")) {
                    createTipsDialog("原密码不能为空");
                    return;
                }

                if (tv_new_password.getText().toString().equals("")) {
                    createTipsDialog("新密码不能为空");
                    return;
                }

                // Compares the raw text, so passwords that differ only in letter case count as
                // different.
                if (tv_old_password.getText().toString().equals(tv_new_password.getText().toString())) {
                    createTipsDialog("新密码与原密码不能相同");
                    return;
                }

                // The rule for isPassword is inherited and not defined here. The tip text states
                // the policy the user sees.
                if (!isPassword(tv_new_password.getText().toString())) {
                    createTipsDialog("新密码必须8位以上且必须包括大小写、数字及特殊符号");
                    return;
                }

                // Length is counted in UTF-16 chars. For example, "Abc1!xyz" has 8 and goes on,
                // while a 7-char value falls to the tip in the final else.
                if (tv_new_password.getText().toString().length() >= 8) {
                    if (tv_new_password.getText().toString().length() >= 8) {
                        // The confirm field is compared only here, after every other check. A
                        // mismatch shows the tip in the else branch and sends no request.
                        if (tv_new_password.getText().toString().equals(tv_new_password_confirm.getText().toString())) {
                            // The loading dialog opens before the request is queued and is closed
                            // at the start of both callbacks.
                            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(ChangePasswordActivity.this, "请稍等...");
                            // values are quoted so special characters in passwords keep the JSON valid
                            changePasswordJson = "{\n" +
                                    "  \"oldPassword\":" + JSONObject.quote(tv_old_password.getText().toString()) + ",\n" +
                                    "  \"newPassword\":" + JSONObject.quote(tv_new_password.getText().toString()) + ",\n" +
                                    "  \"newPasswordRepeat\":" + JSONObject.quote(tv_new_password_confirm.getText().toString()) + "\n" + "}";

                            // The token is read from shared preferences under "accessToken" and
                            // sent as-is in the Authorization header, with no scheme prefix added
                            // here.
                            String accessToken = FileUtil.sharePreferencesReadData(ChangePasswordActivity.this, "accessToken");
                            RequestBody body = RequestBody.create(mediaType, changePasswordJson);
                            Request request = new Request.Builder()
                                    .url(ip + changePasswordUrl)
                                    .post(body)
                                    .addHeader("Authorization", accessToken)
                                    .build();
                            // enqueue returns at once. Both callbacks run later on an OkHttp
                            // worker thread, not the UI thread.
                            okHttpClient.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                    ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createTipsDialog("网络错误");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    // The body can be read only once, so it is kept in res for
                                    // logging and parsing.
                                    String res = response.body().string();
                                    Log.e("debug", res);

                                    try {
                                        JSONObject object = new JSONObject(res);
                                        // getInt throws JSONException when code is missing or not
                                        // numeric, which sends control to the catch block. msg is
                                        // stored in an inherited field.
                                        int code = object.getInt("code");
                                        msg = object.getString("msg");
                                        // Success needs both code 0 and the exact msg text. Code 0
                                        // with any other msg, or a code above 3, matches no branch
                                        // and shows nothing.
                                        if (code == 0 && msg.equals("操作成功")) {
                                            ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tipsDialog = new TipsDialog(ChangePasswordActivity.this, R.style.MyDialog);
                                                    tipsDialog.setTitle("提 示");
                                                    tipsDialog.setMessage("修改密码成功，请重新登录");
                                                    tipsDialog.setNoOnclickListener("知道了", new TipsDialog.onNoOnclickListener() {
                                                        @Override
                                                        public void onNoClick() {
                                                            tipsDialog.dismiss();
                                                            Intent toLogin = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                                            // With CLEAR_TOP, if a LoginActivity is already in
                                                            // the task, the activities above it are removed
                                                            // rather than a second copy being stacked on top.
                                                            toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(toLogin);
                                                            new DestroyActivityUtil().exit();
                                                        }
                                                    });
                                                    tipsDialog.show();
                                                }
                                            });
                                        } else if (code == 1) {
                                            ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createTipsDialog("密码错误");
                                                }
                                            });
                                        } else if (code == 2) {
                                            ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createTipsDialog("两次密码不一致");
                                                }
                                            });
                                        } else if (code == 3) {
                                            ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createTipsDialog("密码必须包括英文大小写、数字及特殊符号");
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        // Reached when the body is not valid JSON, such as an HTML
                                        // error page, or when code or msg is absent.
                                        e.printStackTrace();
                                        createTipsDialog("服务出现故障，请联系管理员");
                                    }

                                }
                            });
                        } else {
                            createTipsDialog("两次密码不一致");
                        }
                    }
                } else {
                    createTipsDialog("密码必须8位以上");
                }

            }
        });

    }

}
