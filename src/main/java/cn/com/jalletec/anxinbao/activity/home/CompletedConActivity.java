/*
 * Shows one pending contract. On start it fetches the contract's key points into a ShowKeyDialog
 * and, at the same time, fetches the contract record, downloads its bankFile PDF into app storage
 * and renders it in the PDFView. The intent supplies frag and noSignConId. The id goes into both
 * requests and is saved to shared preferences as contractId. The sign button branches on frag: "0"
 * asks for confirmation and opens VerificationCodeActivity with the id, and any other value opens
 * ContractSignActivity with frag "1". Network callbacks run off the UI thread, so view and dialog
 * updates go through runOnUiThread.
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

public class CompletedConActivity extends BaseActivity {
    ImageView button_backward;
    TextView text_title;
    PDFView com_pdfView;

    LinearLayout com_key_info;
    /**
     * There are two loading dialog fields because both requests can be in flight together, and
     * each callback must close its own dialog.
     */
    Dialog mWeiboDialog, iWeiboDialog;
    Button com_con_sign;

    /**
     * Holds the bankFile address from the latest successful get-contract response.
     */
    String content = "";
    String contract, frag, noSignConId;

    ShowKeyDialog showKeyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_con);

        com_key_info = findViewById(R.id.com_key_info);
        com_con_sign = findViewById(R.id.com_con_sign);
        com_pdfView = findViewById(R.id.com_pdfView);

        Intent into = getIntent();
        frag = into.getStringExtra("frag");
        noSignConId = into.getStringExtra("noSignConId");

        text_title = findViewById(R.id.text_title);
        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_title.setText("待签署合同详情");


        // Both calls only queue requests, so the key-info dialog and the PDF can finish in either
        // order.
        showKeyInfo();
        contract();

        // Each tap sends a fresh request and builds a new ShowKeyDialog. The previous dialog field
        // is overwritten.
        com_key_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyInfo();
            }
        });

        com_con_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls equals on frag directly, so frag must be present in the starting intent.
                if (frag.equals("0")) {
                    choiceOneMsgDialog = new ChoiceOneMsgDialog(CompletedConActivity.this, R.style.MyDialog);
                    choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                    choiceOneMsgDialog.setMessage("是否确认签署该劳动合同");
                    choiceOneMsgDialog.setYesOnclickListener("确认签署", new ChoiceOneMsgDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            choiceOneMsgDialog.dismiss();
                            Intent toVerify = new Intent(CompletedConActivity.this, VerificationCodeActivity.class);
                            // Forwards the contract id so the verification screen acts on the same
                            // contract.
                            toVerify.putExtra("noSignConId", noSignConId);
                            startActivity(toVerify);
                        }
                    });
                    choiceOneMsgDialog.setNoOnclickListener("暂不签署", new ChoiceOneMsgDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            choiceOneMsgDialog.dismiss();
                        }
                    });
                    choiceOneMsgDialog.show();
                } else {
                    // Only frag "1" is passed here; the contract id is not put on this intent.
                    Intent toDetails = new Intent(CompletedConActivity.this, ContractSignActivity.class);
                    toDetails.putExtra("frag", "1");
                    startActivity(toDetails);
                }

            }
        });

    }

    /**
     * Requests the contract record, then hands its bankFile address to download. The download runs
     * inside the OkHttp callback, so its blocking network and file work stays off the UI thread.
     */
    void contract() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(CompletedConActivity.this, "获取合同信息，请稍等...");
        // userId is written as a bare JSON value and contractId as a quoted string. showKeyInfo
        // sends both as strings. Neither value is escaped.
        String requestJson = "{\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"contractId\": \"" + noSignConId + "\"\n" +
                "}\n";
        // The id is written to preferences before the request is sent, so it is stored whatever
        // the outcome.
        FileUtil.sharePreferencesWriteData(this, "contractId", noSignConId);
        RequestBody body = RequestBody.create(mediaType, requestJson);
        Request request = new Request.Builder()
                .url(ip + "get-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                CompletedConActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responeJson = response.body().string();
                Log.e(TAG, responeJson);
                try {
                    JSONObject object = new JSONObject(responeJson);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    // As in the other calls, success needs code 0 plus the exact msg text.
                    // Anything else shows the server's msg.
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        content = jsonObject.getString("bankFile");
                        // The loading dialog is closed before the download starts, so no indicator
                        // shows while the PDF is fetched.
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        download(content);
                    } else {
                        CompletedConActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CompletedConActivity.this.runOnUiThread(new Runnable() {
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
     * Streams the file at the given address to a fixed local path, then loads it into the PDFView
     * on the UI thread. It must be called off the UI thread, because it blocks on the connection
     * and on each read.
     */
    private void download(String content) {
        try {
            // Any exception, such as a malformed address or an I/O error, is caught at the end and
            // shown as a network error tip. The PDF view then stays empty.
            URL url = new URL(content);
            URLConnection conn = url.openConnection();
            final InputStream inputStream = conn.getInputStream();
            // URLConnection reports -1 when the server gives no length. The value is only logged
            // and does not limit the copy loop.
            int contentLength = conn.getContentLength();

            Log.e(TAG, "contentLength = " + contentLength);

            String path = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
            File files = new File(path);
            if (!files.exists()) {
                files.mkdir();
            }

            // The PDF is written to the app's internal files directory under one fixed name, so
            // each download replaces the previous contract's file.
            String path2 = getFilesDir().getPath();
            String fileName = path2 + "/hetong.pdf";
            final File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }

            // The buffer holds 1024 bytes, and each read may fill less. For example, a 2500-byte
            // file arrives as 1024, 1024 and 452, and then -1 ends the loop.
            byte[] b = new byte[1024];
            int temp = 0;

            final OutputStream outputStream = new FileOutputStream(fileName);
            while ((temp = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, temp);
            }
            Log.e(TAG, "download-finish");

            // Closing the output stream before loading flushes all bytes to the file the viewer is
            // about to open.
            outputStream.close();
            inputStream.close();

            // PDFView must be configured on the UI thread. By this point the file is completely
            // written.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com_pdfView.fromFile(file)
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .scrollHandle(new DefaultScrollHandle(CompletedConActivity.this, false))
                            .enableAntialiasing(true)// improve rendering a little bit on low-res screens
                            .spacing(0) // in dp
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
            CompletedConActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createTipsDialog("网络错误");
                }
            });
        }
    }

    /**
     * Requests the contract's key points and shows them as label/value rows in a ShowKeyDialog. It
     * is called once from onCreate and again on every tap of the key-info view.
     */
    void showKeyInfo() {
        iWeiboDialog = WeiboDialogUtils.createLoadingDialog(CompletedConActivity.this, "获取合同重点信息，请稍等...");
        String requestJson = "{\n" +
                "  \"contractId\": \"" + noSignConId + "\",\n" +
                "  \"userId\": \"" + Values.userID + "\"\n" +
                "}\n";
        // Logs the raw id. Log.e would throw if noSignConId were null, because the message
        // argument must not be null.
        Log.e(TAG, noSignConId);
        RequestBody body = RequestBody.create(mediaType, requestJson);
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
                CompletedConActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                Log.e(TAG, jsonData);
                // The dialog is closed as soon as the body is read. The UI runnables close it
                // again, which covers every path.
                WeiboDialogUtils.closeDialog(iWeiboDialog);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        final String conName = jsonObject1.getString("contractName");
                        // Each element is expected to be an object with paramLabel and paramValue
                        // strings, which become one row each.
                        final JSONArray textParams = jsonObject1.getJSONArray("textParams");
                        CompletedConActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                showKeyDialog = new ShowKeyDialog(CompletedConActivity.this, R.style.MyDialog);
                                showKeyDialog.getWindow().setGravity(Gravity.CENTER);
                                // The name is set only when it is non-empty and not the literal
                                // text "null". Otherwise the dialog keeps whatever title it has by
                                // default.
                                if (conName != null && !"".equals(conName) && !conName.equals("null")) {
                                    showKeyDialog.setConName(conName);
                                }
                                showKeyDialog.setNoOnclickListener("我知道了", new ShowKeyDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        showKeyDialog.dismiss();
                                    }
                                });
                                // The dialog is shown first, and the rows are added to it while it
                                // is visible.
                                showKeyDialog.show();

                                try {
                                    // A JSONException on any element stops the loop, but rows
                                    // added before it stay in the dialog.
                                    for (int i = 0; i < textParams.length(); i++) {
                                        showKeyDialog.addMessageView(CompletedConActivity.this, textParams.getJSONObject(i).getString("paramLabel"),
                                                textParams.getJSONObject(i).getString("paramValue"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // For any non-success code, the server's msg, held in the inherited field,
                        // is shown as the tip.
                        CompletedConActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(iWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CompletedConActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeiboDialogUtils.closeDialog(iWeiboDialog);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    } // showKeyInfo
}
