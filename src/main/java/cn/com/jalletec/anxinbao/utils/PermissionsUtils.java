/*
 * Lazily created single instance that handles a permission result. If any permission was denied
 * and showSystemSetting is on, it opens this app's page in the system settings.
 */
package cn.com.jalletec.anxinbao.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 动态权限申请结果处理
 */
public class PermissionsUtils {
    /** 有权限被拒绝时，是否跳转到系统的应用设置界面 */
    public static boolean showSystemSetting = true;
    private static PermissionsUtils permissionsUtils;

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the first denial, so settings opens at most once per result. If everything was
        // granted, or the array is empty, nothing happens.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (showSystemSetting) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
                return;
            }
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
