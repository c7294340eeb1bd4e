/*
 * Runs the app's three-tab main screen and answers project invitations passed in when it starts.
 * onCreate first converts the stored PIN in the shared Values holder if needed. It then opens one
 * accept/refuse dialog per invitation found in the "m" string-array extra. Each choice posts to
 * the server through updateManage, which reports the result in another dialog on the UI thread.
 * Next it fills a ViewPager with the home, project and "my" fragments and keeps it in step with a
 * RadioGroup: checking a button moves the pager, and selecting a page checks the matching button.
 * Back sends the user to the launcher instead of finishing the screen.
 */
package cn.com.jalletec.anxinbao.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.fragment.HomeFragment;
import cn.com.jalletec.anxinbao.fragment.MyFragment;
import cn.com.jalletec.anxinbao.fragment.ProjectFragment;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rg_main_group;

    /**
     * Static, so the pager can be reached through the class without an instance; each run of
     * onCreate reassigns it.
     */
    public static ViewPager vp_main_view;

    /**
     * Pages in tab order: index 0, 1 and 2 correspond to rb_main_bu1, rb_main_bu2 and rb_main_bu3
     * through the two listeners set up in onCreate.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    RadioButton rb_main_bu1;
    RadioButton rb_main_bu2;
    RadioButton rb_main_bu3;
    ImageView main_image;

    /**
     * Touchable views of the radio group, read once in onCreate. onPageSelected indexes it by page
     * number and casts each entry to RadioButton, so it relies on the group's touchables being the
     * three buttons in page order.
     */
    private List<View> views;

    @Override
    public void onBackPressed() {
        // Starting the launcher's home activity in a new task moves the user to the home screen;
        // super is not called, so this activity is not finished.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and reported as unhandled by returning false;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * On API 12 to 18 the decor view is given View.GONE as its system UI visibility value. From
     * API 19 it hides the navigation and status bars in sticky immersive mode, where a swipe shows
     * them briefly before they hide again. API 11 and below are left unchanged.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }

    /**
     * 是否同意邀请
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    MediaType mediaType = MediaType.parse("application/json");
    /**
     * Endpoint path, appended to the base address ip inherited from BaseActivity.
     */
    String updateManageUrl = "update-manageTodo";
    /**
     * Sends the user's answer to one invitation, with choose written as the status: 0 when
     * accepted and 2 when refused, as the dialogs in onCreate pass it.
     */
    public void updateManage(final String roleKey, final String projectId, final int choose) {
        // The JSON is built by concatenation, with userId and projectId inserted unquoted and
        // roleKey quoted. For example, userID 7, projectId "12", roleKey "a" and choose 0 give
        // {"userId": 7, "projectId":12, "roleKey":"a", "status": 0}.
        String json = "{\n" +
                "  \"userId\": " + Values.userID + ",\n" +
                "  \"projectId\":" + projectId + ",\n" +
                "  \"roleKey\":\"" + roleKey + "\",\n" +
                "  \"status\": " + choose + "\n" +
                "}";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + updateManageUrl)
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs the call asynchronously and both callbacks run off the UI thread, which is
        // why every dialog below is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The loading dialog is closed before switching threads; a failure always ends in
                // the "网络错误" (network error) tips dialog.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(BaseActivity.TAG, String.valueOf(e.getMessage()));
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Log.e(BaseActivity.TAG, responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    int code = object.getInt("code");
                    // msg is a shared field: it is written here on the callback thread and read
                    // later inside the posted Runnable for the error dialog.
                    msg = object.getString("msg");
                    // Success needs both code 0 and the exact message "操作成功" (operation
                    // successful); any other combination shows the server's msg in a tips dialog.
                    if (code == 0 && msg.equals("操作成功")){
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                final OneMsgDialog oneMsgDialog = new OneMsgDialog(MainActivity.this, R.style.MyDialog);
                                oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                                // Only choose 0 reports acceptance; any other value, including 2,
                                // reports refusal.
                                if (choose == 0){
                                    oneMsgDialog.setMessage("您已同意该邀请");
                                } else {
                                    oneMsgDialog.setMessage("您已拒绝该邀请");
                                }
                                oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        oneMsgDialog.dismiss();
                                    }
                                });
                                oneMsgDialog.show();
                            }
                        });
                    }else {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An unparseable body, or a missing code or msg key, lands here and shows the
                    // generic service-fault dialog.
                    e.printStackTrace();
                    MainActivity.this.runOnUiThread(new Runnable() {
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
     * These hold the last invitation parsed in onCreate; the dialogs' listeners use per-iteration
     * final copies, not these fields.
     */
    String roleKey = "", roleName = "", projectId = "", companyName = "",
            projectName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Values.pin = FileUtil.sharePreferencesReadData(this, "pin");
        // A PIN kept in plain text by an earlier version is replaced by its digest.
        if (!Values.pin.equals("") && Values.pin.indexOf(':') < 0) {
            // An empty stored value, or one that already contains ':', skips this branch and
            // leaves the preference unchanged.
            Values.pin = FileUtil.pinDigest(Values.pin, null);
            FileUtil.sharePreferencesWriteData(this, "pin", Values.pin);
        }
        Intent intent = getIntent();
        // Invitations arrive flattened in groups of five strings: roleKey, projectId, roleName,
        // companyName, projectName.
        String[] intentData = intent.getStringArrayExtra("m");
        if (intentData != null){
            if (intentData.length > 2){
                // Integer division sets the dialog count. A length of 10 opens two dialogs, 12
                // also opens two and ignores the last two strings, and 3 or 4 passes the length
                // check but opens none.
                for (int i = 0; i < intentData.length / 5; i++) {
                    roleKey = intentData[5 * i + 0];
                    roleName = intentData[5 * i + 2];
                    projectId = intentData[5 * i + 1];
                    companyName = intentData[5 * i + 3];
                    projectName = intentData[5 * i + 4];
                    // each dialog answers its own invitation
                    final String dialogRoleKey = roleKey;
                    final String dialogProjectId = projectId;
                    final ChoiceOneMsgDialog choiceOneMsgDialog = new ChoiceOneMsgDialog(this, R.style.MyDialog);
                    choiceOneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                    choiceOneMsgDialog.setMessage(companyName + "邀请您成为" + projectName + "项目的" + roleName + "\n"
                            + "邀请方：" + companyName + "\n项目名称：" + projectName + "\n担任角色：" + roleName);
                    choiceOneMsgDialog.setYesOnclickListener("同意", new ChoiceOneMsgDialog.onYesOnclickListener() {
                        @Override
                        public void onYesOnclick() {
                            choiceOneMsgDialog.dismiss();
                            //调用接口，发送信息，
                            updateManage(dialogRoleKey, dialogProjectId, 0);
                        }
                    });
                    choiceOneMsgDialog.setNoOnclickListener("拒绝", new ChoiceOneMsgDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            choiceOneMsgDialog.dismiss();
                            // Refusal sends status 2; acceptance above sends 0.
                            updateManage(dialogRoleKey, dialogProjectId, 2);
                        }
                    });
                    choiceOneMsgDialog.show();
                }
            }
        }
        // Order matters, because a fragment's index in this list is the page index that the radio
        // buttons select.
        fragments.add(new HomeFragment());
        fragments.add(new ProjectFragment());
        fragments.add(new MyFragment());

        vp_main_view = findViewById(R.id.vp_main_view);
        rb_main_bu1 = findViewById(R.id.rb_main_bu1);
        rb_main_bu2 = findViewById(R.id.rb_main_bu2);
        rb_main_bu3 = findViewById(R.id.rb_main_bu3);
        main_image = findViewById(R.id.main_image);
        vp_main_view.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Page 0, the home fragment, is shown first.
        vp_main_view.setCurrentItem(0);

        // For any user type other than "05" the second tab is labelled "审批" (approval); otherwise
        // it keeps its layout text.
        if (!"05".equals(Values.userType)){
            rb_main_bu2.setText("审批");
        }

        Drawable infomation = getResources().getDrawable( R.drawable.home_button_state);
        Drawable mine = getResources().getDrawable(R.drawable.mine_button_state);
        Drawable message = getResources().getDrawable(R.drawable.message_button_state);
        // setCompoundDrawables, unlike the IntrinsicBounds variant, draws using bounds that are
        // already set, so each icon gets fixed 65 by 65 pixel bounds before being placed above its
        // button's text.
        infomation.setBounds(0,0,65,65); //设置边界
        message.setBounds(0,0,65,65);
        mine.setBounds(0,0,65,65);
        rb_main_bu1.setCompoundDrawables(null,infomation,null,null); //画在上面
        rb_main_bu2.setCompoundDrawables(null,message,null,null); //画在上面
        rb_main_bu3.setCompoundDrawables(null,mine,null,null); //画在上面

        rg_main_group = findViewById(R.id.rg_main_group);
        rg_main_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
                // Pages switch without animation (false); an id other than the three buttons
                // leaves the page unchanged.
                switch (checkedId) {
                    case R.id.rb_main_bu1:
                        vp_main_view.setCurrentItem(0, false);
                        break;
                    case R.id.rb_main_bu2:
                        vp_main_view.setCurrentItem(1, false);
                        break;
                    case R.id.rb_main_bu3:
                        vp_main_view.setCurrentItem(2, false);
                        break;
                    default :
                        break;
                }
            }
        });
        views = rg_main_group.getTouchables();
        vp_main_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                //page 选择监听
                RadioButton rb = (RadioButton) views.get(arg0);
                rb.setChecked(true);
            }
        });
    }

    /**
     * Serves the fragments list as pages. FragmentPagerAdapter keeps the fragments it has created
     * in the manager, so getItem is only asked for a page that has no fragment yet.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MainActivity", "1");
        // "1" is logged for every result, the data only for a successful result with data;
        // nothing else is done with it.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {
                Log.e("MainActivity", data.getDataString());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
