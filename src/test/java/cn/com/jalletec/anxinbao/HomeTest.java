/*
 * Drives the main screen under Robolectric for several accounts whose data the test server keeps
 * as JSON in server.db, checking the home list, tabs, tiles, QR scanning, the "my" tab and logout.
 * Each test calls login with a phone number, which returns a MainActivity. It then clicks views,
 * waits for tips or dialogs, and checks which activity starts next and with which extras. The scan
 * helper answers the camera request with a bitmap that qrCode draws with ZXing, so the app decodes
 * a real QR image. Several tests put entries in server.broken to make an endpoint answer badly,
 * then check for a tip, for an empty crashes list and for a worker thread that is no longer
 * looping.
 */
package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.activity.ScanActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminSalApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.ConApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.WorkApprActivity;
import cn.com.jalletec.anxinbao.activity.base.LoginActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.home.ContractSignActivity;
import cn.com.jalletec.anxinbao.activity.home.PersonalSignManagementActivity;
import cn.com.jalletec.anxinbao.activity.home.SetCertPinActivity;
import cn.com.jalletec.anxinbao.activity.home.ToBeConActivity;
import cn.com.jalletec.anxinbao.activity.mine.AboutActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoActivity;
import cn.com.jalletec.anxinbao.activity.mine.AuthInfoShutDownActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardActivity;
import cn.com.jalletec.anxinbao.activity.mine.BankCardListActivity;
import cn.com.jalletec.anxinbao.activity.mine.UnitInfoActivity;
import cn.com.jalletec.anxinbao.utils.Values;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    @Test
    public void invitationsAreAnsweredOneDialogEach() throws Exception {
        // This account gets two invitation dialogs in a row: the first is accepted with dialog_yes
        // and the second is refused with dialog_no.
        login("13900000002");
        clickDialog(R.id.dialog_yes);
        waitForTip("您已同意该邀请");
        // Dismissing the acceptance tip must bring up the second invitation, not the first again.
        clickDialog(R.id.dialog_no);
        assertTrue(tip().contains("邀请您成为"));
        clickDialog(R.id.dialog_no);
        waitForTip("您已拒绝该邀请");
        // Each stored invitation keeps the status written by its own answer, checked by index in
        // the server's array.
        assertEquals(2, server.db.getJSONArray("invitations").getJSONObject(0).getInt("status"));
        assertEquals(0, server.db.getJSONArray("invitations").getJSONObject(1).getInt("status"));

        // Once both invitations are answered, logging in again must show no dialog at all.
        clickDialog(R.id.dialog_no);
        login("13900000002");
        assertNull(tip());
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        MainActivity main = login("13900000001");
        ViewPager pager = main.findViewById(R.id.vp_main_view);
        // This account sees the middle tab labelled for approvals; the other account checked at
        // the end does not.
        assertEquals("审批", text(main, R.id.rb_main_bu2));
        click(main, R.id.rb_main_bu3);
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager must check the matching radio button, the reverse of the tap just
        // above, which selected page index 2.
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_bu2)).isChecked());

        assertFalse("审批".equals(text(login("13000000000"), R.id.rb_main_bu2)));
    }

    @Test
    public void homeListsThreeItemsThatOpenTheirScreens() {
        MainActivity manager = login("13900000001");
        LinearLayout rows = manager.findViewById(R.id.ll_home);
        // Rows arrive from a server request, so the test polls until all three exist before
        // tapping.
        waitFor("three approvals", () -> rows.getChildCount() == 3);
        rows.getChildAt(0).performClick();
        Intent open = started(manager, AdminSalApprActivity.class);
        // The tapped row's id is handed to AdminSalApprActivity as the noSignConId extra.
        assertEquals("501", open.getStringExtra("noSignConId"));

        // A worker's list holds contracts instead, and its third row opens ToBeConActivity with id
        // 103.
        MainActivity worker = login("13000000000");
        LinearLayout contracts = worker.findViewById(R.id.ll_home);
        waitFor("three contracts", () -> contracts.getChildCount() == 3);
        contracts.getChildAt(2).performClick();
        assertEquals("103", started(worker, ToBeConActivity.class).getStringExtra("noSignConId"));

        MainActivity nothingToDo = login("13900000002");
        // An account with nothing pending gets the tv_con tip instead of rows.
        assertEquals(View.VISIBLE, nothingToDo.findViewById(R.id.tv_con).getVisibility());
    }

    @Test
    public void rowsKeptFromTheLastVisitGoWhenNothingIsLeftToSign() throws Exception {
        LinearLayout before = login("13800000004").findViewById(R.id.ll_home);
        waitFor("the contract to sign", () -> before.getChildCount() == 1);
        // The first visit shows one contract to sign. Setting its signStatus to 1 on the server
        // means the second login must clear that row instead of keeping it.
        server.find("contracts", "userId", "288").put("signStatus", "1");

        MainActivity after = login("13800000004");
        waitFor("the tip", () -> after.findViewById(R.id.tv_con).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) after.findViewById(R.id.ll_home)).getChildCount());
    }

    @Test
    public void homeTilesNeedRealNameAndOpenTheScreenForTheUser() {
        // An unverified account gets a tip instead of the signature screen, yet its real-name tile
        // still opens AuthActivity.
        MainActivity unverified = login("13800000001");
        click(unverified, R.id.tv_personal_signature);
        waitForTip("请先进行实名认证");
        click(unverified, R.id.tv_real_name);
        started(unverified, AuthActivity.class);

        MainActivity worker = login("13000000000");
        click(worker, R.id.tv_personal_signature);
        started(worker, PersonalSignManagementActivity.class);
        click(worker, R.id.tv_contract_signing);
        // For a verified worker, contract signing opens ContractSignActivity with frag "0", and
        // "more" opens the same screen.
        assertEquals("0", started(worker, ContractSignActivity.class).getStringExtra("frag"));
        click(worker, R.id.more);
        started(worker, ContractSignActivity.class);
        click(worker, R.id.tv_real_name);
        started(worker, AuthInfoActivity.class);

        MainActivity manager = login("13900000001");
        // For a manager the same tiles lead to SetCertPinActivity and WorkApprActivity instead.
        click(manager, R.id.tv_personal_signature);
        started(manager, SetCertPinActivity.class);
        click(manager, R.id.tv_contract_signing);
        started(manager, WorkApprActivity.class);

        MainActivity faceMissing = login("13800000003");
        // For this account the real-name tile opens AuthInfoShutDownActivity rather than
        // AuthInfoActivity.
        click(faceMissing, R.id.tv_real_name);
        started(faceMissing, AuthInfoShutDownActivity.class);
    }

    @Test
    public void scannedCodeOfTheLoggedInUserDesensitisesTheData() throws Exception {
        MainActivity main = login("13000000000");
        allowCamera();

        // A code carrying the logged-in user's own id 285 sets that user's dense flag on the
        // server.
        scan(main, qrCode("{\"userId\":\"285\"}"));
        waitForTip("脱敏成功");
        assertTrue(server.user("285").getBoolean("dense"));
        clickDialog(R.id.dialog_no);

        // A code for a different user id ends in the account-mismatch tip.
        scan(main, qrCode("{\"userId\":\"301\"}"));
        waitForTip("登录帐号不匹配");
        clickDialog(R.id.dialog_no);

        // A blank bitmap holds no code, so ScanActivity must finish without showing any tip.
        ScanActivity blank = scan(main, Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        assertTrue(blank.isFinishing());
        assertNull(tip());
    }

    /** Taps 扫码 and answers the camera with the picture. */
    private static ScanActivity scan(MainActivity main, Bitmap picture) {
        click(main, R.id.saoma);
        ScanActivity scan = next(main, ScanActivity.class);
        // Tapping the scan tile must start ScanActivity, which then asks for an image capture; the
        // test answers that request itself.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is returned in the "data" extra with RESULT_OK, and idling the main looper
        // runs the result handler before the caller checks anything.
        shadowOf(scan).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /**
     * Renders text as a 200x200 QR bitmap. Each set module in ZXing's matrix becomes a black pixel
     * and the rest are white, stored row by row at y * 200 + x; for example, x 3, y 1 lands at
     * index 203.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void myTabOpensCardsUnitInfoAboutAndLogsOut() {
        MainActivity withCard = login("13800000004");
        click(withCard, R.id.rb_main_bu3);
        assertEquals("周八", text(withCard, R.id.name));
        // The auth_status badge must be drawn from R.mipmap.auth, and because this account has a
        // card the card row opens the list screen.
        assertEquals(R.mipmap.auth, shadowOf(withCard.findViewById(R.id.auth_status).getBackground()).getCreatedFromResId());
        click(withCard, R.id.ll_bank_card);
        started(withCard, BankCardListActivity.class);

        MainActivity worker = login("13000000000");
        click(worker, R.id.rb_main_bu3);
        click(worker, R.id.ll_bank_card);
        // Without that, a worker's card row opens BankCardActivity.
        started(worker, BankCardActivity.class);
        click(worker, R.id.ll_guanyu);
        started(worker, AboutActivity.class);
        click(worker, R.id.btn_exit);
        waitForTip("是否退出登录");
        // Confirming the exit restarts LoginActivity with exactly FLAG_ACTIVITY_CLEAR_TOP and
        // finishes the main screen.
        clickDialog(R.id.dialog_yes);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(worker, LoginActivity.class).getFlags());
        assertTrue(worker.isFinishing());

        MainActivity manager = login("13900000001");
        click(manager, R.id.rb_main_bu3);
        click(manager, R.id.ll_bank_card);
        // For a manager the card row opens unit info instead.
        started(manager, UnitInfoActivity.class);
    }

    @Test
    public void withoutALoggedInUserTheTabsGoBackToLogin() {
        // With both session values cleared, MainActivity must send the user to login and finish
        // during setup.
        Values.userID = null;
        Values.userType = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredSessionTipLeadsBackToLogin() throws Exception {
        MainActivity main = login("13900000001");
        // Removing the user at index 4 from the server's users makes the request sent by
        // ConApprActivity end in the expired-session tip.
        server.db.getJSONArray("users").remove(4);
        ConApprActivity approved = Robolectric.buildActivity(ConApprActivity.class,
                new Intent().putExtra("frag", "1")).setup().get();
        clickTip("登录状态失效，请重新登录", R.id.dialog_no);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(approved, LoginActivity.class).getFlags());
        // Both the main screen and the approval screen must finish, not only the one showing the
        // tip.
        assertTrue(main.isFinishing() && approved.isFinishing());
    }

    @Test
    public void approvalRowsOfAnUnknownStateOpenNothingAndGoWhenNoneAreLeft() throws Exception {
        // A row in state "3" must start nothing when tapped; the other rows still count toward
        // three.
        server.find("approvals", "approveId", "501").put("state", "3");
        MainActivity manager = login("13900000001");
        LinearLayout rows = manager.findViewById(R.id.ll_home);
        waitFor("three approvals", () -> rows.getChildCount() == 3);
        rows.getChildAt(0).performClick();
        assertNull(shadowOf(manager).getNextStartedActivity());

        // An empty approvals array makes the next login show the tip and no rows.
        server.db.put("approvals", new JSONArray());
        MainActivity after = login("13900000001");
        waitFor("the tip", () -> after.findViewById(R.id.tv_con).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) after.findViewById(R.id.ll_home)).getChildCount());
    }

    @Test
    public void aScanResultReachesOnlyTheHomeTabsStillShown() throws Exception {
        MainActivity main = login("13000000000");
        allowCamera();
        // A second MainActivity is built and destroyed first, so the scan result must not reach
        // its home tab and cause a crash.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        scan(main, qrCode("{\"userId\":\"285\"}"));
        waitForTip("脱敏成功");
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void brokenAnswersShowTipsAndFreeTheirThreads() throws Exception {
        // Each broken endpoint must end in the FAULT tip, which is dismissed with dialog_no before
        // the next step.
        server.broken.put("get-approve", PAGE);
        login("13900000001");
        clickTip(FAULT, R.id.dialog_no);
        server.broken.put("list-contract", PAGE);
        server.broken.put("get-bank", PAGE);
        MainActivity worker = login("13000000000");
        clickTip(FAULT, R.id.dialog_no);
        // An empty answer to the dense callback gives the network-error tip rather than FAULT.
        server.broken.put("dense-callback", "");
        allowCamera();
        scan(worker, qrCode("{\"userId\":\"285\"}"));
        clickTip("网络错误", R.id.dialog_no);
        click(worker, R.id.rb_main_bu3);
        click(worker, R.id.ll_bank_card);
        waitForTip(FAULT);
        // Once every broken answer has been handled, no app thread may still be looping.
        assertFalse(appThreadLooping());
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void leavingBeforeTheAnswersArriveCrashesNothing() throws Exception {
        // Runs once for a worker and once for a manager, each time leaving the screen before its
        // requests are answered.
        for (String phone : new String[] {"13000000000", "13900000001"}) {
            login(phone);
            // The whole screen lifecycle runs while this thread holds the server's lock, so any
            // server code that synchronizes on server is held off until the screen is destroyed.
            synchronized (server) {
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
                click(main.get(), R.id.rb_main_bu3);
                click(main.get(), R.id.ll_bank_card);
                main.pause().stop().destroy();
            }
        }
        // The pending answers then arrive after destruction, and none of them may record a crash.
        ApprovalTest.settle();
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void brokenAnswerToAnInvitationShowsATipAndFreesItsThread() {
        // Accepting the invitation while update-manageTodo is broken must show FAULT and leave no
        // thread looping.
        server.broken.put("update-manageTodo", PAGE);
        login("13900000002");
        clickDialog(R.id.dialog_yes);
        waitForTip(FAULT);
        assertFalse(appThreadLooping());
    }
}
