/*
 * Shows the current user's projects as a list of rows and lets the user narrow that list and open
 * a project. onCreate sets up the back button and title, then getSite posts the user id to
 * "get-project". On success the response rows are cached in projectNames and each one is added to
 * lv_site through addNoSignConView, whose row opens SiteInfoActivity with the project's eight
 * fields as extras. Typing in the search box clears the list and re-adds only the cached projects
 * whose name contains a match for the typed text, compiled as a regular expression. Filtering
 * makes no server call.
 */
package cn.com.jalletec.anxinbao.activity.engin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ProjectInfo;
import cn.com.jalletec.anxinbao.view.TwoTextView;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ProjectSiteActivity
 * @description 工程工地页面
 */
public class ProjectSiteActivity extends BaseActivity {

    ImageView button_backward;
    TextView text_title;

    EditText search_site_like;
    ImageView search_site;
    RefreshLayout refl_site;
    LinearLayout lv_site;
    TwoTextView noSignConView;
    TextView no_site_sign_tips;
    /**
     * One Intent field shared by all rows. Each addNoSignConView call replaces it, so every row's
     * click listener fills and starts the most recently created Intent; this works because each
     * click rewrites all eight extras before startActivity.
     */
    private Intent intent;

    /**
     * These fields, through workTime, hold the row currently being parsed in getSite and end up
     * holding the last row.
     */
    String projectId;
    String projectName;
    String projectStatus;
    String address;
    String workType;
    String signTime;
    String expireTime;
    String workTime;
    ProjectInfo projectInfo;

    /**
     * Cache of all projects from the last successful non-empty load; it is null until then, and
     * while it is null the filter shows nothing.
     */
    List<ProjectInfo> projectNames;
    /**
     * Loop index of getSite's parse loop, kept as a field because addNoSignConView tags each row
     * with it; outside that loop it keeps the last value the loop left.
     */
    private int x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_site);

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_title = findViewById(R.id.text_title);
        text_title.setText("所在工地");

        search_site_like = findViewById(R.id.search_site_like);
        search_site = findViewById(R.id.search_site);
        refl_site = findViewById(R.id.refl_site);
        lv_site = findViewById(R.id.lv_site);
        no_site_sign_tips = findViewById(R.id.no_site_sign_tips);
        // Hidden until a load returns no rows or a non-success result.
        no_site_sign_tips.setVisibility(View.GONE);
        getSite();

        search_site_like.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering rebuilds the list from the cache: every row is removed first, then
                // matching projects are appended in their original order. An empty query compiles
                // to an empty pattern whose find() succeeds on any name, so clearing the box
                // restores the full list.
                lv_site.removeAllViews();
                if (projectNames != null){
                    for (int j = 0; j < projectNames.size(); j++) {
                        ProjectInfo projectInfo = projectNames.get(j);
                        // s + "" turns the CharSequence into a String used as the pattern; for
                        // example, typing "A.c" matches "Abc site", because the dot stands for any
                        // character.
                        boolean result = matchStringByRegularExpression(projectInfo.getProjectName(), s + "");
                        if (result){
                            Log.e(BaseActivity.TAG, projectInfo.getProjectName() + j);
                            addNoSignConView(projectInfo.getProjectId(), projectInfo.getProjectName(), projectInfo.getProjectStatus(), projectInfo.getAddress(),
                                    projectInfo.getWorkType(), projectInfo.getSignTime(), projectInfo.getExpireTime(), projectInfo.getWorkTime());

                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getSite() {
        // The loading dialog is kept in BaseActivity's mWeiboDialog so the callbacks below can
        // close it.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "获取合同列表，请稍等...");
        String json = "{\n" +
                "  \" projectId \":  \"\",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "get-project")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // Callbacks run off the UI thread, so view changes and dialogs are posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(BaseActivity.TAG, String.valueOf(e.getMessage()));
                ProjectSiteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed here on the callback thread, and closed again on the UI thread in the
                // success branches.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                String responseText = response.body().string();
                Log.e(BaseActivity.TAG, responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    // Success needs code 0 and the exact message "操作成功" (operation successful).
                    if (code == 0 && msg.equals("操作成功")){
                        JSONArray data = object.getJSONArray("data");
                        // Fewer than 10 rows turns off the refresh layout's load-more; for
                        // example, 7 rows disables it, while 10 or more leave it as it was.
                        if (data.length() < 10){
                            refl_site.setEnableLoadMore(false);
                        }
                        // Zero rows only shows the no-site tip; no rows are added and projectNames
                        // keeps its previous value.
                        if (data.length() == 0){
                            //显示没有项目
                            ProjectSiteActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    no_site_sign_tips.setVisibility(View.VISIBLE);
                                }
                            });

                        } else {
                            ProjectSiteActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        projectNames = new ArrayList<>();
                                        // The row count is saved under "conRows" in shared
                                        // preferences as a decimal string, for example "3".
                                        FileUtil.sharePreferencesWriteData(ProjectSiteActivity.this, "conRows", data.length() + "");
                                        for (x = 0; x < data.length(); x ++){
                                            projectInfo = new ProjectInfo();
                                            // getString throws JSONException for a missing key;
                                            // the catch below ends the loop, keeping rows already
                                            // added and skipping the closeDialog after the loop.
                                            JSONObject jsonObject = data.getJSONObject(x);
                                            projectId = jsonObject.getString("projectId");
                                            projectName = jsonObject.getString("projectName");
                                            projectStatus  = jsonObject.getString("projectStatus");
                                            address  = jsonObject.getString("address");
                                            workType  = jsonObject.getString("workType");
                                            signTime  = jsonObject.getString("signTime");
                                            expireTime  = jsonObject.getString("expireTime");
                                            workTime  = jsonObject.getString("workTime");

                                            projectInfo.setProjectId(projectId);
                                            projectInfo.setProjectName(projectName);
                                            projectInfo.setProjectStatus(projectStatus);
                                            projectInfo.setAddress(address);
                                            projectInfo.setWorkType(workType);
                                            projectInfo.setSignTime(signTime);
                                            projectInfo.setExpireTime(expireTime);
                                            projectInfo.setWorkTime(workTime);
                                            projectNames.add(projectInfo);

                                            addNoSignConView(projectId, projectName, projectStatus, address, workType, signTime, expireTime, workTime);

                                        }
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else{
                        // A non-success code or message shows only the no-site tip, not the
                        // server's msg.
                        ProjectSiteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                no_site_sign_tips.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An unparseable body, or a missing code, msg or data key, shows the generic
                    // service-fault dialog.
                    e.printStackTrace();
                    ProjectSiteActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }

    /**
     * @Description 添加未签约项目
     * @param projectName
     */
    private void addNoSignConView(final String projectId, final String projectName, final String projectStatus,
                                  final String address, final String workType, final String signTime,
                                  final String expireTime, final String workTime) {
        // Builds one row: the title is the project name, the text is "状态：" (status) followed by
        // the status, and the button reads "查看详情" (view details) padded with spaces.
        intent = new Intent(this, SiteInfoActivity.class);
        noSignConView = new TwoTextView(this);
        noSignConView.setTitleText(projectName);
        noSignConView.setBtn("   查看详情   ");
        noSignConView.setText("状态：" + projectStatus);
        noSignConView.setTag(x);
        // Index -1 appends the row at the end of lv_site.
        lv_site.addView(noSignConView, -1);

        //设置点击事件跳转到详情页面
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectName);
                intent.putExtra("projectStatus", projectStatus);
                intent.putExtra("address", address);
                intent.putExtra("workType", workType);
                intent.putExtra("signTime", signTime);
                intent.putExtra("expireTime", expireTime);
                intent.putExtra("workTime", workTime);
                startActivity(intent);
            }
        });
    }

    /** 
     * @param testStr 字符串
     * @param regStr 正则表达式
     * @return 是否匹配成功
     */
    private boolean matchStringByRegularExpression(String testStr, String regStr) {
        Pattern pattern;
        try {
            pattern = Pattern.compile(regStr);
        } catch (PatternSyntaxException e) {
            // an incomplete expression typed into the search box matches nothing
            return false;
        }
        // find() succeeds when the pattern matches any part of the name, not the whole name, and
        // matching is case-sensitive; for example, "ab" matches "Lab site" but not "AB site".
        Matcher matcher = pattern.matcher(testStr);
        return matcher.find();
    }
}
