/*
 * Checks two things. A push token issued before sign-in is kept in GlobalData and written to the
 * admin user on the server. A message the server pushes over the LAN to a bound user becomes a
 * notification that starts Welcome.
 */
package cn.valdafen.edm2.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valdafen.edm2.Activity.MainActivity;
import cn.valdafen.edm2.Activity.Welcome;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.GlobalData;
import net.sf.json.JSONObject;

/** The push token goes to the server at sign-in; a LAN push message becomes a notification. */
public class PushTest extends AppTest {

    private MainActivity signIn() {
        return signIn("demo", "admin", "123456");
    }

    private JSONObject admin() {
        // Finds the admin user in the server's users array; get() throws when no such account
        // exists.
        return (JSONObject) server.data().getJSONArray("users").stream()
                .filter(o -> ((JSONObject) o).getString("account").equals("admin")).findFirst().get();
    }

    @Test
    public void pushTokenIsStoredAndSentAtSignIn() {
        // the push service's part: it issues this device's token
        PushAgent.getInstance(app).deliverToken("device-token-1");
        // The token exists before sign-in, so sign-in is what carries it to the server's channelid
        // field.
        signIn();
        assertEquals("device-token-1", GlobalData.getInstance().getPushToken());
        assertEquals("device-token-1", admin().getString("channelid"));
    }

    @Test
    public void lanPushMessageShowsANotificationThatOpensTheApp() {
        signIn();
        waitFor(() -> server.isBound("admin"));
        // The push is sent only once the server reports admin bound; push must return 1 for it.
        assertEquals(1, server.push("admin", "新工单", "WX-1 待维修"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("RenbetoMsg", n.getChannelId());
        assertEquals("新工单", shadowOf(n).getContentTitle().toString());
        // The pending intent's saved intent shows which screen a tap starts.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Welcome.class.getName(), tap.getComponent().getClassName());
    }
}
