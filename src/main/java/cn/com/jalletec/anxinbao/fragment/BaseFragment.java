/*
 * Abstract fragment base that gives subclasses shared helpers for one-button message dialogs and
 * for sending the user back to LoginActivity. exitDialog and getLoginStatus follow the same logout
 * path: start LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, write "logout" under the "loginStatus"
 * key through FileUtil, then call DestroyActivityUtil.exit(). exitDialog runs that path only when
 * the user presses the dialog button, while getLoginStatus runs it at once when no user ID is set.
 * The oneMsgDialog field is shared, and each exitDialog or createTipsDialog call replaces it with
 * a new dialog.
 */
package cn.com.jalletec.anxinbao.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.utils.DestroyActivityUtil;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.OneMsgDialog;
import cn.com.jalletec.anxinbao.view.TipsDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public abstract class BaseFragment extends Fragment {
    /**
     * Copied once when the class is initialized, so a later reassignment of BaseActivity.ip is not
     * seen here.
     */
    static String ip = BaseActivity.ip;
    static String TAG = "debug";
    public FragmentManager fragmentManager;
    public FragmentTransaction mFragmentTransaction;
    public String curFragmentTag = "";
    Dialog mWeiboDialog;
    private TipsDialog tipsDialog;
    OneMsgDialog oneMsgDialog;
    /**
     * Each fragment instance builds its own client, and mediaType is meant for JSON request
     * bodies.
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    MediaType mediaType = MediaType.parse("application/json");
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /*
    退出窗口：直接实例化对象，传入当前context和样式，

    * */
    void exitDialog(){
        oneMsgDialog = new OneMsgDialog(getActivity(), R.style.MyDialog);
        oneMsgDialog.getWindow().setGravity(Gravity.CENTER);
        oneMsgDialog.setMessage("登录状态失效，请重新登录");
        // The logout steps run only after the user taps the single button, and the dialog closes
        // last.
        oneMsgDialog.setNoOnclickListener("我知道了", new OneMsgDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                DestroyActivityUtil destroyActivityUtil = new DestroyActivityUtil();
                FileUtil.sharePreferencesWriteLoginMsg(getActivity(),"loginStatus","logout");
                destroyActivityUtil.exit();
                oneMsgDialog.dismiss();
            }
        });
        oneMsgDialog.show();
    }
    void getLoginStatus(){
            // An empty string, or the four-letter text "null", counts as a missing user ID, the
            // same as a Java null.
            if (Values.userID==null||"".equals(Values.userID)||"null".equals(Values.userID)){
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                DestroyActivityUtil destroyActivityUtil = new DestroyActivityUtil();
                FileUtil.sharePreferencesWriteLoginMsg(getActivity(),"loginStatus","logout");
                destroyActivityUtil.exit();
                // The check is needed because this can run before exitDialog or createTipsDialog
                // has ever created a dialog.
                if (oneMsgDialog != null) {
                    oneMsgDialog.dismiss();
                }
            }
    }
    void createTipsDialog(String message){
        // Replaces any earlier dialog held in the field, and the listener below dismisses whatever
        // the field holds when tapped.
        oneMsgDialog = new OneMsgDialog(getActivity(),R.style.MyDialog);
        oneMsgDialog.setTitle("提 示");
        oneMsgDialog.setMessage(message);
        oneMsgDialog.setNoOnclickListener("知道了", new OneMsgDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                oneMsgDialog.dismiss();
            }
        });
        oneMsgDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Base","2");
    }
}
