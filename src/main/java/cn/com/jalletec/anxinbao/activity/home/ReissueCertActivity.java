/*
 * Lets the user confirm a certificate reissue and sends a reissue query to the server. onCreate
 * loads the user name and ID card number from preferences, then wires the back arrow and the
 * certificate row. Tapping the row opens a yes/no dialog; "yes" shows a loading dialog and posts a
 * form with the Values credentials plus those two fields. Both request callbacks close the loading
 * dialog; a failure shows a network-error tip, while a response body is written to the log.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ReissueCertActivity extends BaseActivity {
    TextView text_title;
    ImageView button_backward;
    LinearLayout ll_cert_reissue;
    private ChoiceDialog myDialog;

    /**
     * Relative path, joined to the inherited ip base when the request is built.
     */
    String reissueUrl = "ca_service.php?act=reissue_query";
    String getReissueCertUrl = "ca_service.php?act=reissue";

    /**
     * These are static, so every instance shares them. Each onCreate reloads userName and ou from
     * the "userName" and "idCard" preferences before any request can use them.
     */
    static String userName;
    static String ou;
    static String p10Value = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reissue_cert);
        text_title = (TextView)findViewById(R.id.text_title);
        ll_cert_reissue = (LinearLayout)findViewById(R.id.ll_cert_reissue);
        text_title.setText("选择证书");
        userName = FileUtil.sharePreferencesReadData(this,"userName");
        ou = FileUtil.sharePreferencesReadData(this,"idCard");
        button_backward=(ImageView)findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each tap builds a fresh confirmation dialog, so a second tap does not reuse a dismissed
        // one.
        ll_cert_reissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field so the yes and no listeners below dismiss this same dialog
                // instance.
                myDialog = new ChoiceDialog(ReissueCertActivity.this, R.style.MyDialog);
                myDialog.setTitle("提 示");
                myDialog.setMessage("是否确认补办证书");
                myDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        // The confirmation is dismissed before the loading dialog appears, so the
                        // two are never shown together.
                        myDialog.dismiss();
                        // mWeiboDialog is the inherited loading-dialog field; both callbacks below
                        // close it, whether the call succeeds or fails.
                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(ReissueCertActivity.this, "证书办理中，请勿关闭软件...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The form reads the static userName and ou when the thread runs,
                                // so they hold whatever the latest onCreate loaded.
                                FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
                                formBody.add("application_code", Values.application_code);
                                formBody.add("password", Values.password);
                                formBody.add("cn",userName);
                                formBody.add("ou",ou);
                                Request request = new Request.Builder().url(ip + reissueUrl).post(formBody.build()).build();

                                // enqueue returns at once; OkHttp runs the callbacks on its own
                                // worker thread, not on the UI thread.
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, final Response response) throws IOException {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        // The body can be read only once, so it is kept in result
                                        // before logging.
                                        String result = response.body().string();
                                        log(result);
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // Any IOException, including a timeout or an unreachable
                                        // host, ends here with the generic network-error tip.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("网络错误");
                                    }
                                });
                            }
                        }).start();
                    }
                });
                myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
            }
        });
    }
}
