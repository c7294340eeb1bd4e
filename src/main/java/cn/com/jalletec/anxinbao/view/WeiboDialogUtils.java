/*
 * Shows a loading dialog with a message and closes it later from any thread. createLoadingDialog
 * returns the dialog that the caller must keep and later pass to closeDialog.
 */
package cn.com.jalletec.anxinbao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;

/**
 * 加载中提示框
 */
public class WeiboDialogUtils {
    /**
     * 创建并显示带文字的加载框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        ((TextView) loadingDialog.findViewById(R.id.loading_text)).setText(msg);
        // The back key cannot close it, so the holder has to call closeDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 关闭加载框，可在任意线程调用，框为空或已关闭时不做任何事
     */
    public static void closeDialog(final Dialog mDialogUtils) {
        if (mDialogUtils == null) {
            return;
        }
        // The check and the dismiss are posted to the main looper and run there, so a worker
        // thread can call this. Because isShowing is checked inside the posted task, a second
        // close after the first has run does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDialogUtils.isShowing()) {
                    mDialogUtils.dismiss();
                }
            }
        });
    }
}
