package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.utils.Values;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the server stand-in, started once on a free loopback port
 * and reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;
    /** A server's error page: an answer that is not JSON. */
    protected static final String PAGE = "<html>502 Bad Gateway</html>";
    /** The tip the app shows for an answer it cannot read. */
    protected static final String FAULT = "服务出现故障，请联系管理员";
    /** What was thrown and not caught on the app's other threads since the test began: on a phone the app would close. */
    protected static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("anxinbao.ip", server.appUrl());
            System.setProperty("anxinbao.mobileIp", server.caUrl());
        }
        server.reset();
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The message list's page size, as the app starts with it; each list shrinks it to its last page.
        Values.msgNo = 10;
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder shown = new StringBuilder();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView m = d.findViewById(R.id.dialog_message);
                    shown.append(d.isShowing()).append(':').append(m == null ? d.getClass().getSimpleName() : m.getText()).append(' ');
                }
                throw new AssertionError("timed out waiting for " + what + "; dialogs " + shown);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if, within half a second, a thread of the app sits in a message loop it made for itself:
     * such a loop never ends, so the thread is lost.
     */
    protected static boolean appThreadLooping() {
        long end = System.currentTimeMillis() + 500;
        do {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                boolean looping = false;
                for (StackTraceElement frame : thread.getValue()) {
                    looping |= frame.toString().startsWith("android.os.Looper.loop");
                    if (looping && thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("cn.com.jalletec.")) {
                        return true;
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The text of the newest shown dialog that has a message, or null. */
    protected static String tip() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(R.id.dialog_message);
            if (message != null && dialogs.get(i).isShowing()) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The shown dialog with this message, or null. */
    protected static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.dialog_message);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for a shown dialog with this message. */
    protected static void waitForTip(String text) {
        waitFor("tip " + text, () -> dialogWith(text) != null);
    }

    /** Clicks a button of the newest shown dialog. */
    protected static void clickDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View button = dialogs.get(i).findViewById(id);
            if (button != null && dialogs.get(i).isShowing()) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no shown dialog with that button");
    }

    /** Clicks a button of the shown dialog with this message. */
    protected static void clickTip(String text, int id) {
        waitForTip(text);
        dialogWith(text).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and gives its intent, checking whom it opens. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the activity to start another and starts that one as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    protected static int rows(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    /** Drags the list down at its top (refresh) or, scrolled to its end, up (load more). */
    protected static void pull(Activity activity, int id, boolean up) {
        ViewGroup layout = activity.findViewById(id);
        ViewGroup content = (ViewGroup) layout.getChildAt(0);
        content.scrollTo(0, up ? content.getChildAt(0).getHeight() : 0);
        long t = SystemClock.uptimeMillis();
        int[] ys = up ? new int[] {400, 300, 100, 100} : new int[] {100, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows the camera and storage when asked. */
    protected static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in from the launcher as a user would: SMS code from the stand-in's gateway, then 登录. */
    protected static MainActivity login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, phone);
        click(login, R.id.get_sms_code);
        waitFor("the countdown", () -> text(login, R.id.get_sms_code).startsWith("已发送("));
        type(login, R.id.et_sms_code, server.smsCode(phone));
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }
}
