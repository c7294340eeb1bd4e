/*
 * Shows the user's saved handwritten signature and leads to the drawing pad to replace it.
 * onCreate wires the buttons and calls getWritePic, which posts the user id to list-signature
 * through the shared OkHttp client. The response arrives on an OkHttp worker thread. When rows
 * come back, it takes the first one, stores its id in Values.writeId and in shared preferences
 * under writeId, loads its image into a Bitmap, and passes that to the UI thread for write_pic.
 * Error paths close the loading dialog and show a tips dialog.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritePicActivity extends BaseActivity{

    /**
     * Bound in onCreate. write_pic shows the fetched signature and keeps its layout content when
     * the server returns no rows.
     */
    ImageView write_pic, button_backward;
    Button close_write, change_write;
    TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_pic);

        write_pic = (ImageView)findViewById(R.id.write_pic);
        close_write = (Button)findViewById(R.id.close_write);
        change_write = (Button)findViewById(R.id.change_write);

        text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText("个人签名管理");

        button_backward = (ImageView)findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The request is only enqueued here, so onCreate returns and sets the listeners below
        // before any response arrives.
        getWritePic();

        change_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(WritePicActivity.this, HandWirtingPadActivity.class);
                startActivity(mainIntent);
            }
        });

        close_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This replaces the change_write listener set above, so a tap opens HandWirtingPadActivity
        // with the extra type set to change.
        change_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(WritePicActivity.this, HandWirtingPadActivity.class);
                mainIntent.putExtra("type", "change");
                startActivity(mainIntent);
            }
        });
    }

    void getWritePic() {
        // Kept in mWeiboDialog so that each response branch can close it.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(WritePicActivity.this, "获取手写图片，请等待...");
        // The body is built by string concatenation and the id sits inside quotes. With userID 42
        // it reads {"userId": "42"}, so the id always goes out as a JSON string.
        String json =
                "{\n" +
                "  \"userId\": \""+Values.userID+"\"\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        String url = ip+"list-signature";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        // enqueue returns at once and both callbacks run off the UI thread, which is why the tips
        // dialog and the image update go through runOnUiThread.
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
                // string() reads the whole body, and OkHttp allows it only once per response.
                String r = response.body().string();
                Log.e(TAG, FileUtil.sharePreferencesReadData(WritePicActivity.this, "pic"));
                Log.e(TAG, r);
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both a zero code and the exact success text in msg. Any other
                    // pair falls to the else branch, which shows msg. msg is a field, so the
                    // UI-thread runnable there reads it later.
                    if (code == 0 && msg.equals("操作成功")) {
                        jsonObject.getString("total");
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        // No rows means no saved signature: only the loading dialog is closed.
                        if (jsonArray.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                }
                            });
                            try {
                                // Only the first row is used; with three signatures returned, the
                                // second and third are ignored.
                                JSONObject obj = jsonArray.getJSONObject(0);
                                String id = obj.getString("id");
                                Values.writeId = id;
                                String image = obj.getString("image");
                                Log.e(TAG, image);
                                // The image is loaded here on the worker thread, and only the
                                // finished Bitmap crosses to the UI thread. b is final so the
                                // runnable can capture it.
                                final Bitmap b = FileUtil.getBitmap(image);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        write_pic.setImageBitmap(b);
                                    }
                                });

                                // Written after the image update is posted. If getBitmap throws,
                                // this write and the image update are both skipped, but
                                // Values.writeId has already been set.
                                FileUtil.sharePreferencesWriteData(WritePicActivity.this, "writeId", id);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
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
}
