/*
 * Finishes every tracked activity except login screens, looping over a copy of the shared list so
 * lifecycle removals cannot break the loop.
 */
package cn.com.jalletec.anxinbao.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 退出登录时关闭登录界面以外的所有界面
 */
public class DestroyActivityUtil {
    public void exit() {
        for (Activity activity : new ArrayList<>(AgentApplication.activities)) {
            if (!(activity instanceof cn.com.jalletec.anxinbao.activity.base.LoginActivity)) {
                activity.finish();
            }
        }
    }
}
