/*
 * Drives the approval screens under Robolectric against the test server from AppTest. The manager
 * logs in, gets a certificate through CertTest, walks the hub and both lists, decides items by
 * PIN, and checks both the screens and what the server recorded. The CONTRACTS and SALARIES id
 * arrays let browse, loadMoreAgain, refreshFails, errorPages and leave run the same steps on both
 * lists. Tests change server data through server.find, server.db and server.broken between UI
 * steps, so the place of each change among the clicks decides which request it affects. Several
 * failure tests end by checking that no app thread sits in its own message loop, or that nothing
 * uncaught was thrown.
 */
package cn.com.jalletec.anxinbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.activity.appr.AdminConApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminConAppredActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminSalApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.AdminSalAppredActivity;
import cn.com.jalletec.anxinbao.activity.appr.ConApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.SalApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.WorkApprActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.home.ApprResultActivity;
import cn.com.jalletec.anxinbao.fragment.WorkApprFragment;
import cn.com.jalletec.anxinbao.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The approval jobs: the hub and its certificate gates, both lists, decisions signed on the device, approved items. */
public class ApprovalTest extends AppTest {
    /**
     * The same phone CertTest uses, so certificateOnDevice and login act on one user.
     */
    static final String MANAGER = CertTest.MANAGER;
    /**
     * The PIN the certificate is made with and later typed on the pad; approveThenReject first
     * tries 000000 to get the refusal.
     */
    static final String PIN = "314159";
    /** Pager, tabs, then per tab: pull layout, rows, name spinner. */
    static final int[] CONTRACTS = {R.id.vp_con_appr, R.id.rb_con_appr, R.id.rb_con_appred, R.id.refl_con_appr,
            R.id.con_appr, R.id.con_appr_spinner, R.id.refl_con_appred, R.id.con_appred, R.id.con_appred_spinner};
    /**
     * Laid out like CONTRACTS: index 0 pager, 1 and 2 the pending and approved tab buttons, 3 and
     * 6 the pull layouts, 4 and 7 the row groups, 5 and 8 the name spinners.
     */
    static final int[] SALARIES = {R.id.vp_sal_appr, R.id.rb_sal_appr, R.id.rb_sal_appred, R.id.refl_sal_appr,
            R.id.sal_appr, R.id.sal_appr_spinner, R.id.refl_sal_appred, R.id.sal_appred, R.id.sal_appred_spinner};

    /** 工作审批 from the home tile. */
    static WorkApprActivity hub(MainActivity main) {
        // Clicks the home tile, then builds the WorkApprActivity it asked for from the recorded
        // intent.
        click(main, R.id.tv_contract_signing);
        return next(main, WorkApprActivity.class);
    }

    /** An entry of the hub or the project tab, from the main screen. */
    static <T extends Activity> T entry(MainActivity main, int entry, Class<T> list) {
        // Selects the second bottom tab before clicking the entry, then builds the list screen
        // that entry started.
        click(main, R.id.rb_main_bu2);
        click(main, entry);
        return next(main, list);
    }

    static void refused(Activity screen, int entry, String tip) {
        // The caller expects a refusal: the tip is awaited by its exact text and dismissed with
        // dialog_no.
        click(screen, entry);
        waitForTip(tip);
        clickDialog(R.id.dialog_no);
    }

    /** Waits until the list holds that many rows. */
    static ViewGroup rows(Activity activity, int id, int count) {
        // Unlike AppTest.rows, which only counts, this waits until the count is exactly right. A
        // list that stops short or overshoots fails through waitFor's 15 second timeout.
        ViewGroup rows = activity.findViewById(id);
        waitFor(count + " rows", () -> rows.getChildCount() == count);
        return rows;
    }

    static void open(ViewGroup rows, int index) {
        // Presses the row's row_btn, not the row itself; callers then read the started intent.
        rows.getChildAt(index).findViewById(R.id.row_btn).performClick();
    }

    /** Picks the last name of the spinner (only that row stays), then 全部 (all come back). */
    static void filter(Activity list, int spinnerId, ViewGroup rows, int all) {
        // Needs the spinner's last name to match exactly one row. For example, with 12 pending
        // rows the last name leaves 1 row, whose row_title must equal the selected name; position
        // 0 (全部) must bring back all 12.
        Spinner spinner = list.findViewById(spinnerId);
        pick(spinner, spinner.getCount() - 1);
        rows(list, rows.getId(), 1);
        assertEquals(spinner.getSelectedItem(), text(rows.getChildAt(0), R.id.row_title));
        pick(spinner, 0);
        rows(list, rows.getId(), all);
    }

    /** The spinner reports a choice at its next layout, a frame later. */
    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // setSelection alone does not fire the listener until the next layout, so 100 ms of looper
        // time is run to let it report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets answers to requests that should not have been sent arrive. */
    static void settle() {
        // Waits half a second of wall time while the looper keeps idling, so any stray answer
        // lands and changes the rows before the next assertion.
        long end = System.currentTimeMillis() + 500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
    }

    /**
     * A list as a user walks it: the pending tab loads page after page to its end, both tabs filter by
     * name and refresh once the server approved the first pending item, the tabs follow taps and
     * swipes, and rows open their screens.
     */
    static void browse(Activity list, int[] ids, String first, String second, Class<? extends Activity> decide,
            Class<? extends Activity> view) throws Exception {
        // With AppTest's page size of 10, the first load shows 10 pending and 3 approved. A pull
        // up loads the second page (12), and a second pull up must add nothing. After the server
        // approves `first` and both tabs refresh, pending drops to 11 and approved rises to 4.
        // `second` then heads the pending rows and `first` the approved ones.
        ViewPager pager = list.findViewById(ids[0]);
        ViewGroup pending = rows(list, ids[4], 10);
        ViewGroup approved = rows(list, ids[7], 3);
        pull(list, ids[3], true);
        rows(list, ids[4], 12);
        pull(list, ids[3], true);
        // Without this wait, a wrongly requested third page could arrive after the count was
        // checked.
        settle();
        assertEquals(12, pending.getChildCount());
        filter(list, ids[5], pending, 12);
        // Changes the server behind the app's back; only the refresh pull that follows may reveal
        // it.
        server.find("approvals", "approveId", first).put("state", "2");
        pull(list, ids[3], false);
        rows(list, ids[4], 11);
        // Tapping the approved tab button must move the pager to page 1.
        click(list, ids[2]);
        assertEquals(1, pager.getCurrentItem());
        pull(list, ids[6], false);
        rows(list, ids[7], 4);
        filter(list, ids[8], approved, 4);
        // The other direction: moving the pager back must check the pending tab's radio button.
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) list.findViewById(ids[1])).isChecked());
        open(pending, 0);
        // The noSignConId extra carries the item's approveId, so it must name the row that was
        // opened.
        assertEquals(second, started(list, decide).getStringExtra("noSignConId"));
        open(approved, 0);
        assertEquals(first, started(list, view).getStringExtra("noSignConId"));
    }

    static boolean loading() {
        // A shown dialog holding loading_text is one from WeiboDialogUtils' dialog_loading layout,
        // so this is true while a wait is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.loading_text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the screen has fetched the served PDF to hetong.pdf and closed its loading dialogs. */
    static void fetched(Activity screen, String name) throws Exception {
        // Compares the screen's files/hetong.pdf with stubs/data/<name> byte for byte. The wait
        // first requires the full length and no open loading dialog, so a file still being written
        // is not compared.
        byte[] served = Files.readAllBytes(Paths.get("stubs/data", name));
        File file = new File(screen.getFilesDir(), "hetong.pdf");
        waitFor(name, () -> file.length() == served.length && !loading());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    /** Presses 通过 and confirms, or 驳回 and gives the reason, then types the PIN on the pad. */
    static void decide(Activity screen, int button, String reason, String pin) {
        click(screen, button);
        // A null reason takes the approve path, a confirm dialog; otherwise the newest dialog is
        // the reason box. The PIN pad follows in both cases.
        if (reason == null) {
            CertTest.confirm();
        } else {
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.dialog_edit)).setText(reason);
            CertTest.tap(edit.findViewById(R.id.dialog_yes));
        }
        CertTest.typePin(pin);
    }

    /** The item is approved on the stand-in, its history ending in the comment. */
    static void recorded(String id, String comment) throws Exception {
        // A rejected item is also stored with state 2. Its last history comment carries the
        // decision, for example 通过 or 驳回：缺页 (the prefix plus the typed reason).
        assertEquals("2", server.find("approvals", "approveId", id).getString("state"));
        JSONArray history = server.find("approvals", "approveId", id).getJSONArray("history");
        assertEquals(comment, history.getJSONObject(history.length() - 1).getString("comment"));
    }

    /** One history row per history-list entry, each with its comment. */
    static void history(Activity screen, int id, String item) throws Exception {
        // The screen must show exactly as many history rows as the server holds, in the same
        // order, with matching comments.
        JSONArray entries = server.find("approvals", "approveId", item).getJSONArray("history");
        ViewGroup rows = rows(screen, id, entries.length());
        for (int i = 0; i < entries.length(); i++) {
            assertEquals(entries.getJSONObject(i).getString("comment"), text(rows.getChildAt(i), R.id.hist_comment));
        }
    }

    /**
     * Reads a text view inside a row, beside AppTest's version that reads from an activity.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------ the hub and the certificate gates

    @Test
    public void entriesAndDecisionsNeedASerialAndTheCertificateOnTheDevice() throws Exception {
        // First, a user without a certificate: approving from the home list's first item gets the
        // no-local-certificate tip, and the hub and the tab entries refuse with 请先申请证书. Then, with
        // a certificate issued but its signCert preference removed, the same entries give a
        // different tip.
        MainActivity noSerial = login(MANAGER);
        // Waits for three home rows; the first opens a salary item's detail screen.
        rows(noSerial, R.id.ll_home, 3).getChildAt(0).performClick();
        AdminSalApprActivity detail = next(noSerial, AdminSalApprActivity.class);
        click(detail, R.id.admin_sal_adopt);
        CertTest.confirm();
        waitForTip("该设备本地无证书，请先进行补办");
        refused(hub(noSerial), R.id.ll_contract_approval, "请先申请证书");
        click(noSerial, R.id.rb_main_bu2);
        refused(noSerial, R.id.ll_sal_appr_frag, "请先申请证书");

        MainActivity main = CertTest.certificateOnDevice(MANAGER, PIN);
        // Deleting this stored entry makes the app report no certificate on this device, which
        // differs from the tip given before any certificate.
        FileUtil.sharePreferencesDeleteData(main, "signCert");
        refused(hub(main), R.id.ll_salary_approval, "本机无证书，请先进行补办");
        click(main, R.id.rb_main_bu2);
        refused(main, R.id.ll_con_appr_frag, "本机无证书，请先进行补办");
    }

    // ------------------------------------------------------------ the lists

    @Test
    public void contractListPagesFiltersRefreshesAndOpensItsRows() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        click(hub, R.id.ll_contract_approval);
        // 516 and 517 are the first two pending contracts in the server's seeded approvals.
        browse(next(hub, ConApprActivity.class), CONTRACTS, "516", "517", AdminConApprActivity.class, AdminConAppredActivity.class);
    }

    @Test
    public void salaryListPagesFiltersRefreshesAndOpensItsRows() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        click(hub, R.id.ll_salary_approval);
        // 501 and 502 are the first two pending salary sheets in the seed.
        browse(next(hub, SalApprActivity.class), SALARIES, "501", "502", AdminSalApprActivity.class, AdminSalAppredActivity.class);
    }

    @Test
    public void emptyTabsShowTheirTips() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        // With the approvals table emptied, both tabs of both lists must show their empty tips.
        server.db.put("approvals", new JSONArray());
        tips(hub, R.id.ll_contract_approval, ConApprActivity.class, R.id.no_con_appr_tips, R.id.con_appred_tips);
        tips(hub, R.id.ll_salary_approval, SalApprActivity.class, R.id.no_sal_appr_tips, R.id.no_sal_appred_tips);
    }

    static void tips(WorkApprActivity hub, int entry, Class<? extends Activity> list, int pending, int approved) {
        click(hub, entry);
        Activity tabs = next(hub, list);
        // Both tips are checked in one condition, since the two tabs load independently.
        waitFor("both tips", () -> tabs.findViewById(pending).getVisibility() == View.VISIBLE
                && tabs.findViewById(approved).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------ deciding

    /**
     * From the pending rows: the first item's PDF is fetched, 通过 with a wrong PIN is refused and with
     * the right one is signed and recorded; the user leaves the result with the back key, back to the
     * list, and rejects the second with a reason. Gives the screen 我知道了 opens.
     */
    static <T extends Activity> T approveThenReject(Activity list, ViewGroup pending, Class<? extends Activity> screen,
            int adopt, int reject, String pdf, String what, Class<T> then) throws Exception {
        // Runs on one list screen and one row group. Row 0 is approved and row 1 rejected, both in
        // the same list screen session.
        open(pending, 0);
        Intent item = started(list, screen);
        Activity first = Robolectric.buildActivity(screen, item).setup().get();
        fetched(first, pdf);
        // The wrong PIN must be refused with a tip. After dismissing it, the same screen takes the
        // right PIN.
        decide(first, adopt, null, "000000");
        waitForTip("请输入正确的手机pin码");
        clickDialog(R.id.dialog_no);
        decide(first, adopt, null, PIN);
        waitForTip(what + "审核已通过");
        // Leaves the success tip with the back key; no loading dialog may stay open after that.
        dialogWith(what + "审核已通过").onBackPressed();
        assertFalse(loading());
        recorded(item.getStringExtra("noSignConId"), "通过");
        // The screen's own back button must finish it.
        click(first, R.id.button_backward);
        assertTrue(first.isFinishing());

        open(pending, 1);
        item = started(list, screen);
        Activity second = Robolectric.buildActivity(screen, item).setup().get();
        decide(second, reject, "缺页", PIN);
        // Dismissing the rejection tip with dialog_no is what leads to the `then` screen returned
        // below.
        clickTip(what + "审核已驳回", R.id.dialog_no);
        recorded(item.getStringExtra("noSignConId"), "驳回：缺页");
        // For contracts this is the hub; for salaries it is the salary list itself.
        return next(second, then);
    }

    @Test
    public void contractIsApprovedWithTheRightPinAndRejectedWithAReason() throws Exception {
        ConApprActivity list = entry(CertTest.certificateOnDevice(MANAGER, PIN), R.id.ll_con_appr_frag, ConApprActivity.class);
        WorkApprActivity hub = approveThenReject(list, rows(list, R.id.con_appr, 10), AdminConApprActivity.class,
                R.id.admin_adopt, R.id.admin_reject, "contract.pdf", "劳动合同", WorkApprActivity.class);
        click(hub, R.id.ll_contract_approval);
        // 3 seeded approved rows plus the two just decided, one approved and one rejected, make 5.
        rows(next(hub, ConApprActivity.class), R.id.con_appred, 5);
    }

    @Test
    public void salarySheetIsApprovedWithTheRightPinAndRejectedWithAReason() throws Exception {
        SalApprActivity list = entry(CertTest.certificateOnDevice(MANAGER, PIN), R.id.ll_sal_appr_frag, SalApprActivity.class);
        SalApprActivity approved = approveThenReject(list, rows(list, R.id.sal_appr, 10), AdminSalApprActivity.class,
                R.id.admin_sal_adopt, R.id.admin_sal_reject, "salary.pdf", "工资单", SalApprActivity.class);
        // The salary list reached after the rejection opens on its approved tab (page 1), which
        // shows 3 + 2 = 5 rows.
        assertEquals(1, ((ViewPager) approved.findViewById(R.id.vp_sal_appr)).getCurrentItem());
        rows(approved, R.id.sal_appred, 5);
    }

    // ------------------------------------------------------------ approved items

    /** From the hub, the first approved row: its PDF, its history, and back to the approved tab. */
    static void approvedItem(WorkApprActivity hub, int entry, Class<? extends Activity> list, int[] ids,
            Class<? extends Activity> screen, String pdf, int history, String item, int back) throws Exception {
        // Opens the list's first approved row, waits for its PDF and history, then its back button
        // must reopen the list on the approved page.
        click(hub, entry);
        Activity tabs = next(hub, list);
        open(rows(tabs, ids[7], 3), 0);
        Activity detail = next(tabs, screen);
        fetched(detail, pdf);
        history(detail, history, item);
        click(detail, back);
        assertEquals(1, ((ViewPager) next(detail, list).findViewById(ids[0])).getCurrentItem());
    }

    @Test
    public void approvedItemsShowTheirPdfAndOneRowPerHistoryEntry() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        // 528 and 513 are the first approved contract and salary sheet in the seed, matching row 0
        // of each approved tab.
        approvedItem(hub, R.id.ll_contract_approval, ConApprActivity.class, CONTRACTS, AdminConAppredActivity.class,
                "contract.pdf", R.id.con_apped, "528", R.id.admin_conn_appred);
        approvedItem(hub, R.id.ll_salary_approval, SalApprActivity.class, SALARIES, AdminSalAppredActivity.class,
                "salary.pdf", R.id.sal_apped, "513", R.id.admin_sal_appred);
    }

    // ------------------------------------------------------------ the result page

    @Test
    public void resultPageLeadsBackToTheHub() {
        // btn_back must start the hub without finishing the page; button_backward starts it again
        // and finishes. started() takes the first intent, so next() sees the second.
        ApprResultActivity result = Robolectric.buildActivity(ApprResultActivity.class).setup().get();
        click(result, R.id.btn_back);
        started(result, WorkApprActivity.class);
        click(result, R.id.button_backward);
        next(result, WorkApprActivity.class);
        assertTrue(result.isFinishing());
    }

    // ------------------------------------------------------------ failures

    /** The first pending item's screen with its PDF missing: the wait closes and the tip shows. */
    static Activity missingPdf(Activity list, ViewGroup pending, Class<? extends Activity> screen) throws Exception {
        open(pending, 0);
        Intent item = started(list, screen);
        // The file path is changed after the intent is recorded but before the screen is built, so
        // the screen's download asks for a file that does not exist.
        server.find("approvals", "approveId", item.getStringExtra("noSignConId")).put("fileUrl", "missing.pdf");
        Activity shown = Robolectric.buildActivity(screen, item).setup().get();
        clickTip("网络错误", R.id.dialog_no);
        assertFalse(loading());
        return shown;
    }

    @Test
    public void decisionScreensTipTheirFailuresAndFreeTheirThreads() throws Exception {
        MainActivity main = CertTest.certificateOnDevice(MANAGER, PIN);
        ConApprActivity contracts = entry(main, R.id.ll_con_appr_frag, ConApprActivity.class);
        // The detail answer becomes an error page, so the screen must show FAULT.
        server.broken.put("get-approve-detail", PAGE);
        open(rows(contracts, R.id.con_appr, 10), 0);
        Robolectric.buildActivity(AdminConApprActivity.class, started(contracts, AdminConApprActivity.class)).setup();
        clickTip(FAULT, R.id.dialog_no);
        // Repaired before missingPdf, so that screen gets its detail and fails only on the PDF.
        server.broken.remove("get-approve-detail");
        Activity contract = missingPdf(contracts, rows(contracts, R.id.con_appr, 10), AdminConApprActivity.class);
        // Here only the approve request fails: FAULT must show and no loading dialog may stay
        // open.
        server.broken.put("approve-agree", PAGE);
        decide(contract, R.id.admin_adopt, null, PIN);
        clickTip(FAULT, R.id.dialog_no);
        assertFalse(loading());
        SalApprActivity salaries = entry(main, R.id.ll_sal_appr_frag, SalApprActivity.class);
        missingPdf(salaries, rows(salaries, R.id.sal_appr, 10), AdminSalApprActivity.class);
        server.broken.put("get-approve-detail", PAGE);
        open(rows(salaries, R.id.sal_appr, 10), 0);
        Robolectric.buildActivity(AdminSalApprActivity.class, started(salaries, AdminSalApprActivity.class)).setup();
        clickTip(FAULT, R.id.dialog_no);
        // Checked last, after every failure path above, so no failing request leaves an app thread
        // in a loop.
        assertFalse(appThreadLooping());
    }

    /** The first approved row: its PDF missing and its history answer broken, then its detail answer broken. */
    static void approvedItemFailures(WorkApprActivity hub, int entry, Class<? extends Activity> list, int[] ids,
            Class<? extends Activity> screen) throws Exception {
        click(hub, entry);
        Activity tabs = next(hub, list);
        open(rows(tabs, ids[7], 3), 0);
        Intent item = started(tabs, screen);
        // The file path is changed and history-list broken before the screen is built. Both
        // failures then happen during its first load, each with its own tip.
        server.find("approvals", "approveId", item.getStringExtra("noSignConId")).put("fileUrl", "missing.pdf");
        server.broken.put("history-list", PAGE);
        Robolectric.buildActivity(screen, item).setup();
        clickTip("网络错误", R.id.dialog_no);
        clickTip(FAULT, R.id.dialog_no);
        waitFor("the waits to close", () -> !loading());
        // history-list is still broken here, and two FAULT tips are dismissed one after the other.
        server.broken.put("get-approve-detail", PAGE);
        Robolectric.buildActivity(screen, item).setup();
        clickTip(FAULT, R.id.dialog_no);
        clickTip(FAULT, R.id.dialog_no);
        // Clears every breakage so the call for the other list starts from a working server.
        server.broken.clear();
    }

    @Test
    public void approvedItemsTipTheirFailuresAndFreeTheirThreads() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        approvedItemFailures(hub, R.id.ll_contract_approval, ConApprActivity.class, CONTRACTS, AdminConAppredActivity.class);
        approvedItemFailures(hub, R.id.ll_salary_approval, SalApprActivity.class, SALARIES, AdminSalAppredActivity.class);
        assertFalse(appThreadLooping());
    }

    // ------------------------------------------------------------ the work approval tab, failures and leaving

    @Test
    public void workApprovalRowsOpenTheirLists() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment's views at once, so they can be clicked on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkApprFragment()).commitNow();
        click(host, R.id.ll_sal_appr_frag);
        // The fragment's rows pass frag = 0 to the lists; errorPages and leave build lists with
        // the same extra.
        assertEquals("0", started(host, SalApprActivity.class).getStringExtra("frag"));
        click(host, R.id.ll_con_appr_frag);
        assertEquals("0", started(host, ConApprActivity.class).getStringExtra("frag"));
    }

    /** Ten more approved items of the type, so that its approved tab has a second page. */
    static void moreApproved(String type) throws Exception {
        // Each copy is made by a toString round trip, so changing its id and state leaves the
        // original row alone. For type 1 the ids are 190 to 199, all approved; with the 3 seeded,
        // the approved tab holds 13.
        JSONObject approved = server.find("approvals", "type", type);
        for (int i = 0; i < 10; i++) {
            server.db.getJSONArray("approvals").put(new JSONObject(approved.toString())
                    .put("approveId", type + "9" + i).put("state", "2"));
        }
    }

    /** On both tabs a load-more that fails, then one that goes through: the second page shows. */
    static void loadMoreAgain(Activity list, int[] ids) {
        // First pages are capped at 10 on both tabs. After the failed pulls are repaired, the
        // retry must give 12 pending and 13 approved. A failed load that still moved on to the
        // next page would leave rows missing.
        rows(list, ids[4], 10);
        rows(list, ids[7], 10);
        click(list, ids[2]);
        server.broken.put("get-approve", "");
        pull(list, ids[3], true);
        pull(list, ids[6], true);
        settle();
        server.broken.remove("get-approve");
        pull(list, ids[3], true);
        pull(list, ids[6], true);
        rows(list, ids[4], 12);
        rows(list, ids[7], 13);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        moreApproved("1");
        moreApproved("2");
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        click(hub, R.id.ll_contract_approval);
        loadMoreAgain(next(hub, ConApprActivity.class), CONTRACTS);
        click(hub, R.id.ll_salary_approval);
        loadMoreAgain(next(hub, SalApprActivity.class), SALARIES);
    }

    /** On both tabs a refresh that fails on the network keeps the names the spinner offers and the rows they pick. */
    static void refreshFails(Activity list, int[] ids) {
        // A refresh fails with 网络错误 on each tab. The spinner must still offer the names of the
        // rows shown, so filtering brings back 10 and 3.
        ViewGroup pending = rows(list, ids[4], 10);
        ViewGroup approved = rows(list, ids[7], 3);
        server.broken.put("get-approve", "");
        pull(list, ids[3], false);
        clickTip("网络错误", R.id.dialog_no);
        filter(list, ids[5], pending, 10);
        click(list, ids[2]);
        pull(list, ids[6], false);
        clickTip("网络错误", R.id.dialog_no);
        filter(list, ids[8], approved, 3);
        server.broken.remove("get-approve");
    }

    @Test
    public void aFailedRefreshKeepsTheSpinnerInStepWithItsRows() throws Exception {
        WorkApprActivity hub = hub(CertTest.certificateOnDevice(MANAGER, PIN));
        click(hub, R.id.ll_contract_approval);
        refreshFails(next(hub, ConApprActivity.class), CONTRACTS);
        click(hub, R.id.ll_salary_approval);
        refreshFails(next(hub, SalApprActivity.class), SALARIES);
    }

    /** Error pages answer the refresh and load-more of both tabs, then the first pages of the list opened anew. */
    static void errorPages(Class<? extends Activity> type, int[] ids) {
        // Each of the four pulls must give a FAULT tip. Reopening the list must give two more
        // FAULT tips, both dismissed.
        Intent intent = new Intent().putExtra("frag", "0");
        Activity list = Robolectric.buildActivity(type, intent).setup().get();
        rows(list, ids[4], 10);
        rows(list, ids[7], 10);
        server.broken.put("get-approve", PAGE);
        pull(list, ids[3], false);
        clickTip(FAULT, R.id.dialog_no);
        pull(list, ids[3], true);
        clickTip(FAULT, R.id.dialog_no);
        click(list, ids[2]);
        pull(list, ids[6], false);
        clickTip(FAULT, R.id.dialog_no);
        pull(list, ids[6], true);
        clickTip(FAULT, R.id.dialog_no);
        Robolectric.buildActivity(type, intent).setup();
        clickTip(FAULT, R.id.dialog_no);
        clickTip(FAULT, R.id.dialog_no);
        server.broken.remove("get-approve");
    }

    @Test
    public void errorPagesShowTipsAndFreeTheirThreads() throws Exception {
        // With 13 approved items, each approved tab has a full first page of 10 and a second page
        // for load-more to ask for.
        moreApproved("1");
        moreApproved("2");
        login(MANAGER);
        errorPages(ConApprActivity.class, CONTRACTS);
        errorPages(SalApprActivity.class, SALARIES);
        assertFalse(appThreadLooping());
    }

    /** The user leaves the list before its first pages are answered, then before a refresh is. */
    static void leave(Class<? extends Activity> type, int[] ids) {
        Intent intent = new Intent().putExtra("frag", "0");
        // Setup and destruction run inside one block synchronized on the server, so no other code
        // that locks the server runs between them.
        synchronized (server) {
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
        ActivityController<? extends Activity> list = Robolectric.buildActivity(type, intent).setup();
        rows(list.get(), ids[4], 10);
        // The refresh is started and the screen destroyed inside one block synchronized on the
        // server.
        synchronized (server) {
            pull(list.get(), ids[3], false);
            list.pause().stop().destroy();
        }
    }

    @Test
    public void leavingBeforeTheListsArriveCrashesNothing() throws Exception {
        login(MANAGER);
        leave(ConApprActivity.class, CONTRACTS);
        leave(SalApprActivity.class, SALARIES);
        // The wait lets late answers reach the destroyed screens. Any exception they throw off the
        // main thread lands in crashes.
        settle();
        assertTrue(crashes.isEmpty());
    }
}
