/*
 * Checks the main screen after a sign-in. This covers the bottom tabs it builds from the user's
 * profile and menus, the counts and badges it polls, notices, the sound alert, a launch from
 * another app and a failed menu load. main signs in and waits until the navigation bar has tabs,
 * and tabs reads the labels of every bar child except the view pager. user and count look into the
 * local server's data, both to change what the server returns and to compute the numbers the
 * screen should show. tap clicks a view and returns the intent the activity then started.
 */
package cn.valdafen.edm2.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.next.easynavigation.view.EasyNavigationBar;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsBadgeMenu;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.view.BadgeView;

/** The main screen, its tabs, counts, notices and alerts, against the local server. */
public class MainScreenTest extends AppTest {

    /** Signs in through the login screen and opens the main screen once its tabs are built. */
    private MainActivity main(String unit, String account, String password) {
        MainActivity main = signIn(unit, account, password);
        waitFor(() -> tabs(main).size() > 0);
        return main;
    }

    private static List<String> tabs(Activity main) {
        List<String> r = new ArrayList<>();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        // The loop stops at once while the pager has no adapter, so an empty result means the tabs
        // are not built yet.
        for (int i = 0; bar.getmViewPager().getAdapter() != null && i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) != bar.getmViewPager()) for (TextView t : views(bar.getChildAt(i), TextView.class, null)) r.add(t.getText().toString());
        return r;
    }

    private JSONObject user(String unit, String account) {
        // A linear scan over the server's users by unit and account. It returns null when none
        // matches, so callers that put into the result need an existing user.
        for (Object o : server.data().getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("unit").equals(unit) && u.getString("account").equals(account)) return u;
        }
        return null;
    }

    private int count(String list, Predicate<JSONObject> p) {
        int n = 0;
        // Counts the records of one list that match the predicate, which gives the number the
        // screen is expected to show.
        for (Object r : records(list)) if (p.test((JSONObject) r)) n++;
        return n;
    }

    private Intent tap(Activity from, View v) {
        v.performClick();
        return started(from);
    }

    @Test
    public void mainScreenIsBuiltFromTheUsersProfileAndMenu() {
        MainActivity main = main("demo", "admin", "123456");
        // The nickname comes with the profile, which may arrive after the tabs that main() waits
        // for.
        waitFor(() -> GlobalData.getInstance().getInfo() != null && "管理员".equals(GlobalData.getInstance().getInfo().getNickName()));
        assertEquals(4, tabs(main).size());
        waitFor(() -> ((AdapterView<?>) main.findViewById(R.id.grid_shebei_taizhang)).getAdapter().getCount() > 0);
        // Admin's grid size is the baseline the second user is compared with.
        int all = ((AdapterView<?>) main.findViewById(R.id.grid_shebei_taizhang)).getAdapter().getCount();

        // Clears this user's sms flag on the server before sign-in. With it cleared, the user gets
        // three tabs and a smaller ledger grid.
        user("demo", "zhangsan").put("sms", false);
        MainActivity fewer = main("demo", "zhangsan", "123456");
        assertEquals(3, tabs(fewer).size());
        // GlobalData may still hold the previous user's profile, so this waits until it holds
        // 张三's.
        waitFor(() -> "张三".equals(GlobalData.getInstance().getInfo().getNickName()));
        assertTrue(((AdapterView<?>) fewer.findViewById(R.id.grid_shebei_taizhang)).getAdapter().getCount() < all);
    }

    @Test
    public void sparePartTabComesWithAnyOfItsMenus() {
        List<String> lisi = tabs(main("demo", "lisi", "654321")); // menus 75, 72, 73 among others
        assertEquals(4, lisi.size());
        assertEquals(app.getString(R.string.parts), lisi.get(3));
    }

    @Test
    public void otherTabComesWithTheUnitsData2Name() {
        List<String> test = tabs(main("test", "admin", "111111")); // menus 32 and 42 only, data2.name "其他"
        assertEquals(4, test.size());
        assertFalse(test.contains(app.getString(R.string.parts)));
        assertEquals("其他", test.get(3));
    }

    @Test
    public void todoCountsShowAndATileOpensItsList() {
        MainActivity main = main("demo", "admin", "123456");
        RecyclerView pending = main.findViewById(R.id.grid_pending);
        // Needs both an item and a bound view holder at position 0, so the adapter has data and
        // the RecyclerView has laid it out.
        waitFor(() -> pending.getAdapter().getItemCount() > 0 && pending.findViewHolderForAdapterPosition(0) != null);
        BaseQuickAdapter<JsBadgeMenu, ?> adapter = (BaseQuickAdapter<JsBadgeMenu, ?>) pending.getAdapter();
        int at = -1;
        // Keeps the last item named 待维修. If none exists, at stays -1 and getItem fails below.
        for (int i = 0; i < adapter.getItemCount(); i++) if ("待维修".equals(adapter.getItem(i).getMenuname())) at = i;
        assertEquals(count("queryDeviceReport", r -> r.getJSONArray("todo").contains(1)), adapter.getItem(at).getCount());
        // Copied into an effectively final variable so the lambda below can use it.
        int pos = at;
        // The item may lie beyond the laid-out rows, so this waits for its view holder before
        // tapping it.
        waitFor(() -> pending.findViewHolderForAdapterPosition(pos) != null);
        Intent list = tap(main, pending.findViewHolderForAdapterPosition(pos).itemView);
        assertEquals(ProjectMultiplexActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(42, list.getIntExtra("ID", 0));
        assertEquals(3, list.getIntExtra("secondary_type", 0));
        assertTrue(list.getBooleanExtra("isToDo", false));
    }

    @Test
    public void noticesListAndOneOpensItsPage() {
        MainActivity main = main("demo", "admin", "123456");
        ListView notices = main.findViewById(R.id.lv_notice);
        // The server holds two notices.
        waitFor(() -> notices.getAdapter().getCount() == 2);
        // Clicking position 1 opens the second notice, whose detail URL carries &id=2.
        notices.performItemClick(notices.getAdapter().getView(1, null, notices), 1, 1);
        Intent page = started(main);
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        String url = ((DetailEntity) page.getSerializableExtra("detail")).getDetailUrl();
        assertTrue(url, url.startsWith(server.url() + "page/phone/html/notice/detail.html?") && url.contains("&id=2"));
    }

    @Test
    public void unreadBadgeCountsUnreadMessages() {
        MainActivity main = main("demo", "admin", "123456");
        // A badge reading 2 appears for the two unread messages.
        waitFor(() -> !views(main.getWindow().getDecorView(), BadgeView.class, "2").isEmpty());
        // Marks every message read on the server; the badge changes only at the next poll.
        for (Object m : server.data().getJSONArray("messages")) ((JSONObject) m).put("readed", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the 2-minute poll
        // The badge hides once the poll reports nothing unread.
        waitFor(() -> views(main.getWindow().getDecorView(), BadgeView.class, null).get(0).getVisibility() == View.GONE);
    }

    @Test
    public void newRepairOrderSoundsTheAlert() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // Gives every data source a 1000 ms duration so the shadow players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main("demo", "admin", "123456");
        // report_seen on the user shows the app has already fetched the current reports, so the
        // order added next counts as new.
        waitFor(() -> user("demo", "admin").has("report_seen"));
        JSONObject order = new JSONObject();
        // Copies every field of the second report, then gives the copy its own id and sn so it is
        // a separate order.
        for (Object k : records("queryDeviceReport").getJSONObject(1).keySet()) order.put(k, records("queryDeviceReport").getJSONObject(1).get(k));
        order.put("id", 99);
        order.put("sn", "WX2503099");
        records("queryDeviceReport").add(order);
        // Nothing plays before the next poll.
        assertTrue(players.isEmpty());
        // Advances the main looper by the repair-notice interval from GlobalData, in seconds,
        // which runs the poll that finds the new order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GlobalData.getInstance().getRepoNoticeTime()));
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void anotherAppOpensARepairOrder() {
        MainActivity first = main("demo", "admin", "123456");
        // This session's token goes into the launch intent below.
        String token = UserLogonInfo.getInstance().getToken();
        // Closes the first main screen so that the one Welcome opens is the only one.
        first.finish();
        Intent launch = new Intent(app, Welcome.class).putExtra("token", token)
                .putExtra("action", "view_repair_order").putExtra("param", "WX2503002");
        // setup takes the activity through create, start and resume, so it reads the extras and
        // starts the next screen.
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        MainActivity main = open(started(welcome), MainActivity.class);
        // The new main screen goes straight on to the details page for the order named in param.
        Intent page = started(main);
        assertEquals(DetailsActivity.class.getName(), page.getComponent().getClassName());
        String url = ((DetailEntity) page.getSerializableExtra("detail")).getDetailUrl();
        assertTrue(url, url.startsWith(server.url() + "page/phone/html/device/reportOrderRepairDetail.html?sn=WX2503002&token=" + token));
    }

    @Test
    public void deviceCountsShowAndTheirTapsOpenTheLedger() {
        MainActivity main = main("demo", "admin", "123456");
        // The total counts devices that are neither scrapped nor sold.
        String all = "" + count("queryDeviceLedger", r -> r.getInt("is_scrap") == 0 && r.getInt("is_sold") == 0);
        waitFor(() -> all.equals(((TextView) main.findViewById(R.id.tv_all_count)).getText().toString()));
        // The fault counter adds device_state 3 to the same filter.
        assertEquals("" + count("queryDeviceLedger", r -> r.getInt("is_scrap") == 0 && r.getInt("is_sold") == 0 && r.getInt("device_state") == 3),
                ((TextView) main.findViewById(R.id.tv_fault)).getText().toString());
        Intent ledger = tap(main, main.findViewById(R.id.ll_fault));
        assertEquals(32, ledger.getIntExtra("ID", 0));
        // Tapping the fault counter opens ledger menu 32, with the state filter passed as JSON.
        assertEquals("{\"device_state\":3}", ledger.getStringExtra("query_condition"));
        ledger = tap(main, main.findViewById(-2)); // 已报废: the scrapped tab
        assertEquals(1, ledger.getIntExtra("tab_to_jump", 0));
        // The scrapped entry jumps to tab 1 instead and sends an empty condition.
        assertEquals("", ledger.getStringExtra("query_condition"));
    }

    @Test
    public void repairCountersShowAndOpenTheRepairList() {
        MainActivity main = main("demo", "admin", "123456");
        // Waits for the caption, which shows the counters have been filled.
        waitFor(() -> "待分配".equals(((TextView) main.findViewById(R.id.tv_top2_desc)).getText().toString()));
        // The number beside 待分配 is the count of reports with state 1.
        assertEquals("" + count("queryDeviceReport", r -> r.getInt("state") == 1), ((TextView) main.findViewById(R.id.tv_top2_num)).getText().toString());
        Intent list = tap(main, main.findViewById(R.id.ll_maint_top2));
        assertEquals(42, list.getIntExtra("ID", 0));
        assertEquals(2, list.getIntExtra("secondary_type", 0));
    }

    @Test
    public void oldPasswordWarnsAndOpensTheChangePasswordPage() {
        user("demo", "zhangsan").put("sms", false);
        MainActivity main = main("demo", "zhangsan", "123456");
        // Waits for a dialog that offers the modify_now button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, app.getString(R.string.modify_now)).isEmpty());
        Dialog popup = ShadowDialog.getLatestDialog();
        Intent page = tap(main, views(popup.getWindow().getDecorView(), TextView.class, app.getString(R.string.modify_now)).get(0));
        String url = ((DetailEntity) page.getSerializableExtra("detail")).getDetailUrl();
        assertTrue(url, url.startsWith(server.url() + "page/phone/html/im/password.html?token="));
    }

    @Test
    public void menuErrorLeavesNoTabsAndClosesTheLoadingDialog() {
        // A one-element array so the lambda can count the requests.
        int[] n = {0};
        // Every menu request now gets an error code and message as its reply.
        server.auth.put("mApi/GetUserMenu", (q, u) -> {
            n[0]++;
            return JSONObject.fromObject("{\"code\":1,\"msg\":\"菜单加载失败\",\"data\":\"\"}");
        });
        MainActivity main = signIn("demo", "admin", "123456");
        // After the first menu request, each poll raises the counter, so this returns only after
        // about thirty more rounds, giving the app time to handle the error.
        waitFor(() -> n[0] > 0 && ++n[0] > 30);
        // A failed menu builds no tabs.
        assertTrue(tabs(main).isEmpty());
        // with the loading dialog closed, back asks to be pressed again before leaving
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.check_again_to_logout), ShadowToast.getTextOfLatestToast());
    }
}
