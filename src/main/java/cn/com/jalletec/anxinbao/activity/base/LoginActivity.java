/*
 * Runs a phone-number and SMS-code sign-in screen. The code button posts the number to send-sms
 * and, on success, locks itself for a 60-second countdown. The login button either takes a demo
 * branch that loads one fixed profile, or chains three asynchronous OkHttp calls: login-appuser
 * yields a userId, get-userinfo copies the profile into the static Values fields and saves the
 * phone, and get-managetodo turns the role list into a flat String array passed to MainActivity.
 * Each request is enqueued from the previous one's onResponse, so they run strictly in order and
 * any failure ends the chain with a tip dialog. A loading dialog opened before each chain is kept
 * in mWeiboDialog so that every outcome can close it.
 */
package cn.com.jalletec.anxinbao.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.utils.AgentApplication;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.PermissionsUtils;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.StatusBarView;
import cn.com.jalletec.anxinbao.view.TipsDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Tag for every Log.e call here, including the full response body of each request.
     */
    static String TAG = "debug";
    Button btn_login;
    Button get_sms_code;
    EditText et_user_name;
    EditText et_sms_code;
    String idCardFrontSideUrl;
    String idCardBackSideUrl;
    String accessToken = "";
    static String certSn = "";
    /**
     * Hold the JSON text most recently built by login and getSmsCode; each call overwrites them.
     */
    String loginJson = "", getCodeJson = "";
    /**
     * Path suffixes appended to BaseActivity.ip to form each endpoint URL, for example
     * BaseActivity.ip + "send-sms".
     */
    String getCodeUrl = "send-sms";
    String codeLoginUrl = "login-appuser";
    String getManagetodoUrl = "get-managetodo";
    String getUserinfoUrl = "get-userinfo";
    /**
     * Static and overwritten by every onResponse with the server's msg field; the UI-thread
     * runnables that show it read the field when they run, not when they were posted.
     */
    static String msg = "";
    private TipsDialog myDialog;
    String userName = "", idCard = "", phone = "";
    /**
     * Loading dialog that getSmsCode and login replace on each call; success, server-error,
     * JSON-error and network-failure paths close whichever dialog the field holds at that moment.
     */
    private Dialog mWeiboDialog;
    String isRealNameVerified = "0", isFaceVerified = "0";
    /**
     * One client shared by every request this activity makes, so all calls go through the same
     * connection pool and dispatcher.
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Media type for each RequestBody.create call; the requests also add a matching content-type
     * header explicitly.
     */
    MediaType mediaType = MediaType.parse("application/json");
    /**
     * Holds the most recently created tips dialog so that its button listener can dismiss it
     * through the field.
     */
    OneMsgDialog oneMsgDialog;

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher instead of calling super, so this activity is not
        // finished and Back never returns to an earlier screen in the task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the immersive flags each time the window regains focus, for example after a
        // dialog closes, so the navigation bar stays hidden and the status bar keeps dark icons.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 创建假的状态栏
     */
    StatusBarView createStatusBarView() {
        //用View填充空出来的状态栏
        StatusBarView statusBarView = new StatusBarView(this);
        //填充状态栏的高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
        // The height comes from getStatusBarHeight, so the view exactly fills the strip left empty
        // when content is laid out behind the status bar; it is 0 when the system dimension cannot
        // be found.
        statusBarView.setLayoutParams(params);
        //设置状态栏的颜色
        statusBarView.setBackgroundColor(getResources().getColor(R.color.deepskyblue));
        return statusBarView;
    }

    /**
     * 获得状态栏的高度
     */
    private int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        Resources resources = context.getResources();
        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        // Only a positive id is a real resource, so a missing dimension leaves the height at 0
        // instead of throwing.
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Locks the screen to portrait, so rotation never recreates the activity and the typed
        // number and code survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On Lollipop and later the status bar is painted transparent with content drawn beneath
        // it; KitKat has no setStatusBarColor, so only the translucent flag is available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // setSystemUiVisibility replaces the whole flag set, so on M and later the flags set a few
        // lines above are swapped for those in setStatusBar, which adds a light status bar for
        // dark icons.
        setStatusBar();
        btn_login = (Button) findViewById(R.id.btn_login);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        get_sms_code = (Button) findViewById(R.id.get_sms_code);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        get_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is validated before any request: an invalid value shows a tip and
                // getSmsCode is never called, so nothing is sent.
                if (!BaseActivity.isMobileNO(et_user_name.getText().toString())) {
                    createTipsDialog("请输入正确的手机号");
                } else {
                    getSmsCode();
                }
            }
        });
        // Prefills the number saved under the key phone after a previous successful user-info
        // fetch, so a returning user only has to enter the code.
        if (!FileUtil.sharePreferencesReadLoginMsg(this, "phone").equals("") && FileUtil.sharePreferencesReadLoginMsg(this, "phone") != null) {
            et_user_name.setText(FileUtil.sharePreferencesReadLoginMsg(this, "phone"));
        }

    }

    protected void setStatusBar() {
        // The light-status-bar flag exists only from API 23, so older devices keep whatever flags
        // onCreate set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * 弹窗提醒
     */
    void createTipsDialog(String message) {
        // Wrapped in runOnUiThread so OkHttp callback threads can call it directly; when the
        // caller is already on the UI thread, runOnUiThread runs the block at once instead of
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oneMsgDialog = new OneMsgDialog(LoginActivity.this, R.style.MyDialog);
                oneMsgDialog.getWindow().setGravity(Gravity.CENTER);  //设置提示框的显示位置
                // message is the method parameter, captured by the runnable; a new dialog is built
                // for every call.
                oneMsgDialog.setMessage(message);   //設置dialog的message顯示內容
                // The single button only dismisses the dialog; there is no other action and no
                // return value.
                oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        oneMsgDialog.dismiss();
                    }
                });
                oneMsgDialog.show();  //顯示提示框
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        // Shown before the request is built; every callback branch below closes it again.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LoginActivity.this, "发送中...");
        // Body built by string concatenation; action and type are fixed values, and the number is
        // placed between quotes exactly as typed, which the click handler only allows after
        // isMobileNO accepts it.
        getCodeJson = "{\n" +
                "  \"action\": 1,\n" +
                "  \"phonenumber\":" + "\"" + et_user_name.getText().toString() + "\"" + ",\n" +
                "  \"text\": \"\",\n" +
                "  \"type\": 2\n" +
                "}";
        RequestBody body = RequestBody.create(mediaType, getCodeJson);
        Request request = new Request.Builder()
                .url(BaseActivity.ip + getCodeUrl)
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue returns at once and OkHttp calls back on its own worker thread, which is why the
        // UI work below is posted through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }
            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // The body can be read only once, so it is kept in a local String for both logging
                // and parsing.
                String responseData = response.body().string();
                Log.e(TAG, responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getInt and getString throw JSONException when a key is missing or not
                    // coercible, which sends control to the catch block and its generic fault tip.
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success requires both code 0 and the exact success text in msg; any other
                    // combination shows the server's msg as it arrived.
                    if (code == 0 && msg.equals("操作成功")) {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                // 60-second countdown with 1-second ticks; the tick value is
                                // milliseconds left, so l / 1000 gives whole seconds, for example
                                // 45300 becomes 45. The button stays disabled until onFinish,
                                // which blocks another send during that time.
                                new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        get_sms_code.setEnabled(false);
                                        get_sms_code.setBackgroundResource(R.drawable.btn_code_checked);
                                        get_sms_code.setText("已发送(" + l / 1000 + ")");
                                    }
                                    @Override
                                    public void onFinish() {
                                        // Restores the normal background and re-enables the button
                                        // so a new code can be requested.
                                        get_sms_code.setBackgroundResource(R.drawable.btn_login);
                                        get_sms_code.setEnabled(true);
                                        get_sms_code.setText("   重新获取   ");
                                    }
                                }.start();
                            }
                        });
                    } else {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginActivity.this.runOnUiThread(new Runnable() {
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
     * 登录
     */
    private void login() {
        // Checks run in order: a bad number is reported first, then an empty code; the request
        // starts only when both pass.
        if (!BaseActivity.isMobileNO(et_user_name.getText().toString())) {
            createTipsDialog("请输入正确的手机号");
        } else if (et_sms_code.getText().toString().equals("")) {
            createTipsDialog("验证码不能为空");
        } else {
            // One loading dialog covers the whole chain of requests below; each terminal branch
            // closes it.
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LoginActivity.this, "登录中...");
            // 演示账号：手机号与验证码取自设置 "anxinbao.demoPhone" / "anxinbao.demoCode"，未设置时不走此分支
            if( et_user_name.getText().toString().equals(System.getProperty("anxinbao.demoPhone")) &&
                    et_sms_code.getText().toString().equals(System.getProperty("anxinbao.demoCode"))) {
                // Taken only when both typed values equal the two system properties; if a property
                // is unset, getProperty returns null and String.equals(null) is false. The branch
                // posts a fixed userId straight to get-userinfo, skipping both login-appuser and
                // get-managetodo.
                String defaultlogijson = "{\n" +
                        "  \"userId\":\"285\"\n" +
                        "}";
                RequestBody body = RequestBody.create(mediaType, defaultlogijson);
                Request request = new Request.Builder()
                        .url(BaseActivity.ip + getUserinfoUrl)
                        .post(body)
                        .addHeader("content-type", "application/json")
                        .build();
                // Handles the response the same way as the user-info step of the normal chain,
                // except that it opens MainActivity with no role array extra.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure( Call call,  IOException e) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog("网络错误");
                            }
                        });
                    }
                    @Override
                    public void onResponse( Call call,  Response response) throws IOException {
                        String responseData = response.body().string();
                        Log.e(TAG, responseData);
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            int code = jsonObject.getInt("code");
                            msg = jsonObject.getString("msg");
                            // Both a zero code and the exact success text are required before the
                            // data object is read.
                            if (code == 0 && msg.equals("操作成功")) {
                                // getString on a nested object returns its JSON text, which is
                                // parsed again into json2.
                                String dataStr = jsonObject.getString("data");
                                JSONObject json2 = new JSONObject(dataStr);
                                String userId = json2.getString("userId");
                                String phonenumber = json2.getString("phonenumber");
                                String userName = json2.getString("userName");
                                String companyName = json2.getString("companyName");
                                String post = json2.getString("post");
                                String idCard = json2.getString("idCard");
                                String idCardImgUp = json2.getString("idCardImgUp");
                                String idCardImgDown = json2.getString("idCardImgDown");
                                String userType = json2.getString("userType");
                                String keyCertSerial = json2.getString("keyCertSerial");
                                // faceAuth is read as an int; a missing or non-numeric value
                                // throws and ends in the fault tip.
                                int faceAuth = json2.getInt("faceAuth");
                                // The profile goes into static Values fields that other screens
                                // read; phone and phonenumber both receive the same server value.
                                Values.userID = userId;
                                Values.userName = userName;
                                Values.companyName = companyName;
                                Values.post = post;
                                Log.e(TAG, Values.post);
                                Values.idCard = idCard;
                                Values.idCardFrontSide = idCardImgUp;
                                Values.idCardBackSide = idCardImgDown;
                                Values.faceAuth = faceAuth;
                                Values.phone = phonenumber;
                                Values.phonenumber = phonenumber;
                                Values.userType = userType;
                                Values.keyCertSerial = keyCertSerial;
                                // getString turns a JSON null into the text null, so that text is
                                // excluded along with empty strings; both images are converted
                                // only when both URLs are usable, otherwise Values keeps the raw
                                // strings.
                                if (idCardImgUp != null && !"".equals(idCardImgUp) &&
                                        idCardImgDown != null && !"".equals(idCardImgDown) &&
                                        !idCardImgUp.equals("null") && !idCardImgDown.equals("null")) {
                                    // Each URL is replaced by the Base64 text of the fetched
                                    // bitmap; the "" + prefix always yields a String, the text
                                    // null if the call returns null.
                                    Values.idCardFrontSide = "" + FileUtil.bitmapToBase64(FileUtil.getBitmap(idCardImgUp));
                                    Values.idCardBackSide = "" + FileUtil.bitmapToBase64(FileUtil.getBitmap(idCardImgDown));
                                }
                                // Saves the number as typed, not the server's phonenumber, for
                                // prefilling on the next launch.
                                FileUtil.sharePreferencesWriteLoginMsg(LoginActivity.this, "phone",
                                        et_user_name.getText().toString());
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    Intent intent0 = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent0);
                            } else {
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog(msg);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("服务出现故障，请联系管理员");
                                }
                            });
                        }
                    }
                });
                // Stops here so the normal login request below is never sent for the demo account.
                return;
            }
            // The code goes through JSONObject.quote, which adds the quotes and escapes special
            // characters, so 12"3 becomes "12\"3"; the number is inserted between literal quotes.
            loginJson = "{\n" +
                    "  \"phonenumber\":" + "\"" + et_user_name.getText().toString() + "\"" + ",\n" +
                    "  \"smsCode\":" + JSONObject.quote(et_sms_code.getText().toString()) + "\n" +
                    "}";
            RequestBody body = RequestBody.create(mediaType, loginJson);
            Request request = new Request.Builder()
                    .url(BaseActivity.ip + codeLoginUrl)
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();
            // First link of the chain; the user-info request is enqueued only from this
            // onResponse, after the login succeeds.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure( Call call,  IOException e) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse( Call call,  Response response) throws IOException {
                    String responseData = response.body().string();
                    Log.e(TAG, responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");
                        if (code == 0 && msg.equals("操作成功")) {
                            // Only userId is taken from the login data; it is the single input the
                            // next two requests need.
                            String dataStr = jsonObject.getString("data");
                            JSONObject json2 = new JSONObject(dataStr);
                            String userId = json2.getString("userId");
                            // userId is wrapped in quotes, so the request always sends it as a
                            // JSON string, even when the server returned a number.
                            String defaultlogijson = "{\n" +
                                    "  \"userId\":" + "\"" + userId + "\"\n" +
                                    "}";
                            RequestBody body = RequestBody.create(mediaType, defaultlogijson);
                            Request uInforequest = new Request.Builder()
                                    .url(BaseActivity.ip + getUserinfoUrl)
                                    .post(body)
                                    .addHeader("content-type", "application/json")
                                    .build();
                            // Second link; its onResponse fills Values and then enqueues the role
                            // request, so both later steps depend on this one succeeding.
                            okHttpClient.newCall(uInforequest).enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  IOException e) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createTipsDialog("网络错误");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse( Call call,  Response response) throws IOException {
                                    String responseData = response.body().string();
                                    Log.e(TAG, responseData);
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        int code = jsonObject.getInt("code");
                                        msg = jsonObject.getString("msg");
                                        // Same success rule as every other step: a zero code and
                                        // the exact success text together.
                                        if (code == 0 && msg.equals("操作成功")) {
                                            String dataStr = jsonObject.getString("data");
                                            JSONObject json2 = new JSONObject(dataStr);
                                            String userId = json2.getString("userId");
                                            String phonenumber = json2.getString("phonenumber");
                                            String userName = json2.getString("userName");
                                            String companyName = json2.getString("companyName");
                                            String post = json2.getString("post");
                                            String idCard = json2.getString("idCard");
                                            String idCardImgUp = json2.getString("idCardImgUp");
                                            String idCardImgDown = json2.getString("idCardImgDown");
                                            String userType = json2.getString("userType");
                                            String keyCertSerial = json2.getString("keyCertSerial");
                                            int faceAuth = json2.getInt("faceAuth");
                                            // Static fields shared with the rest of the app; they
                                            // are overwritten on each successful login, and a JSON
                                            // error partway through leaves earlier fields set.
                                            Values.userID = userId;
                                            Values.userName = userName;
                                            Values.companyName = companyName;
                                            Values.post = post;
                                            Log.e(TAG, Values.post);
                                            Values.idCard = idCard;
                                            Values.idCardFrontSide = idCardImgUp;
                                            Values.idCardBackSide = idCardImgDown;
                                            Values.faceAuth = faceAuth;
                                            Values.phone = phonenumber;
                                            Values.phonenumber = phonenumber;
                                            Values.userType = userType;
                                            Values.keyCertSerial = keyCertSerial;
                                            // Images are converted only when both URLs are
                                            // non-empty and not the text null, as in the demo
                                            // branch.
                                            if (idCardImgUp != null && !"".equals(idCardImgUp) &&
                                                    idCardImgDown != null && !"".equals(idCardImgDown) &&
                                                    !idCardImgUp.equals("null") && !idCardImgDown.equals("null")) {
                                                Values.idCardFrontSide = "" + FileUtil.bitmapToBase64(FileUtil.getBitmap(idCardImgUp));
                                                Values.idCardBackSide = "" + FileUtil.bitmapToBase64(FileUtil.getBitmap(idCardImgDown));
                                            }
                                            // Saved before the role request, so the number is
                                            // remembered even if that last step fails.
                                            FileUtil.sharePreferencesWriteLoginMsg(LoginActivity.this, "phone",
                                                    et_user_name.getText().toString());
                                            // Third link posts the same userId to get-managetodo
                                            // to fetch the user's role entries.
                                            String defaultlogijson = "{\n" +
                                                    "  \"userId\":" + "\"" + userId + "\"\n" +
                                                    "}";
                                            RequestBody body = RequestBody.create(mediaType, defaultlogijson);
                                            Request mtrequest = new Request.Builder()
                                                    .url(BaseActivity.ip + getManagetodoUrl)
                                                    .post(body)
                                                    .addHeader("content-type", "application/json")
                                                    .build();
                                            okHttpClient.newCall(mtrequest).enqueue(new Callback() {
                                                @Override
                                                public void onFailure( Call call,  IOException e) {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            createTipsDialog("网络错误");
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse( Call call,  Response response) throws IOException {
                                                    String responseData = response.body().string();
                                                    Log.e(TAG, responseData);
                                                    // Starts empty and grows by five strings for each
                                                    // role entry.
                                                    String[] returnData = new String[0];

                                                    try {
                                                        JSONObject jsonObject = new JSONObject(responseData);
                                                        int code = jsonObject.getInt("code");
                                                        msg = jsonObject.getString("msg");
                                                        if (code == 0 && msg.equals("操作成功")) {
                                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                            // An empty role list still counts as success:
                                                            // MainActivity opens with no extra.
                                                            if (jsonArray.length() == 0) {
                                                                LoginActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                        Intent intent0 = new Intent(LoginActivity.this, MainActivity.class);
                                                                        startActivity(intent0);
                                                                    }
                                                                });
                                                            } else {

                                                                // Each entry adds roleKey, projectId, roleName,
                                                                // companyName and projectName in that order, so
                                                                // entry i fills indexes 5i to 5i+4; with two entries
                                                                // the array has 10 items and the second roleKey sits
                                                                // at index 5. Any missing key throws and ends in the
                                                                // fault tip, with no navigation.
                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                                    String roleKey = json.getString("roleKey");
                                                                    String projectId = json.getString("projectId");
                                                                    String roleName = json.getString("roleName");
                                                                    String companyName = json.getString("companyName");
                                                                    String projectName = json.getString("projectName");
                                                                    returnData = insert(returnData, roleKey, projectId, roleName, companyName, projectName);
                                                                }
                                                                for (String m : returnData
                                                                ) {
                                                                    Log.e(TAG, m);
                                                                }
                                                                Intent intent0 = new Intent(LoginActivity.this, MainActivity.class);
                                                                // MainActivity reads the flat array as a String
                                                                // array extra under the key m.
                                                                intent0.putExtra("m", returnData);
                                                                startActivity(intent0);
                                                            }
                                                        } else {
                                                            // A non-success role response shows the server msg
                                                            // and leaves the user on this screen; Values and the
                                                            // saved phone are already updated.
                                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                    createTipsDialog(msg);
                                                                }
                                                            });
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                createTipsDialog("服务出现故障，请联系管理员");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } else {
                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    createTipsDialog(msg);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                createTipsDialog("服务出现故障，请联系管理员");
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog(msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoginActivity.this.runOnUiThread(new Runnable() {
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
    /**
     * Returns a new array of length arr.length + str.length, with arr copied first and str
     * appended in argument order; neither input is changed. With arr of length 5 and five values,
     * the result has 10 items and the values occupy indexes 5 to 9. Empty varargs give a plain
     * copy of arr.
     */
    private static  String[] insert(String[] arr,String... str){
        int size = arr.length;//原始长度
        int strSize = str.length;
        int newSize = strSize + size;//新长度
        int k = 0;
        String[] tmp = new String[newSize];
        for(int i = 0 ; i < size ; i++){
            tmp[i] = arr[i];
        }
        // j walks the new tail while k walks str from 0, so str[k] always lands at tmp[size + k].
        for(int j = size ; j < newSize ; j++){
            tmp[j] = str[k];
            k = k + 1;
        }
        return tmp;
    }
    /**
     * 权限申请成功或失败回调处理方法
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        // Granting needs no extra action; the screen simply carries on.
        @Override
        public void passPermissons() {
        }

        @Override
        public void forbitPermissons() {
            // A denied permission closes every activity through AgentApplication, so the app
            // cannot continue without it.
            AgentApplication.finishAllActivities(LoginActivity.this);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result, together with this activity, to the PermissionsUtils singleton,
        // which decides which callback applies.
        PermissionsUtils.getInstance().onRequestPermissionsResult(LoginActivity.this, requestCode, permissions, grantResults);
    }

}
