/*
 * Collects a handwritten signature on a full-screen drawing panel and sends it to the server
 * through a chain of asynchronous HTTP calls. onCreate builds a PaintView from the display size
 * and wires up the save and clear buttons. After the user confirms, the drawn bitmap is turned
 * three quarter turns, cached as a string in shared preferences, written to a PNG file and passed
 * to uploadWirtePic. The upload reply stores the image url in a field, and the type extra from the
 * caller picks the next step: "change" goes to changeWritePic, "add" goes to saveWritePic, and
 * "first" registers the url inline and then opens SelectWriteSignActivity. Network, server and
 * parse failures in these callbacks end in a tip dialog, and the shared msg field carries the
 * server's text onto the UI thread.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.BitmapUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.ImageUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.PaintView;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;
import cn.com.jalletec.anxinbao.view.WriteDialogListener;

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

/**
 * 手写签名页
 */
public class HandWirtingPadActivity extends BaseActivity {


    /**
     * Drawing surface created in onCreate. Its path tells whether anything has been drawn, and its
     * bitmap is the source of the submitted image.
     */
    private PaintView mPaintView;
    private FrameLayout mFrameLayout;

    TextView text_title;
    ImageView button_backward;

    OneMsgDialog oneMsgDialog;

    private WriteDialogListener mWriteDialogListener;
    private Button btn_save;
    private Button btn_resume;

    /**
     * Holds the rotated signature after confirmation. It is read again inside the upload callback,
     * so it must be set before uploadWirtePic runs.
     */
    Bitmap bitmap = null;
    /**
     * Flow selector from the launching Intent. The values "change", "add" and "first" pick the
     * step after the upload; the management page passes "add".
     */
    String type = null;
    /**
     * Passed on unchanged to SelectWriteSignActivity at the end of the first-time flow.
     */
    String noSignConId = null;
    TextView tv_tips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_wirting_pad);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("个人签名");

        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mFrameLayout = (FrameLayout) findViewById(R.id.tablet_view);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        // 获取前一个页面传来的flag，判断是修改、新增还是首次创建签名
        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        noSignConId = intent.getStringExtra("noSignConId");

        // 获取屏幕高宽
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read before the panel is built because PaintView takes the width and
        // height as constructor arguments.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 获取手写面板
        mPaintView = new PaintView(this, screenWidth, screenHeight, tv_tips);

        // 把手写面板加入到布局中
        mFrameLayout.addView(mPaintView);
        mPaintView.requestFocus();

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //用户是否已手写
                if (mPaintView.getPath().isEmpty()) {
                    // An empty path means nothing has been drawn, so the click is ignored: no
                    // message appears and no dialog opens.
                    return;
                }
                // A new confirmation dialog is built on each save click, and the upload starts
                // only from its confirm button.
                choiceOneMsgDialog = new ChoiceOneMsgDialog(HandWirtingPadActivity.this, R.style.MyDialog);
                choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                choiceOneMsgDialog.setMessage("是否确认提交个人手写签名");
                choiceOneMsgDialog.setYesOnclickListener("确认", new ChoiceOneMsgDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        // The dialog is dismissed first, so it is gone before the bitmap work and
                        // the upload begin.
                        choiceOneMsgDialog.dismiss();
                        // Captures what is on the panel at the moment of confirmation, not when
                        // the save button was pressed.
                        bitmap = mPaintView.getPaintBitmap();

                        //旋转三次90度，共270度
                        bitmap = ImageUtil.adjustPhotoRotation(bitmap, 90);
                        bitmap = ImageUtil.adjustPhotoRotation(bitmap, 90);
                        bitmap = ImageUtil.adjustPhotoRotation(bitmap, 90);
                        // A string form of the rotated bitmap is cached under the "pic" key, and
                        // the management page logs that key when it lists signatures.
                        FileUtil.sharePreferencesWriteData(HandWirtingPadActivity.this, "pic", FileUtil.BitMapToString(bitmap));
                        File photoUpload = null;
                        try {
                            // 文件的真实路径
                            photoUpload = BitmapUtil.saveBitmapFile(bitmap, "/finglePic.png", HandWirtingPadActivity.this);
                            // The upload runs only if writing the file succeeded. An IOException
                            // skips it and is only printed to the log.
                            uploadWirtePic(photoUpload);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }
                });
                choiceOneMsgDialog.setNoOnclickListener("取消", new ChoiceOneMsgDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        choiceOneMsgDialog.dismiss();
                    }
                });
                choiceOneMsgDialog.show();


            }
        });
        btn_resume = findViewById(R.id.btn_resume);
        btn_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                // Resets the drawing so the user can start over; no server state changes.
                mPaintView.clear();

            }
        });


    }


    /**
     * Posts the PNG as multipart form data together with the user id, then chains the follow-up
     * request chosen by type. It is called from the confirm click, but OkHttp runs its callbacks
     * on background threads, which is why each dialog change is wrapped in runOnUiThread.
     */
    private void uploadWirtePic(File photoUpload) {

        // All later callbacks close the loading dialog through mWeiboDialog.
        HandWirtingPadActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(HandWirtingPadActivity.this, "保存手写图片，请等待...");
            }
        });

        //上传手写图片
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        // The file's bytes become the "file" part. The server sees the fixed name head_image.png
        // whatever the local file is called.
        RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, photoUpload);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", Values.userID)
                .addFormDataPart("file", "head_image.png", body)
                .build();

        // ip is a prefix joined directly to the endpoint name, so it must already end with its
        // path separator.
        final Request request = new Request.Builder().url(ip+"upload-pic").post(multipartBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; only the tip dialog is posted to the UI thread.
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
                // An OkHttp body can be read only once, so it is kept as a string for both logging
                // and parsing.
                String responses = response.body().string();

                Log.e(TAG, responses);

                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    // getInt and getString throw JSONException when a key is missing, which leads
                    // to the service-fault tip in the catch below.
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // The uploaded url is kept in a field because the change flow reaches
                    // saveWritePic later, through another callback, and reads it from there.
                    url = jsonObject.getString("url");

                    // Success needs both code 0 and exactly the message 操作成功. Any other reply
                    // shows the server's msg.
                    if (code == 0 && msg.equals("操作成功")) {

                        //更改签名
                        if (type.equals("change")) {

                            // Change flow: delete the current signature first; after that
                            // succeeds, changeWritePic registers the new url through saveWritePic.
                            changeWritePic(FileUtil.BitMapToString(bitmap));

                        } else if (type.equals("add")) {


                            //保存图片
                            saveWritePic(url);





                        } else if (type.equals("first")) {


                            // Same body as saveWritePic. userId is inserted without quotes, so a
                            // userID of 7 is sent as the JSON number 7, while the url is quoted as
                            // a string.
                            String requestJson = "{\n" +
                                    "  \"image\": \"" + url + "\",\n" +
                                    "  \"userId\": " + Values.userID + "\n" +
                                    "}\n";
                            Log.e("add-signature", requestJson);
                            //配置参数，设置请求方式等
                            RequestBody body = RequestBody.create(mediaType, requestJson);
                            // Built inside the upload callback, so this request starts only after
                            // the upload succeeded.
                            final Request request = new Request.Builder().url(ip + "add-signature").post(body).addHeader("content-type", "application/json").build();
                            Log.e("ip", ip + "add-signature");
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
                                    String responses = response.body().string();

                                    Log.e("add-signature", responses);

                                    try {
                                        JSONObject jsonObject = new JSONObject(responses);
                                        int code = jsonObject.getInt("code");
                                        msg = jsonObject.getString("msg");
                                        if (code == 0 && msg.equals("操作成功")) {

                                            // Closes the loading dialog and replaces this page
                                            // with SelectWriteSignActivity, forwarding noSignConId
                                            // so the next page keeps its context.
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            Intent intent = new Intent(HandWirtingPadActivity.this, SelectWriteSignActivity.class);
                                            intent.putExtra("noSignConId",noSignConId);
                                            HandWirtingPadActivity.this.finish();
                                            startActivity(intent);


                                        } else {
                                            //失败处理
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    // msg is a shared field read inside the posted
                                                    // Runnable, after the callback thread has set it.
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
     * Set by the upload reply. saveWritePic takes the url as a parameter, and changeWritePic
     * passes this field to it.
     */
    String url = null;

    /**
     * Registers an uploaded image url as the user's signature through add-signature, and on
     * success opens SavePicResultActivity. It is reached from the add flow and at the end of the
     * change flow, and expects the loading dialog from uploadWirtePic to still be open.
     */
    void saveWritePic(String url) {

        // With url u and userID 7 the body is {"image": "u", "userId": 7}, where userId is a bare
        // number.
        String requestJson = "{\n" +
                "  \"image\": \"" + url + "\",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        //配置参数，设置请求方式等
        RequestBody body = RequestBody.create(mediaType, requestJson);
        final Request request = new Request.Builder().url(ip + "add-signature").post(body).addHeader("content-type", "application/json").build();
        Log.e("ip", ip + "add-signature");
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
                String responses = response.body().string();

                Log.e(TAG, responses);

                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {

                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Intent intent = new Intent(HandWirtingPadActivity.this, SavePicResultActivity.class);
                        // This page is not finished, so going back from the result page returns
                        // here.
                        startActivity(intent);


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
     * Deletes the signature whose id is Values.writeId through delete-signature. On success it
     * calls saveWritePic with the url field from the upload, so the old signature is replaced by
     * the new one.
     */
    void changeWritePic(String image) {

        // id and userId are both inserted without quotes, so they are sent as JSON numbers when
        // the values are digits.
        String requestJson = "{\n" +
                "  \"id\": " + Values.writeId + ",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}";
        //配置参数，设置请求方式等
        RequestBody body = RequestBody.create(mediaType, requestJson);
        final Request request = new Request.Builder().url(ip + "delete-signature").post(body).addHeader("content-type", "application/json").build();
        Log.e("ip", ip + "delete-signature");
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
                String responses = response.body().string();

                Log.e(TAG, responses);

                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {


                        // The new image is registered only after the delete succeeds. If the
                        // delete fails, the uploaded image stays unregistered and the server's
                        // message is shown.
                        saveWritePic(url);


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


}
