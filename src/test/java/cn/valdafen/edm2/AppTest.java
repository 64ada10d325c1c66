/*
 * Base for the app's Robolectric tests, run against a LocalServer started before and stopped after
 * each test. startServer hands the server's URL to SharedPreUtil and ApiUtil, so screens opened
 * later send their requests to it. The helpers drive the app as a user would: signIn, tab, menu
 * and tile tap views, started waits for the intent a tap launches, and open builds that activity
 * from it. waitFor is what lets the app's background HTTP threads finish while the test keeps
 * turning the main looper. GlobalData and UserLogonInfo are singletons that carry login state from
 * one helper to the next.
 */
package cn.valdafen.edm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.next.easynavigation.view.EasyNavigationBar;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.MainActivity;
import cn.valdafen.edm2.Activity.MineActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import localserver.LocalServer;

/** Starts the local server and points the app at it through the app's own server-address setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The main screen's bottom tabs. */
    protected static final int DEVICE = 1, MAINTENANCE = 2, PARTS = 3;
    /**
     * Set in startServer and stopped in stopServer, so each test has its own server; subclasses
     * change server.data() and server.auth to shape its replies.
     */
    protected LocalServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Robolectric's application for this test; its shadow collects the activities the app
        // starts, and its cache folder holds the files png writes.
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0, "stubs/server/data.json");
        SharedPreUtil.SetSettingInfo(app, server.url());
        // what Welcome.initUrl does at start, for tests that open a later screen directly
        ApiUtil.setServerUrl(server.url());
        // InitUrl comes after setServerUrl, the same order the comment above names, so it runs
        // with the local address already set.
        ApiUtil.InitUrl();
    }

    @After
    public void stopServer() {
        // Each test started its own server, so none is left serving the next test.
        server.stop();
    }

    /** Runs the main looper while the app's HTTP threads work, until the condition holds (15 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is fixed once, before the first check. A condition that is already true
        // returns at once, with no looper turn. Otherwise each pass checks the time, turns the
        // looper and sleeps. Once 15000 ms of real time have gone without the condition holding,
        // the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock on by 100 ms. This runs the callbacks
            // and delayed posts that the HTTP threads have queued, such as list updates, toasts
            // and dialogs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real sleep gives the background threads and the server time to answer, because
                // idleFor only runs work on the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Ticks "all" on an offline task list and confirms its download or upload. */
    protected void confirmAll(Activity list) {
        // The order matters: "all" ticks every row before btnConfirm reads the selection, and the
        // alert appears only after that.
        list.findViewById(R.id.textall).performClick();
        list.findViewById(R.id.btnConfirm).performClick();
        confirm();
    }

    /** Signs in through the login screen as a user does and opens the main screen it starts. */
    protected MainActivity signIn(String unit, String account, String password) {
        // setup() takes the screen through create, start and resume, as a real launch would.
        cn.valdafen.edm2.Activity.LoginActivity login = Robolectric.buildActivity(cn.valdafen.edm2.Activity.LoginActivity.class).setup().get();
        // The fields are filled only once GlobalData reports rent mode.
        waitFor(() -> cn.valdafen.edm2.utils.GlobalData.getInstance().isRentMode());
        ((android.widget.EditText) login.findViewById(R.id.edtUnitNo)).setText(unit);
        ((android.widget.EditText) login.findViewById(R.id.edtUserName)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.edtPassWord)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // started consumes the intent the login tap launches, and open fails unless that intent
        // names MainActivity.
        return open(started(login), MainActivity.class);
    }

    /** Waits for the app to start an activity and returns the intent. */
    protected Intent started(Activity from) {
        // A one-element array, because the lambda cannot assign a local variable. The
        // application's queue is polled before the activity's. getNextStartedActivity removes the
        // intent it returns, so no intent is handed out twice.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity that the intent names, as the system would. */
    protected <T extends Activity> T open(Intent intent, Class<T> expected) {
        // The started class name is the failure message, so a wrong screen shows which one was
        // launched. The activity is built with the intent so that it sees the intent's extras.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in as demo/admin, waits for Main to load the profile, then taps Main's user button. */
    protected MineActivity mine() {
        // GlobalData outlives each test, so the profile is cleared first; otherwise the wait below
        // could pass on one left over from an earlier test.
        GlobalData.getInstance().setInfo(null);
        MainActivity main = signIn("demo", "admin", "123456");
        waitFor(() -> GlobalData.getInstance().getInfo() != null);
        // Throws away intents still queued on the application, so started returns the one the user
        // button launches.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.iv_back_title).performClick();
        return open(started(main), MineActivity.class);
    }

    /** Taps the main screen's bottom tab. */
    protected void tab(MainActivity main, int tab) {
        EasyNavigationBar nav = main.findViewById(R.id.navigationBar);
        // The navigation bar's second child holds the tab buttons. The wait needs more children
        // than the index: for tab 3 (PARTS) that means at least 4. After the tap, the view pager
        // must have moved to that index.
        waitFor(() -> ((ViewGroup) nav.getChildAt(1)).getChildCount() > tab);
        ((ViewGroup) nav.getChildAt(1)).getChildAt(tab).performClick();
        assertEquals(tab, nav.getmViewPager().getCurrentItem());
    }

    /** Taps the menu's tile in the main screen's grid or list view. */
    protected void menu(AdapterView<?> g, int menu) {
        // The wait lets the menu tiles arrive from the server first. Every tile with a matching id
        // is clicked, and found fails the test when none matched.
        waitFor(() -> g.getCount() > 0);
        boolean found = false;
        for (int i = 0; i < g.getCount(); i++)
            if (((JsMenu) g.getItemAtPosition(i)).getId() == menu) {
                // No row view is passed; position and id are both i.
                g.performItemClick(null, i, i);
                found = true;
            }
        assertTrue(found);
    }

    /** Taps the bottom tab, then the view (menu 0) or the menu's tile in the grid or list view; opens the list screen. */
    protected ProjectMultiplexActivity tile(MainActivity main, int tab, int view, int menu) {
        tab(main, tab);
        // With menu 0, view is a plain button's id; otherwise it must be the id of an AdapterView
        // holding JsMenu items.
        if (menu == 0) main.findViewById(view).performClick();
        else menu(main.findViewById(view), menu);
        return open(started(main), ProjectMultiplexActivity.class);
    }

    /** Taps the list's second row (冲床 in the device ledger) and opens its detail page. */
    protected DetailsActivity rowDetails(ProjectMultiplexActivity list) {
        // The list is looked up again on each poll, because it and its adapter appear only after
        // the screen's data loads. More than one row is needed, since row 1 is tapped.
        waitFor(() -> {
            ListView lv = list.findViewById(R.id.lv_projct_list);
            return lv != null && lv.getAdapter() != null && lv.getCount() > 1;
        });
        ((ListView) list.findViewById(R.id.lv_projct_list)).performItemClick(null, 1, 1);
        return open(started(list), DetailsActivity.class);
    }

    protected static WebView web(Activity d) {
        return d.findViewById(R.id.wb_details);
    }

    /** The page the detail screen loads, less its cache-busting time. */
    protected static String url(Activity d) {
        // Only a trailing &testtimestamp=… is cut: "…&id=5&testtimestamp=123" becomes "…&id=5",
        // while a timestamp in the middle of the URL is left in place.
        return shadowOf(web(d)).getLastLoadedUrl().replaceFirst("&testtimestamp=[^&]*$", "");
    }

    protected static String auth() {
        // Built from the login singletons, so it holds this test's values only after signIn.
        return "token=" + UserLogonInfo.getInstance().getToken() + "&unit_id=" + UserLogonInfo.getUnitNo();
    }

    /** The bridge of the page the detail screen loaded, started as the WebView starts a page. */
    protected static DetailsActivity.JavascriptInterface bridge(DetailsActivity d) {
        // Robolectric's WebView does not run a page load, so onPageStarted is called by hand with
        // the last loaded URL. The bridge is read only after that call.
        shadowOf(web(d)).getWebViewClient().onPageStarted(web(d), shadowOf(web(d)).getLastLoadedUrl(), null);
        return (DetailsActivity.JavascriptInterface) shadowOf(web(d)).getJavascriptInterface("NativeInterface");
    }

    /** Calls window.NativeInterface.Notify(json) as the page's script would and returns its reply. */
    protected JSONObject notify(DetailsActivity d, String json) {
        // The reply string is parsed as JSON. idle() then runs whatever Notify posted to the main
        // thread, so its effects on the screen are in place when the test checks them.
        JSONObject r = JSONObject.fromObject(bridge(d).Notify(json));
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** Waits for the app's next Interaction.Native2Js call and returns its JSON. */
    protected JSONObject native2Js(DetailsActivity d, int type) {
        String[] js = new String[1];
        // Waits until the last script the WebView evaluated carries "type":N. Earlier calls of
        // other types are skipped by polling again.
        waitFor(() -> (js[0] = shadowOf(web(d)).getLastEvaluatedJavascript()) != null && js[0].contains("\"type\":" + type));
        assertTrue(js[0], js[0].startsWith("javascript:Interaction.Native2Js('"));
        // Strips everything up to the first quote and the closing "')", then every backslash:
        // javascript:Interaction.Native2Js('{\"type\":3}') becomes {"type":3}. Backslashes inside
        // the values are lost as well.
        return JSONObject.fromObject(js[0].replaceAll("^[^']*'|'\\)$", "").replace("\\", ""));
    }

    /** A square PNG in the cache folder, as a camera or picker hands one back. */
    protected File png(String name, int size) throws IOException {
        File f = new File(app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // One solid colour over size × size pixels. PNG is lossless, so the quality of 100 does
        // not affect the result.
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The records of the local server's list. */
    protected JSONArray records(String list) {
        // Reads lists.<list>.records from the server's data, the same tree the tests change to
        // shape the server's replies.
        return server.data().getJSONObject("lists").getJSONObject(list).getJSONArray("records");
    }

    /** The views under v of the type, with exactly this text when one is given. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> views(View v, Class<T> type, String text) {
        List<T> r = new ArrayList<>();
        // Walks depth first, with a parent before its children. When text is given, every match is
        // cast to TextView, so type must then be a TextView or a subclass of it.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) r.add((T) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r.addAll(views(((ViewGroup) v).getChildAt(i), type, text));
        return r;
    }

    /** Waits for a dialog showing the text and taps it. */
    protected void choose(String text) {
        // Waits for a dialog that is showing and that holds a view with exactly that text. Only
        // the first match is tapped, and idle() runs what the tap posts.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).isEmpty());
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert and taps its positive button. */
    protected void confirm() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Only the latest alert is touched, so an older alert still open is left alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
