/*
 * Keeps a process-wide list of live activities through lifecycle callbacks and holds the latest
 * liveness result, so other screens can read it from the Application. DestroyActivityUtil and
 * finishAllActivities both walk that list to close screens.
 */
package cn.com.jalletec.anxinbao.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.liveness.dflivenesslibrary.DFProductResult;
import com.liveness.dflivenesslibrary.DFTransferResultInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：记录存活的界面，并保存活体检测的结果供人脸认证读取
 */
public class AgentApplication extends Application implements DFTransferResultInterface {
    /**
     * Package-private so DestroyActivityUtil can read it. It holds each activity from its create
     * callback until its destroy callback.
     */
    static final List<Activity> activities = new ArrayList<>();
    private DFProductResult result;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 关闭所有界面
     */
    public static void finishAllActivities(Activity activity) {
        // Loops over a copy so that removals from the destroy callback cannot disturb the
        // iteration.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        // Also finishes the given activity, whether or not it is in the list.
        activity.finish();
    }

    @Override
    public DFProductResult getResult() {
        // Null until setResult is called; each later call overwrites the earlier result.
        return result;
    }

    @Override
    public void setResult(DFProductResult result) {
        this.result = result;
    }
}
