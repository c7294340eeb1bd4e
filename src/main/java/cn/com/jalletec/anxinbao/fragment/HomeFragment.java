/*
 * Shows the home screen with up to three recent items: contracts when Values.userType is "05", and
 * approvals for any other type. Each item is cached in shared preferences under per-slot keys such
 * as conName0 to conName2, state0 to state2 and type0 to type2, with the last fetched count in
 * "conRows". onActivityCreated first draws rows from that cache, then posts to the server, and the
 * reply rewrites the cache and redraws. The field x is the slot index shared by every loop and by
 * addApprView and addConView. A broadcast receiver registered in onAttach takes a scan result and
 * posts a confirmation for the logged-in user.
 */
package cn.com.jalletec.anxinbao.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.ScanActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminConApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminConAppredActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminSalApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminSalAppredActivity;
import cn.com.jalletec.anxinbao.activity.appr.WorkApprActivity;
import cn.com.jalletec.anxinbao.activity.home.CertServiceActivity;
import cn.com.jalletec.anxinbao.activity.home.ConedActivity;
import cn.com.jalletec.anxinbao.activity.home.ContractSignActivity;
import cn.com.jalletec.anxinbao.activity.home.PersonalSignManagementActivity;
import cn.com.jalletec.anxinbao.activity.home.SetCertPinActivity;
import cn.com.jalletec.anxinbao.activity.home.ToBeConActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoShutDownActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.PermissionsUtils;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.MsgView;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.zayk.security.sdk.ISecurityService;
import com.zayk.security.sdk.SecuritySdKImpl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves the five shortcut views wired at the
 * end of onActivityCreated.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    ImageView iv_mid, iv_right, saoma;
    TextView tv_right, more, more_con;
    TextView tv_con, tv_mid;
    LinearLayout tv_personal_signature, tv_contract_signing, tv_real_name;
    LinearLayout ll_home, home_v1;
    TextView home_title1;
    /**
     * Holds only the row view built most recently; each addApprView or addConView call replaces
     * it, and the row click listeners rely on their own captured locals, not on this field.
     */
    MsgView msgView;
    Bitmap backBitmap,frontBitmap;

    /**
     * Created and registered in onAttach and unregistered in onDetach, so it only receives
     * broadcasts while the fragment is attached.
     */
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Both are overwritten each time a row is read from the cache, so after drawing they hold the
     * values of the last slot read; onActivityCreated also loads state from slot 0 to decide
     * whether any cached row exists.
     */
    private String state, type;

    /**
     * Appended to the inherited ip to form the address the scan confirmation is posted to.
     */
    String qrcodeUrl = "dense-callback";
    /**
     * msg is written from OkHttp callback threads and then read inside runnables posted to the UI
     * thread, so it always holds the message of the latest parsed reply.
     */
    String msg = null, listJson = "", listUrl = "/mobile/oper-log/list",
            id = "", title = "", content = "", createTime = "";
    /**
     * Filled by getAllCon on the callback thread and read in the runnable it posts to the UI
     * thread; getAllAppr uses a local of the same name instead.
     */
    JSONArray rows;

    /**
     * x is the slot index shared across methods: each loop assigns it, and addApprView and
     * addConView build their preference keys from it, so they show the right item only when x is
     * set to that item's slot.
     */
    int tag, x=0;

    /**
     * Passed to requestPermissions in onClick and checked in onRequestPermissionsResult, so only
     * the answer to this fragment's own request opens the scanner.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    static ISecurityService service = new SecuritySdKImpl();

    /**
     * Registers the receiver before calling super, using the activity being attached because
     * getActivity() may not yet return it at this point.
     */
    @Override
    public void onAttach(Activity activity) {
        //动态注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gasFragment");
        // RECEIVER_NOT_EXPORTED keeps broadcasts with this action from other apps out; only
        // broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(activity, receiveBroadCast, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach; unregistering a receiver that was never
        // registered makes Android throw IllegalArgumentException.
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDetach();
    }

    /**
     * Builds one approval row from cache slot x: it reads type, state, name and both ids, colours
     * and titles the row by state, appends it to ll_home, and attaches a click that opens the
     * detail screen matching the type and state pair.
     */
    private void addApprView(){
        type = FileUtil.sharePreferencesReadData(getActivity(), "type"+x);
        state = FileUtil.sharePreferencesReadData(getActivity(), "state"+x);
        String conName = FileUtil.sharePreferencesReadData(getActivity(), "conName"+x);
        String noSignConId = FileUtil.sharePreferencesReadData(getActivity(), "noSignConId"+x);
        String instanceId = FileUtil.sharePreferencesReadData(getActivity(), "instanceId"+x);

        if (type.equals("")||type==null){
            tv_con.setVisibility(View.VISIBLE);
        }

        // The row is built with the application context rather than the activity.
        msgView = new MsgView(getActivity().getApplicationContext());
        msgView.setTimeText(conName);
        msgView.setApprBackGroundColor(state);
        // Type and state are joined to pick the screen opened on click. For example, type "2" and
        // state "1" give "21", which opens AdminConApprActivity. Any other pair opens nothing.
        String staty = type+state;
        // State "1" is titled as awaiting approval and "2" as approved; any other state leaves the
        // title as MsgView set it.
        if(state.equals("1")){
            msgView.setTitleText("待审批");
        } else if(state.equals("2")){
            msgView.setTitleText("已审批");
        }
        msgView.setTag(tag);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        View v = new View(getActivity());
        v.setBackgroundColor(getResources().getColor(R.color.lightgray));
        v.setLayoutParams(lp);

        // A row is being added, so the empty-state text is hidden.
        tv_con.setVisibility(View.GONE);
        // Rows are appended in slot order, so slot 0 ends up on top.
        ll_home.addView(msgView);
        // The listener captures the local staty, noSignConId and instanceId, so each row keeps its
        // own slot's values even after x and the shared fields change.
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //根据type和state判断跳转界面
                if(staty.equals("11")){
                    intent = new Intent(getActivity(), AdminSalApprActivity.class);
                } else if(staty.equals("12")){
                    intent = new Intent(getActivity(), AdminSalAppredActivity.class);
                } else if(staty.equals("21")){
                    intent = new Intent(getActivity(), AdminConApprActivity.class);
                } else if(staty.equals("22")){
                    intent = new Intent(getActivity(), AdminConAppredActivity.class);
                } else {
                    return;
                }
                // Concatenating with "" means a null value arrives as the text "null" rather than
                // as a missing extra.
                intent.putExtra("noSignConId", "" + noSignConId);
                intent.putExtra("instanceId", "" + instanceId);
                // frag is read when the row is clicked, not when it is built, so the value stored
                // most recently is passed on.
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);

            }
        });

    }

    /**
     * Builds one contract row from cache slot x in the same way as addApprView, but it reads no
     * type: state "0" means waiting to be signed, and every other state, including an empty one,
     * is treated as signed.
     */
    private void addConView(){
        msgView = new MsgView(getActivity().getApplicationContext());
        state = FileUtil.sharePreferencesReadData(getActivity(), "state"+x);
        String conName = FileUtil.sharePreferencesReadData(getActivity(), "conName"+x);
        String noSignConId = FileUtil.sharePreferencesReadData(getActivity(), "noSignConId"+x);
        String instanceId = FileUtil.sharePreferencesReadData(getActivity(), "instanceId"+x);
        // The final copy lets the click listener capture this slot's state.
        final String staty = state;
        if(staty.equals("0")){
            msgView.setTitleText("待签署");
        } else {
            msgView.setTitleText("已签署");
        }
        if (staty.equals("")||staty==null){
            tv_con.setVisibility(View.VISIBLE);
        }
        msgView.setTimeText(conName);
        // The colour is chosen from the raw state text, while the title above only separates "0"
        // from everything else.
        msgView.setConBackGroundColor(state);
        msgView.setTag(tag);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        View v = new View(getActivity());
        v.setBackgroundColor(getResources().getColor(R.color.lightgray));
        v.setLayoutParams(lp);

        tv_con.setVisibility(View.GONE);
        ll_home.addView(msgView);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The branch mirrors the title: state "0" opens ToBeConActivity, and any other
                // state opens ConedActivity with the same extras.
                if (staty.equals("0")) {
                     intent = new Intent(getActivity(), ToBeConActivity.class);
                } else {
                     intent = new Intent(getActivity(), ConedActivity.class);
                }
                intent.putExtra("noSignConId", "" + noSignConId);
                intent.putExtra("instanceId", "" + instanceId);
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);
            }
        });

    }

    /**
     * Runs in a fixed order: login status, view lookup, drawing the cached rows, then a fetch
     * whose reply replaces those rows. The views are looked up through the activity because by now
     * this fragment's layout is attached to it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();

        iv_mid = getActivity().findViewById(R.id.iv_mid);
        iv_right = getActivity().findViewById(R.id.iv_right);
        tv_mid = getActivity().findViewById(R.id.tv_mid);
        tv_right = getActivity().findViewById(R.id.tv_right);
        tv_con = getActivity().findViewById(R.id.tv_con);
        more_con = getActivity().findViewById(R.id.more_con);
        tv_personal_signature = getActivity().findViewById(R.id.tv_personal_signature);
        tv_contract_signing = getActivity().findViewById(R.id.tv_contract_signing);
        tv_real_name = getActivity().findViewById(R.id.tv_real_name);
        more = getActivity().findViewById(R.id.more);
        ll_home = getActivity().findViewById(R.id.ll_home);
        home_v1 = getActivity().findViewById(R.id.home_v1);
        saoma = getActivity().findViewById(R.id.saoma);
        home_title1 = getActivity().findViewById(R.id.home_title1);

        // An empty state0 means no cached item, so the cache is skipped and the empty-state text
        // is shown.
        state = FileUtil.sharePreferencesReadData(getActivity(), "state0");

        // conRows holds the full count from the last fetch, which can exceed three, so it is
        // capped here. For example, "7" parses to 7 and is cut to 3, so slots 0 to 2 are drawn;
        // text that is not a number would make parseInt throw NumberFormatException.
        String rowsJson = FileUtil.sharePreferencesReadData(getActivity(), "conRows");
        int row = 0;
        if (rowsJson!=null &&!"".equals(rowsJson)){
            row = Integer.parseInt(rowsJson);

        } else {
            row = 0;
        }
        if (row > 3){
            row = 3;
        }

        if (!state.equals("")){
            ll_home.removeAllViews();
            // The loop assigns the shared field x, which the add methods read to pick their slot.
            for (x=0; x < row; x++){
                tv_con.setVisibility(View.GONE);
                // User type "05" gets contract rows and any other type gets approval rows,
                // matching the fetch chosen below.
                if (Values.userType.equals("05")){
                    addConView();
                } else {
                    addApprView();
                }

            }
        } else {
            tv_con.setVisibility(View.VISIBLE);
        }

        // Swaps icons and labels by user type and starts the matching request; its reply clears
        // ll_home and redraws it, so the cached rows drawn above only show until the server
        // answers.
        if ("05".equals(Values.userType)){
            iv_mid.setBackgroundResource(R.mipmap.signed);
            iv_right.setBackgroundResource(R.mipmap.conned);
            more_con.setText("合同签署");
            tv_right.setText("合同签署");
            tv_mid.setText("个人签名");
            getAllCon();
        } else {
            iv_mid.setBackgroundResource(R.mipmap.conned);
            iv_right.setBackgroundResource(R.mipmap.signed);
            more_con.setText("工作审批");
            tv_right.setText("工作审批");
            tv_mid.setText("个人证书");
            getAllAppr();
        }


        // The listeners are attached last, after every view reference has been looked up.
        tv_personal_signature.setOnClickListener(this);
        tv_contract_signing.setOnClickListener(this);
        tv_real_name.setOnClickListener(this);
        more.setOnClickListener(this);
        saoma.setOnClickListener(this);
    }


    /**
     * Inflates with attachToRoot false; the fragment framework adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Dispatches by view id. Most actions first require real-name data: an idCard that is empty or
     * the text "null", or a faceAuth of 0, shows a tip instead of opening a screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Contract users open ContractSignActivity with frag "0"; every other user opens
            // WorkApprActivity.
            case R.id.more:
                if (Values.idCard.equals("")||Values.idCard.equals("null")||Values.idCard==null
                        ||Values.faceAuth==0){
                    createTipsDialog("请先进行实名认证");
                } else {
                    if (Values.userType.equals("05")){
                        Intent intent = new Intent(getActivity(), ContractSignActivity.class);
                        intent.putExtra("frag", "0");
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), WorkApprActivity.class));
                    }
                }
                break;
            // The scanner opens only when storage read, camera and storage write are all granted;
            // otherwise the fragment asks for them and onRequestPermissionsResult opens it once
            // the user agrees.
            case R.id.saoma:
                String permissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                PermissionsUtils.showSystemSetting = false;//是否支持显示系统设置权限设置窗口跳转
                if (checkPermissionAllGranted(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })){
                    Intent intent2 = new Intent(getActivity(), ScanActivity.class);
                    // Android returns a result to onActivityResult only when the request code is 0
                    // or above, so a request code of -1 starts the scanner with no result coming
                    // back through onActivityResult.
                    getActivity().startActivityForResult(intent2,-1);
                } else {
                    // Requesting through the fragment, not the activity, sends the answer to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);
                }
                break;
            // Contract users go to signature management. Other users go to CertServiceActivity
            // when a PIN is stored (not null, not the text "null" and not empty), and otherwise to
            // SetCertPinActivity so that a PIN is set first.
            case R.id.tv_personal_signature:
                if (Values.idCard.equals("")||Values.idCard.equals("null")||Values.idCard==null
                        ||Values.faceAuth==0){
                    createTipsDialog("请先进行实名认证");
                } else if(Values.userType.equals("05")){
                    startActivity(new Intent(getActivity(), PersonalSignManagementActivity.class));
                } else {
                    if (Values.pin!=null&&!Values.pin.equals("null")&&!Values.pin.equals("")){
                        startActivity(new Intent(getActivity(), CertServiceActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), SetCertPinActivity.class));
                    }
                }
                break;
            // Does the same as the "more" case, but returns straight from onClick when real-name
            // data is missing.
            case R.id.tv_contract_signing:
                if (Values.idCard.equals("")||Values.idCard.equals("null")||Values.idCard==null
                        ||Values.faceAuth==0){
                    createTipsDialog("请先进行实名认证");
                    return;
                } else {
                    if (Values.userType.equals("05")){
                        Intent intent = new Intent(getActivity(), ContractSignActivity.class);
                        intent.putExtra("frag", "0");
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), WorkApprActivity.class));
                    }
                }
                break;
            // Picks a screen from identity state. With no idCard, AuthActivity opens; with an
            // idCard and a faceAuth other than 0, AuthInfoActivity opens; with an idCard and
            // faceAuth 0, AuthInfoShutDownActivity opens. For example, an idCard of "123" with
            // faceAuth 0 opens AuthInfoShutDownActivity.
            case R.id.tv_real_name:
                if (Values.idCard.equals("")||Values.idCard.equals("null")||Values.idCard==null){
                    startActivity(new Intent(getActivity(), AuthActivity.class));
                } else {
                    if (!Values.idCard.equals("")&&!Values.idCard.equals("null")
                            &&Values.faceAuth!=0&&Values.idCard!=null){
                        startActivity(new Intent(getActivity(), AuthInfoActivity.class));
                    } else if(!Values.idCard.equals("")&&!Values.idCard.equals("null")
                            &&Values.faceAuth==0&&Values.idCard!=null){
                        startActivity(new Intent(getActivity(), AuthInfoShutDownActivity.class));
                    }
                }

                break;
        }
    }

    //安卓6.0+动态申请权限，读取SD卡，照相机，写SD卡
    private boolean checkPermissionAllGranted(String[] permissions){
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }
    //安卓6.0+动态申请权限的处理结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Answers to other request codes are left to super; a single denial among the results sets
        // the flag to false and the scanner stays closed.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 如果所有的权限都授予了, 则打开扫码界面
                Intent intent2 = new Intent(getActivity(), ScanActivity.class);
                getActivity().startActivityForResult(intent2,-1);
            }
        }
    }

    //自定义广播接收器
    class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, final Intent intent) {
            //获取广播发送过来的消息：扫码结果
            final String result = intent.getExtras().getString("result");
            Log.e("log","获取的扫描值"+result);

            // The loading dialog is shown first and then closed on each path below: on a mismatch,
            // on failure, on a reply and on a parse error.
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "扫码中...");
            String userId = "";
            // If result is not JSON or has no userId, the exception is printed and userId stays
            // "", which is then compared with Values.userID below.
            try {
                JSONObject jsonObject = new JSONObject(result);
                userId = jsonObject.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The scan applies only to the logged-in account; a different userId shows an
            // account-mismatch dialog and sends no request. Since this already runs on the main
            // thread, runOnUiThread runs the close immediately.
            if (!userId.equals(Values.userID)){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                });

                final OneMsgDialog oneMsgDialog = new OneMsgDialog(getActivity(), R.style.MyDialog);
                oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                oneMsgDialog.setMessage("登录帐号不匹配");
                oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        oneMsgDialog.dismiss();
                    }
                });
                oneMsgDialog.show();

            } else {

                // The body carries the logged-in user's id as a quoted string and flag as the
                // string "true", not a boolean.
                String json = "{\n" +
                        "  \"userId\":\""+ Values.userID +"\",\n" +
                        "  \"flag\":\"true\"\n}";
                RequestBody body = RequestBody.create(mediaType, json);
                Request request = new Request.Builder()
                        .url(ip + qrcodeUrl)
                        .post(body)
                        .addHeader("content-type", "application/json")
                        .build();

                // OkHttp runs these callbacks on a background thread, so dialogs are posted back
                // through runOnUiThread, and a null activity means the fragment has been detached
                // and nothing is shown.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getActivity() == null) {
                            return;
                        }
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog("网络错误");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the detach check, so it is consumed whether or
                        // not the reply can still be shown.
                        String backData = response.body().string();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("TAG", backData);
                        try {
                            JSONObject jsonObject = new JSONObject(backData);
                            final int code = jsonObject.getInt("code");
                            msg = jsonObject.getString("msg");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    final OneMsgDialog oneMsgDialog = new OneMsgDialog(getActivity(), R.style.MyDialog);
                                    oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                                    oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
                                        @Override
                                        public void onNoClick() {
                                            oneMsgDialog.dismiss();
                                        }
                                    });

                                    // Success requires both code 0 and msg equal to "操作成功"
                                    // exactly; code 0 with any other message shows the failure
                                    // text.
                                    if (code == 0 && msg.equals("操作成功")){
                                        oneMsgDialog.setMessage("脱敏成功");
                                        oneMsgDialog.show();
                                    } else {
                                        oneMsgDialog.setMessage("脱敏失败");
                                        oneMsgDialog.show();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("扫码错误");
                                }
                            });
                        }
                    }
                });
            }


        }
    }

    /**
     * Posts type 0 and the user id to ip plus "get-approve". On code 0 with rows, up to three are
     * cached and redrawn; empty rows clear the cache and show the empty text; code 1 only shows
     * the empty text; any other code shows msg; a reply that cannot be parsed shows a
     * service-fault tip.
     */
    void getAllAppr(){

            String json = "{\n" +
                    "  \"type\": 0,\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, json);
            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(ip + "get-approve")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    //通信失败
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The loading dialog is closed before the detach check, so it is closed even
                    // when the fragment is gone.
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    String backData = response.body().string();
                    if (getActivity() == null) {
                        return;
                    }
                    Log.e(TAG, backData );
                    try {
                        JSONObject jsonObject = new JSONObject(backData);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");

                        if (code == 0){

                            JSONArray rows = jsonObject.getJSONArray("rows");
                            // The value is not kept, but a missing or non-numeric total throws and
                            // lands in the catch below, so the reply must carry it for any rows to
                            // be drawn.
                            jsonObject.getInt("total");
                            if (rows.length() == 0){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears all three slots, since a fetch never writes more
                                        // than three.
                                        for (x=0;x<3;x++){
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "noSignConId"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "conName"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "instanceId"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "state"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "type"+x);
                                        }

                                        ll_home.removeAllViews();
                                        tv_con.setVisibility(View.VISIBLE);
                                    }
                                });

                            } else {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Stores the full, uncapped count; both this loop and
                                            // onActivityCreated cap it at three. For example, five
                                            // rows store "5" and draw slots 0 to 2.
                                            FileUtil.sharePreferencesWriteData(getActivity(), "conRows", ""+rows.length());
                                            ll_home.removeAllViews();
                                            int resultRows = rows.length();
                                            if(resultRows > 3){
                                                resultRows = 3;
                                            }
                                            for (x=0; x < resultRows; x++){

                                                JSONObject jsonObject1 = rows.getJSONObject(x);
                                                final String approveId = jsonObject1.getString("approveId");
                                                final String approveName = jsonObject1.getString("approveName");
                                                final String instanceId = jsonObject1.getString("instanceId");
                                                final String approveType = jsonObject1.getString("type");
                                                final String approveState = jsonObject1.getString("state");
                                                // Each slot's keys are deleted and rewritten before
                                                // addApprView runs, because addApprView reads that
                                                // slot back from preferences through x. For example,
                                                // at x = 1 the second row's approveId becomes
                                                // noSignConId1.
                                                FileUtil.sharePreferencesDeleteData(getActivity(), "noSignConId"+x);
                                                FileUtil.sharePreferencesDeleteData(getActivity(), "conName"+x);
                                                FileUtil.sharePreferencesDeleteData(getActivity(), "instanceId"+x);
                                                FileUtil.sharePreferencesDeleteData(getActivity(), "state"+x);
                                                FileUtil.sharePreferencesDeleteData(getActivity(), "type"+x);
                                                FileUtil.sharePreferencesWriteData(getActivity(), "noSignConId"+x, approveId);
                                                FileUtil.sharePreferencesWriteData(getActivity(), "conName"+x, approveName);
                                                FileUtil.sharePreferencesWriteData(getActivity(), "instanceId"+x, instanceId);
                                                FileUtil.sharePreferencesWriteData(getActivity(), "type"+x, approveType);
                                                FileUtil.sharePreferencesWriteData(getActivity(), "state"+x, approveState);
                                                addApprView();

                                            }
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } else if (code == 1){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_con.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createTipsDialog(msg);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(new Runnable() {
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
     * Asks for the first page of three unsigned contracts (signStatus "0") for the user. It
     * follows the same flow as getAllAppr, except that success needs msg "操作成功" as well as code 0,
     * so code 0 with another message shows that message as a tip.
     */
    void getAllCon(){

            String json = "{\n" +
                    "  \"pageNum\": 1,\n" +
                    "  \"pageSize\": 3,\n" +
                    "  \"signStatus\": \"0\",\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, json);
            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(ip + "list-contract")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    //通信失败
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    String backData = response.body().string();
                    if (getActivity() == null) {
                        return;
                    }
                    Log.e(TAG, backData );
                    try {
                        JSONObject jsonObject = new JSONObject(backData);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");

                        if (code == 0 && msg.equals("操作成功")){

                            // Kept in a field rather than a local so the runnable posted below can
                            // read it.
                            rows = jsonObject.getJSONArray("rows");
                            jsonObject.getInt("total");

                            if (rows.length() == 0){

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (x=0;x<3;x++){
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "noSignConId"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "conName"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "instanceId"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "state"+x);
                                            FileUtil.sharePreferencesDeleteData(getActivity(), "type"+x);
                                        }

                                        ll_home.removeAllViews();
                                        tv_con.setVisibility(View.VISIBLE);
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    }
                                });

                            } else {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The count stored is whatever the server returned,
                                            // and it is capped at three for drawing.
                                            FileUtil.sharePreferencesWriteData(getActivity(), "conRows", ""+rows.length());
                                            ll_home.removeAllViews();
                                            int resultRows = rows.length();
                                            if(resultRows > 3){
                                                resultRows = 3;
                                            }
                                            for (x=0; x < resultRows; x++){

                                                    JSONObject jsonObject1 = rows.getJSONObject(x);
                                                    final String approveId = jsonObject1.getString("contractApproveId");
                                                    final String approveName = jsonObject1.getString("contractName");
                                                    final String instanceId = jsonObject1.getString("instanceId");
                                                    final String approveState = jsonObject1.getString("signStatus");
                                                    // The type slot is left untouched for contracts
                                                    // because addConView never reads it.
                                                    FileUtil.sharePreferencesDeleteData(getActivity(), "noSignConId"+x);
                                                    FileUtil.sharePreferencesDeleteData(getActivity(), "conName"+x);
                                                    FileUtil.sharePreferencesDeleteData(getActivity(), "instanceId"+x);
                                                    FileUtil.sharePreferencesDeleteData(getActivity(), "state"+x);
                                                    FileUtil.sharePreferencesWriteData(getActivity(), "noSignConId"+x, approveId);
                                                    FileUtil.sharePreferencesWriteData(getActivity(), "conName"+x, approveName);
                                                    FileUtil.sharePreferencesWriteData(getActivity(), "instanceId"+x, instanceId);
                                                    FileUtil.sharePreferencesWriteData(getActivity(), "state"+x, approveState);
                                                    addConView();

                                            }

                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } else if (code == 1){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_con.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createTipsDialog(msg);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
    }

    private void payDialog(){

    }
}
