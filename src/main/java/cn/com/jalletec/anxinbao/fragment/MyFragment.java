/*
 * Shows the signed-in user's name and verification badge from the shared Values state, and routes
 * taps on the bank-card entry, the about entry and the logout button. onActivityCreated looks up
 * the views and registers this fragment as their click listener, so onClick only fires after that
 * step. For userType "05" a verified user's bank-card tap runs getBankCard. It posts the user id
 * on an OkHttp worker thread, then returns to the UI thread to close the loading dialog and either
 * open a bank-card screen or show a tip. Logout goes through a yes/no ChoiceDialog.
 */
package cn.com.jalletec.anxinbao.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.activity.mine.AboutActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardListActivity;
import cn.com.jalletec.anxinbao.activity.mine.UnitInfoActivity;
import cn.com.jalletec.anxinbao.utils.DestroyActivityUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {


    LinearLayout ll_bank_card,ll_guanyu,btn_exit;
    Bitmap frontBitmap,backBitmap;
    TextView name,xiugaimima,user_message;
    /**
     * idCard is a snapshot of Values.idCard taken in onActivityCreated. msg holds the last server
     * message so the UI-thread Runnable in getBankCard can show it.
     */
    String idCard,msg;
    ImageView auth_status;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my,container,false);
    }
    String isRealNameVerified = "0";
    String isFaceVerified = "0";
    /**
     * Loading dialog created by getBankCard; every outcome path of the request closes it.
     */
    Dialog mWeiboDialog;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the host activity's hierarchy, not the fragment's own root, so
        // these ids must be unique across the whole activity layout.
        ll_bank_card = getActivity().findViewById(R.id.ll_bank_card);
        ll_guanyu = getActivity().findViewById(R.id.ll_guanyu);
        btn_exit = getActivity().findViewById(R.id.btn_exit);
        name = getActivity().findViewById(R.id.name);
        auth_status = getActivity().findViewById(R.id.auth_status);
        xiugaimima = getActivity().findViewById(R.id.xiugaimima);
        // userType "05" keeps the layout's label. Every other type relabels this entry, and
        // onClick sends those users to UnitInfoActivity.
        if(!"05".equals(Values.userType)){
            xiugaimima.setText("单位信息");
        }


        // Read once here, so onClick keeps using this value until the fragment's activity is
        // created again.
        idCard = Values.idCard;



        // A null or empty name shows the verification prompt at size 25 instead of the name at
        // size 28.
        if(Values.userName!=null && !"".equals(Values.userName)){
            name.setText(Values.userName);
            name.setTextSize(28);
        }else{
            name.setText("请先完成实名认证");
            name.setTextSize(25);
        }

        // Same test that gates the bank-card entry in onClick: the literal text "null" counts as
        // no id card, and faceAuth must be non-zero.
        if (idCard != null && !idCard.equals("") && !idCard.equals("null") && Values.faceAuth != 0) {
            auth_status.setBackgroundResource(R.mipmap.auth);
        }
        getLoginStatus();
        ll_bank_card.setOnClickListener(this);
        ll_guanyu.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_bank_card:
                // break leaves the whole switch, so an unverified user only sees the tip and
                // nothing is opened.
                if (idCard == null || idCard.equals("") || idCard.equals("null") || Values.faceAuth == 0){
                    createTipsDialog("请先进行实名认证");
                    break;
                }

                if(Values.userType.equals("05")){
                    getBankCard();
                }else{
                    startActivity(new Intent(getActivity(), UnitInfoActivity.class));
                }
                break;
            case R.id.ll_guanyu:
                Intent intent3 = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_exit:
                //退出
                myDialog = new ChoiceDialog(getActivity(), R.style.MyDialog);
                myDialog.setTitle("提 示");
                myDialog.setMessage("是否退出登录");
                myDialog.setYesOnclickListener("确定",new ChoiceDialog.onYesOnclickListener(){
                    public void onYesOnclick() {
                        myDialog.dismiss();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP removes any activities stacked above an existing LoginActivity
                        // in the task before it is shown.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        DestroyActivityUtil util = new DestroyActivityUtil();
                        // Order is: start the login screen, record "logout" under loginStatus,
                        // then call exit(). The preference write uses getActivity(), so it runs
                        // before exit().
                        FileUtil.sharePreferencesWriteLoginMsg(getActivity(),"loginStatus","logout");
                        util.exit();
                    }
                });
                myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
                break;
        }
    }

    /**
     * Blocking HTTP GET with a 5000 ms connect timeout. Any status other than 200 returns null,
     * and a stream BitmapFactory cannot decode also yields null. Android forbids network calls on
     * the main thread, so callers must be on a worker thread.
     */
    public static Bitmap getBitmap(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        }
        return null;
    }

    private ChoiceDialog myDialog;
    void getBankCard() {
        //加载
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取银行卡信息，请等待...");

        // Built by string concatenation. For userID 42 the body is {"userId": "42"} with a newline
        // after the brace.
        String json = "{\n" +
                "  \"userId\": \"" + Values.userID + "\"\n" +
                "}";
        // mediaType, ip, okHttpClient and TAG are inherited from BaseFragment. The endpoint is ip
        // followed by "get-bank".
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "get-bank")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue delivers both callbacks on an OkHttp background thread. That is why every dialog
        // and navigation step below is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A detached fragment has no activity to post to, so the failure is dropped.
                if (getActivity() == null) {
                    return;
                }
                //关闭加载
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
                // The body is read before the detach check. string() consumes the body, so it can
                // be read only once.
                String res = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and this exact msg text. Code 0 with any other
                    // message falls to the error branch and shows that message.
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("data");
                        // No cards on record opens BankCardActivity. Any non-empty array, even
                        // with one entry, opens BankCardListActivity instead.
                        if (jsonarray.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //关闭加载
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    Intent intent = new Intent(getActivity(), BankCardActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                                    //关闭加载
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // Server-side rejection: the dialog shows the msg field stored above.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭加载
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing code, msg or data key, ends here with a generic
                    // service-failure tip.
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭加载
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }

            }
        });
    }
}
