/*
 * Shows one contract that is waiting to be signed. On start it sends two POST requests for the
 * contract id from the launching intent, and they run at the same time. One fetches the key terms
 * for a popup. The other fetches the contract record, whose PDF link is then copied into app
 * storage and shown in pdfView. OkHttp delivers both replies on a worker thread, so the replies
 * push UI work back with runOnUiThread, while the PDF copy runs inside the callback itself. The
 * sign button either asks for confirmation and moves to code verification, or opens the signing
 * screen, depending on the frag extra.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.app.Dialog;
import android.content.Intent;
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
import cn.com.jalletec.anxinbao.activity.mine.VerificationCodeActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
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

public class ToBeConActivity extends BaseActivity {

    ImageView button_backward;
    TextView text_title;

    LinearLayout key_information;
    Button conn_sign;

    /**
     * Contract id from the launching intent. Both requests send it, contract() saves it to
     * preferences, and the confirm flow passes it on.
     */
    String noSignConId;

    /**
     * Loading dialog for the contract request only, so each of the two concurrent requests closes
     * its own spinner.
     */
    Dialog mWeiboDialog;
    Dialog iWeiboDialog;

    /**
     * PDF link from the last get-contract reply, empty until that reply arrives.
     */
    String content = "";

    PDFView pdfView;
    String contract;

    /**
     * Extra that picks the sign button's flow: "0" means confirm then verify, any other value
     * opens ContractSignActivity.
     */
    String frag;

    /**
     * Replaced on every key-info reply. It holds the latest popup so that popup's button can
     * dismiss it.
     */
    ShowKeyDialog showKeyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_details);
        key_information = findViewById(R.id.key_information);
        conn_sign = findViewById(R.id.conn_sign);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        Intent intent = getIntent();
        // Both extras are read once here and keep these values for the activity's life.
        frag = intent.getStringExtra("frag");
        noSignConId = intent.getStringExtra("noSignConId");
        text_title = findViewById(R.id.text_title);
        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_title.setText("待签署合同详情");

        // Both requests start here without waiting for each other, so their callbacks and dialogs
        // may arrive in either order.
        showKeyInfo();
        contract();
        key_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends the key-info request again rather than reusing the last reply, so
                // every tap brings a new spinner and a new popup.
                showKeyInfo();

            }
        });
        conn_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "0" chooses the confirmation flow. Every other value takes
                // the else branch.
                if (frag.equals("0")){
                    choiceOneMsgDialog = new ChoiceOneMsgDialog(ToBeConActivity.this, R.style.MyDialog);
                    choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                    choiceOneMsgDialog.setMessage("是否确认签署该劳动合同");
                    choiceOneMsgDialog.setYesOnclickListener("确认签署", new ChoiceOneMsgDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            choiceOneMsgDialog.dismiss();
                            // The contract id is the only extra passed to the verification screen.
                            Intent intent1 = new Intent(ToBeConActivity.this, VerificationCodeActivity.class);
                            intent1.putExtra("noSignConId", noSignConId);
                            startActivity(intent1);
                        }
                    });
                    choiceOneMsgDialog.setNoOnclickListener("暂不签署", new ChoiceOneMsgDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            choiceOneMsgDialog.dismiss();
                        }
                    });
                    choiceOneMsgDialog.show();
                }else{
                    // This branch sends frag "1" and does not pass noSignConId.
                    Intent intent = new Intent(ToBeConActivity.this, ContractSignActivity.class);
                    intent.putExtra("frag","1");
                    ToBeConActivity.this.startActivity(intent);

                }


            }
        });
        

    }

    void contract() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(ToBeConActivity.this, "获取合同信息，请稍等...");

        // The JSON is built by hand. userId goes in unquoted and is sent as a number, while
        // contractId is quoted. For example, userId 12 and id abc give {"userId": 12,
        // "contractId": "abc"}.
        String requestJson = "{\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"contractId\": \"" + noSignConId + "\"\n" +
                "}\n";
        // Saved under "contractId" before the request is sent, so the id is stored even when the
        // fetch fails.
        FileUtil.sharePreferencesWriteData(ToBeConActivity.this,"contractId",noSignConId);
        RequestBody body = RequestBody.create(mediaType, requestJson);

        Request request = new Request.Builder()
                .url(ip + "get-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        Call call = okHttpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread, not the UI thread, which is why dialogs
        // are shown through runOnUiThread.
        call.enqueue(new Callback() {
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
                // The body can be read only once, so it is kept in s for logging and parsing.
                String s = response.body().string();
                Log.e(TAG, s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Kept in the shared msg field so the runnable below can show the server's own
                    // text after this method returns.
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and the exact success text. If either is missing,
                    // the else branch shows whatever msg the server sent.
                    if (code == 0 && msg.equals("操作成功")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        // bankFile holds the URL that download opens.
                        content = data.getString("bankFile");
                        WeiboDialogUtils.closeDialog(mWeiboDialog);


                        // Runs on the callback's worker thread, which allows the blocking network
                        // copy. The spinner closes just before, so no spinner shows while the file
                        // is copied.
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
                    // Reached when the body is not JSON or when code, msg, data or bankFile is
                    // missing. All of these show the same service-fault tip.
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
     * Copies the file at content into app-private storage, then hands it to pdfView on the UI
     * thread. It does network I/O, so it must not run on the main thread. Any failure shows a
     * network error tip. The loading dialog is already closed by then, so the view stays empty.
     */
    private void download(String content) {
        try {
            URL ur = new URL(content);
            URLConnection con = ur.openConnection();
            InputStream is = con.getInputStream();

            // Used only for logging. It is -1 when the server sends no length, and the copy loop
            // below does not rely on it.
            int totalSize = con.getContentLength();
            Log.e(TAG, "contentLength = " + totalSize);

            File fileDirectory;
            String downloadDirPath = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
            fileDirectory = new File(downloadDirPath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }

            // A fixed name in internal storage, so each contract opened replaces the previous
            // one's file.
            String outerFilePath =getFilesDir().getPath()+ "/hetong.pdf"; //存储文件路径
            File file = new File(outerFilePath);
            if (file.exists()) {
                file.delete();
            }

            byte[] buffer = new byte[1024];
            int length = 0;
            OutputStream os = new FileOutputStream(outerFilePath);
            // Copies in 1024-byte chunks until read returns -1 at end of stream. For example, a
            // 2500-byte file is written as 1024 + 1024 + 452.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            Log.e(TAG, "download-finish");
            os.close();
            is.close();
            // The PDF view must be driven from the UI thread. The file object is effectively
            // final, which lets the runnable capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens at page 0 with vertical scrolling, pages fitted to the view width and
                    // no gap between pages.
                    pdfView.fromFile(file)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(ToBeConActivity.this, false))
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
        } catch (
                Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createTipsDialog("网络错误");
                }
            });
        }

    }


    void showKeyInfo() {
        iWeiboDialog = WeiboDialogUtils.createLoadingDialog(ToBeConActivity.this, "获取合同重点信息，请稍等...");
        // Unlike contract(), userId is quoted here, so it goes out as a JSON string.
        String requestJson = "{\n" +
                "  \"contractId\": \""+noSignConId+"\",\n" +
                "  \"userId\": \""+Values.userID+"\"\n" +
                "}\n";
        Log.e(TAG,noSignConId);
        RequestBody body = RequestBody.create(mediaType, requestJson);
        Request request = new Request.Builder()
                .url(ip + "list-emp-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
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
                String s = response.body().string();
                Log.e(TAG, s);
                // The spinner is closed here, before parsing, so it disappears whether parsing
                // succeeds or fails. Each runnable below also closes it on the UI thread.
                WeiboDialogUtils.closeDialog(iWeiboDialog);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        // Read here, on the worker thread, so the runnable only touches views.
                        String conName = data.getString("contractName");

                        // Each element is expected to carry paramLabel and paramValue. A missing
                        // key is only discovered later, inside the UI loop.
                        JSONArray textParams = data.getJSONArray("textParams");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                showKeyDialog = new ShowKeyDialog(ToBeConActivity.this,  R.style.MyDialog);
                                showKeyDialog.getWindow().setGravity(Gravity.CENTER);
                                // The name is set only when it is real text. null, an empty string
                                // and the literal text "null" are all skipped.
                                if (conName != null && !"".equals(conName)&&!conName.equals("null")) {
                                    showKeyDialog.setConName(conName);
                                }
                                showKeyDialog.setNoOnclickListener("我知道了", new ShowKeyDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        showKeyDialog.dismiss();
                                    }
                                });
                                // The popup is shown first and its rows are added while it is
                                // open. An element missing a key stops the loop there, keeping the
                                // rows already added.
                                showKeyDialog.show();
                                try {
                                    for (int i=0;i<textParams.length();i++){
                                        showKeyDialog.addMessageView(ToBeConActivity.this,textParams.getJSONObject(i).getString("paramLabel"),textParams.getJSONObject(i).getString("paramValue"));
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
                    // Covers a non-JSON body and a missing code, msg, data, contractName or
                    // textParams, all with the same service-fault tip.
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
