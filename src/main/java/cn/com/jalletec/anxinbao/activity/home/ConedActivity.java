/*
 * Shows the details of one signed contract: it downloads the contract's PDF and renders it, and
 * shows a dialog of the contract's key fields. onCreate reads the contract id from the launching
 * intent and starts two independent POST requests at once: showKeyInfo fills a ShowKeyDialog, and
 * contract fetches a file URL that download then copies to internal storage and loads into the
 * PDFView. Both requests answer on OkHttp worker threads, and every dialog or view change is
 * posted back with runOnUiThread. Tapping the key-info area repeats the key-info request, and both
 * the back arrow and the con_signed button leave the screen.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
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

public class ConedActivity extends BaseActivity {

    LinearLayout coned_key_info;
    Button con_signed;
    PDFView pdfView;
    String noSignConId;
    ImageView button_backward;
    TextView text_title;
    /**
     * Kept apart from mWeiboDialog, which contract uses, because both requests run at the same
     * time and each one closes its own loading dialog.
     */
    Dialog iWeiboDialog;
    ShowKeyDialog showKeyDialog;
    /**
     * Holds the bankFile URL from the last successful get-contract reply; it is written on the
     * callback thread before download uses it.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contracted);

        coned_key_info = (LinearLayout) findViewById(R.id.coned_key_info);
        con_signed = (Button) findViewById(R.id.con_signed);
        pdfView = (PDFView) findViewById(R.id.pdfViewed);
        // This id is sent as contractId in both requests.
        noSignConId = getIntent().getStringExtra("noSignConId");
        text_title = (TextView)findViewById(R.id.text_title);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_title.setText("已签署合同详情");

        // Both calls only enqueue requests and return, so neither waits for the other and their
        // callbacks can arrive in either order.
        showKeyInfo();
        contract();

        coned_key_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyInfo();
            }
        });

        con_signed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Posts the user and contract ids to get-contract and, on success, hands data.bankFile to
     * download; a failure shows a tip and leaves the PDF view empty.
     */
    void contract() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(ConedActivity.this, "获取合同信息，请稍等...");
        // The body is built by hand: with userID 42 and contract id C1 it is {"userId": 42,
        // "contractId": "C1"}, with userId unquoted and contractId quoted.
        String json = "{\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"contractId\": " + "\"" + noSignConId + "\"" + "\n" +
                "}\n";
        // The id is saved under "contractId" before the request is sent, so it is stored whether
        // or not the request succeeds.
        FileUtil.sharePreferencesWriteData(ConedActivity.this, "contractId", noSignConId);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "get-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so the dialog calls below are
        // wrapped in runOnUiThread.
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
                // string() reads the whole body into memory at once.
                String responseString = response.body().string();
                Log.e(TAG, responseString + "");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");

                    // Only code 0 together with exactly this message counts as success; any other
                    // pair shows the server's msg. msg is a field so that the posted Runnable can
                    // read it later.
                    if (code == 0 && (msg.equals("操作成功"))) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        content = json.getString("bankFile");
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        // Runs on the worker thread, which keeps the blocking network and file I/O
                        // in download off the UI thread.
                        download(content);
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
     * Copies the file at urlString to the app's private files dir and loads it into the PDF view.
     * Any exception is printed and shown as a network error tip.
     */
    private void download(String urlString) {
        try {
            // 构造URL
            URL url = new URL(urlString);
            // 打开连接
            URLConnection con = url.openConnection();
            //获得文件的长度
            InputStream in = con.getInputStream();
            // The length is only logged. The copy loop reads until end of stream, so an unknown
            // length (-1) does no harm.
            int contentLength = con.getContentLength();
            Log.e(TAG, "contentLength = " + contentLength);

            // 1K的数据缓冲
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            //创建一个Download的文件夹默认下载路径
            String sdCardDir = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
            File file = new File(sdCardDir);
            if (!file.exists()) {
                file.mkdir();
            }

            // The name is fixed, so each contract that is opened replaces the copy of the one
            // opened before it.
            String filePath = ConedActivity.this.getFilesDir().getPath() + "/hetong.pdf";

            final File pdfFile = new File(filePath);

            // Removes any earlier copy before writing; opening the FileOutputStream would also
            // truncate it.
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            OutputStream os = new FileOutputStream(filePath);
            // 开始读取
            while ((len = in.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            Log.e(TAG, "download-finish");

            // 完毕，关闭所有链接

            os.close();
            in.close();
            // PDFView has to be set up on the UI thread, while this method runs on the callback
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Renders from the first page, scrolling vertically, each page scaled to the
                    // view width, with no gaps between pages and no password.
                    pdfView.fromFile(pdfFile).enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(ConedActivity.this, false))
                            .enableAntialiasing(true)
                            .spacing(0)
                            .autoSpacing(false)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .fitEachPage(false)
                            .pageSnap(false)
                            .pageFling(false)
                            .nightMode(false)
                            .load();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createTipsDialog("网络错误");
                }
            });
        }
    }

    /**
     * Posts the ids to list-emp-contract and shows the contract name and its label/value pairs in
     * a new ShowKeyDialog; it runs once at startup and again on each tap of coned_key_info.
     */
    void showKeyInfo() {
        iWeiboDialog = WeiboDialogUtils.createLoadingDialog(ConedActivity.this, "获取合同重点信息，请稍等...");
        // Unlike in contract, userId is quoted here, so it is sent as a JSON string.
        final String json = "{\n" +
                "  \"contractId\": " + "\"" + noSignConId + "\"" + ",\n" +
                "  \"userId\": " + "\"" + Values.userID + "\"" + "\n" +
                "}\n";
        Log.e(TAG, noSignConId);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "list-emp-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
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
                String responseString = response.body().string();

                Log.e(TAG, responseString + "");
                WeiboDialogUtils.closeDialog(iWeiboDialog);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");

                    if (code == 0 && (msg.equals("操作成功"))) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        // JSONObject.getString turns a JSON null into the text "null", which is
                        // why the check below rejects that text as well as null and empty.
                        final String conName = json.getString("contractName");
                        final JSONArray textParams = json.getJSONArray("textParams");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                // A new dialog is made on each success, so repeated taps never
                                // reuse an old one with its earlier rows.
                                showKeyDialog = new ShowKeyDialog(ConedActivity.this, R.style.MyDialog);
                                showKeyDialog.getWindow().setGravity(Gravity.CENTER);

                                if (conName != null && !"".equals(conName) && !conName.equals("null")) {
                                    showKeyDialog.setConName(conName);
                                }
                                showKeyDialog.setNoOnclickListener("我知道了", new ShowKeyDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        showKeyDialog.dismiss();
                                    }
                                });
                                // Rows are added after show, into the dialog that is already on
                                // screen.
                                showKeyDialog.show();
                                try {
                                    // Each element needs both paramLabel and paramValue; a missing
                                    // key stops the loop, and the rows added before it stay shown.
                                    for (int i = 0; i < textParams.length(); i++) {
                                        showKeyDialog.addMessageView(ConedActivity.this, textParams.getJSONObject(i).getString("paramLabel"), textParams.getJSONObject(i).getString("paramValue"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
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
}
