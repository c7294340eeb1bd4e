/*
 * Shows an administrator one labour contract as a PDF and lets them approve or reject it with a
 * signed decision. onCreate reads the approval ids from the launching Intent and calls contract().
 * contract() posts to get-approve-detail, and its OkHttp callback thread calls download(), which
 * saves the file and loads it into the PDFView on the UI thread. Each button opens a confirm
 * dialog and then calls toExamine(). toExamine() checks the PIN, signs a comma-joined decision
 * string with the device key, fetches the signing certificate and posts everything to
 * approve-agree. mWeiboDialog holds whichever loading dialog is current, and the inherited msg
 * field carries server messages from network threads to UI runnables.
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

/**
 * Screen for one contract approval; ip, okHttpClient, mediaType, service, msg, signCert, TAG and
 * createTipsDialog come from BaseActivity.
 */
public class AdminConApprActivity extends BaseActivity {

    // 退出
    ImageView button_backward;
    // 标题
    TextView text_title;
    // 通过
    Button admin_adopt;
    // 驳回
    Button admin_reject;
    // pdf
    PDFView admin_pdfView;

    //loading
    Dialog mWeiboDialog;
    Dialog iWeiboDialog;

    /**
     * Read from the launching Intent in onCreate.
     */
    String frag;
    /**
     * Sent as the quoted instanceId field of the approve-agree request.
     */
    String instanceId;
    /**
     * Approval id; contract() sends it as approveId, toExamine() sends it again and both store it
     * under "contractId".
     */
    String noSignConId;
    /**
     * Base64-style signature value from the latest successful P7 signing, written on a worker
     * thread.
     */
    String signData;

    // 审批提示
    ApprDialog oneMsgDialog;

    ShowKeyDialog showKeyDialog;


    /**
     * Wires the views, keeps the Intent extras in fields and starts loading the contract before
     * either button can be used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_con_appr);

        admin_adopt = (Button) findViewById(R.id.admin_adopt);
        admin_reject = (Button) findViewById(R.id.admin_reject);
        admin_pdfView = (PDFView) findViewById(R.id.admin_pdfView);

        Intent intent = getIntent();
        // Any of these extras may be null if the caller omitted it; the value is then concatenated
        // into request bodies as the text null.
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

        text_title.setText("合同详情");

        // Starts the detail request at once, so the PDF begins loading while the listeners below
        // are still being attached.
        contract();


        admin_adopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm dialog for approval; only its yes button leads to toExamine.
                choiceOneMsgDialog = new ChoiceOneMsgDialog(AdminConApprActivity.this, R.style.MyDialog);
                choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                choiceOneMsgDialog.setMessage("是否确认通过该劳动合同");
                choiceOneMsgDialog.setYesOnclickListener("确认", new ChoiceOneMsgDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        choiceOneMsgDialog.dismiss();

                        // Approval passes agree "1" and an empty reject reason, so the signed text
                        // ends with "true," and nothing after it.
                        toExamine("1" , "" ,"通过");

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

        admin_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejection dialog with a text field; the typed text becomes the reject reason.
                ediViewDialog = new EdiViewDialog(AdminConApprActivity.this, R.style.MyDialog);
                ediViewDialog.getWindow().setGravity(Gravity.CENTER);
                ediViewDialog.setYesOnclickListener("确认", new EdiViewDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick(String edi) {
                        ediViewDialog.dismiss();

                        // Rejection passes agree "2"; for a user named A with reason R the signed
                        // text becomes "A,驳回,false,R".
                        toExamine("2" , edi ,"驳回");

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
     * 合同信息
     */
    void contract() {
        // This loading dialog stays open until download() finishes or one of the failure branches
        // closes it.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminConApprActivity.this, "获取审批信息，请稍等...");

        // userId goes in unquoted, as a JSON number, and approveId goes in quoted, as a string.
        final String requestBody = "{\n" +
                "  \"type\": 2,\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"approveId\": \"" + noSignConId + "\"\n" +
                "}\n";

        Log.e(TAG, requestBody);

        // Keeps the current approval id in shared preferences under "contractId" before the
        // request is sent.
        FileUtil.sharePreferencesWriteData(this, "contractId", noSignConId);

        RequestBody body = RequestBody.create(mediaType, requestBody);
        Request request = new Request.Builder()
                .url(ip + "get-approve-detail")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        // enqueue runs both callbacks on an OkHttp worker thread, so each UI change is wrapped in
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                AdminConApprActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in rp for logging and parsing.
                String rp = response.body().string();
                Log.e(TAG, rp);
                try {
                    JSONObject jsonObject = new JSONObject(rp);
                    int code = jsonObject.getInt("code");
                    // Stored in the shared msg field so the UI runnable below can show the
                    // server's message.
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and this exact message text; any other pair shows
                    // the server message instead.
                    if (code == 0 && msg.equals("操作成功")) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        final String contractFile = jsonObject1.getString("fileUrl");
                        // Runs synchronously on this callback thread, so the blocking download
                        // stays off the main thread.
                        download(contractFile);

                    } else {
                        AdminConApprActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AdminConApprActivity.this.runOnUiThread(new Runnable() {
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
     * 从网络下载PDF
     */
    private void download(String contractFile) {
        // Any failure in this block (bad URL, connection or write error) ends in the catch, which
        // closes the loading dialog and shows a network error tip.
        try {
            URL url = new URL(contractFile);
            URLConnection conn = url.openConnection();
            InputStream inputStream = conn.getInputStream();
            // Only logged; URLConnection reports -1 when the server sends no length, and the copy
            // loop below does not depend on it.
            int contentLength = conn.getContentLength();
            Log.e(TAG, "contentLength = " + contentLength);

            // Creates a MyDownLoad folder on external storage if missing; the PDF itself is
            // written to the app's internal files directory below.
            String path = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }

            // A fixed file name means each contract opened replaces the one saved before it.
            String fileName = getFilesDir().getPath() + "/hetong.pdf";
            final File file1 = new File(fileName);
            // Removes any earlier copy so the new download starts from an empty file.
            if (file1.exists()) {
                file1.delete();
            }

            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            byte[] bytes = new byte[1024];
            int len;
            OutputStream os = new FileOutputStream(fileName);
            while ((len = inputStream.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }

            Log.e(TAG, "download-finish");

            os.close();
            inputStream.close();
            // PDFView is a view, so loading it has to happen on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    WeiboDialogUtils.closeDialog(mWeiboDialog);

                    // Opens the saved file at page 0, scrolling vertically and scaling pages to
                    // the view width.
                    admin_pdfView.fromFile(file1)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(AdminConApprActivity.this, false))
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
     * 审批处理
     */
    void toExamine(final String agree , final String rejectReason ,final String agreeType) {
        // Signing needs a locally stored certificate, so without a "signCert" preference the user
        // only gets a tip and no PIN prompt.
        if (("" + FileUtil.sharePreferencesReadData(this, "signCert")).equals("")) {

            createTipsDialog("该设备本地无证书，请先进行补办");
        } else {
            // The PIN pad dialog collects the password that both unlocks the check below and is
            // passed to the signing call.
            final PayPassDialog dialog = new PayPassDialog(AdminConApprActivity.this);
            dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                @Override
                public void onPassFinish(final String passContent) {
                    dialog.dismiss();

                    // The entered PIN goes through FileUtil.pinDigest with the stored Values.pin,
                    // and only an exact match with Values.pin allows signing.
                    if (Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {

                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminConApprActivity.this, "审批中，请等待...");

                        // agree "1" gives true and any other value gives false; the boolean is
                        // written into the signed text as "true" or "false".
                        final boolean isTrue = agree.equals("1");

                        // This exact string is both signed and sent as signText, so changing its
                        // format changes what the signature covers.
                        final String content = Values.userName+","+agreeType+","+isTrue+","+rejectReason;
                        Log.e(TAG, content);
                        // Signing, fetching the certificate and building the request all happen on
                        // this new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // PKCS#7签名
                                    String rp = service.ZAYK_SignDataByP7(Values.userName, content.getBytes(), passContent);
                                    // Fetches the user's signing certificate so it can be sent
                                    // with the signature as certValue.
                                    String rp2 = service.ZAYK_GetCert(Values.userName,"sign");

                                    JSONObject jsonObject = new JSONObject(rp);
                                    int code = jsonObject.getInt("code");

                                    JSONObject jsonObject2 = new JSONObject(rp2);
                                    int code2 = jsonObject2.getInt("code");
                                    // Both calls must return 200; if signing returns 200 but the
                                    // certificate call does not, the flow falls through to the
                                    // last else.
                                    if (code == 200 && code2 == 200) {

                                        // Kept in the signData field as well as being placed in
                                        // the request body below.
                                        signData = jsonObject.getString("signValue");
                                        Log.e(TAG, signData);

                                        signCert = jsonObject2.getString("cert");
                                        Log.e(TAG,signCert);

                                        // free text is escaped so it cannot break the JSON body
                                        final String requestBody = "{\n" +
                                                "  \"agree\": " + agree + ",\n" +
                                                "  \"approveId\": " + noSignConId + ",\n" +
                                                "  \"instanceId\": \"" + instanceId + "\",\n" +
                                                "  \"rejectReason\": " + JSONObject.quote(rejectReason) +",\n"+
                                                "  \"type\": 2,\n" +
                                                "  \"signText\": " + JSONObject.quote(content) + ",\n" +
                                                "  \"signValue\": \"" + signData + "\",\n" +
                                                "  \"certValue\": \"" + signCert + "\",\n" +
                                                "  \"userId\": " + Values.userID + "\n" +
                                                "}";

                                        Log.e(TAG, requestBody);

                                        // Records the approval id again under "contractId" before
                                        // the decision request is sent.
                                        FileUtil.sharePreferencesWriteData(AdminConApprActivity.this, "contractId", noSignConId);

                                        RequestBody body = RequestBody.create(mediaType, requestBody);
                                        Request request = new Request.Builder()
                                                .url(ip + "approve-agree")
                                                .post(body)
                                                .addHeader("content-type", "application/json")
                                                .build();

                                        // The decision request is asynchronous; this thread
                                        // continues past it without waiting for the reply.
                                        okHttpClient.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                Log.e(TAG, String.valueOf(e.getMessage()));
                                                AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        createTipsDialog("网络错误");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                String rp = response.body().string();
                                                Log.e(TAG, rp);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(rp);
                                                    int code = jsonObject.getInt("code");
                                                    // Written to the shared msg field for the error
                                                    // runnable below, the same way contract() does.
                                                    msg = jsonObject.getString("msg");
                                                    // Success uses the same rule as contract(): code 0
                                                    // and the exact success message.
                                                    if (code == 0 && msg.equals("操作成功")) {

                                                        AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                // The result dialog is built fresh each time and
                                                                // replaces any earlier one held in oneMsgDialog.
                                                                oneMsgDialog = new ApprDialog(AdminConApprActivity.this, R.style.MyDialog);
                                                                oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                                                                oneMsgDialog.setType("con");
                                                                // The agree value chosen by the button decides
                                                                // whether the passed or rejected message is shown.
                                                                if(agree.equals("1")){
                                                                    oneMsgDialog.setMessage("劳动合同审核已通过");
                                                                }else {
                                                                    oneMsgDialog.setMessage("劳动合同审核已驳回");
                                                                }
                                                                // Its only button opens the work-approval list with
                                                                // frag "1".
                                                                oneMsgDialog.setNoOnclickListener("我知道了", new ApprDialog.onNoOnclickListener() {
                                                                    @Override
                                                                    public void onNoClick() {
                                                                        // Opens WorkApprActivity, which does not read "frag".
                                                                        // This activity is not finished here, so it stays in
                                                                        // the back stack.
                                                                        Intent intent = new Intent(AdminConApprActivity.this, WorkApprActivity.class);
                                                                        intent.putExtra("frag", "1");
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                                oneMsgDialog.show();
                                                            }
                                                        });

                                                    } else {
                                                        AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                createTipsDialog(msg);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                            createTipsDialog("服务出现故障，请联系管理员");
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                        // Runs right after enqueue, so it logs the signature
                                        // before the server has replied.
                                        Log.e("手机盾P7签名验证结果", signData);
                                    } else if (code == 312) {
                                        AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                createTipsDialog("口令验证失败");
                                            }
                                        });
                                    } else {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createTipsDialog("重置出错，请重试");
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("重置出错，请重试");
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // A wrong PIN stops here, so nothing is signed and no request is sent.
                        createTipsDialog("请输入正确的手机pin码");
                    }
                }

                // Closing the pad or choosing the forgot option only dismisses the dialog; no
                // approval is made.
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

    /**
     * P7 签名请求
     */
    void approve(final String data) {

        // Same PIN prompt as toExamine but with no certificate check first; it signs data and
        // keeps the result in signData without sending any request.
        final PayPassDialog dialog = new PayPassDialog(AdminConApprActivity.this);
        dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(final String passContent) {
                dialog.dismiss();

                // Same digest comparison against Values.pin as in toExamine.
                if (Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // PKCS#7签名
                                String rp = service.ZAYK_SignDataByP7(Values.userID, data.getBytes(), passContent);
                                Log.e("P7签名结果", rp);

                                JSONObject jsonObject = new JSONObject(rp);
                                int code = jsonObject.getInt("code");
                                // On success the signature is only stored and logged; no loading
                                // dialog is opened or closed on this path.
                                if (code == 200) {

                                    signData = jsonObject.getString("signValue");
                                    Log.e("手机盾P7签名验证结果", signData);

                                } else if (code == 312) {
                                    AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("口令验证失败");
                                        }
                                    });
                                } else {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    AdminConApprActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createTipsDialog("重置出错，请重试");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    createTipsDialog("请输入正确的手机pin码");
                }
            }

            // Dismissing the pad without a PIN leaves signData unchanged.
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
