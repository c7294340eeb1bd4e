/*
 * Shows whether the current user already has a handwritten signature and links to the pages that
 * create or view it. onCreate hides both the signature row and the no-signature hint, then
 * queryWritePic asks the list-signature endpoint and reveals one of them once the reply arrives.
 * When at least one row comes back, the first row's id is stored in shared preferences under
 * "writeId" and the collect button is hidden. When none come back, the hint is shown instead. The
 * collect button opens the writing pad with type "add", and both the row and its button open
 * WritePicActivity.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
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

/**
 * 个人签名管理页面
 */

public class PersonalSignManagementActivity extends BaseActivity {

    TextView text_title;
    ImageView button_backward;
    /**
     * Loading dialog opened at the start of each query and closed by whichever callback ends that
     * query.
     */
    Dialog mWeiboDialog;
    Button collect_sign;
    RelativeLayout rv_write_1;
    Button btn_write_1;
    TextView tv_nosign_tips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_sign_management);

        tv_nosign_tips = (TextView) findViewById(R.id.tv_nosign_tips);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("个人签名");

        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        collect_sign = findViewById(R.id.collect_sign);
        rv_write_1 = findViewById(R.id.rv_write_1);
        btn_write_1 = findViewById(R.id.btn_write_1);

        // Both views stay hidden until the query answers, so neither state shows while loading.
        rv_write_1.setVisibility(View.GONE);
        tv_nosign_tips.setVisibility(View.GONE);

        // Called again from onRestart, so the list is reloaded when the user comes back from the pad.
        queryWritePic();


        collect_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PersonalSignManagementActivity.this, HandWirtingPadActivity.class);
                // With "add", the pad registers the new signature and then opens the save-result
                // page.
                intent.putExtra("type", "add");
                startActivity(intent);


            }
        });


        rv_write_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row and its button both lead to the same viewing page.
                Intent intent = new Intent(PersonalSignManagementActivity.this,WritePicActivity.class);
                startActivity(intent);

            }
        });

        btn_write_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same target as a click on the row itself.
                Intent intent = new Intent(PersonalSignManagementActivity.this,WritePicActivity.class);
                startActivity(intent);

            }
        });


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each restart opens a new loading dialog and replaces the reference held in mWeiboDialog.
        queryWritePic();
    }

    //個人签名查询
    private void queryWritePic() {

        //显示加载框
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(PersonalSignManagementActivity.this, "获取手写图片，请等待...");


        // Here userId is quoted as a JSON string, so a userID of 7 gives {"userId": "7"}, unlike
        // the numeric form the pad sends.
        String requestJson = "{\n" +
                "  \"userId\": \"" + Values.userID + "\"" + "\n" +
                "}\n";

        Log.e(TAG, requestJson);

        //配置参数,设置请求方式
        RequestBody body = RequestBody.create(mediaType, requestJson);
        final Request request = new Request.Builder().url(ip + "list-signature").post(body).addHeader("content-type", "application/json").build();
        Log.e("list-signature", ip + "list-signature");
        //异步请求获取反馈信息
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);

                Log.e(TAG, String.valueOf(e.getMessage()));

                //失败处理
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        createTipsDialog("网络错误");

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取反馈信息
                String responses = response.body().string();


                // Logs the bitmap string the pad cached under "pic"; this page only logs it.
                Log.e(TAG,FileUtil.sharePreferencesReadData(PersonalSignManagementActivity.this,"pic")+"");

                Log.e("list-signature", responses);

                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");


                    if (code == 0 && msg.equals("操作成功")) {


                        // total is read only to require its presence: a missing key throws and
                        // leads to the service-fault tip.
                        jsonObject.getString("total");
                        final JSONArray rows = jsonObject.getJSONArray("rows");



                        // An empty rows array means there is no signature, so the hint is shown
                        // and the row stays hidden.
                        if(rows.length()==0){

                            PersonalSignManagementActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    rv_write_1.setVisibility(View.GONE);
                                    tv_nosign_tips.setVisibility(View.VISIBLE);

                                }
                            });


                        }else{

                            // Only the first row is used; any further rows are ignored.
                            PersonalSignManagementActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    JSONObject jsonObject1 = null;

                                        jsonObject1 = rows.getJSONObject(0);
                                        String id = jsonObject1.getString("id");
                                        // The row's id is kept in shared preferences under writeId
                                        // so later pages can use it.
                                        FileUtil.sharePreferencesWriteData(PersonalSignManagementActivity.this,"writeId",id);


                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        rv_write_1.setVisibility(View.VISIBLE);
                                        tv_nosign_tips.setVisibility(View.GONE);
                                        // Once a signature exists, the option to collect another
                                        // one is hidden.
                                        collect_sign.setVisibility(View.GONE);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });



                        }



                    } else {
                        //失败处理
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
                    PersonalSignManagementActivity.this.runOnUiThread(new Runnable() {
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

}
