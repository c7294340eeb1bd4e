/*
 * Rescales an activity's display metrics so that a design 375 dp wide spans the full screen width.
 * The first call caches the application's original density and font density in static fields and
 * registers a callback that refreshes the font density after configuration changes. Every call
 * then writes the adjusted values into the given activity's metrics.
 */
package cn.com.jalletec.anxinbao.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DensityUtils {
    private static float appDensity;
    private static float appScaleDensity;//字体缩放比例

    // 设计图的宽度(单位：dp)
    private final static float WIDTH = 375f;

    public static void setDensity(final Application application, Activity activity) {
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // Zero marks the cache as unset, so the originals are captured and the callback is
        // registered only once per process.
        if (appDensity == 0) {
            appDensity = appDisplayMetrics.density;
            appScaleDensity = appDisplayMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {

                @Override
                public void onLowMemory() {
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // The refreshed value takes effect only on later setDensity calls.
                        appScaleDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }
            });
        }

        DisplayMetrics splashMetrics = activity.getResources().getDisplayMetrics();

        float targetDensity = appDisplayMetrics.widthPixels / WIDTH;
        // This keeps the user's font scale. On a 1080 px wide screen the target density is 1080 /
        // 375 = 2.88, and a font ratio of 1.15 gives 3.312. densityDpi becomes (int) 460.8 = 460.
        float targetScaledDensity = (appScaleDensity / appDensity) * targetDensity;
        int targetDensityDpi = (int) (160 * targetDensity);

        splashMetrics.density = targetDensity;
        splashMetrics.scaledDensity = targetScaledDensity;
        splashMetrics.densityDpi = targetDensityDpi;
    }
}
