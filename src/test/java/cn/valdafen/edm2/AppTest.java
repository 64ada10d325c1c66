package cn.valdafen.edm2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import localserver.LocalServer;

/** Starts the local server and points the app at it through the app's own server-address setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0, "stubs/server/data.json");
        SharedPreUtil.SetSettingInfo(app, server.url());
        // what Welcome.initUrl does at start, for tests that open a later screen directly
        ApiUtil.setServerUrl(server.url());
        ApiUtil.InitUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while the app's HTTP threads work, until the condition holds (15 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in through the login screen as a user does and opens the main screen it starts. */
    protected cn.valdafen.edm2.Activity.MainActivity signIn(String unit, String account, String password) {
        cn.valdafen.edm2.Activity.LoginActivity login = Robolectric.buildActivity(cn.valdafen.edm2.Activity.LoginActivity.class).setup().get();
        waitFor(() -> cn.valdafen.edm2.utils.GlobalData.getInstance().isRentMode());
        ((android.widget.EditText) login.findViewById(R.id.edtUnitNo)).setText(unit);
        ((android.widget.EditText) login.findViewById(R.id.edtUserName)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.edtPassWord)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return open(started(login), cn.valdafen.edm2.Activity.MainActivity.class);
    }

    /** Waits for the app to start an activity and returns the intent. */
    protected Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity that the intent names, as the system would. */
    protected <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
