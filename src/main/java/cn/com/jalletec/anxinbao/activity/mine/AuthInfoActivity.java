/*
 * Shows the user's real-name verification record and lets them cancel it to start over. onCreate
 * fills the name, ID number and phone from static Values fields and decodes the two stored ID card
 * image strings into backgrounds for the front and back views. The re-auth button opens a yes/no
 * ChoiceDialog. Yes posts the user id to cancel-auth; a success response clears the verification
 * fields in Values, opens AuthActivity and finishes this screen. No only closes the dialog.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoActivity extends BaseActivity{

    TextView text_title, tv_name, tv_cardno, tv_phoneno, tv_back_info, tv_front_info;
    ImageView button_backward;
    Button btn_reauth;

    /**
     * authResetJson is rebuilt on each confirm. authResetUrl is appended to ip to form the request
     * URL.
     */
    String authResetJson = "", authResetUrl = "cancel-auth";

    /**
     * A new dialog is created on every re-auth tap, so this always refers to the one from the
     * latest tap.
     */
    private ChoiceDialog myDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_info);

        button_backward = (ImageView)findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_title = (TextView)findViewById(R.id.text_title);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_cardno = (TextView)findViewById(R.id.tv_cardno);
        tv_phoneno = (TextView)findViewById(R.id.tv_phoneno);
        tv_back_info = (TextView)findViewById(R.id.tv_back_info);
        tv_front_info = (TextView)findViewById(R.id.tv_front_info);

        text_title.setText("实名认证");

        // Values is read once here, so later changes to it do not refresh these views.
        tv_name.setText(Values.userName);
        tv_cardno.setText(Values.idCard);
        tv_phoneno.setText(Values.phone);

        btn_reauth = (Button)findViewById(R.id.btn_reauth);

        // Each string is turned into a Bitmap by FileUtil.stringtoBitmap and wrapped in a
        // BitmapDrawable so it can serve as a view background.
        String frontPic = Values.idCardFrontSide;
        String backPic = Values.idCardBackSide;

        /************ 身份证正反面 ************/
        BitmapDrawable bd = new BitmapDrawable(FileUtil.stringtoBitmap(frontPic));
        BitmapDrawable bd_back = new BitmapDrawable(FileUtil.stringtoBitmap(backPic));

        tv_front_info.setBackground(bd);
        tv_back_info.setBackground(bd_back);

        btn_reauth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // run() is called directly rather than start(), so the body executes on the UI
                // thread inside this click handler and no new thread begins. That is what allows
                // it to build and show the dialog here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myDialog = new ChoiceDialog(AuthInfoActivity.this, R.style.MyDialog);
                        Window window = myDialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        myDialog.setTitle("提 示");
                        myDialog.setMessage("是否重新认证");
                        myDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
                            @Override
                            public void onYesOnclick() {
                                // The choice dialog is dismissed before the loading dialog opens,
                                // so the two are not shown together.
                                myDialog.dismiss();
                                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AuthInfoActivity.this, "注销认证状态中，请等待...");
                                // userId is written without quotes. With userID 42 the body is
                                // {"userId": 42}, a bare JSON value rather than the quoted string
                                // used for list-signature.
                                authResetJson = "{\n" +
                                        "  \"userId\": "+ Values.userID +"\n" +
                                        "}\n";
                                RequestBody body_ar = RequestBody.create(mediaType, authResetJson);
                                Request request_ar = new Request.Builder()
                                        .url(ip+authResetUrl)
                                        .post(body_ar)
                                        .addHeader("content-type", "application/json")
                                        .build();
                                okHttpClient.newCall(request_ar).enqueue(new Callback() {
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
                                        // The loading dialog is closed before the body is read, so
                                        // it goes away whatever the outcome.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        final String r = response.body().string();
                                        Log.e(TAG, r);
                                        try {
                                            JSONObject jsonObject = new JSONObject(r);
                                            int code = jsonObject.getInt("code");
                                            String message = jsonObject.getString("msg");
                                            // Success requires code 0 together with the exact
                                            // success text. Anything else, including unparsable
                                            // JSON, shows the same service-error tip.
                                            if (code == 0 && message.equals("操作成功")) {
                                                // Clears the ID card images, face picture, face-auth
                                                // flag, name and ID number; the phone number is
                                                // kept.
                                                Values.idCardFrontSide = "";
                                                Values.idCardBackSide = "";
                                                Values.facePic = null;
                                                Values.faceAuth = 0;
                                                Values.userName = "";
                                                Values.idCard = "";
                                                Intent main = new Intent(AuthInfoActivity.this, AuthActivity.class);
                                                startActivity(main);
                                                // finish removes this screen, so back from
                                                // AuthActivity does not return to the cancelled
                                                // record.
                                                finish();
                                            } else {
                                                createTipsDialog("服务错误，请联系管理员");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            createTipsDialog("服务错误，请联系管理员");
                                        }
                                    }
                                });
                            }
                        });

                        // No only dismisses the dialog and sends nothing.
                        myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                myDialog.dismiss();
                            }
                        });

                        myDialog.show();
                    }
                }).run();
            }
        });
    }
}
