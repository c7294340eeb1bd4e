/*
 * Runs the real-name check screen: the user photographs the front and back of an identity card,
 * the Baidu OCR SDK reads each photo, each photo is uploaded, and the collected data is then
 * posted for verification. A tap on tv_front or tv_back checks three permissions and opens the
 * SDK's CameraActivity, either at once or from onRequestPermissionsResult. onActivityResult then
 * hands the saved photo to recIDCard, using the side that comes back in the contentType extra.
 * recIDCard reads name, number and address from the front, uploads each side to upload-pic, and on
 * success stores the returned URL and a Base64 copy, which btn_auth checks before realNameAuth
 * posts the request and a success moves on to FaceActivity.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.BitmapUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.PermissionsUtils;
import cn.com.jalletec.anxinbao.utils.PreferenceUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends BaseActivity {
    /**
     * View fields are looked up in onCreate after setContentView, so they are null before that
     * call.
     */
    TextView text_title;
    ImageView button_backward;
    TextView tv_front;
    TextView tv_back;
    /**
     * ev_name and ev_cardno are filled only from the OCR result of the front side, never typed by
     * the user.
     */
    TextView ev_name;
    TextView ev_cardno;
    TextView ev_phone;
    Button btn_auth;
    /**
     * Empty until that side's upload succeeds, then the Base64 of the photo.
     */
    String IDfront = "";
    /**
     * Same rule as IDfront for the back side: set only in the back upload's success callback, and
     * btn_auth treats the empty string as not yet uploaded.
     */
    String IDback = "";
    /**
     * Null until the first front recognition, then the name read by OCR; btn_auth only reads it
     * after IDfront is set, which happens after this field has been assigned.
     */
    String IDname;
    String IDcardNo;
    /**
     * The decoded photo of each side, kept so BitmapUtil can write it to a file for the multipart
     * upload.
     */
    Bitmap IDfrontBitmap = null;
    Bitmap IDbackBitmap = null;
    /**
     * Static, so it is shared by every instance; each server response overwrites it and the UI
     * runnables posted afterwards read it to show the server's message.
     */
    static String msg = "";
    String authJson = "";
    String authUrl = "mobile/info-verify/real-name";
    /**
     * Set to true once the OCR token arrives.
     */
    private boolean hasGotToken = false;
    /**
     * Replaced by a new IDCardParams on every recIDCard call.
     */
    IDCardParams param;
    /**
     * URL returned by upload-pic for the front photo; realNameAuth sends it as idCardImgUp, and
     * backUrl as idCardImgDown.
     */
    private String frontUrl;
    private String backUrl;
    /**
     * Address read by OCR from the front side, sent as userAddr in the real-name request.
     */
    private String userAddr;

    /**
     * The request code tells onRequestPermissionsResult which camera side to open once the
     * permissions are granted.
     */
    private static final int MY_PERMISSION_REQUEST_FRONT_CODE = 10000;
    private static final int MY_PERMISSION_REQUEST_BACK_CODE = 10001;


    /**
     * Pairs with CameraNativeHelper.init in onCreate.
     */
    @Override
    protected void onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // The OCR token request starts before any view is set up and completes asynchronously
        // through the listener in initAccessToken.
        initAccessToken();
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the SDK's native quality control with the OCR license; jumpFront asks
        // CameraActivity for the same native mode.
        CameraNativeHelper.init(this, OCR.getInstance(this).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        // Error codes 10, 11 and 12 get fixed texts and any other code is shown as
                        // its number, e.g. code 7 shows "7".
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        final String finalMsg = msg;
                        // The callback may arrive off the UI thread, so the toast is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast(AuthActivity.this, "本地质量控制初始化错误，错误原因： " + finalMsg);
                            }
                        });
                    }
                });
        text_title = (TextView) findViewById(R.id.text_title);
        tv_front = (TextView) findViewById(R.id.tv_front);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ev_name = (TextView) findViewById(R.id.ev_name);
        ev_cardno = (TextView) findViewById(R.id.ev_cardno);
        ev_phone = (TextView) findViewById(R.id.ev_phone);
        Log.e("Values.phone", Values.phone);
        // The screen shows Values.phone, while realNameAuth sends Values.phonenumber in the
        // request body.
        ev_phone.setText(Values.phone);
        text_title.setText("实名认证");
        btn_auth = (Button) findViewById(R.id.btn_auth);
        PreferenceUtil.init(this);
        // Name and card number cannot be typed in; tapping them only reminds the user to upload
        // both sides of the card.
        ev_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTipsDialog("请上传身份证正反面");
            }
        });
        ev_cardno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTipsDialog("请上传身份证正反面");
            }
        });
        btn_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: front present, then the OCR fields from the
                // front, then back present. An empty string means that side has not been
                // uploaded yet.
                if (IDfront.equals("")) {
                    createTipsDialog("请上传身份证正面照");
                } else if (IDname.equals("") || IDcardNo.equals(""))
                    createTipsDialog("身份证信息获取失败，请重新上传身份证正面照");
                else {
                    if (IDback.equals(""))
                        createTipsDialog("请上传身份证反面照");
                    else {
                        if (!IDfront.equals("") && !IDback.equals("")) {
                            realNameAuth();
                        }
                    }
                }
            }
        });
        tv_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading and writing storage plus the camera are all needed before CameraActivity
                // opens; the same list is used for the back side.
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsUtils.showSystemSetting = false;//是否支持显示系统设置
                // When all are already held, the camera opens at once; otherwise the system dialog
                // is shown and onRequestPermissionsResult continues with the front-side code.
                if (checkPermissionAllGranted(permissions)) {
                    jumpFront();
                    return;
                }
                //有权限没有通过，需要申请
                ActivityCompat.requestPermissions(AuthActivity.this, permissions, MY_PERMISSION_REQUEST_FRONT_CODE);
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsUtils.showSystemSetting = false;//是否支持显示系统设置
                if (checkPermissionAllGranted(permissions)) {
                    jumpBack();
                    return;
                }
                //有权限没有通过，需要申请
                ActivityCompat.requestPermissions(AuthActivity.this, permissions, MY_PERMISSION_REQUEST_BACK_CODE);
            }
        });
    }


    /**
     * Returns false on the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permisions) {
        for (String permission : permisions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied permissions lead to no camera and no message; the user has to tap again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //如果有权限没有被允许
        if (requestCode == MY_PERMISSION_REQUEST_FRONT_CODE){
            boolean hasPermissionDismiss = false;
            // A single denied entry blocks the camera. An empty grantResults leaves the flag
            // false, so the camera is opened in that case too.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (!hasPermissionDismiss) {
                //全部权限通过，可以进行下一步操作
                jumpFront();
            }
        }else if(requestCode == MY_PERMISSION_REQUEST_BACK_CODE){
            boolean hasPermissionDismiss = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (!hasPermissionDismiss) {
                //全部权限通过，可以进行下一步操作
                jumpBack();
            }
        }
    }

    /**
     * Opens the SDK camera for the front side with native quality control on. The output path is
     * the same file that onActivityResult later reads, and the contentType extra is handed back in
     * the result to choose the side.
     */
    void jumpFront(){
        Intent intent = new Intent(AuthActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("nativeToken", OCR.getInstance(this).getLicense());
        intent.putExtra("nativeEnable", true);
        intent.putExtra("contentType", "IDCardFront");
       startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Opens the SDK camera for the back side, writing to the same output file as the front, so
     * each capture overwrites the last photo on disk.
     */
    void jumpBack(){
        Intent intent = new Intent(AuthActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "IDCardBack");
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", "IDCardBack");
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    private void realNameAuth() {
        // The loading dialog stays open until one of the callbacks below closes it, whether the
        // request succeeds, fails or returns bad JSON.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "实名认证中，请等待...");
        // String.valueOf turns a null field into the text "null" before quoting. Both URLs are
        // set, since btn_auth asks for a side until its upload returns one. userId goes in
        // unquoted, so Values.userID must be plain numeric text for the body to stay valid JSON.
        String json = "{\n" +
                "  \"idCard\": " + JSONObject.quote(String.valueOf(IDcardNo)) + ",\n" +
                "  \"idCardImgDown\": " + JSONObject.quote(String.valueOf(backUrl)) + ",\n" +
                "  \"idCardImgUp\": " + JSONObject.quote(String.valueOf(frontUrl)) + ",\n" +
                "  \"phonenumber\": " + JSONObject.quote(String.valueOf(Values.phonenumber)) + ",\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"userAddr\": " + JSONObject.quote(String.valueOf(userAddr)) + ",\n" +
                "  \"userName\": " + JSONObject.quote(String.valueOf(IDname)) + "\n" +
                "}";
        Log.e("实名认证请求值", json);
        RequestBody body = RequestBody.create(mediaType, json);
        // The endpoint is ip plus real-name-auth; ip, mediaType and okHttpClient are inherited
        // from BaseActivity.
        Request request = new Request.Builder()
                .url(ip + "real-name-auth")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs the callbacks on an OkHttp thread, so the tip dialogs are posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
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
                // The body can only be read once, so it is kept in ret for both logging and
                // parsing.
                String ret = response.body().string();
                Log.e(TAG, FileUtil.sharePreferencesReadData(AuthActivity.this, "pic"));
                Log.e("实名认证返回值", ret);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and the exact success text in msg. Any other pair
                    // shows the server's msg in a tip dialog.
                    if (code == 0 && msg.equals("操作成功")) {
                        Values.idCardFrontSide = frontUrl;
                        Values.idCardBackSide = backUrl;
                        // These later assignments overwrite the two before, so
                        // Values.idCardFrontSide and idCardBackSide end up holding the Base64
                        // images, not the URLs.
                        Values.idCardFrontSide = IDfront;
                        Values.idCardBackSide = IDback;
                        Values.idCard = IDcardNo;
                        Values.userName = IDname;
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        // Moves on to FaceActivity with the OCR name and number, and finish
                        // removes this screen from the back stack.
                        Intent intent = new Intent(AuthActivity.this, FaceActivity.class);
                        intent.putExtra("name", IDname);
                        intent.putExtra("idCardNo", IDcardNo);
                        intent.putExtra("authType", "no");
                        startActivity(intent);
                        finish();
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
     * Starts the OCR SDK's token request in the background; the result arrives through one of the
     * two listener methods.
     */
    private void initAccessToken() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
                hasGotToken = true;
                Log.e("token", "access token received");
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                createTipsDialog("身份证ocr鉴权失败，请联系管理员" + error.getMessage());
            }
        }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture from the SDK camera counts. A cancel, or a result with no
        // data, leaves the fields unchanged.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String contentType = data.getStringExtra("contentType");
            // The photo path is rebuilt from FileUtil.getSaveFile rather than read from the
            // result, matching the outputFilePath that jumpFront and jumpBack pass in.
            String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            // The contentType echoed by CameraActivity picks the side; any other value is ignored.
            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront".equals(contentType)) {
                    recIDCard("front", filePath);
                } else if ("IDCardBack".equals(contentType)) {
                    recIDCard("back", filePath);
                }
            }
        }
    }

    /**
     * Runs OCR on the photo at filePath, then uploads it. idCardSide must be front or back; any
     * value other than front takes the back path with no field check.
     */
    private void recIDCard(String idCardSide, String filePath) {
        param = new IDCardParams();
        final File file = new File(filePath);
        param.setImageFile(file);

        // 设置身份证正反面
        param.setIdCardSide(idCardSide);

        // 设置方向检测
        param.setDetectDirection(true);

        // 设置图像压缩质量
        param.setImageQuality(20);
        // The photo is decoded once and the same bitmap is used for the upload file, the Base64
        // copy and, through bd, the preview background.
        final Bitmap bitMap = BitmapFactory.decodeFile(filePath);
        BitmapDrawable bd = new BitmapDrawable(bitMap);
        // The result listener opens the loading dialog first; every later branch that ends the
        // upload, by success, server error or bad JSON, closes it again.
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(final IDCardResult result) {
                Log.e("recIDCard", result.toString());
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AuthActivity.this, "上传证件图片，请等待...");
                        }
                    });
                    if (idCardSide.equals("front")) {
                        //正面
                         IDfrontBitmap = bitMap;
                        // String concatenation turns each OCR value into text, which the empty
                        // checks below and the JSON request use.
                        IDname = "" + result.getName();
                        IDcardNo = "" + result.getIdNumber();
                        userAddr = "" + result.getAddress();
                        // The front is uploaded only when both name and number were read.
                        // Otherwise the loading dialog is closed and a new front photo is asked for.
                        if (IDname.equals("") || IDcardNo.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("身份证信息获取失败，请重新上传身份证正面照");
                                }
                            });
                        } else {
                            File newFile = null;
                            try {
                                // Both sides are written to the same file name and sent under the
                                // same part name, so each upload rewrites the file just before
                                // building its body.
                                newFile = BitmapUtil.saveBitmapFile(IDfrontBitmap, "/finglePic.png", AuthActivity.this);
                                RequestBody body = RequestBody.create(MediaType.parse("image/png"), newFile);
                                Log.e(TAG, Values.userID);
                                // The multipart form carries the user id and the PNG file; the
                                // server's url field in the reply is kept as this side's image
                                // URL.
                                RequestBody requestBody = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("userId", Values.userID)
                                        .addFormDataPart("file", "head_image.png", body)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(ip + "upload-pic")
                                        .post(requestBody)
                                        .build();
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               WeiboDialogUtils.closeDialog(mWeiboDialog);
                                               createTipsDialog("网络错误");
                                           }
                                       });
                                    }
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String ret = response.body().string();
                                        Log.e(TAG, ret);
                                        try {
                                            JSONObject jsonObject = new JSONObject(ret);
                                            int code = jsonObject.getInt("code");
                                            msg = jsonObject.getString("msg");
                                            // Same success rule as the real-name request: code 0
                                            // and the exact success text.
                                            if (code == 0 && msg.equals("操作成功")) {
                                                frontUrl = jsonObject.getString("url");
                                                // Setting IDfront here is what lets btn_auth move
                                                // past its first check.
                                                IDfront = FileUtil.bitmapToBase64(bitMap);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Clears the prompt text and shows the captured
                                                        // photo as the background of the tap target.
                                                        tv_front.setText("");
                                                        tv_front.setBackground(bd);
                                                        ev_name.setText(IDname);
                                                        ev_cardno.setText(IDcardNo);
                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    }
                                                });
                                            }
                                            else{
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
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        //反面
                        try {
                            // The back side gets no field check; only the upload result decides
                            // whether IDback is set.
                            IDbackBitmap = bitMap;
                            File newFile = null;
                            newFile = BitmapUtil.saveBitmapFile(IDbackBitmap, "/finglePic.png", AuthActivity.this);
                            RequestBody body = RequestBody.create(MediaType.parse("image/png"), newFile);
                            RequestBody requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("userId", Values.userID)
                                    .addFormDataPart("file", "head_image.png", body)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(ip + "upload-pic")
                                    .post(requestBody)
                                    .build();
                            okHttpClient.newCall(request).enqueue(new Callback() {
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
                                    String ret = response.body().string();
                                    Log.e(TAG, ret);
                                    try {
                                        JSONObject jsonObject = new JSONObject(ret);
                                        int code = jsonObject.getInt("code");
                                        msg = jsonObject.getString("msg");
                                        if (code == 0 && msg.equals("操作成功")) {
                                            // backUrl and IDback are set together, so a back
                                            // upload that fails leaves both unchanged and btn_auth
                                            // keeps asking for the back side.
                                            backUrl = jsonObject.getString("url");
                                            IDback = FileUtil.bitmapToBase64(bitMap);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tv_back.setText("");
                                                    // Unlike the front, only the preview changes here;
                                                    // the name and number views come from the front side
                                                    // alone.
                                                    tv_back.setBackground(bd);
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                }
                                            });
                                        }
                                        else{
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
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.e("recIDCard", error.getMessage());

            }
        });
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes as Base64 text using the
     * DEFAULT flags, which insert line breaks. Returns null for a null bitmap or when an
     * IOException is caught.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reverses a DEFAULT Base64 string into bytes and decodes them; decodeByteArray returns null
     * when the bytes are not a supported image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
