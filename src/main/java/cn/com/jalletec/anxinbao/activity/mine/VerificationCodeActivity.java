/*
 * Confirms the user's phone with an SMS code before moving on to SelectWriteSignActivity for the
 * item named by noSignConId. The screen shows the stored phone number masked. getConSmsCode asks
 * the send-sms endpoint to text a code and, on success, locks its button for a 60-second
 * countdown. verification_con_code posts the typed code with the user id to sms-code-auth and,
 * once accepted, replaces this screen with SelectWriteSignActivity, passing noSignConId on. Both
 * requests answer on the OkHttp callback thread and post their dialogs through runOnUiThread,
 * sharing the msg field and the mWeiboDialog loading dialog.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.home.SelectWriteSignActivity;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity{
    TextView sign_phoneno;//签章手机号
    EditText sign_phone_code;//签章验证码
    ImageView button_backward;
    Button get_sign_code;//获取签章验证码
    Button sign_verification;//验证
    TextView text_title;

    /**
     * Taken from the starting Intent and only forwarded to SelectWriteSignActivity; null when the
     * extra was not supplied.
     */
    String noSignConId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        sign_phoneno = (TextView) findViewById(R.id.sign_phoneno);
        sign_phone_code = (EditText) findViewById(R.id.sign_phone_code);
        get_sign_code = (Button) findViewById(R.id.get_sign_code);
        sign_verification = (Button) findViewById(R.id.sign_verification);

        text_title = findViewById(R.id.text_title);
        text_title.setText("短信验证");

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noSignConId = getIntent().getStringExtra("noSignConId");

        String phone = Values.phone;
        // For "13812345678", substring(3, 7) is "1234" and the result is "138****5678". A phone
        // shorter than 7 characters makes substring throw.
        String hiddenPhoneNo = phone.substring(3, phone.length() - 4);
        // 3 + hiddenPhoneNo.length() equals phone.length() - 4, so the tail keeps the last four
        // digits; for an 11-digit number this is substring(7).
        String maskedPhoneNo = phone.substring(0, 3) + "****" + phone.substring(3 + hiddenPhoneNo.length());
        sign_phoneno.setText(maskedPhoneNo);

        get_sign_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConSmsCode();
            }
        });

        sign_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verification_con_code();
            }
        });


    }

    /**
     * Checks that a code was typed, then opens a loading dialog and posts the code for checking.
     * An empty field shows a tip and sends nothing.
     */
    void verification_con_code() {
        if (sign_phone_code.getText().toString() == null || "".equals(sign_phone_code.getText().toString())) {
            createTipsDialog("验证码不能为空");
        } else {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(VerificationCodeActivity.this, "签署中，请等待...");

            // JSONObject.quote escapes the typed code and wraps it in quotes, so quotes or
            // backslashes in it still give valid JSON; userId is placed between literal quotes
            // unescaped.
            String verificationCodeJson = "{\n" +
                    "  \"userId\": \"" + Values.userID + "\",\n" +
                    "  \"smsCode\": " + JSONObject.quote(sign_phone_code.getText().toString()) + "\n" +
                    "}\n";
            RequestBody verificationCodeBody = RequestBody.create(mediaType, verificationCodeJson);
            Request verificationCodeRequest = new Request.Builder()
                    .url(ip + "sms-code-auth")
                    .post(verificationCodeBody)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(verificationCodeRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Log.e(TAG, String.valueOf(e.getMessage()));

                    // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    String responseBody = response.body().string();
                    Log.e(TAG, responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.getInt("code");
                        // msg is not declared here but is a field this class can see, so the
                        // Runnable below shows whatever value it holds when it runs on the UI
                        // thread.
                        msg = jsonObject.getString("msg");

                        // Success needs code 0 and this exact msg; anything else shows the
                        // server's msg as a tip.
                        if (code == 0 && msg.equals("操作成功")) {

                            Intent verificationCodeIntent = new Intent(VerificationCodeActivity.this, SelectWriteSignActivity.class);
                            verificationCodeIntent.putExtra("noSignConId", noSignConId);
                            // finish() removes this screen as SelectWriteSignActivity opens, so
                            // going back from there does not return to code entry.
                            finish();
                            startActivity(verificationCodeIntent);
                        } else {
                            // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createTipsDialog(msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A body that is not the expected JSON, or lacks code or msg, ends here
                        // with a generic service-fault tip.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });

        }
    }

    //获取签章短信验证码
    private void getConSmsCode() {
        // Requests an SMS code for Values.phone. The loading dialog opened here is closed straight
        // away on failure, and inside each response branch on the UI thread otherwise.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "发送中...");

        // action and type are fixed numbers sent as they stand, text is empty, and the phone
        // number is concatenated in unescaped.
        String codeJson = "{\n" +
                "  \"action\": 1,\n" +
                "  \"phonenumber\":\"" + Values.phone + "\",\n" +
                "  \"text\": \"\",\n" +
                "  \"type\": 3\n" +
                "}";
        // Logs the whole request body, phone number included.
        Log.e(TAG, codeJson);
        RequestBody codeBody = RequestBody.create(mediaType, codeJson);
        Request codeRequest = new Request.Builder()
                .url(ip+"send-sms")
                .post(codeBody)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(codeRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));

                // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike verification_con_code, the dialog is not closed here; each branch below
                // closes it on the UI thread.
                String responseBody = response.body().string();
                Log.e(TAG, responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");

                    if (code == 0 && msg.equals("操作成功")) {

                        // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                // A 60-second timer ticking once a second; the first onTick comes
                                // almost at once, so the button is disabled and greyed right away,
                                // and integer division shows 59,400 ms left as 59.
                                new CountDownTimer(1000 * 60, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        get_sign_code.setEnabled(false);
                                        get_sign_code.setBackgroundResource(R.drawable.btn_code_checked);
                                        get_sign_code.setText("已发送(" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // onFinish restores the normal background and enables the
                                        // button again so another code can be requested.
                                        get_sign_code.setBackgroundResource(R.drawable.btn_login);
                                        get_sign_code.setEnabled(true);
                                        get_sign_code.setText("   重新获取   ");
                                    }
                                }.start();
                            }
                        });
                    } else {

                        // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An unparsable body closes the loading dialog and shows a generic fault tip.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            createTipsDialog("服务出现故障!");
                        }
                    });
                }
            }
        });
    }


}
