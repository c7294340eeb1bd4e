package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.engin.ProjectSiteActivity;
import cn.com.jalletec.anxinbao.activity.engin.SiteInfoActivity;
import cn.com.jalletec.anxinbao.activity.home.CertServiceActivity;
import cn.com.jalletec.anxinbao.activity.home.ContractSignActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoShutDownActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthResultActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardListActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardResultActivity;
import cn.com.jalletec.anxinbao.activity.mine.FaceActivity;
import cn.com.jalletec.anxinbao.activity.mine.MessageActivity;
import cn.com.jalletec.anxinbao.activity.mine.MessageListActivity;
import cn.com.jalletec.anxinbao.activity.mine.PersonalInfoActivity;
import cn.com.jalletec.anxinbao.activity.mine.PrivacyPolicyActivity;
import cn.com.jalletec.anxinbao.activity.mine.UnitInfoActivity;
import cn.com.jalletec.anxinbao.activity.mine.VerificationCodeActivity;
import cn.com.jalletec.anxinbao.utils.Values;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.lzj.pass.dialog.PayPassDialog;
import com.liveness.dflivenesslibrary.liveness.DFActionLivenessActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Most tests first log in a user by phone number; server records are then looked up by that user's
 * id, such as 285 for 13000000000.
 */
public class MineTest extends AppTest {

    /** Runs the stand-in screen the activity started for a result and hands its result back, as the system would. */
    private static void runForResult(Activity from, Class<? extends Activity> expected) {
        // This takes the next start made for a result. A later call in the same test sees only the
        // starts made after this one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Consuming this start here as well means a later look at the plain starts, as in the
        // contract-signing check, reaches the screen opened after it rather than this one.
        shadowOf(from).getNextStartedActivity(); // the same start, as recorded among the plain ones
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        Activity standIn = Robolectric.buildActivity(expected, started.intent).setup().get();
        shadowOf(from).receiveResult(started.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
    }

    private static void photograph(AuthActivity auth, int side) {
        click(auth, side);
        runForResult(auth, CameraActivity.class);
    }

    /**
     * This reads text from a child row of a list layout rather than from a whole screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------ real name

    @Test
    public void realNameReadsTheCardUploadsBothSidesAndOpensFace() throws Exception {
        MainActivity main = login("13800000001");
        click(main, R.id.tv_real_name);
        AuthActivity auth = next(main, AuthActivity.class);
        // The camera must be allowed before the first photograph, because each photograph expects
        // a camera start to be waiting.
        allowCamera();
        photograph(auth, R.id.tv_front);
        waitFor("the front's fields", () -> text(auth, R.id.ev_name).equals("张三"));
        photograph(auth, R.id.tv_back);
        // The side's label empties once its upload has finished. The test waits for this before
        // pressing the auth button.
        waitFor("the back's upload", () -> text(auth, R.id.tv_back).isEmpty());
        click(auth, R.id.btn_auth);
        FaceActivity face = next(auth, FaceActivity.class);
        // The number read from the front's fields goes both to the face screen, as an extra, and
        // to the server's user record.
        assertEquals("110101199003071233", face.getIntent().getStringExtra("idCardNo"));
        assertEquals("110101199003071233", server.user("286").getString("idCard"));
    }

    @Test
    public void aFrontWithoutReadableFieldsIsAskedForAgain() {
        login("13800000001");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        allowCamera();
        // This picture replaces the default front picture, so the front is read with no usable
        // fields.
        System.setProperty("standin.camera.picture", "stubs/data/face.jpg");
        try {
            photograph(auth, R.id.tv_front);
        } finally {
            // The property is cleared in finally so that the back picture and later tests get the
            // default pictures again.
            System.clearProperty("standin.camera.picture");
        }
        photograph(auth, R.id.tv_back);
        waitFor("the back's upload", () -> text(auth, R.id.tv_back).isEmpty());
        click(auth, R.id.btn_auth);
        waitForTip("请上传身份证正面照");
        // The refused front leaves the name field empty, which is why the front is asked for
        // again.
        assertEquals("", text(auth, R.id.ev_name));
    }

    // ------------------------------------------------------------ face, verified data

    @Test
    public void faceCheckAfterTheIdCardLetsTheUserThrough() throws Exception {
        // This user already has an ID card on file, so the real-name entry opens the shut-down
        // info screen rather than the card form.
        MainActivity main = login("13800000003");
        click(main, R.id.tv_real_name);
        AuthInfoShutDownActivity info = next(main, AuthInfoShutDownActivity.class);
        click(info, R.id.auth_con);
        FaceActivity face = next(info, FaceActivity.class);
        allowCamera();
        // The agreement must be ticked first; otherwise the auth button only shows a tip, as the
        // next test shows.
        click(face, R.id.agree);
        click(face, R.id.btn_auth);
        runForResult(face, DFActionLivenessActivity.class);
        AuthResultActivity result = next(face, AuthResultActivity.class);
        click(result, R.id.btn_back);
        MainActivity home = next(result, MainActivity.class);
        click(home, R.id.tv_contract_signing);
        // Contract signing now opens straight away, which shows the face check has been recorded
        // for the user.
        assertEquals(ContractSignActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.user("287").getInt("faceAuth"));
        // The face picture kept in Values after the check matches the one stored for user 287.
        assertEquals(server.user("287").getString("facePic"), Values.facePic);
    }

    @Test
    public void faceCheckNeedsTheTickedAgreement() {
        allowCamera();
        // The screen is built from its own extras here, with an empty authType, without going
        // through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceActivity.class)
                .putExtra("name", "赵六").putExtra("idCardNo", "370402199203034321").putExtra("authType", "");
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
        click(face, R.id.btn_auth);
        waitForTip("使用人脸识别功能需同意隐私条款");
        // A null here means the liveness screen was never started.
        assertNull(shadowOf(face).getNextStartedActivityForResult());
        click(face, R.id.yinsi);
        next(face, PrivacyPolicyActivity.class);
    }

    @Test
    public void verifiedDataIsShownAndReauthClearsIt() throws Exception {
        MainActivity main = login("13000000000");
        click(main, R.id.tv_real_name);
        AuthInfoActivity info = next(main, AuthInfoActivity.class);
        assertEquals("张三", text(info, R.id.tv_name));
        assertEquals("370402199001011234", text(info, R.id.tv_cardno));
        click(info, R.id.btn_reauth);
        // This confirms the reauth dialog. Without it, neither the form opens nor the card is
        // cleared.
        clickDialog(R.id.dialog_yes);
        next(info, AuthActivity.class);
        // Reauth clears the ID card that the server holds for user 285.
        assertEquals("", server.user("285").getString("idCard"));
    }

    // ------------------------------------------------------------ bank cards

    @Test
    public void bankCardIsBoundWithTheSmsCodeAndListed() {
        MainActivity main = login("13800000004");
        // The third bottom tab holds the ll_bank_card row.
        click(main, R.id.rb_main_bu3);
        click(main, R.id.ll_bank_card);
        BankCardListActivity list = next(main, BankCardListActivity.class);
        // This user starts with one bound card.
        waitFor("the bound card", () -> rows(list, R.id.ll_bank_card_msg) == 1);
        click(list, R.id.add_bank_card);
        BankCardActivity form = next(list, BankCardActivity.class);
        type(form, R.id.bank_card_no, "6217000011112222");
        type(form, R.id.bank, "中国建设银行");
        type(form, R.id.bank_phone, "13800000004");
        click(form, R.id.get_bank_sms_code);
        // The button's countdown text shows that the code was sent.
        waitFor("the countdown", () -> text(form, R.id.get_bank_sms_code).startsWith("已发送("));
        // The code is read from the server, so it always matches the one just sent.
        type(form, R.id.bank_sms_code, server.smsCode("13800000004"));
        click(form, R.id.bank_card_next);
        BankCardResultActivity result = next(form, BankCardResultActivity.class);
        click(result, R.id.btn_look);
        BankCardListActivity cards = next(result, BankCardListActivity.class);
        LinearLayout shown = cards.findViewById(R.id.ll_bank_card_msg);
        waitFor("both cards", () -> shown.getChildCount() == 2);
        // The new card is appended after the existing one, so it sits at index 1.
        assertEquals("6217000011112222", text(shown.getChildAt(1), R.id.card_no));
    }

    @Test
    public void aWrongSmsCodeBindsNoCard() throws Exception {
        login("13000000000");
        BankCardActivity form = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        type(form, R.id.bank_card_no, "6217000011112222");
        type(form, R.id.bank, "中国建设银行");
        type(form, R.id.bank_phone, "13000000000");
        click(form, R.id.get_bank_sms_code);
        waitFor("the countdown", () -> text(form, R.id.get_bank_sms_code).startsWith("已发送("));
        // The code is picked so that it always differs from the one sent: if the sent code is
        // 111111, 222222 is typed, and otherwise 111111.
        type(form, R.id.bank_sms_code, server.smsCode("13000000000").equals("111111") ? "222222" : "111111");
        click(form, R.id.bank_card_next);
        waitForTip("验证码错误");
        // A refused code leaves no bank record for user 285.
        assertEquals(0, server.select("banks", "285").length());
    }

    // ------------------------------------------------------------ messages

    @Test
    public void messagesLoadPageByPageToTheEndAndEachRowOpensItsOwn() throws Exception {
        login("13000000000");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Each message takes two children of ll_msg and a page holds ten, so the first page gives
        // 2 × 10 = 20 children.
        waitFor("the first page", () -> rows(list, R.id.ll_msg) == 2 * 10);
        pull(list, R.id.refl_msg, true);
        waitFor("the second page", () -> rows(list, R.id.ll_msg) == 2 * 20);
        pull(list, R.id.refl_msg, true);
        // The last page brings only five more, giving 25 messages and 50 children.
        waitFor("the last page", () -> rows(list, R.id.ll_msg) == 2 * 25);
        pull(list, R.id.refl_msg, true);
        // Pulling past the end should load nothing. The sleep and looper idle give any late answer
        // the chance to arrive before the count is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * 25, rows(list, R.id.ll_msg));

        LinearLayout shown = list.findViewById(R.id.ll_msg);
        // Row 1 is on the first page and row 23 on the third. Row r is child 2 × r, and its title
        // number is r + 1, so row 23 gives 系统通知24.
        for (int row : new int[]{1, 23}) {
            shown.getChildAt(2 * row).performClick();
            MessageActivity message = next(list, MessageActivity.class);
            assertEquals(String.format("系统通知%02d", row + 1), text(message, R.id.tv_msg_type));
        }
    }

    @Test
    public void messagesLoadMoreOnlyWhileSomeAreNotShown() throws Exception {
        login("13000000000");
        // Trimming the store to eight messages makes the list shorter than one page of ten.
        JSONArray messages = server.db.getJSONArray("messages");
        while (messages.length() > 8) {
            messages.remove(8);
        }
        MessageListActivity few = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor("all eight", () -> rows(few, R.id.ll_msg) == 2 * 8);
        pull(few, R.id.refl_msg, true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // With all eight shown, the pull loads nothing more.
        assertEquals(2 * 8, rows(few, R.id.ll_msg));

        // The reset brings the full store back before it is trimmed again to fifteen, that is, one
        // full page and five more.
        server.reset();
        messages = server.db.getJSONArray("messages");
        while (messages.length() > 15) {
            messages.remove(15);
        }
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor("the first page", () -> rows(list, R.id.ll_msg) == 2 * 10);
        pull(list, R.id.refl_msg, true);
        waitFor("the other five", () -> rows(list, R.id.ll_msg) == 2 * 15);
        ((LinearLayout) list.findViewById(R.id.ll_msg)).getChildAt(2 * 14).performClick();
        assertEquals("系统通知15", text(next(list, MessageActivity.class), R.id.tv_msg_type));
    }

    // ------------------------------------------------------------ unit info

    @Test
    public void unitInfoShowsTheManagersCompanyAndPost() {
        MainActivity main = login("13900000001");
        click(main, R.id.rb_main_bu3);
        // The same ll_bank_card row opens UnitInfoActivity for this manager, where a worker gets
        // the bank card list, so the row's target depends on who is logged in.
        click(main, R.id.ll_bank_card);
        UnitInfoActivity unit = next(main, UnitInfoActivity.class);
        assertEquals("鲁南建设工程有限公司", text(unit, R.id.company_name));
        assertEquals("李四", text(unit, R.id.user_name));
        assertEquals("13900000001", text(unit, R.id.phone));
        assertEquals("项目经理", text(unit, R.id.post));
    }

    // ------------------------------------------------------------ project sites

    @Test
    public void projectSitesListTheWorkersProjectsFilterAndOpenTheDetails() {
        MainActivity main = login("13000000000");
        click(main, R.id.rb_main_bu2);
        click(main, R.id.ll_site_frag);
        ProjectSiteActivity sites = next(main, ProjectSiteActivity.class);
        waitFor("the three projects", () -> rows(sites, R.id.lv_site) == 3);
        // The filter is applied as the text is typed, so the count is checked without waiting.
        type(sites, R.id.search_site_like, "学校");
        assertEquals(1, rows(sites, R.id.lv_site));
        ((ViewGroup) sites.findViewById(R.id.lv_site)).getChildAt(0).performClick();
        SiteInfoActivity info = next(sites, SiteInfoActivity.class);
        assertEquals("市中区学校", text(info, R.id.project_name));
        assertEquals("枣庄市市中区光明路5号", text(info, R.id.project_adress));
        assertEquals("模板工", text(info, R.id.work_type));
        assertEquals("2026-05-31", text(info, R.id.expire_time));
        assertEquals("08:00-18:00", text(info, R.id.work_time));
    }

    @Test
    public void aWorkerWithoutProjectsSeesTheTip() {
        login("13800000001");
        ProjectSiteActivity sites = Robolectric.buildActivity(ProjectSiteActivity.class).setup().get();
        // A worker with no projects sees the tip and an empty list.
        waitFor("the tip", () -> sites.findViewById(R.id.no_site_sign_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(sites, R.id.lv_site));
    }

    // ------------------------------------------------------------ broken answers, back from results, the certificate wait

    @Test
    public void aSideWhoseUploadFailedIsAskedForAgainAndBrokenAnswersFreeTheirThreads() {
        login("13800000001");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        allowCamera();
        // While this entry is present, the upload-pic endpoint answers with PAGE instead of its
        // real answer.
        server.broken.put("upload-pic", PAGE);
        photograph(auth, R.id.tv_front);
        clickTip(FAULT, R.id.dialog_no);
        // The bad answer is removed before the back is photographed, so only the front's upload
        // fails.
        server.broken.remove("upload-pic");
        photograph(auth, R.id.tv_back);
        waitFor("the back's upload", () -> text(auth, R.id.tv_back).isEmpty());
        click(auth, R.id.btn_auth);
        // The failed front counts as not uploaded, so the auth button asks for it, and the test
        // then takes it again.
        clickTip("请上传身份证正面照", R.id.dialog_no);
        photograph(auth, R.id.tv_front);
        waitFor("the front's upload", () -> text(auth, R.id.tv_front).isEmpty());
        server.broken.put("real-name-auth", PAGE);
        click(auth, R.id.btn_auth);
        waitForTip(FAULT);
        // A bad answer must still end the request's thread; this checks that no app thread is left
        // looping.
        assertFalse(appThreadLooping());
    }

    @Test
    public void brokenAnswersToTheFaceCheckShowATipAndFreeTheirThreads() {
        login("13800000003");
        allowCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceActivity.class)
                .putExtra("name", "赵六").putExtra("idCardNo", "370402199203034321").putExtra("authType", "");
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
        click(face, R.id.agree);
        server.broken.put("upload-pic", PAGE);
        click(face, R.id.btn_auth);
        runForResult(face, DFActionLivenessActivity.class);
        clickTip(FAULT, R.id.dialog_no);
        server.broken.remove("upload-pic");
        server.broken.put("face-auth", PAGE);
        click(face, R.id.btn_auth);
        runForResult(face, DFActionLivenessActivity.class);
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
    }

    @Test
    public void brokenAnswersOnTheBankCardScreensShowATipAndFreeTheirThreads() {
        login("13800000004");
        server.broken.put("get-bank", PAGE);
        BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
        clickTip(FAULT, R.id.dialog_no);
        click(list, R.id.add_bank_card);
        BankCardActivity form = next(list, BankCardActivity.class);
        type(form, R.id.bank_phone, "13800000004");
        server.broken.put("send-sms", PAGE);
        click(form, R.id.get_bank_sms_code);
        // A broken send-sms answer gives its own tip, not FAULT.
        waitForTip("服务出现故障!");
        server.broken.put("add-bank", PAGE);
        click(form, R.id.bank_card_next);
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
    }

    @Test
    public void brokenAnswersToTheSigningCodeShowATipAndFreeTheirThreads() {
        login("13000000000");
        // The signing-code screen needs the id of the contract to sign as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class).putExtra("noSignConId", "101");
        VerificationCodeActivity check = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
        server.broken.put("send-sms", PAGE);
        click(check, R.id.get_sign_code);
        waitForTip("服务出现故障!");
        server.broken.put("sms-code-auth", PAGE);
        type(check, R.id.sign_phone_code, "123456");
        click(check, R.id.sign_verification);
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
    }

    @Test
    public void backFromAResultScreenLeavesItForTheMainScreen() {
        // Both result screens are checked the same way: back starts the main screen and finishes
        // the result screen.
        for (Class<? extends Activity> screen : Arrays.asList(BankCardResultActivity.class, AuthResultActivity.class)) {
            Activity result = Robolectric.buildActivity(screen).setup().get();
            click(result, R.id.button_backward);
            started(result, MainActivity.class);
            assertTrue(result.isFinishing());
        }
    }

    @Test
    public void closingThePinPadOrARefusedCertificateEndsTheWait() {
        // The PIN is set first so that the certificate request reaches the PIN pad.
        CertServiceActivity hub = CertTest.setPin(login(CertTest.MANAGER), "123456");
        click(hub, R.id.ll_cert_register);
        PersonalInfoActivity info = next(hub, PersonalInfoActivity.class);
        click(info, R.id.btn_next);
        clickDialog(R.id.dialog_yes);
        waitFor("the PIN pad", () -> ShadowDialog.getLatestDialog() instanceof PayPassDialog && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> close = new ArrayList<>();
        // The pad's close control is found by its text, 关闭.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        CertTest.tap(close.get(0));
        // Closing the pad without a PIN must also end the loading wait.
        waitFor("the wait to end", () -> !ApprovalTest.loading());
        assertFalse(appThreadLooping());

        // This answer is well-formed but carries status 0, so it tests a refused certificate
        // rather than an unreadable answer.
        server.broken.put("get_register_certificate", "{\"status\":0,\"info\":\"下证失败\"}");
        click(info, R.id.btn_next);
        clickDialog(R.id.dialog_yes);
        CertTest.typePin("123456");
        // The tip shown is not the server's info word for word.
        waitForTip("下证失败，请重试");
        waitFor("the wait to end", () -> !ApprovalTest.loading());
    }

    @Test
    public void brokenProjectListAnswerShowsATipAndFreesItsThread() {
        // No user is logged in here; the broken project list answer alone is enough to bring up
        // the tip.
        server.broken.put("get-project", PAGE);
        Robolectric.buildActivity(ProjectSiteActivity.class).setup();
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
    }
}
