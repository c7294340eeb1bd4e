/*
 * Shows one contract's PDF and its approval history. onCreate queues two POST requests at once.
 * One asks for the approval detail, downloads the returned fileUrl into the app's files directory
 * and loads it into admin_pdfViewed. The other fetches history rows and appends one ApprHistView
 * per row to con_apped. Each request has its own loading dialog, and the callbacks run on OkHttp
 * threads, so every view change is posted through runOnUiThread.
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

public class AdminConAppredActivity extends BaseActivity {
    LinearLayout con_apped;
    /**
     * comment, roleName, approveTime and approveUser are overwritten for each history row, so
     * afterwards they hold the last row; instanceId and noSignConId come from the launching intent
     * and are spliced into the request bodies.
     */
    String comment, roleName, approveTime, approveUser, instanceId, noSignConId, frag;
    ShowKeyDialog showKeyDialog;
    Button admin_conn_appred;
    ImageView button_backward;
    TextView text_title;
    /**
     * iWeiboDialog belongs to the history request and mWeiboDialog to the detail request plus
     * download, so each callback closes only its own spinner.
     */
    Dialog iWeiboDialog, mWeiboDialog;
    PDFView admin_pdfViewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_con_appred);
        admin_conn_appred = findViewById(R.id.admin_conn_appred);
        con_apped = findViewById(R.id.con_apped);
        admin_pdfViewed = findViewById(R.id.admin_pdfViewed);
        Intent intent = getIntent();
        frag = intent.getStringExtra("frag");
        // getStringExtra gives null for a missing extra, and string concatenation then sends the
        // text null, as in "approveId": "null".
        noSignConId = intent.getStringExtra("noSignConId");
        instanceId = intent.getStringExtra("instanceId");

        text_title = findViewById(R.id.text_title);
        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminConAppredActivity.this.onBackPressed();
            }
        });
        text_title.setText("合同详情");

        // Neither request waits for the other, so the history list may appear before or after the
        // PDF finishes loading.
        contract();
        getApprHis();

        admin_conn_appred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminConAppredActivity.this, ConApprActivity.class);
                intent.putExtra("frag", "1");
                startActivity(intent);
            }
        });
    }
    private void getApprHis() {
        iWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminConAppredActivity.this,
                "获取历史信息，请稍等...");
        // instanceId is quoted as a JSON string while userId is inserted bare, so Values.userID
        // must print as a number; with instanceId 42 and userId 7 the body is {"instanceId": "42",
        // "userId": 7}. Values are not escaped.
        String json = "{\n" +
                "  \"instanceId\": \"" + instanceId + "\",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "history-list")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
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
                // The response body can be read only once, so it is kept as a string for logging
                // and parsing.
                String json = response.body().string();
                Log.e(TAG, json);

                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    // Success needs both code 0 and this exact msg text; any other pair shows the
                    // server's msg in a tip dialog.
                    if (code == 0 && msg.equals("操作成功")) {
                        WeiboDialogUtils.closeDialog(iWeiboDialog);
                        JSONArray jsonArray = object.getJSONArray("rows");
                        // With zero rows the dialog is already closed and the existing history
                        // views are left as they are.
                        if (jsonArray.length() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // runOnUiThread called off the main thread queues runnables in
                                    // order, so this clear runs before any row added by the loop
                                    // below.
                                    con_apped.removeAllViews();
                                }
                            });
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                // getString throws JSONException when a key is missing, which ends
                                // the loop; rows already posted stay on screen and the catch shows
                                // the fault tip.
                                comment = jobj.getString("comment");
                                roleName = jobj.getString("roleName");
                                approveTime = jobj.getString("approveTime");
                                approveUser = jobj.getString("approveUser");
                                // A colon is appended to the role, so "Manager" is passed as
                                // "Manager:".
                                addApprHistView(approveUser, roleName + ":", approveTime,comment);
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
    /**
     * The view is built and filled on the calling thread; only the addView call is posted to the
     * main thread.
     */
    void addApprHistView(String approveUser, String roleName, String approveTime,String comment) {
        ApprHistView apprHistView = new ApprHistView(this);
        apprHistView.setApprove_user(roleName);
        apprHistView.setRole_name(approveUser);
        apprHistView.setApprove_time( approveTime);
        apprHistView.setComment(comment);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload's int argument is a child index; MATCH_PARENT equals -1, which
                // appends at the end, so rows keep the server's order.
                con_apped.addView(apprHistView, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        });

    }
    void contract() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(AdminConAppredActivity.this,
                "获取审批信息，请稍等...");
        // type goes as the number 2 and approveId as a quoted string, built the same way as the
        // history body.
        String json = "{\n" +
                "  \"type\": 2,\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"approveId\": \"" + noSignConId + "\"\n" +
                "}\n";
        // The id is stored under "contractId" before the request is sent, so it is saved even if
        // the request fails.
        FileUtil.sharePreferencesWriteData(AdminConAppredActivity.this, "contractId", noSignConId);

        RequestBody body = RequestBody.create(mediaType, json);

        Request request = new Request.Builder()
                .url(ip + "get-approve-detail")
                .post(body)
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
                String json = response.body().string();
                Log.e(TAG, json);

                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    // On success mWeiboDialog stays open; download closes it after the file has
                    // been written.
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONObject data = object.getJSONObject("data");
                        String fileUrl = data.getString("fileUrl");
                        // download runs synchronously on this worker thread, so its blocking
                        // network and file I/O stays off the main thread.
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
    private void download(String uri) {
        try {
            URL url = new URL(uri);
            URLConnection conn = url.openConnection();//建立一个远程连接句柄，此时尚未真正连接
            InputStream is = conn.getInputStream();//获取远程文件的字节输入流
            // The length is only logged and may be -1 when the server sends none; the copy loop
            // reads until end of stream instead.
            int length = conn.getContentLength();
            Log.e(TAG, "contentLength = " + length);
            String sdPath = Environment.getExternalStorageDirectory() + "/" + "MyDownLoad" + "/";
            File file1 = new File(sdPath);
            if (!file1.exists())
                file1.mkdir();
            int l = 0;
            byte[] tmp = new byte[1024];
            String path = AdminConAppredActivity.this.getFilesDir().getPath();
            // The fixed name means each download replaces the previous contract file; the old one
            // is deleted before a new stream is opened on the same path.
            File pdfFile = new File(path + "/" + "hetong" + ".pdf");
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            OutputStream os = new FileOutputStream(path +"/" +"hetong" + ".pdf");
            // read returns the count actually filled, so a 2500-byte file is written as 1024, 1024
            // and 452 bytes before read returns -1.
            while ((l = is.read(tmp)) != -1) {
                os.write(tmp, 0, l);
            }
            Log.e(TAG, "download-finish");
            // Both streams are closed before the viewer is posted, so the PDF is complete when
            // fromFile reads it.
            os.close();
            is.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // pdfFile is effectively final, which lets the runnable capture it; pages fill
                    // the view width and scroll vertically starting at page 0.
                    admin_pdfViewed.fromFile(pdfFile)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(AdminConAppredActivity.this, false))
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

}
