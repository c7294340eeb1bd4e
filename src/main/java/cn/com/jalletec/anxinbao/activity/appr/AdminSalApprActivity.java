/*
 * Shows a salary-approval document as a PDF and lets the approver pass or reject it with a signed
 * decision. onCreate reads the intent extras, and contract() posts get-approve-detail; on success
 * download() saves the returned fileUrl as hetong.pdf and loads it into the PDF view. Both buttons
 * lead to toExamine(), which checks for a local signCert entry and the entered PIN, then signs a
 * comma-joined decision string and fetches the sign certificate on a worker thread, and posts both
 * to approve-agree. mWeiboDialog is the one loading-dialog reference shared by these async steps,
 * and msg holds the latest server message, which is read back on the UI thread.
 */
package cn.com.jalletec.anxinbao.activity.appr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ApprDialog;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
import cn.com.jalletec.anxinbao.view.EdiViewDialog;
import cn.com.jalletec.anxinbao.view.ShowKeyDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminSalApprActivity extends BaseActivity {

    Button admin_sal_adopt;
    Button admin_sal_reject;
    PDFView admin_sal_pdfView;
    /**
     * Holds the "frag" intent extra as read in onCreate.
     */
    String frag;
    /**
     * Approval id from the intent. It is sent as approveId in both requests, quoted in
     * get-approve-detail and unquoted in approve-agree, and saved under the contractId preference
     * key.
     */
    String noSignConId;
    /**
     * Sent quoted as instanceId in the approve-agree body.
     */
    String instanceId;
    TextView text_title;
    ImageView button_backward;
    /**
     * Result dialog shown only after approve-agree answers with code 0 and the success message.
     */
    ApprDialog oneMsgDialog;
    /**
     * signValue from the latest successful signing, written on a worker thread in toExamine() and
     * approve().
     */
    String signData;
    Dialog iWeiboDialog;
    ShowKeyDialog showKeyDialog;
    /**
     * Current loading dialog. contract() and toExamine() each assign a new one, and every callback
     * closes whatever this field refers to when the callback runs, not the dialog that existed
     * when the request started.
     */
    Dialog mWeiboDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_sal_appr);
        admin_sal_adopt = findViewById(R.id.admin_sal_adopt);
        admin_sal_reject = findViewById(R.id.admin_sal_reject);
        admin_sal_pdfView = findViewById(R.id.admin_sal_pdfView);
        Intent intent = getIntent();
        frag = intent.getStringExtra("frag");
        noSignConId = intent.getStringExtra("noSignConId");
        instanceId = intent.getStringExtra("instanceId");
        text_title = (TextView) findViewById(R.id.text_title);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_title.setText("工资详情");
        // The detail request starts before the button listeners are set. It is asynchronous, so
        // the buttons can be tapped while the PDF is still loading.
        contract();
        admin_sal_adopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation step for passing. Only the yes button continues; the no button just
                // closes the dialog.
                choiceOneMsgDialog = new ChoiceOneMsgDialog(AdminSalApprActivity.this, R.style.MyDialog);
                choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                choiceOneMsgDialog.setMessage("是否确认通过该工资单");
                choiceOneMsgDialog.setYesOnclickListener("确认", new ChoiceOneMsgDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        choiceOneMsgDialog.dismiss();
                        // Passing sends agree "1" with an empty reject reason, so the signed text
                        // ends in a trailing comma.
                        toExamine("1","","通过");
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
        admin_sal_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting uses an edit dialog whose yes callback passes back the typed text.
                // That text becomes rejectReason, with agree "2".
                ediViewDialog = new EdiViewDialog(AdminSalApprActivity.this, R.style.MyDialog);
                ediViewDialog.getWindow().setGravity(Gravity.CENTER);
                ediViewDialog.setYesOnclickListener("确认", new EdiViewDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick(String data) {
                        ediViewDialog.dismiss();
                        toExamine("2",data,"驳回");
                    }
                });
                ediViewDialog.setNoOnclickListener("取消", new EdiViewDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        ediViewDialog.dismiss();
                    }
                });
                ediViewDialog.show();
            }
        });
    }

    /**
     * Fetches the approval detail and hands its fileUrl to download(). The loading dialog opened
     * here is closed by whichever callback branch runs.
     */
    void contract() {// 获取审批详情
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminSalApprActivity.this, "获取审批信息，请稍等...");

        // Body is built by string concatenation: userId is inserted unquoted and approveId quoted.
        // With Values.userID 12 and id A7 it reads {"type": 1, "userId": 12, "approveId": "A7"}.
        final String requestJson = "{\n" +
                "  \"type\": 1,\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"approveId\": \"" + noSignConId + "\"\n" +
                "}\n";
        FileUtil.sharePreferencesWriteData(AdminSalApprActivity.this, "contractId", noSignConId);// 存合同id
        RequestBody body = RequestBody.create(mediaType, requestJson);
        Request request = new Request.Builder()
                .url(ip + "get-approve-detail")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // OkHttp runs these callbacks off the main thread, so tips and view work are posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                // The response body can be read only once, so it is kept in result for logging and
                // parsing.
                final String result = response.body().string();
                Log.e(TAG, result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    final int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and this exact msg text. A code of 0 with any
                    // other message falls to the else branch and shows that message.
                    if (code == 0 && msg.equals("操作成功")) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        JSONObject data = jsonObject.getJSONObject("data");
                        final String fileUrl = data.getString("fileUrl");
                        // download() runs here on the callback thread, so its blocking
                        // URLConnection reads stay off the UI thread.
                        download(fileUrl);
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
                    // A non-JSON body or a missing code, msg, data or fileUrl key throws
                    // JSONException and lands here.
                    e.printStackTrace();
                    AdminSalApprActivity.this.runOnUiThread(new Runnable() {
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
     * agree is "1" for pass and "2" for reject. agreeType is the label that is placed in the
     * signed text.
     */
    void toExamine(final String agree, final String rejectReason, final String agreeType){// 审核工资单
        // The + "" turns a null read into the text "null", which is not empty. Only an empty
        // stored value stops here.
        if ((FileUtil.sharePreferencesReadData(AdminSalApprActivity.this, "signCert") + "").equals("")) {
            createTipsDialog("该设备本地无证书，请先进行补办");
            return;
        }

        // Asks for the payment-style password. onPassFinish receives the entered digits, and close
        // or forget just dismisses the dialog.
        final PayPassDialog dialog = new PayPassDialog(AdminSalApprActivity.this);
        dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(final String passContent) {
                dialog.dismiss();

                // The stored Values.pin must equal FileUtil.pinDigest of the entered password,
                // with Values.pin passed as the second argument. On a mismatch nothing is signed
                // or sent.
                if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                    createTipsDialog("请输入正确的手机pin码");
                    return;
                }

                // The loading dialog opens before the worker thread starts. Every branch below
                // closes it.
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminSalApprActivity.this, "审批中，请等待...");
                // isAgree is true only for agree "1". Any other value signs false.
                boolean isAgree = agree.equals("1");
                // The signed text is userName,label,flag,reason. A rejection typed as 金额错误 gives
                // <userName>,驳回,false,金额错误, and a pass gives <userName>,通过,true, with an empty
                // last field.
                final String content = Values.userName +","+agreeType+","+isAgree+","+rejectReason;
                Log.e(TAG,content);
                // Signing and certificate fetching run on a new thread, and every UI change from
                // here is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The entered password is passed straight to the signing call. The
                            // text is converted with the platform default charset by getBytes().
                            String singnResult = service.ZAYK_SignDataByP7(Values.userName, content.getBytes(), passContent);
                            // The certificate is fetched whether or not signing succeeded, and
                            // both results are parsed before any code is checked.
                            String certResult = service.ZAYK_GetCert(Values.userName, "sign");
                            JSONObject jsonObject = new JSONObject(singnResult);
                            final int singnCode = jsonObject.getInt("code");
                            JSONObject jsonObject1 = new JSONObject(certResult);
                            final int certCode = jsonObject1.getInt("code");
                            // Both codes must be 200. A sign code of 312 goes to the password
                            // branch whatever the cert code is, and any other mix goes to the
                            // final else.
                            if (singnCode == 200 && certCode ==200) {// 签名请求成功
                                signData = jsonObject.getString("signValue");
                                Log.e(TAG, signData);
                                // Stores the certificate in signCert so the body below can embed
                                // it.
                                signCert = jsonObject1.getString("cert");
                                Log.e(TAG, signCert);
                                // rejectReason and content go through JSONObject.quote, which adds
                                // quotes and escapes them. agree, approveId and userId are
                                // inserted unquoted, and signValue and certValue are wrapped in
                                // plain quotes.
                                String requestJson = "{\n" +
                                        "  \"agree\": " +agree+ ",\n" +
                                        "  \"approveId\": " +noSignConId+ ",\n" +
                                        "  \"instanceId\": \"" +instanceId+"\",\n" +
                                        "  \"rejectReason\": " +JSONObject.quote(rejectReason)+",\n" +
                                        "  \"type\": 1,\n" +
                                        "  \"signText\": " +JSONObject.quote(content)+",\n" +
                                        "  \"signValue\": \"" +signData+"\",\n" +
                                        "  \"certValue\": \"" +signCert+"\",\n" +
                                        "  \"userId\": " +Values.userID+"\n" +
                                        "}";
                                Log.e(TAG,requestJson);
                                FileUtil.sharePreferencesWriteData(AdminSalApprActivity.this, "contractId", noSignConId);// 存合同id
                                RequestBody body = RequestBody.create(mediaType, requestJson);
                                Request request = new Request.Builder()
                                        .url(ip + "approve-agree")
                                        .post(body)
                                        .addHeader("content-type", "application/json")
                                        .build();
                                // The decision request is asynchronous. Its callback, not the
                                // worker thread, closes the loading dialog on success or failure.
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, final IOException e) {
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
                                        final String result = response.body().string();
                                        Log.e(TAG, result);
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(result);
                                            final int code = jsonObject.getInt("code");
                                            msg = jsonObject.getString("msg");
                                            // Same success rule as the detail request: code 0 plus
                                            // the exact success message.
                                            if (code == 0 && msg.equals("操作成功")){
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                        oneMsgDialog = new ApprDialog(AdminSalApprActivity.this, R.style.MyDialog);
                                                        oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                                                        oneMsgDialog.setType("sal");
                                                        // The result text depends only on agree: "1" shows
                                                        // passed, and anything else shows rejected.
                                                        if (agree.equals("1")){
                                                            oneMsgDialog.setMessage("工资单审核已通过");
                                                        }else {
                                                            oneMsgDialog.setMessage("工资单审核已驳回");
                                                        }
                                                        // Acknowledging the result opens SalApprActivity
                                                        // with frag "1".
                                                        oneMsgDialog.setNoOnclickListener("我知道了", new ApprDialog.onNoOnclickListener() {
                                                            @Override
                                                            public void onNoClick() {
                                                                Intent intent = new Intent(AdminSalApprActivity.this,SalApprActivity.class);
                                                                intent.putExtra("frag","1");
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        oneMsgDialog.show();
                                                    }
                                                });
                                            }else{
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
                                            AdminSalApprActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    createTipsDialog("服务出现故障，请联系管理员");
                                                }
                                            });
                                        }
                                    }
                                });

                                // This runs right after enqueue, before the server has answered,
                                // and logs only the local signature.
                                Log.e("手机盾P7签名验证结果", signData);
                            } else if (singnCode == 312) {// 口令验证有误
                                // Code 312 means the password check failed. The loading dialog is
                                // closed and the tip shown on the UI thread.
                                AdminSalApprActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("口令验证失败");
                                    }
                                });
                            } else {
                                // This branch covers sign or cert codes other than 200, apart from
                                // a sign code of 312.
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                AdminSalApprActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createTipsDialog("重置出错，请重试");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Catches unparsable sign or cert results (JSONException), missing
                            // keys, or any exception from the service calls. The dialog is closed
                            // and a retry tip is shown.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("重置出错，请重试");
                                }
                            });
                        }
                    }
                }).start();

            }

            // Closing the password dialog sends nothing, and no loading dialog has been opened yet
            // at this point.
            @Override
            public void onPayClose() {
                dialog.dismiss();
            }

            @Override
            public void onPayForget() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the URL's content into the app's files directory and shows it in admin_sal_pdfView.
     * A failure closes the loading dialog and shows a tip.
     */
    private void download(String url) {// 显示合同
        try {
            // 初始化链接
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            InputStream is = conn.getInputStream();
            // Used only for logging. URLConnection returns -1 when the server gives no length.
            int len = conn.getContentLength();
            Log.e(TAG, "contentLength = " + len);
            // Creates a MyDownLoad folder on external storage if absent. mkdir creates only that
            // last level, and the PDF itself is written elsewhere.
            String dir = Environment.getExternalStorageDirectory() + "/MyDownLoad/";// 获取缓存路径
            File file = new File(dir);
            // 判断文件夹是否存在，不存在就创建
            if (!file.exists()) {
                file.mkdir();
            }

            // 文件写入应用私有目录，已存在则先删除
            String pdfPath = getFilesDir().getPath() + "/hetong.pdf";

            final File pdfFile = new File(pdfPath);
            // A stale copy is deleted first so an old document is never shown in place of the new
            // one.
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            byte[] buffer = new byte[1024];
            int count = 0;
            // 开始往本地写
            OutputStream os = new FileOutputStream(pdfPath);
            // read returns -1 at end of stream, and only count bytes are written each time. A
            // 2500-byte file is written as 1024, 1024 and 452.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            Log.e(TAG, "download-finish");
            //关闭流
            os.close();
            is.close();
            // The PDF view is touched only on the UI thread, after the file is fully written and
            // closed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // Loads the saved file as one vertical scroll fitted to the view width,
                    // starting at page 0, with double-tap zoom and a scroll handle.
                    admin_sal_pdfView.fromFile(pdfFile)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(AdminSalApprActivity.this, false))
                            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                            // spacing between pages in dp. To define spacing color, set view background
                            .spacing(0)
                            .autoSpacing(false) // add dynamic spacing to fit each page on its own on the screen
                            .pageFitPolicy(FitPolicy.WIDTH) // mode to fit pages in the view
                            .fitEachPage(false) // fit each page to the view, else smaller pages are scaled relative to largest page.
                            .pageSnap(false) // snap pages to screen boundaries
                            .pageFling(false) // make a fling change only a single page like ViewPager
                            .nightMode(false) // toggle night mode
                            .load();
                }
            });

        } catch (Exception e) {
            // A bad URL, connection failure or write error ends here. The dialog is closed and a
            // network-error tip is shown.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    createTipsDialog("网络错误");
                }
            });
        }
    }

    /**
     * Asks for the password and signs a fixed text on a worker thread. The result only sets
     * signData; no request is sent.
     */
    void approve() {// 签名
        final PayPassDialog dialog = new PayPassDialog(AdminSalApprActivity.this);
        dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(final String passContent) {
                dialog.dismiss();

                // Same PIN rule as toExamine(): the stored pin must equal pinDigest of the input.
                if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                    createTipsDialog("请输入正确的手机pin码");
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String content = "content";
                            // Unlike toExamine(), this call passes Values.userID as the first
                            // argument and the literal "content" as the data.
                            String singnResult = service.ZAYK_SignDataByP7(Values.userID, content.getBytes(), passContent);
                            Log.e("P7签名结果", singnResult);
                            JSONObject jsonObject = new JSONObject(singnResult);
                            int singnCode = jsonObject.getInt("code");
                            // On 200 only signData and the log change, and no dialog is shown.
                            if (singnCode == 200) {// 签名请求成功
                                signData = jsonObject.getString("signValue");
                                Log.e("手机盾P7签名验证结果", signData);

                            } else if (singnCode == 312) {// 口令验证有误
                                AdminSalApprActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("口令验证失败");
                                    }
                                });
                            } else {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                AdminSalApprActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createTipsDialog("重置出错，请重试");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Exceptions here are only printed, and the user sees no tip.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onPayClose() {
                dialog.dismiss();
            }

            @Override
            public void onPayForget() {
                dialog.dismiss();
            }
        });
    }
}
