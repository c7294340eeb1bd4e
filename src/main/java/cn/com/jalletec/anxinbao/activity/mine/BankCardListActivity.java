/*
 * Shows the current user's bank cards and leads to the form for adding one. onCreate sends a
 * single get-bank request with Values.userID. On success the container ll_bank_card_msg is cleared
 * and each entry of the data array becomes a BankCardView appended to it. The loading dialog is
 * held in this class's own mWeiboDialog field and is closed in the handlers for failure, an empty
 * list, a filled list and error responses. The list is loaded only in onCreate, so a card added
 * later appears when a new instance of this screen is opened.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.BankCardView;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListActivity extends BaseActivity implements View.OnClickListener {

    Button add_bank_card;
    LinearLayout ll_bank_card_msg;
    /**
     * Declared with the same name as the inherited loading-dialog field, so it hides that field
     * and every mWeiboDialog in this class refers to this one.
     */
    public Dialog mWeiboDialog;
    TextView text_title;
    ImageView button_backward;
    BankCardView bankCardView;


    static int x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        ll_bank_card_msg = (LinearLayout) findViewById(R.id.ll_bank_card_msg);
        add_bank_card = (Button) findViewById(R.id.add_bank_card);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("银行卡信息");
        button_backward = (ImageView) findViewById(R.id.button_backward);

        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs once per creation; coming back here with back from BankCardActivity does not call
        // it again.
        getBankCard();

        add_bank_card.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only add_bank_card is registered with this listener; any other id falls through the
        // switch and does nothing.
        switch (vId) {
            case R.id.add_bank_card:
                Intent intent = new Intent(this,BankCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts userId to get-bank and fills the card list from the response. The outer try covers the
     * status check and reading data, while each entry is parsed later inside the UI Runnable,
     * which has its own try.
     */
    void getBankCard() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BankCardListActivity.this, "获取银行卡信息，请等待...");
        String url = ip + "get-bank";
        String json = "{\n" +
                "  \"userId\": \"" + Values.userID + "\"\n" +
                "}";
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

                String res = response.body().string();
                Log.e(TAG, res);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.getInt("code");

                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {

                        // Throws JSONException if data is absent or not an array; that lands in
                        // the outer catch and shows the service-fault tip.
                        JSONArray array = jsonObject.getJSONArray("data");
                        // An empty list only closes the dialog: no tip is shown, and whatever the
                        // container already holds stays.
                        if (array.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Cleared first so the container shows only this
                                        // response's cards and not ones from an earlier load.
                                        ll_bank_card_msg.removeAllViews();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject bank = array.getJSONObject(i);
                                            // The id is read but not kept; getString still throws
                                            // if bankId is missing, which ends the loop at that
                                            // entry.
                                            bank.getString("bankId");
                                            String bankName = bank.getString("bankName");
                                            String bankNum = bank.getString("bankNum");
                                            addBankCardView(bankName, bankNum);
                                        }
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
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
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates a fresh view for each card and appends it in array order; the bankCardView field is
     * overwritten each time and ends up pointing at the last card added.
     */
    private void addBankCardView(String bankName, String bankNum) {
        bankCardView = new BankCardView(BankCardListActivity.this);
        bankCardView.setBankName(bankName);
        bankCardView.setCardNo(bankNum);
        ll_bank_card_msg.addView(bankCardView);
    }
}
