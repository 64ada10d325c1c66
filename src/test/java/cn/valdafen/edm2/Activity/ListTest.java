/*
 * Drives the list screen that main-screen tiles open. It signs in once per test and reads what
 * each ViewPager page shows. tile opens the list screen for a group, tile view and menu number.
 * page finds a page's fragment view through the pager's fragment tag, and rows reads the first
 * text of every adapter row from it. expect polls rows until they match, so each check waits for
 * the server's reply instead of assuming it has come. The cases cover paged tabs, server-counted
 * tabs, load-more, search, a batch change, the add button, row details and a spinner filter.
 */
package cn.valdafen.edm2.Activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import net.sf.json.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListSlideView;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;

/** The list screens opened from the main screen's tiles, against the local server. */
public class ListTest extends AppTest {
    /**
     * Set by main() and reused by tile, so every tile in one test comes from the same main screen
     * without a second sign-in.
     */
    private MainActivity main;

    private MainActivity main() {
        return main = signIn("demo", "admin", "123456");
    }

    /**
     * Signs in lazily on the first call; later calls in the same test use the cached main screen.
     */
    private ProjectMultiplexActivity tile(int tab, int view, int menu) {
        if (main == null) main();
        return tile(main, tab, view, menu);
    }

    private View page(ProjectMultiplexActivity pm, int page) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so a page is found only once the pager has created it; until then this returns null.
        Fragment f = pm.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        return f == null ? null : f.getView();
    }

    /** The first line (left) of each row the page shows; none while the page shows no list. */
    private List<String> rows(ProjectMultiplexActivity pm, int page) {
        List<String> r = new ArrayList<>();
        View v = page(pm, page);
        ListView lv = v == null ? null : v.findViewById(R.id.lv_projct_list);
        // The list also comes back empty while the page, its list or its adapter does not exist
        // yet, or while the refresh layout is hidden. This lets expect keep polling rather than
        // throw.
        if (lv == null || lv.getAdapter() == null || v.findViewById(R.id.refresh_project_list).getVisibility() != View.VISIBLE) return r;
        for (int i = 0; i < lv.getCount(); i++)
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_left_content1)).getText().toString());
        return r;
    }

    /** Waits until the page shows these rows. */
    private void expect(ProjectMultiplexActivity pm, int page, String... r) {
        try {
            waitFor(() -> rows(pm, page).equals(Arrays.asList(r)));
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, the comparison is run again with
            // assertEquals so the failure shows both the expected and the actual list.
            assertEquals(Arrays.asList(r), rows(pm, page));
        }
    }

    private TabLayout tabs(ProjectMultiplexActivity pm, int page) {
        // Valid only once the page's view exists; a missing page gives a NullPointerException
        // here.
        return page(pm, page).findViewById(R.id.tabLayout);
    }

    private List<String> tabTexts(TabLayout t) {
        List<String> r = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of failing.
        for (int i = 0; i < t.getTabCount(); i++) r.add(String.valueOf(t.getTabAt(i).getText()));
        return r;
    }

    /** The page that the details screen, opened from the list screen, loads (less its cache-busting time). */
    private String detailUrl(ProjectMultiplexActivity pm) {
        // Takes the intent the list screen started, opens it as a details screen and returns the
        // URL that screen loaded.
        return url(open(started(pm), DetailsActivity.class));
    }

    @Test
    public void deviceLedgerOpensWithInUseScrappedAndSoldTabs() {
        ProjectMultiplexActivity pm = tile(DEVICE, R.id.ll_group_total_count, 0);
        expect(pm, 0, "空压机", "冲床", "数控车床", "离心风机");
        ((ViewPager) pm.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 holds one row here and page 0 holds four, so each page runs its own query.
        expect(pm, 1, "冷却塔");
        ((ViewPager) pm.findViewById(R.id.view_pager)).setCurrentItem(2);
        expect(pm, 2, "叉车");
    }

    @Test
    public void sparePartPickingListsAllAndThoseRelatedToMe() {
        ProjectMultiplexActivity pm = tile(PARTS, R.id.list_inventory, 77);
        expect(pm, 0, "LL2503001", "LL2503002");
        ((ViewPager) pm.findViewById(R.id.view_pager)).setCurrentItem(1);
        expect(pm, 1, "LL2503001");
    }

    @Test
    public void repairOrdersOpenFromTheirMaintenanceTile() {
        expect(tile(MAINTENANCE, R.id.grid_shebei_weixiu, 42), 0, "WX2503001", "WX2503002", "WX2503003", "WX2503004");
    }

    @Test
    public void serverTabsShowCountsAndATabNarrowsTheList() {
        ProjectMultiplexActivity pm = tile(MAINTENANCE, R.id.ll_baoyangrenwu, 0);
        expect(pm, 0, "BY2503001", "BY2503002", "BY2503003", "BY2503004");
        assertEquals(Arrays.asList("全部(4)", "未执行(0)", "执行中(0)", "待执行(2)", "已完成(2)", "已过期(0)"), tabTexts(tabs(pm, 0)));
        // Tab 3 is 待执行(2), so selecting it narrows the four rows to the two records in that state.
        // The other tab counts, 0+0+2+2+0, add up to the 4 in 全部.
        tabs(pm, 0).getTabAt(3).select();
        expect(pm, 0, "BY2503001", "BY2503004");
    }

    @Test
    public void loadMoreAppendsTheNextPageAndAnEmptyPageAddsNothing() {
        // Holds the data object's lock while adding, as the inbox paging case in MineTest does.
        synchronized (server.data()) {
            // Adds 23 records with ids 100 to 122, named 备件0 to 备件22.
            for (int i = 0; i < 23; i++) records("queryMaterialLedger").add(JSONObject.fromObject("{\"id\":" + (100 + i) + ",\"name\":\"备件" + i + "\"}"));
        }
        ProjectMultiplexActivity pm = tile(PARTS, R.id.list_stock, 75);
        // The first request fills one page of 20 rows.
        waitFor(() -> rows(pm, 0).size() == 20);
        SmartRefreshLayout refresh = page(pm, 0).findViewById(R.id.refresh_project_list);
        refresh.autoLoadMore();
        // The next page appends the remaining six, for 26 rows in all, with 备件22 last at index 25.
        waitFor(() -> rows(pm, 0).size() == 26);
        assertEquals("备件22", rows(pm, 0).get(25));
        // A further load gets an empty page; once the layout is back in the None state, the count
        // must still be 26.
        refresh.autoLoadMore();
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(26, rows(pm, 0).size());
    }

    @Test
    public void searchPanelQueryNarrowsTheList() {
        ProjectMultiplexActivity pm = tile(DEVICE, R.id.ll_group_total_count, 0);
        expect(pm, 0, "空压机", "冲床", "数控车床", "离心风机");
        pm.findViewById(R.id.tvSearch).performClick();
        WebView web = pm.findViewById(R.id.wb_details);
        // The search button loads this list's search panel page into the web view, with the
        // parameters from auth().
        assertEquals(server.url() + "page/phone/html/search/queryDeviceLedger.html?" + auth(), shadowOf(web).getLastLoadedUrl());
        ((DynamicListSlideView.SlideJsInterface) shadowOf(web).getJavascriptInterface("NativeInterface"))
                .Notify("{\"type\":18,\"query\":{\"name\":\"机\"}}");
        // The panel's Notify message carries a name query, and only the names containing 机 remain.
        expect(pm, 0, "空压机", "离心风机");
    }

    @Test
    public void batchOperationChangesTheSelectedRecordsOnTheServer() {
        ProjectMultiplexActivity pm = tile(MAINTENANCE, R.id.grid_shebei_weixiu, 9002);
        expect(pm, 0, "ZS001", "ZS002", "ZS003");
        assertEquals(Arrays.asList("全部(3)", "有效(2)", "已关闭(1)"), tabTexts(tabs(pm, 0)));
        // Clicking btn_scan, then row 0's checkbox, then btn_title picks the first record and
        // applies the batch action to it.
        pm.findViewById(R.id.btn_scan).performClick();
        ListView lv = page(pm, 0).findViewById(R.id.lv_projct_list);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkbox).performClick();
        pm.findViewById(R.id.btn_title).performClick();
        // 已关闭 goes from 1 to 2 once the tabs reload after the change.
        waitFor(() -> tabTexts(tabs(pm, 0)).contains("已关闭(2)"));
        // The change must reach the server, where the first queryFaultKnowledge record now holds
        // state 2.
        assertEquals(2, records("queryFaultKnowledge").getJSONObject(0).getInt("state"));
    }

    @Test
    public void plusOpensTheEditPage() {
        ProjectMultiplexActivity pm = tile(DEVICE, R.id.grid_shebei_chuzhi, 35);
        View plus = pm.findViewById(R.id.float_action_button);
        // The add button may not be visible until loading ends, so the click waits for it.
        waitFor(() -> plus.getVisibility() == View.VISIBLE);
        plus.performClick();
        assertEquals(server.url() + "page/phone/html/scrap/editOrder.html?" + auth(), detailUrl(pm));
    }

    @Test
    public void aRowOpensItsDetailPageWithTheRowsUrlAndParameters() {
        ProjectMultiplexActivity pm = tile(DEVICE, R.id.ll_group_total_count, 0);
        expect(pm, 0, "空压机", "冲床", "数控车床", "离心风机");
        ((ListView) page(pm, 0).findViewById(R.id.lv_projct_list)).performItemClick(null, 1, 1);
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=CC-02&" + auth(), detailUrl(pm));
    }

    @Test
    public void repairCountersFilterOrdersReportedTodayAndThoseToHandle() {
        expect(tile(MAINTENANCE, R.id.ll_maint_top1, 0), 0, "WX2503002");
        // Each counter opens the repair list with its own filter: top1 leaves WX2503002 and top3
        // leaves WX2503001.
        expect(tile(MAINTENANCE, R.id.ll_maint_top3, 0), 0, "WX2503001");
    }

    @Test
    public void timeRangeSpinnerFiltersBySpecialEquipmentDueDate() {
        // a selection is reported at the next layout, as on a device, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ProjectMultiplexActivity pm = tile(DEVICE, R.id.grid_tezhongshebei, 401);
            expect(pm, 0, "TZ-001", "TZ-002");
            ((Spinner) pm.findViewById(R.id.spinner)).setSelection(2);
            // Spinner position 2 keeps only TZ-001.
            expect(pm, 0, "TZ-001");
        } finally {
            // Cleared in finally, so the real spinner behaviour stays limited to this case even
            // when it fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }
}
