/*
 * Runs a face-verification flow: once the privacy checkbox is ticked and storage and camera
 * permissions are held, it launches the liveness SDK's action screen. It then takes the first
 * captured image from the result held by the Application object, saves it as a file and uploads
 * it. A successful upload returns a picture URL, kept in pic and Values.facePic. faceAuth then
 * posts that URL, with the name and ID-card number from the launching intent, to the face-auth
 * endpoint. Both requests complete on OkHttp callback threads and share one loading dialog, opened
 * before the upload and closed on each failure or at the end of verification. The static bitmap
 * helpers at the end are not called by this flow.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.BitmapUtil;
import cn.com.jalletec.anxinbao.utils.PermissionsUtils;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.dfsdk.liveness.DFLivenessSDK;
import com.liveness.dflivenesslibrary.DFProductResult;
import com.liveness.dflivenesslibrary.DFTransferResultInterface;
import com.liveness.dflivenesslibrary.liveness.DFActionLivenessActivity;

import java.io.ByteArrayInputStream;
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

public class FaceActivity extends BaseActivity {

    ImageView face;
    Button btn_auth;

    CheckBox agree;
    TextView text_title;

    TextView yinsi;
    /**
     * Filled by faceAuth with the JSON request body just before it is sent.
     */
    String faceJson = "";
    /**
     * Appended to the base ip to form the verification URL, ip + "face-auth".
     */
    String faceUrl = "face-auth";
    String name = "";
    String idCardNo = "";

    String authType = "";
    ImageView  button_backward;

    /**
     * Liveness options filled in onCreate before the button listener is attached, then copied into
     * the launch intent by openFace.
     */
    Bundle bundle = new Bundle();

    /**
     * URL returned by the upload; it stays empty until uploadFacePic succeeds and is copied into
     * Values.facePic again when verification passes.
     */
    String pic ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        text_title = findViewById(R.id.text_title);
        agree = findViewById(R.id.agree);
        btn_auth = findViewById(R.id.btn_auth);
        yinsi = findViewById(R.id.yinsi);
        face = findViewById(R.id.face);
        text_title.setText("人脸识别");
        Intent intent = getIntent();
        // name and idCardNo go unchanged into the verification JSON; authType only decides whether
        // the toast below is shown.
        name = intent.getStringExtra("name");
        idCardNo = intent.getStringExtra("idCardNo");
        authType = intent.getStringExtra("authType");
        // Only the value "continue" shows the prompt that ID-card data is already uploaded; any
        // other non-empty value shows nothing.
        if(!authType.equals("")){
            if(authType.equals("continue")){
                Toast.makeText(this,"您已上传身份证信息，请继续进行人脸识别",Toast.LENGTH_SHORT).show();
            }
        }

        // 活体检测模式
        bundle.putString("outType", "multiImg");

        // Space-separated list of actions handed to the liveness screen.
        bundle.putString("com.dfsdk.liveness.motionSequence", "STILL BLINK MOUTH NOD YAW");
        // The anti-hack flag is passed as the string "true", not as a boolean extra.
        bundle.putString("key_anti_hack", "true");

        btn_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is checked before permissions, so an unticked box only shows the
                // privacy tip and never asks for permissions.
                if(agree.isChecked()){
                    String[] mPermissionList = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    PermissionsUtils.showSystemSetting = false;//是否支持显示系统设置权限设置窗口跳转
                    // Checks the same three permissions as mPermissionList; all must be granted
                    // before the liveness screen opens.
                    boolean per = checkPermissionAllGranted(
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                    );
                    if (per) {
                        openFace();
                    } else {
                        // No permission result callback reads this request code; once the
                        // permissions are granted, the user taps again.
                        ActivityCompat.requestPermissions(FaceActivity.this,mPermissionList,MY_PERMISSION_REQUEST_CODE);
                    }
                }else {
                    createTipsDialog("使用人脸识别功能需同意隐私条款");
                }
            }
        });

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceActivity.this.onBackPressed();
            }
        });
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaceActivity.this,PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Passed to requestPermissions; the grant result is not acted on here, so the user taps again
     * after granting.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    //判断是否有某项权限
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted; an empty array would return true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the liveness screen with request code 1, whose output onActivityResult picks up; the
     * three message extras replace the on-screen hints for a steady face, no face, and a face that
     * should move farther away.
     */
    void openFace(){
        Intent intent=new Intent();
        intent.setClass(this, DFActionLivenessActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("key_detect_image_result",true);//是否需要单独保存结果中的图片到result中
        intent.putExtra("com.dfsdk.liveness.message.hasface", "请保持静止");
        intent.putExtra("com.dfsdk.liveness.message.noface", "请将人脸置入圈中");
        intent.putExtra("com.dfsdk.liveness.message.facenotvalid", "请远离一点点");
        startActivityForResult(intent,1);
    }

    /**
     * Runs on the main thread from onActivityResult; the dialog is posted through runOnUiThread.
     * The file is sent as form part "file" named head_image.png alongside a "userId" field to ip +
     * "upload-pic". Success needs both code 0 and msg exactly "操作成功"; only then is "url" stored
     * and faceAuth chained from the callback thread, leaving the dialog open for faceAuth to
     * close.
     */
    private void uploadFacePic(File facefile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(FaceActivity.this, "上传人脸照片，请等待...");
            }
        });
        MediaType PNG = MediaType.parse("image/png");
        RequestBody fileBody = RequestBody.create(PNG, facefile);
        Log.e(TAG,Values.userID);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", Values.userID)
                .addFormDataPart("file", "head_image.png", fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ip + "upload-pic")
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Closed directly on the callback thread, before the error tip is posted to the UI
                // thread.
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
                String json = response.body().string();
                Log.e(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Written to the shared msg field so the UI-thread Runnable below can show the
                    // server's message later.
                    msg = jsonObject.getString("msg");
                    if (code == 0&&msg.equals("操作成功")) {
                        pic = jsonObject.getString("url");
                        Values.facePic = pic;
                        faceAuth();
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
                    // Bad JSON, or a missing code, msg or url, lands here and shows a generic
                    // service-fault tip.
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
     * Builds the JSON by string concatenation: idCardNo, image and name are quoted, while userId
     * is inserted unquoted. For example, name A, idCardNo 1 and userId 5 give {"idCardNo": "1",
     * "image": "<url>", "name": "A", "userId": 5}. image comes from Values.facePic, which
     * uploadFacePic sets just before calling this.
     */
    void faceAuth() {
        faceJson = "{\n" +
                "  \"idCardNo\": \""+idCardNo +"\",\n" +
                "  \"image\": \""+Values.facePic+"\",\n" +
                "  \"name\": \""+name+"\",\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";

        Log.e("人脸识别请求值",""+faceJson);
        if(pic ==null&& pic.equals("")){
            createTipsDialog("人脸识别失败");
            return;
        }
        // The explicit content-type header is added alongside the media type carried by the body.
        RequestBody body = RequestBody.create(mediaType, faceJson);
        Request request = new Request.Builder()
                .url(ip + faceUrl)
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        Log.e(TAG, ip + faceUrl);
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
                // The dialog is closed at the start of every response, before parsing, so the
                // close calls in the branches below repeat it.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                String json = response.body().string();
                Log.e("人脸识别返回值", json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs code 0 and msg exactly "人脸验证通过"; the shared Values fields are
                    // updated before AuthResultActivity starts, and this activity is not finished,
                    // so it stays on the back stack.
                    if (code == 0&&msg.equals("人脸验证通过")) {
                        Values.faceAuth = 1;
                        Values.facePic = pic;
                        Values.userName = name;
                        Intent intent = new Intent(FaceActivity.this,AuthResultActivity.class);
                        startActivity(intent);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is read from the Application, which must implement DFTransferResultInterface,
        // whatever requestCode or resultCode arrive; a null result does nothing.
        DFProductResult result= ((DFTransferResultInterface) this.getApplication()).getResult();
        if(result!=null){
            //获取数据
            DFLivenessSDK.DFLivenessImageResult[] results= result.getLivenessImageResults();
            if(results!=null&&results.length>0){
                // Only the first image is used. Its bytes are decoded and saved via BitmapUtil
                // under "/facePic.png"; if saving throws, the trace is only printed, nothing is
                // uploaded and no dialog is shown.
                DFLivenessSDK.DFLivenessImageResult liveness= results[0];
                Bitmap bitmap= BitmapFactory.decodeByteArray(liveness.image,0,liveness.image.length);
                try {
                    File picFile = BitmapUtil.saveBitmapFile(bitmap, "/facePic.png",this);
                    uploadFacePic(picFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            //加密数据
            result.getLivenessEncryptResult();
        }
    }

    /**
     * Encodes at quality 100, then, while the JPEG exceeds 800 KB, re-encodes at 90, 80, 70 and so
     * on. Integer division means 819,200 bytes gives 800 and stops the loop, while 820,224 bytes
     * gives 801 and continues. It returns a bitmap decoded from the final bytes, so its pixels
     * carry the JPEG loss.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        Log.e(TAG,"图片大小为"+baos.toByteArray().length);
        while (baos.toByteArray().length / 1024 > 800) { //循环判断如果压缩后图片是否大于800kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        Log.e(TAG,"图片大小为"+baos.toByteArray().length);
        return bitmap;
    }

    /**
     * Draws the image into a new ARGB_8888 bitmap at one ninth of each side (1800×900 becomes
     * 200×100) and encodes it at quality 100. While the result exceeds 800 KB, it redraws at each
     * side divided by i, starting with i = 8 and lowering i by one per pass. It then decodes the
     * last bytes.
     */
    public static Bitmap sizeCompress(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 8;
        Bitmap scaledBitmap = Bitmap.createBitmap(image.getWidth()/(i+1), image.getHeight()/(i+1), Bitmap.Config.ARGB_8888); //重新创建一个空白bitmap
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(image, null, new Rect(0, 0, image.getWidth()/(i+1), image.getHeight()/(i+1)), null); //重新将bitmap信息画给底层
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Log.e(TAG,"图片大小为"+baos.toByteArray().length);
        while (baos.toByteArray().length / 1024 > 800) { //循环判断如果压缩后图片是否大于800kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            scaledBitmap = Bitmap.createBitmap(image.getWidth()/i, image.getHeight()/i, Bitmap.Config.ARGB_8888); //重新创建一个空白bitmap
            canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(image, null, new Rect(0, 0, image.getWidth()/i, image.getHeight()/i), null); //重新将bitmap信息画给底层
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            i--;
            Log.e(TAG,"图片大小为"+baos.toByteArray().length);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Picks the size call by SDK level: allocation size from API 19, getByteCount from API 12,
     * otherwise rowBytes × height. For example, a 100×100 ARGB_8888 bitmap gives 400 × 100 =
     * 40,000 bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {//API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight(); //earlier version
    }
}
