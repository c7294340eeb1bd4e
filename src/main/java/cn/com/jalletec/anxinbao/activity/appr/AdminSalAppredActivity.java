/*
 * Shows one salary approval. onCreate reads the ids from the Intent and starts two independent
 * OkHttp calls, each with its own loading dialog. contract() posts the approval id to
 * get-approve-detail, and on success its callback thread calls download(), which saves the
 * returned file as hetong.pdf in internal storage and hands it to the PDFView on the UI thread.
 * getApprHis() posts the instance id to history-list and appends one ApprHistView per returned row
 * to sal_apped. Both callbacks write the inherited msg field, and view changes are routed through
 * runOnUiThread because OkHttp delivers responses off the main thread.
 */
package cn.com.jalletec.anxinbao.activity.appr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ApprHistView;
import cn.com.jalletec.anxinbao.view.ShowKeyDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminSalAppredActivity extends BaseActivity {

    PDFView admin_saled_pdfViewed;
    TextView text_title;
    ImageView button_backward;
    Button admin_sal_appred;
    /**
     * Filled from the launching Intent in onCreate; approveUser, roleName, comment and approveTime
     * are overwritten for each history row in getApprHis.
     */
    String noSignConId, frag, instanceId, approveUser, roleName, comment, approveTime;
    ShowKeyDialog showKeyDialog;
    /**
     * mWeiboDialog belongs to the detail and PDF flow and iWeiboDialog to the history flow, so
     * each flow closes only its own loading dialog.
     */
    Dialog mWeiboDialog, iWeiboDialog;
    LinearLayout sal_apped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_sal_appred);
        admin_sal_appred = (Button) findViewById(R.id.admin_sal_appred);
        admin_saled_pdfViewed = (PDFView) findViewById(R.id.admin_saled_pdfViewed);
        sal_apped = (LinearLayout) findViewById(R.id.sal_apped);
        Intent intent = getIntent();
        frag = intent.getStringExtra("frag");
        // noSignConId becomes the approveId of the detail request and instanceId the key of the
        // history request; a missing extra stays null and is concatenated into the JSON as the
        // text null.
        noSignConId = intent.getStringExtra("noSignConId");
        instanceId = intent.getStringExtra("instanceId");
        text_title = (TextView) findViewById(R.id.text_title);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        text_title.setText("工资详情");
        // Empties the history container before any rows can arrive.
        sal_apped.removeAllViews();
        // Both requests are enqueued here and can finish in either order, since neither waits for
        // the other.
        contract();
        getApprHis();
        admin_sal_appred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // frag "1" makes SalApprActivity open its second page, SalAppredFragment.
                Intent intent = new Intent(AdminSalAppredActivity.this, SalApprActivity.class);
                intent.putExtra("frag", "1");
                startActivity(intent);
            }
        });
    }

    //下载合同
    private void download(final String fileUrl) {

        // Runs on the OkHttp callback thread that called it from contract's onResponse, so the
        // blocking URLConnection read stays off the main thread; any exception, from a malformed
        // URL to a failed read, lands in the catch below, which closes the dialog and shows 网络错误.
        try {
            URL path = new URL(fileUrl);
            final URLConnection conn = path.openConnection();
            InputStream is = conn.getInputStream();
            // This is -1 when the server sends no length; it is only logged, and the copy loop
            // reads to end of stream regardless.
            int contentLength = conn.getContentLength(); // 文件大小
            Log.e(TAG, "contentLength = " + contentLength);
            String fileName = "hetong.pdf"; // 下载的文件保存的名字
            String fileRoot = "MyDownLoad";
            File file0 = new File(Environment.getExternalStorageDirectory() + "/" + fileRoot + "/");
            if (!file0.exists()) {
                file0.mkdir();
            }
            // 文件保存在应用内部存储目录下
            String filePath = this.getFilesDir().getPath() + "/" + fileName;

            // The path never changes, so each download replaces the previous PDF; the old copy is
            // deleted before the new write.
            final File pdfFile = new File(filePath);
            if (pdfFile.exists()) {// 判断是否已下载
                pdfFile.delete();//先删除之前下载的
            }
            byte buffer[] = new byte[1024];
            int len = 0;
            OutputStream outStream = new FileOutputStream(filePath);
            // Copies in chunks of up to 1024 bytes until read returns -1; for example, a 2500-byte
            // file is written as 1024, 1024 and 452 bytes.
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            Log.e(TAG, "download-finish");
            outStream.close(); // 关闭输出流
            is.close();// 关闭输入流

            // The PDFView is configured and loaded on the UI thread, and the dialog is closed
            // there too, so it disappears as the document starts to render.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // Vertical scrolling, fitted to width, starting at page 0 with no password and
                    // no spacing between pages.
                    admin_saled_pdfViewed.fromFile(pdfFile)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            // allows to draw something on the current page, usually visible in the middle of the screen
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(AdminSalAppredActivity.this, false))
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


    //获取工资信息
    void contract() {
        // This dialog stays open through both the request and the download; it is closed by
        // download() or by one of the error paths below.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminSalAppredActivity.this, "获取审批信息，请稍等...");
        // The JSON is built by concatenation: userId goes in unquoted as a number and approveId
        // quoted, so userID 7 and id A12 give {"type": 1, "userId": 7, "approveId": "A12"}.
        String content = "{\n" +
                "  \"type\": 1,\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"approveId\": \"" + noSignConId + "\"\n" +
                "}\n";
        // The id is written to shared preferences under contractId before the request is sent, so
        // it is saved even when the request fails.
        FileUtil.sharePreferencesWriteData(AdminSalAppredActivity.this, "contractId", noSignConId);
        RequestBody requestBody = RequestBody.create(mediaType, content);

        // ip, mediaType and okHttpClient are inherited from BaseActivity; the endpoint name is
        // appended to ip.
        Request request = new Request.Builder()
                .url(ip + "get-approve-detail")
                .post(requestBody)
                .addHeader("content-type", "application/json")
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
                // body().string() reads the whole body into memory; a body that is not JSON makes
                // the JSONObject constructor throw, which leads to the service-fault dialog.
                String result = response.body().string();
                Log.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and the exact message 操作成功; any other combination
                    // shows the server's msg in a tips dialog.
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // A missing data object or fileUrl key throws JSONException; otherwise
                        // download() runs synchronously on this same callback thread.
                        String fileUrl = dataObject.getString("fileUrl");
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

    //获取审批历史
    private void getApprHis() {
        iWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminSalAppredActivity.this, "获取历史信息，请稍等...");
        // The same hand-built JSON, with instanceId quoted and userId unquoted.
        String content = "{\n" +
                "  \"instanceId\": \"" + instanceId + "\",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        RequestBody requestBody = RequestBody.create(mediaType, content);

        Request request = new Request.Builder()
                .url(ip + "history-list")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
        // Runs on the main thread because getApprHis is called from onCreate, so it clears old
        // rows before any response comes back.
        sal_apped.removeAllViews();

        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(iWeiboDialog);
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
                String result = response.body().string();
                Log.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {
                        WeiboDialogUtils.closeDialog(iWeiboDialog);
                        JSONArray array = jsonObject.getJSONArray("rows");
                        // With an empty rows array, the dialog is already closed above and the
                        // container stays empty.
                        if (array.length() != 0) {
                            // This clear is posted before the rows are added, and runOnUiThread
                            // calls from one background thread are queued in order, so it can
                            // never remove the new rows.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sal_apped.removeAllViews();
                                }
                            });

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                // getString throws if a row lacks any of the four keys; rows
                                // already posted stay on screen and the service-fault dialog is
                                // shown.
                                comment = object1.getString("comment");
                                roleName = object1.getString("roleName");
                                approveTime = object1.getString("approveTime");
                                approveUser = object1.getString("approveUser");

                                // A colon is appended to roleName for display; for example,
                                // Manager becomes Manager:.
                                addApprHistView(approveUser, roleName + ":", approveTime, comment);
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeiboDialogUtils.closeDialog(iWeiboDialog);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }


    //显示审批信息
    void addApprHistView(String approveUser, String roleName, String approveTime, String comment) {
        // Called from the OkHttp callback thread: the view is built there and only addView is
        // posted to the UI thread, where index -1 appends it after earlier rows to keep the
        // server's order.
        ApprHistView view = new ApprHistView(AdminSalAppredActivity.this);
        view.setApprove_user(roleName);
        view.setRole_name(approveUser);
        view.setApprove_time(approveTime);
        view.setComment(comment);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sal_apped.addView(view, -1);
            }
        });
    }

}
