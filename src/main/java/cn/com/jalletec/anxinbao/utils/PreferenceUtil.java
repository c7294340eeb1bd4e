/*
 * Holds the default SharedPreferences in a static field. init must run before anything reads the
 * field, or it stays null.
 */
package cn.com.jalletec.anxinbao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认共享参数
 */
public class PreferenceUtil {
    static SharedPreferences preferences;

    public static void init(Context context) {
        // Using the application context keeps the static field from holding on to a screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
