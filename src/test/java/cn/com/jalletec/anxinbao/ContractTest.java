/*
 * Drives the contract screens under Robolectric: the four-tab list with paging, pull-to-refresh
 * and project filters, the details screens with their PDF and key terms, SMS verification and
 * signing, and the handwritten-signature pad and management page. Tests change server.db to shape
 * the data and server.broken to fail chosen request paths. They then check the rows shown, the
 * tips, the server's records, and that no app worker thread is left looping. The helpers form
 * chains: contracts logs in and opens the list, and details and opens tap its rows. For signing,
 * smsPage is followed by verify and then sign, while save draws on the pad and submits.
 */
package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.home.CompletedConActivity;
import cn.com.jalletec.anxinbao.activity.home.ConedActivity;
import cn.com.jalletec.anxinbao.activity.home.ContractSignActivity;
import cn.com.jalletec.anxinbao.activity.home.ExpiredConActivity;
import cn.com.jalletec.anxinbao.activity.home.HandWirtingPadActivity;
import cn.com.jalletec.anxinbao.activity.home.PersonalSignManagementActivity;
import cn.com.jalletec.anxinbao.activity.home.SavePicResultActivity;
import cn.com.jalletec.anxinbao.activity.home.SelectWriteSignActivity;
import cn.com.jalletec.anxinbao.activity.home.SignConResultActivity;
import cn.com.jalletec.anxinbao.activity.home.ToBeConActivity;
import cn.com.jalletec.anxinbao.activity.home.WritePicActivity;
import cn.com.jalletec.anxinbao.activity.mine.VerificationCodeActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ContractTest extends AppTest {

    @Test
    public void contractTabsShowEachStateByTapAndSwipeAndReloadOnPull() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        // The first page of this phone's contracts to sign holds 10 rows.
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        // The first row of the to-sign tab opens a contract whose signStatus is "0".
        assertEquals("0", status(opens(list, R.id.lv_no_sign_con, 0, ToBeConActivity.class)));
        // The first contract is moved to status "1" on the server, so the refresh (false, not load
        // more) drops it from this tab and the first row then opens 102.
        server.db.getJSONArray("contracts").getJSONObject(0).put("signStatus", "1");
        pull(list, R.id.refreshLayout_to_be, false);
        waitFor("the reload", () -> opens(list, R.id.lv_no_sign_con, 0, ToBeConActivity.class).equals("102"));

        // The radio button switches the pager to the signed tab.
        click(list, R.id.crb_contract2);
        waitFor("signed contracts", () -> rows(list, R.id.lv_coned) == 10);
        assertEquals("1", status(opens(list, R.id.lv_coned, 0, ConedActivity.class)));

        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(3);
        // Swiping the pager to page 3 also checks the fourth radio button, so tabs and pager stay
        // in step.
        assertTrue(((RadioButton) list.findViewById(R.id.crb_contract4)).isChecked());
        waitFor("completed contracts", () -> rows(list, R.id.completed_con) == 10);
        assertEquals("3", status(opens(list, R.id.completed_con, 0, CompletedConActivity.class)));

        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(2);
        waitFor("expired contracts", () -> rows(list, R.id.expired_con) == 2);
    }

    @Test
    public void completedAndExpiredTabsRebuiltShowEachContractOnce() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        ViewPager pager = list.findViewById(R.id.vp_conn_view);
        // Each entry holds the pager page, its list id and that tab's full row count: 10 completed
        // rows and 2 expired rows.
        for (int[] tab : new int[][] {{3, R.id.completed_con, 10, R.id.com_con_spinner}, {2, R.id.expired_con, 2, R.id.exp_con_spinner}}) {
            // The tab is visited twice, with tab 0 shown in between, so a rebuilt tab must not add
            // its rows a second time.
            for (int visit = 0; visit < 2; visit++) {
                pager.setCurrentItem(0);
                waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
                pager.setCurrentItem(tab[0]);
                // The wait uses >= so that a doubled list still ends the wait, and the exact count
                // below catches it.
                waitFor("the tab's contracts", () -> rows(list, tab[1]) >= tab[2]);
                // Sleeping and idling let any late, duplicate load land before the exact count is
                // asserted.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(tab[2], rows(list, tab[1]));
            }
        }
        // After the revisits the filter still leaves exactly one expired row.
        select(list.findViewById(R.id.exp_con_spinner), "高新区厂房");
        waitFor("the filter", () -> rows(list, R.id.expired_con) == 1);
    }

    @Test
    public void loadMoreBringsTheNextPageOfItsStateAndStopsAtTheLast() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        // true means load more; page 2 adds 2 rows, for 12 in all.
        pull(list, R.id.refreshLayout_to_be, true);
        waitFor("page 2", () -> rows(list, R.id.lv_no_sign_con) == 12);
        pull(list, R.id.refreshLayout_to_be, true);
        // A third load more brings nothing; the pause lets a wrong extra page show up before the
        // count is checked.
        Thread.sleep(300);
        waitFor("no page 3", () -> rows(list, R.id.lv_no_sign_con) == 12);
        // An exhausted list is not an empty one, so its empty tip stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.no_sign_tips).getVisibility());

        click(list, R.id.crb_contract2);
        waitFor("signed contracts", () -> rows(list, R.id.lv_coned) == 10);
        pull(list, R.id.refl_coned, true);
        waitFor("signed page 2", () -> rows(list, R.id.lv_coned) == 11);
        // Row 10 is the first row of page 2, and it still opens a signed contract.
        assertEquals("1", status(opens(list, R.id.lv_coned, 10, ConedActivity.class)));

        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(3);
        waitFor("completed contracts", () -> rows(list, R.id.completed_con) == 10);
        pull(list, R.id.refl_com_con, true);
        waitFor("completed page 2", () -> rows(list, R.id.completed_con) == 11);
        assertEquals("136", opens(list, R.id.completed_con, 10, CompletedConActivity.class));
        select(list.findViewById(R.id.com_con_spinner), "高新区厂房");
        // The filter applies to rows from both pages: 4 in all.
        waitFor("the filter over both pages", () -> rows(list, R.id.completed_con) == 4);
    }

    @Test
    public void projectSpinnerKeepsOnlyThatProjectsRows() {
        ContractSignActivity list = contracts("13000000000");
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        // The adapter holds 4 entries for this phone's contracts.
        assertEquals(4, ((Spinner) list.findViewById(R.id.tobecon_spinner)).getAdapter().getCount());
        select(list.findViewById(R.id.tobecon_spinner), "高新区厂房");
        // Three of the to-sign rows belong to the chosen project, and each title starts with its
        // name.
        waitFor("the filter", () -> rows(list, R.id.lv_no_sign_con) == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(((TextView) ((ViewGroup) list.findViewById(R.id.lv_no_sign_con)).getChildAt(i).findViewById(R.id.row_title)).getText().toString().startsWith("高新区厂房"));
        }
    }

    @Test
    public void anEmptyTabShowsItsTip() {
        // This phone has one contract to sign and none signed, so only the signed tab's tip shows.
        ContractSignActivity list = contracts("13800000004");
        waitFor("the one contract to sign", () -> rows(list, R.id.lv_no_sign_con) == 1);
        waitFor("the signed tab's tip", () -> list.findViewById(R.id.signed_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.no_sign_tips).getVisibility());
    }

    @Test
    public void contractToSignShowsItsPdfAndKeyTerms() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        ToBeConActivity details = details(list, R.id.lv_no_sign_con, ToBeConActivity.class);
        assertContractShown(details, R.id.pdfView, "101");
        click(details, R.id.key_information);
        // assertContractShown closed the key terms, and tapping key_information must show them
        // again as the only open dialog.
        waitFor("the key terms again", () -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
    }

    @Test
    public void signedContractShowsItsPdfAndKeyTerms() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        click(list, R.id.crb_contract2);
        waitFor("signed contracts", () -> rows(list, R.id.lv_coned) == 10);
        // The signed tab's first contract is 113, and the completed tab's is 126.
        assertContractShown(details(list, R.id.lv_coned, ConedActivity.class), R.id.pdfViewed, "113");
    }

    @Test
    public void completedContractShowsItsPdfAndKeyTerms() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(3);
        waitFor("completed contracts", () -> rows(list, R.id.completed_con) == 10);
        assertContractShown(details(list, R.id.completed_con, CompletedConActivity.class), R.id.com_pdfView, "126");
    }

    @Test
    public void expiredContractScreenShowsItsLayout() {
        ExpiredConActivity expired = Robolectric.buildActivity(ExpiredConActivity.class).setup().get();
        // innerText collects the text of every view under the decor view.
        assertTrue(shadowOf(expired.getWindow().getDecorView()).innerText().contains("合同已过期"));
    }

    @Test
    public void signingWithTheSavedSignatureMovesTheContractToSigned() throws Exception {
        VerificationCodeActivity sms = smsPage("13800000004");
        // The phone is shown masked: three digits, four asterisks, four digits.
        assertEquals("138****0004", text(sms, R.id.sign_phoneno));
        verify(sms, "13800000004", true);
        sign(next(sms, SelectWriteSignActivity.class));
        // The contract's record on the server now names the saved signature image.
        assertEquals("signature.png", server.find("contracts", "contractApproveId", "137").getString("signImage"));
    }

    @Test
    public void wrongSmsCodeShowsTheStandInsMessage() {
        VerificationCodeActivity sms = smsPage("13800000004");
        verify(sms, "13800000004", false);
        waitForTip("验证码错误");
        // A wrong code starts no new screen.
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void withNoSignatureSigningOffersThePadAndComesBack() throws Exception {
        VerificationCodeActivity sms = smsPage("13000000000");
        assertEquals("130****0000", text(sms, R.id.sign_phoneno));
        verify(sms, "13000000000", true);
        SelectWriteSignActivity select = next(sms, SelectWriteSignActivity.class);
        // This phone has no saved signature, so the selection screen offers the pad.
        waitForTip("当前账号无手写图片\n是否前往添加");
        clickDialog(R.id.dialog_yes);
        HandWirtingPadActivity pad = next(select, HandWirtingPadActivity.class);
        // After saving, the pad returns to the selection screen, and signing goes ahead with the
        // new picture.
        sign(save(pad, SelectWriteSignActivity.class));
        // The server now holds one signature for user "285".
        assertEquals(1, server.select("signatures", "285").length());
    }

    @Test
    public void personalSignatureIsDrawnUploadedAndThenShown() throws Exception {
        MainActivity main = login("13000000000");
        PersonalSignManagementActivity none = signatures(main, R.id.tv_nosign_tips);
        click(none, R.id.collect_sign);
        save(next(none, HandWirtingPadActivity.class), SavePicResultActivity.class);
        assertEquals(1, server.select("signatures", "285").length());
        // Once a signature is saved, reopening the page shows it and hides the collect button.
        assertEquals(View.GONE, signatures(main, R.id.rv_write_1).findViewById(R.id.collect_sign).getVisibility());
    }

    @Test
    public void changingTheSignatureReplacesTheOldOne() throws Exception {
        PersonalSignManagementActivity signatures = signatures(login("13800000004"), R.id.rv_write_1);
        click(signatures, R.id.btn_write_1);
        WritePicActivity current = next(signatures, WritePicActivity.class);
        waitFor("its picture", () -> ((ImageView) current.findViewById(R.id.write_pic)).getDrawable() != null);
        click(current, R.id.change_write);
        save(next(current, HandWirtingPadActivity.class), SavePicResultActivity.class);
        JSONArray saved = server.select("signatures", "288");
        assertEquals(1, saved.length());
        // One record remains, with id 2: the old signature is replaced, not added to.
        assertEquals("2", saved.getJSONObject(0).getString("id"));
        assertTrue(saved.getJSONObject(0).getString("image").endsWith("head_image.png"));
    }

    @Test
    public void padSavesNothingUndrawnAndClears() {
        // The pad is built on its own with type "add", outside any flow.
        HandWirtingPadActivity pad = Robolectric.buildActivity(HandWirtingPadActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        // Saving with nothing drawn shows no dialog at all.
        click(pad, R.id.btn_save);
        assertNull(ShadowDialog.getLatestDialog());
        draw(pad);
        // Drawing hides the hint, and btn_resume clears the pad and shows it again.
        assertEquals(View.GONE, pad.findViewById(R.id.tv_tips).getVisibility());
        click(pad, R.id.btn_resume);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.tv_tips).getVisibility());
        click(pad, R.id.btn_save);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void brokenContractListsShowATipAndFreeTheirThreads() {
        MainActivity main = login("13000000000");
        // The break is set only after the home list has loaded.
        waitFor("the home list", () -> rows(main, R.id.ll_home) == 3);
        server.broken.put("list-contract", PAGE);
        click(main, R.id.tv_contract_signing);
        ContractSignActivity list = next(main, ContractSignActivity.class);
        // Tips are left open, so the count builds up: 2 for the first tabs' loads, then 6 after
        // two refreshes and the last two tabs.
        waitFor("the first two tabs' tips", () -> tips(FAULT) == 2);
        pull(list, R.id.refreshLayout_to_be, false);
        click(list, R.id.crb_contract2);
        pull(list, R.id.refl_coned, false);
        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(3);
        waitFor("two refreshes' and the last two tabs' tips", () -> tips(FAULT) == 6);
        assertFalse(appThreadLooping());
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
        JSONArray contracts = server.db.getJSONArray("contracts");
        // Adds 120 copies of the first contract with ids 500 to 619 and names 合同0 to 合同119; their
        // status cycles through i % 4, so each state gets 30 more rows. For example, i = 5 gives
        // id "505" with status "1".
        for (int i = 0; i < 120; i++) {
            contracts.put(new JSONObject(contracts.getJSONObject(0).toString()).put("contractApproveId", "" + (500 + i))
                    .put("contractName", "合同" + i).put("signStatus", "" + i % 4));
        }
        ContractSignActivity list = contracts("13000000000");
        // Each pair is a broken answer and the tip it should give: an empty body gives 网络错误, a
        // code-500 body gives its msg, and PAGE gives FAULT; pages 2, 3 and 4 use them in that
        // order.
        String[][] failures = {{"", "网络错误"}, {"{\"code\":500,\"msg\":\"系统繁忙\"}", "系统繁忙"}, {PAGE, FAULT}};
        // List and refresh-layout ids for each tab, in pager order: to sign, signed, expired,
        // completed.
        int[][] tabs = {{R.id.lv_no_sign_con, R.id.refreshLayout_to_be}, {R.id.lv_coned, R.id.refl_coned}, {R.id.expired_con, R.id.refl_exp_con}, {R.id.completed_con, R.id.refl_com_con}};
        for (int tab = 0; tab < 4; tab++) {
            int[] ids = tabs[tab];
            // The neighbouring tab, capped at the last one, also loads its first page; waiting for
            // it keeps its load from meeting the break meant for this tab.
            int next = Math.min(tab + 1, 3);
            ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(tab);
            waitFor("the first pages", () -> rows(list, ids[0]) == 10 && rows(list, tabs[next][0]) >= 10);
            // Every server contract in this tab's state, in the order the rows are expected.
            JSONArray all = server.select("contracts", "285", "signStatus", "" + tab);
            for (int page = 2; page <= 4; page++) {
                // The rows expected after this page, capped at the total; a tab with 33 rows shows
                // 20 after page 2, 30 after page 3 and 33 after page 4.
                int shown = Math.min(10 * page, all.length());
                server.broken.put("list-contract", failures[page - 2][0]);
                pull(list, ids[1], true);
                if (tab == 2 && page == 2) {
                    Thread.sleep(500); // the expired tab shows no tip for a network error
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    clickTip(failures[page - 2][1], R.id.dialog_no);
                }
                // With the break removed, the same pull must fetch the page that failed, so the
                // count reaches shown and no page is skipped.
                server.broken.remove("list-contract");
                pull(list, ids[1], true);
                waitFor("page " + page, () -> rows(list, ids[0]) == shown);
                // The last row shown matches the server's contract at that position, so pages
                // arrive in order.
                assertEquals(all.getJSONObject(shown - 1).getString("contractName"), ((TextView) ((ViewGroup) list.findViewById(ids[0]))
                        .getChildAt(shown - 1).findViewById(R.id.row_title)).getText().toString());
            }
        }
        assertFalse(appThreadLooping());
    }

    @Test
    public void leavingBeforeTheListsArriveCrashesNothing() throws Exception {
        MainActivity main = login("13000000000");
        // The first pass lets the app's wait time out, and the second leaves at once.
        for (boolean timesOut : new boolean[] {true, false}) {
            click(main, R.id.tv_contract_signing);
            // The screen is built from the intent that the home screen started, so it has the same
            // extras.
            ActivityController<ContractSignActivity> screen = Robolectric.buildActivity(ContractSignActivity.class, started(main, ContractSignActivity.class));
            // The screen is set up, swiped to the expired tab and destroyed while the test holds
            // server's lock, so the lists' answers arrive only once the screen is gone.
            synchronized (server) {
                ((ViewPager) screen.setup().get().findViewById(R.id.vp_conn_view)).setCurrentItem(2);
                shadowOf(Looper.getMainLooper()).idle();
                screen.get().onBackPressed();
                screen.pause().stop().destroy();
                // The app stops waiting for an answer after 10 seconds.
                Thread.sleep(timesOut ? 11000 : 0);
            }
            // Gives the late answers time to reach the destroyed screen.
            Thread.sleep(500);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Any crash from a late answer would have been recorded in crashes.
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void pickingAProjectAfterAFailedRefreshCrashesNothing() {
        ContractSignActivity list = contracts("13000000000");
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        // An empty answer makes the refresh fail with 网络错误.
        server.broken.put("list-contract", "");
        pull(list, R.id.refreshLayout_to_be, false);
        clickTip("网络错误", R.id.dialog_no);
        // Picking a project after the failed refresh must not crash the screen.
        select(list.findViewById(R.id.tobecon_spinner), "高新区厂房");
        shadowOf(Looper.getMainLooper()).idle();
        server.broken.remove("list-contract");
        pull(list, R.id.refreshLayout_to_be, false);
        waitFor("the refresh", () -> rows(list, R.id.lv_no_sign_con) == 10);
        // After a good refresh, the filter works again: 3 rows.
        select(list.findViewById(R.id.tobecon_spinner), "高新区厂房");
        waitFor("the filter", () -> rows(list, R.id.lv_no_sign_con) == 3);
    }

    private static ContractSignActivity contracts(String phone) {
        MainActivity main = login(phone);
        click(main, R.id.tv_contract_signing);
        return next(main, ContractSignActivity.class);
    }

    /**
     * Matches each entry by equals on the adapter item; if none matches, the selection stays, and
     * if several match, the last one wins.
     */
    private static void select(Spinner spinner, String project) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (project.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /** Taps the row's button and gives the id of the contract that it opens in the expected screen. */
    private static String opens(Activity list, int id, int row, Class<? extends Activity> expected) {
        ((LinearLayout) list.findViewById(id)).getChildAt(row).findViewById(R.id.row_btn).performClick();
        // getNextStartedActivity takes the started intent off Robolectric's record, so each call
        // sees the next start.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started.getStringExtra("noSignConId");
    }

    private static String status(String contractId) throws Exception {
        return server.find("contracts", "contractApproveId", contractId).getString("signStatus");
    }

    /**
     * Taps the first row itself, not its button, and waits for the expected details screen.
     */
    private static <T extends Activity> T details(Activity list, int id, Class<T> expected) {
        ((LinearLayout) list.findViewById(id)).getChildAt(0).performClick();
        return next(list, expected);
    }

    /** The contract's PDF is fetched to the app's files and handed to the view; its key terms show. */
    private static void assertContractShown(Activity details, int pdfView, String contractId) throws Exception {
        // The app writes the fetched PDF to hetong.pdf in its files dir, and the bytes must equal
        // stubs/data/contract.pdf.
        File pdf = new File(details.getFilesDir(), "hetong.pdf");
        byte[] served = Files.readAllBytes(new File("stubs/data/contract.pdf").toPath());
        // Length is polled first because the file is written by another thread, and the bytes are
        // compared only once it is complete.
        waitFor("the PDF", () -> pdf.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(pdf.toPath()));
        // isAnnotationRendering turning true is taken as the sign that the view has been given the
        // file.
        waitFor("the PDF view to get it", () -> ((PDFView) details.findViewById(pdfView)).isAnnotationRendering());
        // The key-terms dialog is told apart by its dialog_key_rows view.
        waitFor("the key terms", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_rows) != null);
        Dialog keys = ShadowDialog.getLatestDialog();
        assertEquals(server.find("contracts", "contractApproveId", contractId).getString("contractName"), ((TextView) keys.findViewById(R.id.dialog_title)).getText().toString());
        ViewGroup terms = keys.findViewById(R.id.dialog_key_rows);
        // Three term rows, the first being the trade and its value.
        assertEquals(3, terms.getChildCount());
        assertEquals("工种", ((TextView) terms.getChildAt(0).findViewById(R.id.key_label)).getText().toString());
        assertEquals("钢筋工", ((TextView) terms.getChildAt(0).findViewById(R.id.key_value)).getText().toString());
        // Closed here so that later dialogs can be checked from a clean state.
        keys.findViewById(R.id.dialog_no).performClick();
    }

    /** From the contract list to the SMS page of the first contract to sign: 签署, then 确认签署. */
    private static VerificationCodeActivity smsPage(String phone) {
        ContractSignActivity list = contracts(phone);
        // Any count above zero will do, because only the first row is opened.
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) > 0);
        ToBeConActivity details = details(list, R.id.lv_no_sign_con, ToBeConActivity.class);
        click(details, R.id.conn_sign);
        // 签署 asks for confirmation first, and 确认签署 opens the SMS page.
        assertEquals("是否确认签署该劳动合同", tip());
        clickDialog(R.id.dialog_yes);
        return next(details, VerificationCodeActivity.class);
    }

    /** 获取验证码, then types the code sent to the phone (or another one) and 验证. */
    private static void verify(VerificationCodeActivity sms, String phone, boolean sentCode) {
        click(sms, R.id.get_sign_code);
        // The button text turning to the countdown shows that the code was sent.
        waitFor("the countdown", () -> text(sms, R.id.get_sign_code).startsWith("已发送("));
        String code = server.smsCode(phone);
        // For a wrong code the test picks one that surely differs: 222222 if the sent code is
        // 111111, otherwise 111111.
        type(sms, R.id.sign_phone_code, sentCode ? code : code.equals("111111") ? "222222" : "111111");
        click(sms, R.id.sign_verification);
    }

    /** Opens 个人签名 from the home tile and waits for the view that shows whether a signature is saved. */
    private static PersonalSignManagementActivity signatures(MainActivity main, int shown) {
        click(main, R.id.tv_personal_signature);
        PersonalSignManagementActivity signatures = next(main, PersonalSignManagementActivity.class);
        // The caller passes the view that must become visible: the no-signature tip or the first
        // signature row.
        waitFor("the signature or its tip", () -> signatures.findViewById(shown).getVisibility() == View.VISIBLE);
        return signatures;
    }

    /** Ticks the shown signature and signs: the result page opens and the contract is signed. */
    private static void sign(SelectWriteSignActivity select) throws Exception {
        // The signature picture must be loaded before it can be ticked.
        waitFor("the signature", () -> ((ImageView) select.findViewById(R.id.write_pic_sign)).getDrawable() != null);
        click(select, R.id.sign_select_true);
        click(select, R.id.con_sign);
        next(select, SignConResultActivity.class);
        // The contract id comes from the selection screen's intent, and its server status becomes
        // "1".
        assertEquals("1", status(select.getIntent().getStringExtra("noSignConId")));
    }

    /** Draws a stroke on the pad, 提交 and 确认: the picture is uploaded and the next page opens. */
    private static <T extends Activity> T save(HandWirtingPadActivity pad, Class<T> expected) {
        draw(pad);
        click(pad, R.id.btn_save);
        // 提交 asks for confirmation before uploading.
        assertEquals("是否确认提交个人手写签名", tip());
        clickDialog(R.id.dialog_yes);
        return next(pad, expected);
    }

    private static void draw(HandWirtingPadActivity pad) {
        // Touches go to the first child of tablet_view, which draws the stroke.
        View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // One stroke: down at (40, 60), two moves, and up at (240, 100) over 150 ms.
        paint.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 60, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 200, 70, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 240, 100, 0));
    }

    /**
     * Counts every showing tip with exactly this message, not only the latest, so several open
     * tips can be counted together.
     */
    private static long tips(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.dialog_message) != null
                && text.equals(((TextView) d.findViewById(R.id.dialog_message)).getText().toString())).count();
    }

    /** Waits for that many tips with this text, closing each. */
    private static void closeTips(String text, int count) {
        for (int i = 0; i < count; i++) {
            clickTip(text, R.id.dialog_no);
        }
    }

    /** Draws on the pad, 提交 and 确认, and closes the tip of the broken answer. */
    private static void submitBroken(HandWirtingPadActivity pad) {
        // The drawing is redone on each call, so the pad holds a stroke when 提交 is pressed.
        draw(pad);
        click(pad, R.id.btn_save);
        clickDialog(R.id.dialog_yes);
        clickTip(FAULT, R.id.dialog_no);
    }

    /** The first row's details with both answers broken, then with the key terms' answer broken and the PDF missing. */
    private static void brokenDetails(Activity list, int id, Class<? extends Activity> expected) {
        // With get-contract broken, both of the details screen's answers fail, giving two FAULT
        // tips.
        server.broken.put("get-contract", PAGE);
        details(list, id, expected);
        closeTips(FAULT, 2);
        // With get-contract restored, the missing PDF gives 网络错误, and the key terms, still broken
        // through list-emp-contract, give FAULT.
        server.broken.remove("get-contract");
        details(list, id, expected);
        clickTip("网络错误", R.id.dialog_no);
        clickTip(FAULT, R.id.dialog_no);
    }

    @Test
    public void contractDetailsTipBrokenAnswersAndAMissingPdfAndFreeTheirThreads() throws Exception {
        ContractSignActivity list = contracts("13000000000");
        waitFor("contracts to sign", () -> rows(list, R.id.lv_no_sign_con) == 10);
        JSONArray contracts = server.db.getJSONArray("contracts");
        for (int i = 0; i < contracts.length(); i++) {
            // Every contract now points to a PDF the server does not have.
            contracts.getJSONObject(i).put("bankFile", "missing.pdf");
        }
        // Left broken for the whole test, so each details screen's key terms fail.
        server.broken.put("list-emp-contract", PAGE);
        brokenDetails(list, R.id.lv_no_sign_con, ToBeConActivity.class);
        click(list, R.id.crb_contract2);
        waitFor("signed contracts", () -> rows(list, R.id.lv_coned) == 10);
        brokenDetails(list, R.id.lv_coned, ConedActivity.class);
        ((ViewPager) list.findViewById(R.id.vp_conn_view)).setCurrentItem(3);
        waitFor("completed contracts", () -> rows(list, R.id.completed_con) == 10);
        brokenDetails(list, R.id.completed_con, CompletedConActivity.class);
        // After all three tabs, no app worker thread may be left looping.
        assertFalse(appThreadLooping());
    }

    @Test
    public void signaturePageReloadsOnReturnFromThePadAndBrokenAnswersFreeTheirThreads() {
        login("13000000000");
        // The page is built directly and kept as a controller so the test can drive its lifecycle.
        ActivityController<PersonalSignManagementActivity> page = Robolectric.buildActivity(PersonalSignManagementActivity.class).setup();
        waitFor("the no-signature tip", () -> page.get().findViewById(R.id.tv_nosign_tips).getVisibility() == View.VISIBLE);
        click(page.get(), R.id.collect_sign);
        HandWirtingPadActivity pad = next(page.get(), HandWirtingPadActivity.class);
        // The page is stopped as if covered by the pad, so that resuming it later must reload.
        page.pause().stop();
        // The picture upload and the signature record are broken in turn; each failure shows
        // FAULT, and the next try starts clean.
        for (String path : new String[] {"upload-pic", "add-signature"}) {
            server.broken.put(path, PAGE);
            submitBroken(pad);
            server.broken.remove(path);
        }
        save(pad, SavePicResultActivity.class);
        // Restarting the page reloads the list, which now holds the saved signature.
        page.restart().resume();
        waitFor("the saved signature", () -> page.get().findViewById(R.id.rv_write_1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.get().findViewById(R.id.tv_nosign_tips).getVisibility());

        click(page.get(), R.id.btn_write_1);
        WritePicActivity current = next(page.get(), WritePicActivity.class);
        // Changing the signature deletes the old one first; with that delete broken, the upload
        // fails with FAULT.
        server.broken.put("delete-signature", PAGE);
        click(current, R.id.change_write);
        submitBroken(next(current, HandWirtingPadActivity.class));
        server.broken.put("add-signature", PAGE);
        // A pad opened with type "first" fails to add while add-signature is broken.
        submitBroken(Robolectric.buildActivity(HandWirtingPadActivity.class, new Intent().putExtra("type", "first")).setup().get());
        server.broken.put("list-signature", PAGE);
        // With list-signature broken, the reload on resume fails.
        page.pause().stop().restart().resume();
        click(page.get(), R.id.btn_write_1);
        next(page.get(), WritePicActivity.class);
        // Two FAULT tips are open by now, one from the reload and one from opening the picture,
        // and both are closed.
        closeTips(FAULT, 2);
        assertFalse(appThreadLooping());
    }

    @Test
    public void signingBeforeTheSignatureListArrivesTipsAndBrokenAnswersFreeTheirThreads() {
        VerificationCodeActivity sms = smsPage("13800000004");
        // As on the first signing since the app started: no signature list has been loaded yet.
        ReflectionHelpers.setStaticField(SelectWriteSignActivity.class, "rows", null);
        // The selection screen loads the list itself, and the broken answer gives FAULT.
        server.broken.put("list-signature", PAGE);
        verify(sms, "13800000004", true);
        SelectWriteSignActivity select = next(sms, SelectWriteSignActivity.class);
        clickTip(FAULT, R.id.dialog_no);
        click(select, R.id.sign_select_true);
        click(select, R.id.con_sign);
        // With no list loaded, signing refuses; the trailing space is part of the expected text.
        clickTip("请先上传手写图片 ", R.id.dialog_no);
        server.broken.remove("list-signature");
        server.broken.put("sign-contract", PAGE);
        // A fresh screen on the same intent loads the list again, now that it answers.
        SelectWriteSignActivity again = Robolectric.buildActivity(SelectWriteSignActivity.class, select.getIntent()).setup().get();
        waitFor("the signature", () -> ((ImageView) again.findViewById(R.id.write_pic_sign)).getDrawable() != null);
        click(again, R.id.sign_select_true);
        click(again, R.id.con_sign);
        // With sign-contract broken, the signing request itself fails with FAULT.
        clickTip(FAULT, R.id.dialog_no);
        assertFalse(appThreadLooping());
    }
}
