/*
 * Shows a paged list of messages from the server's list endpoint, adding one row per message to a
 * scrolling container, and opens MessageActivity for a tapped row. getMessage loads page 1 from
 * onCreate. Each load-more gesture calls getMoreMsgList, which raises the page counter and
 * requests the next page until the counter passes howManyPages. Both response handlers save each
 * row's id, title, content and createTime to shared preferences under keys ending in the row's
 * overall index, then post addMessageView to the UI thread. Rows are tagged with that same index
 * and onClick passes it as the "x" extra, so the tag, the key suffix and the extra must stay in
 * step.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.Arith;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.MessageView;
import cn.com.jalletec.anxinbao.view.StatusBarView;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {
    ImageView button_backward;
    TextView text_title;
    LinearLayout ll_msg;

    RefreshLayout refl_msg;

    static int i;
    static int tag;
    static int x;

    MessageView linearLayout;

    private TextView textview;

    /**
     * Last page number requested; starts at 1 because getMessage always asks for page 1, and
     * getMoreMsgList raises it before each request.
     */
    int count = 1;

    /**
     * Page count from Arith.div of total by the page size; stays 0 until the first response is
     * parsed, so a load-more before then finds count above it and turns loading off.
     */
    int howManyPages = 0;

    /**
     * Message total reported by the server; written on the OkHttp callback thread and read by
     * onClick as the upper bound when matching a row's tag.
     */
    int total = 0;

    String listJson = "";

    String listUrl = "/mobile/oper-log/list";

    /**
     * id, title, content and createTime hold the row being parsed and are overwritten on every
     * loop pass.
     */
    String id = "";

    String title = "";

    String content = "";

    String createTime = "";

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_title = findViewById(R.id.text_title);
        text_title.setText("消息列表");

        ll_msg = (LinearLayout) findViewById(R.id.ll_msg);

        refl_msg = (RefreshLayout) findViewById(R.id.refl_msg);

        intent = new Intent(this, MessageActivity.class);



        // The first page is requested before the load-more listener is attached; the call is
        // asynchronous, so its rows arrive after onCreate returns.
        getMessage();

        // Pull-to-refresh is off; only loading further pages at the bottom is used.
        refl_msg.setEnableRefresh(false);
        refl_msg.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getMoreMsgList(refreshlayout);
                // finishLoadMore(0) ends the loading indicator at once, while the request started
                // above is still in flight; new rows appear whenever its response arrives.
                refreshlayout.finishLoadMore(0);
            }
        });

    }

    /**
     * Requests the next page and appends its rows. count is raised first, so with howManyPages 3
     * the calls ask for pages 2 and 3, and the third call finds count 4 and turns load-more off
     * without sending anything.
     */
    void getMoreMsgList(RefreshLayout refreshlayout) {
        count++;

        if (count <= howManyPages) {
            // Rows already shown before this page: its preference keys follow theirs.
            final int first = (count - 1) * Values.msgNo;
            // pageNo and pageSize go out as JSON strings, e.g. {"pageNo":"2","pageSize":"10"} when
            // the page size is 10.
            listJson = "{\n" +
                    "  \"pageNo\":\"" + count + "\",\n" +
                    "  \"pageSize\":\"" + Values.msgNo + "\"\n" +
                    "}";
            RequestBody listBody = RequestBody.create(mediaType, listJson);
            Request listRequest = new Request.Builder()
                    .url(ip + listUrl)
                    .post(listBody)
                    .addHeader("Authorization", Values.accessToken + "")
                    .build();
            okHttpClient.newCall(listRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Log.e(TAG, String.valueOf(e.getMessage()));

                    // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // The body can be read only once, so it is kept in a string for both the log
                    // and the parser.
                    String responseBody = response.body().string();
                    Log.e(TAG, responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        // Success needs code 0 and this exact msg; code 0 with any other msg falls
                        // through to the tip dialog below.
                        if (code == 0 && msg.equals("操作成功")) {

                            String data = jsonObject.getString("data");
                            JSONObject jsonData = new JSONObject(data);
                            jsonData.getJSONArray("rows");
                            total = jsonData.getInt("total");

                            // Load-more is turned off when every message fits on one page.
                            if (total <= Values.msgNo) {
                                refreshlayout.setEnableLoadMore(false);
                            }

                            // Recomputed from the latest total on every page, using the page size
                            // as it stands before the reset below.
                            howManyPages = Arith.div(total, Values.msgNo, 100);

                            // Values.msgNo is reset to the number of rows on this page. The loop
                            // below then covers exactly these rows, and the same shared value
                            // becomes the pageSize of later requests.
                            Values.msgNo = jsonObject.getJSONObject("data").getJSONArray("rows").length();

                            for (int x = 0; x < Values.msgNo; x++) {
                                id = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("id");
                                title = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("title");
                                content = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("content");
                                createTime = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("createTime");
                                // first + x continues the numbering from earlier pages: with first
                                // 10, this page's third row is saved as id12, the same tag
                                // addMessageView gives it when ll_msg already holds ten rows.
                                FileUtil.sharePreferencesWriteData(MessageListActivity.this, "id" + (first + x), id);
                                FileUtil.sharePreferencesWriteData(MessageListActivity.this, "title" + (first + x), title);
                                FileUtil.sharePreferencesWriteData(MessageListActivity.this, "content" + (first + x), content);
                                FileUtil.sharePreferencesWriteData(MessageListActivity.this, "createTime" + (first + x), createTime);

                                // Copies are taken because the fields are overwritten by the next
                                // pass before the posted Runnable runs on the UI thread.
                                final String rowTitle = title;
                                final String rowCreateTime = createTime;
                                final String rowContent = content;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMessageView(rowTitle, rowCreateTime, rowContent);
                                    }
                                });
                            }

                        } else if (code == 401) {


                            // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A 401 closes the loading dialog and hands over to exitDialog
                                    // on the UI thread.
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    exitDialog();
                                }
                            });

                        } else {
                            // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createTipsDialog(msg);
                                }
                            });

                        }
                    } catch (JSONException | IllegalAccessException e) {
                        // JSON errors and the IllegalAccessException declared by a call in the try
                        // are only printed; rows saved and posted before the failure stay in
                        // place.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // count has already passed howManyPages, so no request is sent and load-more is turned
            // off; nothing in this class turns it back on.
            refreshlayout.setEnableLoadMore(false);
        }
    }

    //列表加一行
    private void addMessageView(String title, String time, String content) {
        // Runs on the UI thread. Titles longer than five characters get size 16 and no content
        // line; a four-character title is shown at size 20 with its content beneath.
        linearLayout = new MessageView(MessageListActivity.this);
        if (title.length() > 5) {
            linearLayout.setTitleText(title, 16);
        } else {
            linearLayout.setTitleText(title, 20);
            linearLayout.setContentText(content);
        }
        // Each row adds two children, the row and its divider, so childCount / 2 before adding is
        // this row's zero-based index: with three rows present there are six children and the tag
        // is 3. This holds only while ll_msg contains nothing but these pairs.
        linearLayout.setTimeText(time);
        //添加ll的标记
        linearLayout.setTag(ll_msg.getChildCount() / 2);

        //添加分割线
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        // A full-width light grey divider 2 pixels high follows each row.
        View view = new View(MessageListActivity.this);
        view.setBackgroundColor(getResources().getColor(R.color.lightgray));
        view.setLayoutParams(linearLayoutParams);

        //添加ll的点击事件
        linearLayout.setOnClickListener(MessageListActivity.this);
        ll_msg.addView(linearLayout);
        ll_msg.addView(view);

    }

    //获取手机状态栏的高度
    private int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension; an identifier of 0 means it was not
        // found, and 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    //手机状态栏
    StatusBarView createStatusBarView() {
        // Full-width deepskyblue view whose height comes from getStatusBarHeight.
        StatusBarView statusBarView = new StatusBarView(MessageListActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(MessageListActivity.this));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.deepskyblue));

        return statusBarView;
    }

    @Override
    public void onClick(View view) {
        // Scans indices below total for the tapped row's tag; a tag at or above total starts
        // nothing. The index goes out as the string extra "x", matching the preference key suffix
        // written for that row.
        for (int i = 0; i < total; i++) {
            if ((int) view.getTag() == i) {

                intent.putExtra("x", i + "");

                startActivity(intent);
            }
        }
    }

    //首次拿到消息列表
    public void getMessage() {

        // Requests page 1 with the current page size. Unlike getMoreMsgList, it leaves
        // Values.msgNo unchanged, uses key suffixes from 0, and shows no dialog for codes other
        // than success and 401.
        listJson = "{\n" +
                "  \"pageNo\":\"1\",\n" +
                "  \"pageSize\":\"" + Values.msgNo + "\"\n" +
                "}";
        RequestBody listBody = RequestBody.create(mediaType, listJson);
        Request listRequest = new Request.Builder()
                .url(ip + listUrl)
                .post(listBody)
                .addHeader("Authorization", Values.accessToken + "")
                .build();
        okHttpClient.newCall(listRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));

                // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                WeiboDialogUtils.closeDialog(mWeiboDialog);
                String responseBody = response.body().string();
                Log.e(TAG, responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");

                    if (code == 0 && msg.equals("操作成功")) {

                        String data = jsonObject.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        jsonData.getJSONArray("rows");
                        total = jsonData.getInt("total");

                        if (total <= Values.msgNo) {
                            refl_msg.setEnableLoadMore(false);
                        }

                        howManyPages = Arith.div(total, Values.msgNo, 100);

                        // Runs Values.msgNo times; if the page holds fewer rows, getJSONObject
                        // throws JSONException at the first missing index and the catch ends the
                        // loop with earlier rows already shown.
                        for (int x = 0; x < Values.msgNo; x++) {
                            id = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("id");
                            title = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("title");
                            content = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("content");
                            createTime = jsonObject.getJSONObject("data").getJSONArray("rows").getJSONObject(x).getString("createTime");
                            // Suffixes 0, 1, 2… equal the tags addMessageView gives these rows
                            // when the list starts empty.
                            FileUtil.sharePreferencesWriteData(MessageListActivity.this, "id" + x, id);
                            FileUtil.sharePreferencesWriteData(MessageListActivity.this, "title" + x, title);
                            FileUtil.sharePreferencesWriteData(MessageListActivity.this, "content" + x, content);
                            FileUtil.sharePreferencesWriteData(MessageListActivity.this, "createTime" + x, createTime);

                            final String rowTitle = title;
                            final String rowCreateTime = createTime;
                            final String rowContent = content;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addMessageView(rowTitle, rowCreateTime, rowContent);
                                }
                            });
                        }

                    } else if (code == 401) {

                        // 后台线程不能直接操作主线程，需要使用其runOnUiThread方法来执行更改
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                exitDialog();
                            }
                        });

                    }
                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
