/*
 * Collects bank card details for the current user and registers them with the server in two steps.
 * Tapping the code button posts the phone number to the send-sms endpoint and, on success, locks
 * that button behind a 60-second countdown. Tapping next posts the user id, card number, bank
 * name, phone and typed SMS code to add-bank. Both requests go through the inherited okHttpClient,
 * ip, mediaType and loading-dialog field, and their callbacks run off the main thread, so UI
 * changes are posted with runOnUiThread. A successful add replaces this screen with
 * BankCardResultActivity.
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

public class BankCardActivity extends BaseActivity {

    Button bank_card_next;
    TextView bank_card_username;
    /**
     * These inputs are read only when a button is tapped and are never cached, so the SMS request
     * and the add-bank request each send whatever phone number is in bank_phone at that moment.
     */
    EditText bank_card_no, bank, bank_phone, bank_sms_code;
    Button get_bank_sms_code;

    TextView text_title;
    ImageView button_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        bank_card_next = (Button) findViewById(R.id.bank_card_next);
        bank_card_username = (TextView) findViewById(R.id.bank_card_username);
        bank_card_no = (EditText) findViewById(R.id.bank_card_no);
        bank = (EditText) findViewById(R.id.bank);
        bank_phone = (EditText) findViewById(R.id.bank_phone);
        get_bank_sms_code = (Button) findViewById(R.id.get_bank_sms_code);
        bank_sms_code = (EditText) findViewById(R.id.bank_sms_code);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("完善银行卡信息");
        button_backward = (ImageView) findViewById(R.id.button_backward);

        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Filled once from Values.userName when the screen is created; a later change to that
        // value is not shown until the activity is created again.
        bank_card_username.setText(Values.userName);

        bank_card_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandBankCard();
            }
        });

        get_bank_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBankSmsCode();
            }
        });
    }


    /**
     * Checks that a phone number was typed, shows a loading dialog, then posts a send-sms request.
     * Success means code 0 together with a msg exactly equal to the server's success text; any
     * other outcome closes the dialog and shows a tip.
     */
    private void getBankSmsCode() {

        // Returns before the loading dialog is created, so an empty number leaves no dialog to
        // close.
        if (bank_phone.getText().toString() == null || "".equals(bank_phone.getText().toString())) {
            createTipsDialog("手机号码不能为空");
            return;
        }
        // Assigned to the inherited field so that the callbacks below can close it later.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BankCardActivity.this, "发送中...");
        String url = ip + "send-sms";
        // JSONObject.quote wraps the phone in quotes and escapes characters such as a quote or
        // backslash, so the typed text cannot break the JSON; action 1 and type 4 are sent as
        // numbers and text as an empty string.
        String json = "{\n" +
                "  \"action\": 1,\n" +
                "  \"phonenumber\":" + JSONObject.quote(bank_phone.getText().toString()) + ",\n" +
                "  \"text\": \"\",\n" +
                "  \"type\": 4\n" +
                "}";
        RequestBody requestBody = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(url).post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue returns at once and OkHttp calls back on a worker thread, which is why the
        // dialog and view changes below are wrapped in runOnUiThread.
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body, so it is read once into res, and
                // both logging and parsing use that copy.
                String res = response.body().string();
                Log.e(TAG, res);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.getInt("code");

                    // Kept in the inherited msg field; the else-branch Runnable reads it from
                    // there when it later runs on the UI thread.
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                // Runs for 60000 ms with a 1000 ms tick. The first onTick comes
                                // right after start, so the button is disabled at once, and the
                                // label uses integer division, e.g. 45500 ms left shows 45.
                                CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        get_bank_sms_code.setEnabled(false);
                                        get_bank_sms_code.setBackgroundResource(R.drawable.btn_code_checked);
                                        get_bank_sms_code.setText("已发送(" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Restores the normal background and enables the button
                                        // again so a new code can be requested.
                                        get_bank_sms_code.setBackgroundResource(R.drawable.btn_login);
                                        get_bank_sms_code.setEnabled(true);
                                        get_bank_sms_code.setText("   重新获取   ");
                                    }
                                };
                                timer.start();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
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

    /**
     * Posts the add-bank request with every field as typed. None are checked here, so empty
     * strings are sent and the server's code and msg decide success.
     */
    void bandBankCard() {
        String url = ip + "add-bank";
        // userID is placed between literal quotes, so it always goes out as a JSON string, while
        // the four typed fields go through JSONObject.quote.
        String json = "{\n" +
                "  \"userId\": \"" + Values.userID + "\",\n" +
                "  \"bankNum\": " + JSONObject.quote(bank_card_no.getText().toString()) + ",\n" +
                "  \"bankName\": " + JSONObject.quote(bank.getText().toString()) + ",\n" +
                "  \"phone\": " + JSONObject.quote(bank_phone.getText().toString()) + ",\n" +
                "  \"smsCode\": " + JSONObject.quote(bank_sms_code.getText().toString()) + "\n" +
                "}\n";
        RequestBody requestBody = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(url).post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed before the body is read, so it is gone whichever branch
                // below runs.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                String res = response.body().string();
                Log.e(TAG, res);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.getInt("code");

                    msg = jsonObject.getString("msg");
                    // On success the result screen opens and this activity finishes, so this form
                    // is removed from the back stack.
                    if (code == 0 && msg.equals("操作成功")) {

                        Intent intent = new Intent(BankCardActivity.this, BankCardResultActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        // A failure shows the server's msg as a tip and leaves the typed fields in
                        // place, so the user can correct them and tap next again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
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
