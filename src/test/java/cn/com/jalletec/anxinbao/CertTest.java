/*
 * Drives the app's certificate screens under Robolectric, from setting the device PIN through
 * applying for, reissuing and renewing a certificate, to changing or resetting the PIN and
 * changing the login password. Each test checks the tips shown, the preferences the app stores and
 * the user record on the test server. The helpers chain into a path: login leads to setPin, which
 * returns the 证书业务 hub, and apply takes that hub. certificateOnDevice strings them together and
 * returns to the home screen, so later tests start with a certificate on the device. Some dialogs
 * are shown on other threads, so tap, confirm and typePin wait for them and then post clicks onto
 * the thread that owns the view. restoreZone puts the default time zone back after each test
 * because the renewal test changes it.
 */
package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.home.CertInfoActivity;
import cn.com.jalletec.anxinbao.activity.home.CertServiceActivity;
import cn.com.jalletec.anxinbao.activity.home.CertUnlockActivity;
import cn.com.jalletec.anxinbao.activity.home.ChangeCertPasswordActivity;
import cn.com.jalletec.anxinbao.activity.home.ChangePasswordActivity;
import cn.com.jalletec.anxinbao.activity.home.RegisterCertActivity;
import cn.com.jalletec.anxinbao.activity.home.RegisterResultActivity;
import cn.com.jalletec.anxinbao.activity.home.ReissueCertActivity;
import cn.com.jalletec.anxinbao.activity.home.ReissueResultActivity;
import cn.com.jalletec.anxinbao.activity.home.ResetCertPinActivity;
import cn.com.jalletec.anxinbao.activity.home.SetCertPinActivity;
import cn.com.jalletec.anxinbao.activity.home.SetPinResultActivity;
import cn.com.jalletec.anxinbao.activity.home.UpdateCertActivity;
import cn.com.jalletec.anxinbao.activity.home.UpdateCertInfoActivity;
import cn.com.jalletec.anxinbao.activity.home.UpdateResultActivity;
import cn.com.jalletec.anxinbao.activity.mine.PersonalInfoActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;

import com.lzj.pass.dialog.PayPassDialog;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The certificate jobs: PIN, apply, reissue, renew, change and reset the PIN, details, login password. */
public class CertTest extends AppTest {
    /**
     * Phone used to log in for most tests; the assertions then read the server's user record
     * "301".
     */
    static final String MANAGER = "13900000001";
    /**
     * Read once when the class loads, before any test sets a different default, so restoreZone can
     * bring it back.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Field ids of the login-password form, in the order submit fills them: old, new, confirm.
     */
    static final int[] PASSWORDS = {R.id.tv_old_password, R.id.tv_new_password, R.id.tv_new_password_confirm};

    @After
    public void restoreZone() {
        // Without this, the afternoon zone set by the renewal test would carry over into the tests
        // that run after it in the same JVM.
        TimeZone.setDefault(ZONE);
    }

    /**
     * Taps a view on the thread that shows it: some of the app's dialogs live on worker threads. A post
     * from here before that thread attaches the view could be lost, so it waits for the attach.
     */
    static void tap(View view) {
        waitFor("the view to be attached", view::isAttachedToWindow);
        // A one-element array because the lambda cannot assign a captured local; the view's thread
        // sets it and this thread polls it.
        boolean[] done = {false};
        view.post(() -> {
            view.performClick();
            done[0] = true;
        });
        // Blocks until the click has actually run, so the caller's next step sees its effects.
        waitFor("a tap", () -> done[0]);
    }

    /** True while a loading dialog of this screen shows. */
    static boolean loading(Activity screen) {
        // Every recorded dialog is checked, not only the latest, because a tip can be shown on top
        // of the loading dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The owner and the loading_text view tell this screen's loading dialog apart from
            // tips and from other screens' dialogs.
            if (dialog.isShowing() && dialog.getOwnerActivity() == screen && dialog.findViewById(R.id.loading_text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a question dialog (on whatever thread the app shows it) and taps 确定. */
    static void confirm() {
        // Requiring dialog_yes means a loading dialog or the PIN pad, if shown last, does not
        // count as the question.
        waitFor("a question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes));
    }

    /** Waits for the PIN pad and types the six digits on it. */
    static void typePin(String pin) {
        // The instanceof check picks out the PIN pad among the dialogs.
        waitFor("the PIN pad", () -> ShadowDialog.getLatestDialog() instanceof PayPassDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog pad = ShadowDialog.getLatestDialog();
        // One tap per character, so "123456" becomes six key taps, each key found by its label.
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText collects every view whose text contains the digit, and the first
            // match is the one tapped.
            pad.getWindow().getDecorView().findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            tap(keys.get(0));
        }
    }

    /** The 个人签名 tile of a manager without a PIN: sets it, then on to 证书业务. */
    static CertServiceActivity setPin(MainActivity main, String pin) {
        click(main, R.id.tv_personal_signature);
        SetCertPinActivity set = next(main, SetCertPinActivity.class);
        // The same PIN goes into both fields so that the length and match checks pass.
        type(set, R.id.pin, pin);
        type(set, R.id.repin, pin);
        click(set, R.id.writepin);
        SetPinResultActivity done = next(set, SetPinResultActivity.class);
        click(done, R.id.btn_cert_info);
        // From the result screen, btn_cert_info leads on to the 证书业务 hub, which the caller uses
        // next.
        return next(done, CertServiceActivity.class);
    }

    /** 证书新办 from 证书业务: confirm, then the PIN. */
    static PersonalInfoActivity startApply(CertServiceActivity hub, String pin) {
        // Returns the details screen without waiting for a result, so callers can also check a
        // refusal, as in applyRefusesAWrongPin.
        click(hub, R.id.ll_cert_register);
        PersonalInfoActivity info = next(hub, PersonalInfoActivity.class);
        click(info, R.id.btn_next);
        clickDialog(R.id.dialog_yes);
        typePin(pin);
        return info;
    }

    /** 证书新办: the certificate is issued, imported and bound. */
    static RegisterResultActivity apply(CertServiceActivity hub, String pin) {
        // next waits for the result screen that the details screen starts once issuing succeeds.
        return next(startApply(hub, pin), RegisterResultActivity.class);
    }

    /**
     * Takes a manager from the login screen to a certificate on the device through the app's screens (个人签名:
     * set the PIN, 证书新办) and back to the home screen.
     */
    public static MainActivity certificateOnDevice(String phone, String pin) {
        RegisterResultActivity result = apply(setPin(login(phone), pin), pin);
        // Pressing back on the result screen leads to the home screen; next checks that and
        // returns it.
        result.onBackPressed();
        return next(result, MainActivity.class);
    }

    /** The 个人签名 tile once the PIN is set. */
    static CertServiceActivity hub(MainActivity main) {
        // This only reaches the hub once a PIN is set; without a PIN, the same tile opens
        // SetCertPinActivity, as in setPin.
        click(main, R.id.tv_personal_signature);
        return next(main, CertServiceActivity.class);
    }

    /** 延期证书 on UpdateCertInfoActivity: confirm, then the PIN. */
    static UpdateCertInfoActivity renew(UpdateCertInfoActivity update, String pin) {
        click(update, R.id.btn_cert_update);
        // confirm is used instead of clickDialog because this question can be shown on another
        // thread.
        confirm();
        typePin(pin);
        // Returns the same screen so the caller can wait for the result page or, after a refusal,
        // renew again.
        return update;
    }

    /** 延期证书 from 证书业务. */
    static UpdateCertInfoActivity renewal(CertServiceActivity hub) {
        click(hub, R.id.ll_cert_update);
        return next(hub, UpdateCertInfoActivity.class);
    }

    /** Types the texts into the first fields, in order, and presses the button. */
    static void submit(Activity screen, int button, int[] fields, String... texts) {
        // Only the first texts.length fields are typed; the others keep their earlier text. For
        // example, submit(change, button, fields, "111222") retypes only the old PIN and leaves
        // both new-PIN fields as they were.
        for (int i = 0; i < texts.length; i++) {
            type(screen, fields[i], texts[i]);
        }
        click(screen, button);
    }

    @Test
    public void setPinRefusesShortOrUnequalPinsAndIsKnownAtTheNextLogin() {
        MainActivity main = login(MANAGER);
        click(main, R.id.tv_personal_signature);
        SetCertPinActivity set = next(main, SetCertPinActivity.class);
        // Five digits trip the length check first.
        type(set, R.id.pin, "12345");
        type(set, R.id.repin, "12345");
        click(set, R.id.writepin);
        waitForTip("输入的pin码必须为6位数字");
        // Only the first field changes, so repin still holds "12345" and the mismatch tip follows.
        type(set, R.id.pin, "123456");
        click(set, R.id.writepin);
        waitForTip("两次输入的pin码不一致");
        type(set, R.id.repin, "123456");
        click(set, R.id.writepin);
        SetPinResultActivity done = next(set, SetPinResultActivity.class);
        click(done, R.id.btn_cert_info);
        next(done, CertServiceActivity.class);
        // After a fresh login the tile goes straight to the hub, which shows the PIN was kept.
        hub(login(MANAGER));
    }

    @Test
    public void serviceEntriesRefuseWithTheirTips() {
        MainActivity main = login(MANAGER);
        // Built directly while no PIN is set, so each entry refuses with the no-PIN tip.
        CertServiceActivity noPin = Robolectric.buildActivity(CertServiceActivity.class).setup().get();
        refused(noPin, "该设备尚无证书PIN码，请前往设置", R.id.ll_cert_register, R.id.ll_cert_reissue, R.id.ll_cert_update, R.id.ll_change_password);
        // Before any certificate exists, the reset screen refuses.
        ResetCertPinActivity reset = Robolectric.buildActivity(ResetCertPinActivity.class).setup().get();
        refused(reset, "当前应用无证书", R.id.btn_change_cert_password);
        CertServiceActivity noCert = setPin(main, "123123");
        // With a PIN but no certificate, renewal and PIN change refuse.
        refused(noCert, "当前应用无证书", R.id.ll_cert_update, R.id.ll_change_password);
        RegisterResultActivity result = apply(noCert, "123123");
        result.onBackPressed();
        CertServiceActivity withCert = hub(next(result, MainActivity.class));
        // Once a certificate is issued and bound, applying again and reissuing both refuse.
        refused(withCert, "该账号已有证书，若设备无证书，请选择补办", R.id.ll_cert_register);
        refused(withCert, "本地已有证书，无需补办", R.id.ll_cert_reissue);
    }

    /**
     * Each entry is tapped, its tip is awaited, and the tip is closed with dialog_no so that the
     * next entry's tip is a new one.
     */
    private static void refused(Activity screen, String tip, int... entries) {
        for (int entry : entries) {
            click(screen, entry);
            waitForTip(tip);
            clickDialog(R.id.dialog_no);
        }
    }

    @Test
    public void applyShowsTheIssuedCertificate() throws Exception {
        RegisterResultActivity result = apply(setPin(login(MANAGER), "246810"), "246810");
        // The serial the app keeps in Values must match the one the server stored for the user.
        assertEquals(Values.keyCertSerial, server.user("301").getString("keyCertSerial"));
        click(result, R.id.btn_cert_info);
        CertInfoActivity info = next(result, CertInfoActivity.class);
        assertEquals("李四", text(info, R.id.tv_owner));
        // The DN shown is the whole subject string of the issued certificate.
        assertEquals("C=CN,ST=SD,L=zaozhuang,O=cocryptoSM2,OU=370402198507071111,CN=李四", text(info, R.id.tv_dn));
        assertEquals("Stand-in SM2 Root CA", text(info, R.id.tv_issuer));
        assertEquals(Values.keyCertSerial, text(info, R.id.tv_serialno));
    }

    @Test
    public void applyRefusesAWrongPin() throws Exception {
        // The PIN is set to 101010 but 010101 is typed, so the PIN check fails.
        startApply(setPin(login(MANAGER), "101010"), "010101");
        waitForTip("请输入正确的手机pin码");
        // No certificate was issued, so the server's serial stays empty.
        assertEquals("", server.user("301").getString("keyCertSerial"));
    }

    @Test
    public void reissueBringsTheCertificateBackToADeviceWithoutIt() throws Exception {
        MainActivity main = certificateOnDevice(MANAGER, "135790");
        String first = Values.keyCertSerial;
        // Deleting the stored "signCert" makes the device look certificate-less; otherwise reissue
        // refuses with 本地已有证书，无需补办.
        FileUtil.sharePreferencesDeleteData(main, "signCert");
        CertServiceActivity hub = hub(main);
        click(hub, R.id.ll_cert_reissue);
        clickDialog(R.id.dialog_yes);
        typePin("135790");
        ReissueResultActivity result = next(hub, ReissueResultActivity.class);
        // Reissuing gives a new serial on the server.
        assertNotEquals(first, server.user("301").getString("keyCertSerial"));
        // Subject and issuer parts of the new certificate are written to preferences.
        assertEquals("SD", FileUtil.sharePreferencesReadData(result, "ST"));
        assertEquals("Stand-in SM2 Root CA", FileUtil.sharePreferencesReadData(result, "issuercn"));
        click(result, R.id.btn_cert_info);
        assertEquals(server.user("301").getString("keyCertSerial"), text(next(result, CertInfoActivity.class), R.id.tv_serialno));
    }

    @Test
    public void renewalShowsTheValidityAndYieldsANewCertificate() throws Exception {
        // a clock in the afternoon, where a 12-hour time would differ (restored after the test)
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12)));
        MainActivity main = certificateOnDevice(MANAGER, "975310");
        String first = Values.keyCertSerial;
        // The stored certificate is Base64 DER, and it is parsed here so that the screen's dates
        // can be compared with its validity.
        X509CertificateHolder cert = new X509CertificateHolder(Base64.decode(FileUtil.sharePreferencesReadData(main, "signCert"), Base64.DEFAULT));
        UpdateCertInfoActivity update = renewal(hub(main));
        // HH is the 24-hour field, so an afternoon hour would not match a 12-hour rendering.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat uses the default zone set above, the same one the app formats with.
        assertEquals(format.format(cert.getNotBefore()), text(update, R.id.tv_begintime));
        assertEquals(format.format(cert.getNotAfter()), text(update, R.id.tv_endtime));
        assertEquals("正常", text(update, R.id.cert_status));
        renew(update, "975310");
        UpdateResultActivity result = next(update, UpdateResultActivity.class);
        assertNotEquals(first, server.user("301").getString("keyCertSerial"));
        // Once the renewal has finished, no app worker thread may still be looping.
        assertFalse(appThreadLooping());
        assertEquals("SD", FileUtil.sharePreferencesReadData(result, "ST"));
        click(result, R.id.btn_update_cert_info);
        assertEquals(server.user("301").getString("keyCertSerial"), text(next(result, CertInfoActivity.class), R.id.tv_serialno));
        result.onBackPressed();
        // The mask tests only CLEAR_TOP, since the intent may carry other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(result, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void anExpiredCertificateIsMarkedForUpdate() {
        // The expiry date is written before the screen is built; the date is in the past, so the
        // screen marks the certificate expired.
        FileUtil.sharePreferencesWriteData(RuntimeEnvironment.getApplication(), "afterTime", "2020-01-01 15:00:00");
        UpdateCertInfoActivity update = Robolectric.buildActivity(UpdateCertInfoActivity.class).setup().get();
        waitForTip("证书过期，请更新");
        assertEquals("待更新", text(update, R.id.cert_status));
    }

    @Test
    public void changedPinReplacesTheOldOne() {
        CertServiceActivity hub = hub(certificateOnDevice(MANAGER, "111222"));
        click(hub, R.id.ll_change_password);
        ChangeCertPasswordActivity change = next(hub, ChangeCertPasswordActivity.class);
        int[] fields = {R.id.tv_old_cert_password, R.id.tv_new_cert_password, R.id.tv_new_cert_password_confirm};
        // 999999 is not the current PIN, so the change is refused.
        submit(change, R.id.btn_change_cert_password, fields, "999999", "333444", "333444");
        waitForTip("密码错误");
        // Only the old PIN is retyped; the new fields still hold 333444.
        submit(change, R.id.btn_change_cert_password, fields, "111222");
        waitForTip("修改成功");
        // After the change the old PIN fails during renewal, and the new one succeeds.
        UpdateCertInfoActivity update = renew(renewal(hub), "111222");
        waitForTip("请输入正确的手机pin码");
        next(renew(update, "333444"), UpdateResultActivity.class);
    }

    @Test
    public void resetPinChecksTheLoginPasswordThenTheNewPinWorks() {
        CertServiceActivity hub = hub(certificateOnDevice(MANAGER, "555666"));
        ResetCertPinActivity reset = Robolectric.buildActivity(ResetCertPinActivity.class).setup().get();
        int[] fields = {R.id.tv_login_password, R.id.tv_renew_cert_password, R.id.tv_renew_cert_password_confirm};
        // The server answers the password check with PAGE, which the app reports with the FAULT
        // tip.
        server.broken.put("mobile/authenticate/by-password", PAGE);
        submit(reset, R.id.btn_change_cert_password, fields, "Abc@1234", "777888", "777888");
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
        // The break is cleared so that the wrong password reaches the real check.
        server.broken.clear();
        submit(reset, R.id.btn_change_cert_password, fields, "Wrong@123", "777888", "777888");
        waitForTip("密码错误");
        // Only the login password is retyped; the new PIN fields keep 777888.
        submit(reset, R.id.btn_change_cert_password, fields, "Abc@1234");
        waitForTip("证书密码重置成功");
        // Renewing with 777888 shows that the reset PIN is the one in force.
        next(renew(renewal(hub), "777888"), UpdateResultActivity.class);
    }

    @Test
    public void loginPasswordChecksLocallyThenOnTheServer() {
        login(MANAGER);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // With every field empty, the first check reached is the empty original password.
        click(change, R.id.btn_change_password);
        waitForTip("原密码不能为空");
        submit(change, R.id.btn_change_password, PASSWORDS, "Abc@1234", "Abc@1234");
        waitForTip("新密码与原密码不能相同");
        // "abc12345" has no capital and no special character, so it fails the strength rule.
        submit(change, R.id.btn_change_password, PASSWORDS, "Abc@1234", "abc12345");
        waitForTip("新密码必须8位以上且必须包括大小写、数字及特殊符号");
        submit(change, R.id.btn_change_password, PASSWORDS, "Abc@1234", "Xyz@5678", "Xyz@5679");
        waitForTip("两次密码不一致");
        // All local checks pass, so the wrong original is refused by the server.
        submit(change, R.id.btn_change_password, PASSWORDS, "Wrong@123", "Xyz@5678", "Xyz@5678");
        waitForTip("密码错误");
    }

    @Test
    public void changedLoginPasswordReturnsToTheLoginScreen() throws Exception {
        login(MANAGER);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit(change, R.id.btn_change_password, PASSWORDS, "Abc@1234", "Xyz@5678", "Xyz@5678");
        waitForTip("修改密码成功，请重新登录");
        assertFalse(appThreadLooping());
        // Closing the success tip with dialog_no leads back to the login screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no));
        next(change, LoginActivity.class);
        // The server record now holds the new password.
        assertEquals("Xyz@5678", server.user("301").getString("password"));
    }

    @Test
    public void registerCertScreenIssuesACertificate() {
        setPin(login(MANAGER), "424242");
        // The register screen is built on its own after the PIN is set, without going through the
        // hub.
        RegisterCertActivity register = Robolectric.buildActivity(RegisterCertActivity.class).setup().get();
        click(register, R.id.btn_register);
        clickDialog(R.id.dialog_yes);
        // The PIN set was 424242, so 242424 is refused.
        typePin("242424");
        waitForTip("请输入正确的手机pin码");
        // After each failure the loading dialog must be closed.
        assertFalse(loading(register));
        assertFalse(appThreadLooping());
        // A status-0 answer to the issuing request makes issuing fail with the retry tip.
        server.broken.put("get_register_certificate", "{\"status\":0,\"info\":\"下证失败\"}");
        click(register, R.id.btn_register);
        clickDialog(R.id.dialog_yes);
        typePin("424242");
        waitForTip("下证失败，请重试");
        assertFalse(loading(register));
        server.broken.clear();
        click(register, R.id.btn_register);
        clickDialog(R.id.dialog_yes);
        typePin("424242");
        RegisterResultActivity result = next(register, RegisterResultActivity.class);
        assertEquals("SD", FileUtil.sharePreferencesReadData(result, "ST"));
        click(result, R.id.btn_cert_info);
        assertEquals("C=CN,ST=SD,L=zaozhuang,O=cocryptoSM2,OU=370402198507071111,CN=李四",
                text(next(result, CertInfoActivity.class), R.id.tv_dn));
    }

    @Test
    public void reissueChooserUpdateChooserAndUnlockScreensAct() {
        login(MANAGER);
        ReissueCertActivity reissue = Robolectric.buildActivity(ReissueCertActivity.class).setup().get();
        click(reissue, R.id.ll_cert_reissue);
        clickDialog(R.id.dialog_yes);
        // The dialog shown just after confirming is the query's wait; the test only needs it to
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the query's answer", () -> !loading.isShowing());
        UpdateCertActivity update = Robolectric.buildActivity(UpdateCertActivity.class).setup().get();
        click(update, R.id.ll_cert_update);
        next(update, UpdateCertInfoActivity.class);
        CertUnlockActivity unlock = Robolectric.buildActivity(CertUnlockActivity.class).setup().get();
        click(unlock, R.id.ll_cert_unlock);
        // tip() gives the question's text while it shows, and null once dialog_yes has closed it.
        assertEquals("是否解锁证书", tip());
        clickDialog(R.id.dialog_yes);
        assertNull(tip());
        // With no certificate stored, the details screen refuses at once.
        Robolectric.buildActivity(CertInfoActivity.class).setup();
        waitForTip("当前应用无证书");
    }

    @Test
    public void thePinIsKeptOnlyAsADigest() {
        MainActivity main = certificateOnDevice(MANAGER, "192837");
        // A plain PIN is written to the "pin" preference; logging in again must replace it.
        FileUtil.sharePreferencesWriteData(main, "pin", "192837"); // as an earlier version kept it
        main = login(MANAGER);
        for (String key : new String[] {"pin", "password"}) {
            String kept = FileUtil.sharePreferencesReadData(main, key);
            // The stored value is passed as the message, so a failure shows what was kept.
            assertFalse(kept, kept.isEmpty() || kept.contains("192837"));
        }
        // Renewal still accepts the PIN after it is stored as a digest.
        next(renew(renewal(hub(main)), "192837"), UpdateResultActivity.class);
    }

    @Test
    public void refusedRenewalClosesItsWaitWithATip() {
        UpdateCertInfoActivity update = renewal(hub(certificateOnDevice(MANAGER, "864200")));
        // A status-0 answer to the renewal request gives the generic retry tip.
        server.broken.put("update", "{\"status\":0,\"info\":\"证书已过期\"}");
        renew(update, "864200");
        waitForTip("下证失败，请重试");
        assertFalse(loading(update));
        // another manager sets another PIN on this phone's shield, which then refuses the first one's
        setPin(login("13900000002"), "222222");
        // The first manager's own PIN is now refused at the shield's initialisation, and the wait
        // is still closed.
        update = renew(renewal(hub(login(MANAGER))), "864200");
        waitForTip("证书初始化失败，请重新登录软件");
        assertFalse(loading(update));
    }
}
