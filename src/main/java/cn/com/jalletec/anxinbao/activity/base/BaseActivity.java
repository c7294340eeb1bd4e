/*
 * Shared base for the app's screens. Each instance gets its own HTTP client, JSON media type and
 * security-service object, while the static server address and the phone-number check work without
 * an instance. The dialog helpers and toast post their work through runOnUiThread, so callbacks on
 * worker threads may call them directly. exitDialog ends a session: it opens the login screen,
 * stores a logout status and closes every other tracked screen.
 */
package cn.com.jalletec.anxinbao.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.utils.DestroyActivityUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;
import cn.com.jalletec.anxinbao.view.ChoiceOneMsgDialog;
import cn.com.jalletec.anxinbao.view.EdiViewDialog;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.TipsNoReturnDialog;

import com.zayk.security.sdk.ISecurityService;
import com.zayk.security.sdk.SecuritySdKImpl;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Base of the app's screens: the server addresses, an HTTP client, the phone-shield security
 * service and the shared tip dialogs.
 */
public class BaseActivity extends AppCompatActivity {
    /** App server address, the setting "anxinbao.ip". */
    public static String ip = System.getProperty("anxinbao.ip", "http://203.0.113.10:8043/app/");
    /** Certificate authority address, the setting "anxinbao.mobileIp". */
    protected String mobileIp = System.getProperty("anxinbao.mobileIp", "http://203.0.113.10:8043/ca/");
    /**
     * log() writes every message at error level under this tag.
     */
    public static String TAG = "debug";
    protected static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Created for each screen instance, so screens do not share one client.
     */
    protected OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Content type for JSON request bodies.
     */
    protected MediaType mediaType = MediaType.parse("application/json");
    protected String msg = "";
    protected Dialog mWeiboDialog;
    /** 手机盾 */
    protected ISecurityService service = new SecuritySdKImpl();
    /** 手机盾已初始化 */
    protected boolean ifMobilePhoneShield = true;
    protected String signCert;
    protected String cn;
    protected String dn;
    protected String ou;
    protected String commonName;
    protected String certBindJson;
    /**
     * Relative paths without a scheme or host, unlike ip and mobileIp.
     */
    protected String certBindUrl = "mobile/cert/bind";
    protected String certChangeBindUrl = "mobile/cert/change-bind";
    protected ChoiceOneMsgDialog choiceOneMsgDialog;
    protected ChoiceDialog choiceDialog;
    protected EdiViewDialog ediViewDialog;
    protected TipsNoReturnDialog tipsNoReturnDialog;
    OneMsgDialog oneMsgDialog;

    /**
     * 弹窗提醒，可在任意线程调用
     */
    protected void createTipsDialog(final String message) {
        // Each call builds a new dialog, so two quick calls show two stacked dialogs. Touching
        // outside does not close it, because OneMsgDialog turns that off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final OneMsgDialog dialog = new OneMsgDialog(BaseActivity.this, R.style.MyDialog);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setTitle("提 示");
                dialog.setMessage(message);
                dialog.setNoOnclickListener("知道了", new OneMsgDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 登录失效：提示后回到登录界面
     */
    protected void exitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is replaced on every call, so it refers only to the latest dialog.
                oneMsgDialog = new OneMsgDialog(BaseActivity.this, R.style.MyDialog);
                oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
                oneMsgDialog.setMessage("登录状态失效，请重新登录");
                oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        // The order is: open login, record the logout, finish every tracked screen
                        // except login screens (this one included), then close the dialog.
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        // If a login screen is already in the task, the screens above it are
                        // removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        FileUtil.sharePreferencesWriteLoginMsg(BaseActivity.this, "loginStatus", "logout");
                        new DestroyActivityUtil().exit();
                        oneMsgDialog.dismiss();
                    }
                });
                oneMsgDialog.show();
            }
        });
    }

    /**
     * Posting to the UI thread lets worker threads call this. The toast uses the given context,
     * which need not be this screen.
     */
    protected void toast(final Context context, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void log(String text) {
        // String.valueOf turns a null text into the word "null".
        Log.e(TAG, String.valueOf(text));
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() tests the whole string: a 1, then 3 to 9, then nine digits. "13812345678"
        // passes, "12345678901" fails on its second digit, and null gives false.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码：8位以上，且包括大写字母、小写字母、数字及特殊符号
     */
    protected boolean isPassword(String password) {
        // Each lookahead demands one lowercase letter, one uppercase letter, one digit and one
        // other character, and .{8,} sets the minimum length. "Abcdef1!" passes, "abcdef1!" fails
        // with no uppercase letter, and password must not be null.
        return password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d]).{8,}");
    }
}
