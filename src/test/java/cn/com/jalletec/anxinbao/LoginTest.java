/*
 * Covers the login screen: its launch layout, the SMS code request and countdown, login into the
 * three-tab main screen, refusal of empty or wrong codes, a demo account set through system
 * properties, and broken answers at each step. Tests type into the phone and code fields, click
 * buttons, and wait on tips or on the code the server stored for a phone. For failures they set
 * server.broken and check both that the tip appears and that the app's thread has stopped looping.
 */
package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.utils.Values;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.LaunchScreen;

public class LoginTest extends AppTest {

    @Test
    public void launcherShowsTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String screen = LaunchScreen.describe(login.getWindow().getDecorView());
        // The described screen is also the assertion message, so a failure prints what was found;
        // hints appear in parentheses and buttons after their label.
        assertTrue(screen, screen.contains("(请输入手机号)") && screen.contains("(请输入验证码)")
                && screen.contains("[按钮] 获取验证码") && screen.contains("[按钮] 登录"));
    }

    @Test
    public void smsCodeIsSentOnlyToAValidPhoneAndCountsDown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit number is refused with a tip before any code is requested.
        type(login, R.id.et_user_name, "1300000");
        click(login, R.id.get_sms_code);
        waitForTip("请输入正确的手机号");

        type(login, R.id.et_user_name, "13000000000");
        click(login, R.id.get_sms_code);
        waitFor("the countdown", () -> text(login, R.id.get_sms_code).startsWith("已发送("));
        // Once a code is sent, the button turns into a countdown and the server holds a six-digit
        // code for the phone.
        assertEquals(6, server.smsCode("13000000000").length());
    }

    @Test
    public void loginWithTheSmsCodeOpensTheThreeTabs() {
        MainActivity main = login("13000000000");
        assertEquals("285", Values.userID);
        // The pager adapter and the radio group must each hold three entries.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main_view)).getAdapter().getCount());
        assertEquals(3, ((RadioGroup) main.findViewById(R.id.rg_main_group)).getChildCount());
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "13900000001");
        // Logging in before any code is typed is refused with the empty-code tip.
        click(login, R.id.btn_login);
        waitForTip("验证码不能为空");

        click(login, R.id.get_sms_code);
        waitFor("the countdown", () -> text(login, R.id.get_sms_code).startsWith("已发送("));
        // Types whichever of the two fixed codes differs from the real one: if the server sent
        // 111111 the test types 222222, otherwise 111111, so the code is always wrong.
        type(login, R.id.et_sms_code, server.smsCode("13900000001").equals("111111") ? "222222" : "111111");
        click(login, R.id.btn_login);
        waitForTip("验证码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void demoAccountLogsInWithoutSmsAndWithoutAWrongCodeTip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "13000000000");
        // Without the demo properties, 1234 is just a wrong code.
        type(login, R.id.et_sms_code, "1234");
        click(login, R.id.btn_login);
        waitForTip("验证码错误");
        clickDialog(R.id.dialog_no);

        System.setProperty("anxinbao.demoPhone", "13000000000");
        System.setProperty("anxinbao.demoCode", "1234");
        try {
            // With the demo phone and code set, login still fetches user info, so a broken
            // get-userinfo gives FAULT before the successful attempt.
            server.broken.put("get-userinfo", PAGE);
            click(login, R.id.btn_login);
            waitForTip(FAULT);
            assertFalse(appThreadLooping());
            clickDialog(R.id.dialog_no);
            server.broken.clear();
            click(login, R.id.btn_login);
            next(login, MainActivity.class);
            assertEquals("285", Values.userID);
            // The demo login must not leave the wrong-code tip behind.
            assertNull(tip());
        } finally {
            // The properties are cleared even when an assertion fails, so later tests log in
            // normally.
            System.clearProperty("anxinbao.demoPhone");
            System.clearProperty("anxinbao.demoCode");
        }
    }

    @Test
    public void brokenAnswerToTheCodeRequestShowsATipAndFreesItsThread() {
        server.broken.put("send-sms", PAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "13900000001");
        click(login, R.id.get_sms_code);
        waitForTip("服务出现故障!");
        assertFalse(appThreadLooping());
    }

    @Test
    public void brokenAnswersToTheLoginStepsShowATipAndFreeTheirThreads() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "13900000001");
        // each step but the last takes the code, so the next asks for a new one
        String[][] answers = {{"get-userinfo", PAGE, FAULT},
                {"get-managetodo", PAGE, FAULT},
                {"get-managetodo", "{\"code\":500,\"msg\":\"系统繁忙\"}", "系统繁忙"},
                {"login-appuser", PAGE, FAULT}};
        // Each round clears earlier faults, breaks one endpoint, fetches a fresh code and logs in.
        // It expects FAULT for a PAGE answer, or the server's msg for the code 500 answer.
        for (String[] answer : answers) {
            server.broken.clear();
            server.broken.put(answer[0], answer[1]);
            click(login, R.id.get_sms_code);
            // The code is stored only once the request has been answered, so the test waits for it
            // before typing.
            waitFor("a code", () -> server.smsCode("13900000001") != null);
            type(login, R.id.et_sms_code, server.smsCode("13900000001"));
            click(login, R.id.btn_login);
            waitForTip(answer[2]);
            assertFalse(appThreadLooping());
            clickDialog(R.id.dialog_no);
        }
        // No round may reach MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
