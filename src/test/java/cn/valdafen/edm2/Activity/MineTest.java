/*
 * Drives the "mine" screen and the screens it opens under Robolectric against the AppTest server,
 * then checks the effect in the server's data (users, messages, tokens, app) or in local settings.
 * Small helpers look that data up: admin finds the demo unit's admin user and message finds a
 * message by id. tap clicks a view and opens the activity it started, and row builds one list row.
 * Replies arrive off the main thread, so each step that reaches the server is followed by a
 * waitFor poll. Blocks that change server.data() hold its lock while doing so.
 */
package cn.valdafen.edm2.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.IntStream;

import cn.valdafen.edm2.Activity.MineInfoActivity.EditUserInfoActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MessageActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MessageDetailsActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MineInfoActivity;
import cn.valdafen.edm2.Activity.NFC.NfcActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.LogEntity;
import cn.valdafen.edm2.utils.log.LogUtil;
import com.yanzhenjie.album.AlbumActivity;

/** The "mine" screen that Main's user button opens, and what it opens. */
public class MineTest extends AppTest {

    /**
     * Linear scan of the server's users; it returns null once the account is gone, which is what
     * accountIsDeleted waits for.
     */
    private JSONObject admin() {
        for (Object o : server.data().getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("unit").equals("demo") && u.getString("account").equals("admin")) return u;
        }
        return null;
    }

    /**
     * Clicks the view with that id on a, takes the intent a started, and opens it as an activity
     * of class next.
     */
    private <T extends Activity> T tap(Activity a, int id, Class<T> next) {
        a.findViewById(id).performClick();
        return open(started(a), next);
    }

    /**
     * Returns null when no message has the id, which is how the delete tests detect removal on the
     * server.
     */
    private JSONObject message(int id) {
        for (Object o : server.data().getJSONArray("messages")) if (((JSONObject) o).getInt("id") == id) return (JSONObject) o;
        return null;
    }

    /**
     * Builds a fresh row view with no convertView, so each call reflects the adapter's current
     * state for row i.
     */
    private View row(ListView lv, int i, int id) {
        return lv.getAdapter().getView(i, null, lv).findViewById(id);
    }

    @Test
    public void inboxLoadsTheNextPageAtTheBottom() {
        // Adds 25 unread messages, ids 100 to 124, for user 1 alongside the existing ones.
        synchronized (server.data()) {
            JSONArray ms = server.data().getJSONArray("messages");
            for (int i = 100; i < 125; i++) ms.add(JSONObject.fromObject("{id:" + i + ",userid:1,title:'通知" + i + "',content:'',sendtime:'2024-01-01',senduser:'系统',readed:0}"));
        }
        MessageActivity inbox = tap(mine(), R.id.rl_message, MessageActivity.class);
        ListView lv = inbox.findViewById(R.id.lv_message);
        // The first page shows 20 rows.
        waitFor(() -> lv.getCount() == 20);
        lv.setSelection(19);
        // The refresh_message view is itself the scroll listener; calling it with the list at row
        // 19 and SCROLL_STATE_IDLE acts as the user stopping at the bottom.
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) inbox.findViewById(R.id.refresh_message)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 28 rows means the second page arrived: the 3 seeded messages (the other inbox tests
        // count 3) plus the 25 added make 28, and 28 - 20 leaves 8 for page two.
        waitFor(() -> lv.getCount() == 28);
    }

    @Test
    public void severalMessagesAreMarkedReadThenDeleted() {
        MessageActivity inbox = tap(mine(), R.id.rl_message, MessageActivity.class);
        ListView lv = inbox.findViewById(R.id.lv_message);
        waitFor(() -> lv.getCount() == 3);
        // btn_title enters the selection mode that the row checkboxes belong to.
        inbox.findViewById(R.id.btn_title).performClick();
        row(lv, 0, R.id.cb_message).performClick();
        row(lv, 1, R.id.cb_message).performClick();
        inbox.findViewById(R.id.ll_set_read).performClick();
        // Waits for both messages to be read on the server and for row 0's checkbox to be cleared,
        // so the rows are selected afresh for the delete.
        waitFor(() -> message(1).getInt("readed") == 1 && message(2).getInt("readed") == 1
                && !((android.widget.CheckBox) row(lv, 0, R.id.cb_message)).isChecked());
        row(lv, 0, R.id.cb_message).performClick();
        row(lv, 1, R.id.cb_message).performClick();
        inbox.findViewById(R.id.ll_delete).performClick();
        // Of the three messages, deleting ids 1 and 2 leaves one row, and the edit menu is hidden
        // afterwards.
        waitFor(() -> message(1) == null && message(2) == null && lv.getCount() == 1);
        assertEquals(View.GONE, inbox.findViewById(R.id.rl_edit_menu).getVisibility());
    }

    @Test
    public void aRefusedMarkReadLeavesNoRowsBehindForTheNextDelete() {
        MessageActivity inbox = tap(mine(), R.id.rl_message, MessageActivity.class);
        ListView lv = inbox.findViewById(R.id.lv_message);
        waitFor(() -> lv.getCount() == 3);
        inbox.findViewById(R.id.btn_title).performClick();
        row(lv, 0, R.id.cb_message).performClick();
        synchronized (server.data()) { // deleted on another device, so marking it read is refused
            server.data().getJSONArray("messages").remove(message(2));
        }
        inbox.findViewById(R.id.ll_set_read).performClick();
        row(lv, 1, R.id.cb_message).performClick();
        row(lv, 2, R.id.cb_message).performClick();
        inbox.findViewById(R.id.ll_delete).performClick();
        // The test passes only when both server messages are gone and the empty-list view is
        // shown.
        waitFor(() -> message(1) == null && message(3) == null && inbox.findViewById(R.id.tv_empty_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void oneMessageOpensAndIsMarkedRead() {
        MessageActivity inbox = tap(mine(), R.id.rl_message, MessageActivity.class);
        ListView lv = inbox.findViewById(R.id.lv_message);
        waitFor(() -> lv.getCount() == 3);
        // Opening the details from row 1 must show that message's content and mark message 1 read
        // on the server.
        row(lv, 1, R.id.tv_view_details).performClick();
        MessageDetailsActivity details = open(started(inbox), MessageDetailsActivity.class);
        assertEquals("空压机 KY-01 的月度保养任务今日到期。", ((TextView) details.findViewById(R.id.tv_message_content)).getText().toString());
        waitFor(() -> message(1).getInt("readed") == 1);
    }

    /** Opens the editor from the row, types the value and confirms; returns the editor. */
    private EditUserInfoActivity edit(MineInfoActivity info, int row, String value) {
        // Both resets keep a toast from an earlier step from ending the wait before this confirm
        // has been handled.
        ShadowToast.reset();
        info.findViewById(row).performClick();
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        EditUserInfoActivity editor = open(req.intent, EditUserInfoActivity.class);
        ((EditText) editor.findViewById(R.id.edit_user_info)).setText(value);
        ShadowToast.reset();
        editor.findViewById(R.id.btn_title).performClick();
        waitFor(() -> editor.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // Robolectric does not route results back by itself; receiveResult hands the editor's
        // result code and intent to info as the answer to req.
        if (editor.isFinishing()) shadowOf(info).receiveResult(req.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    @Test
    public void profileEditsAreStoredAndAnEmptyValueIsRefused() {
        MineInfoActivity info = tap(mine(), R.id.rl_mine_info, MineInfoActivity.class);
        edit(info, R.id.rl_user_name, "王工");
        edit(info, R.id.rl_user_tel, "13900000000");
        edit(info, R.id.rl_user_email, "wang@example.com");
        edit(info, R.id.rl_user_adress, "二号厂房");
        info.findViewById(R.id.rl_user_sex).performClick();
        choose(info.getString(R.string.woman));
        // Choosing woman is expected to store sex 1 on the server.
        waitFor(() -> admin().getInt("sex") == 1);
        JSONObject u = admin();
        // The four fields are joined into one string so a failure shows all of them at once.
        assertEquals("王工 13900000000 wang@example.com 二号厂房", u.getString("nickname") + " " + u.getString("telphone") + " " + u.getString("email") + " " + u.getString("address"));
        assertEquals("二号厂房", ((TextView) info.findViewById(R.id.tv_user_adress)).getText().toString());

        // A single space is refused: the editor stays open, the edit_faild toast shows, and the
        // stored nickname keeps the earlier value.
        assertFalse(edit(info, R.id.rl_user_name, " ").isFinishing());
        assertEquals(info.getString(R.string.edit_faild), ShadowToast.getTextOfLatestToast());
        assertEquals("王工", admin().getString("nickname"));
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        MineInfoActivity info = tap(mine(), R.id.rl_mine_info, MineInfoActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView head = info.findViewById(R.id.iv_user_head);
        // Kept so the end of the test can check that the ImageView got a different drawable.
        Drawable before = head.getDrawable();
        info.findViewById(R.id.rl_user_head).performClick();
        choose("更换头像");
        AlbumActivity album = open(started(info), AlbumActivity.class);
        // the user picks a picture in the system picker
        File picked = png("head.png", 40);
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // then crops it
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // the cropper writes to its own file and leaves the picked photo as it was
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotEquals(Uri.fromFile(picked), output);
        // Copies the picked image to the crop output path; RESULT_OK with no data then reports the
        // crop as done.
        Files.copy(picked.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // userimg becomes non-empty once the server has stored the upload, and the global user
        // info's image url must end with that id.
        waitFor(() -> !admin().optString("userimg").isEmpty());
        String id = admin().getString("userimg");
        waitFor(() -> GlobalData.getInstance().getInfo().getUserImg().endsWith("/" + id));
        waitFor(() -> head.getDrawable() != null && head.getDrawable() != before);
    }

    @Test
    public void pushIsTurnedOffAfterConfirmingAndOnAgain() {
        MineActivity mine = mine();
        Switch push = mine.findViewById(R.id.check_notify);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_notify).getVisibility());
        waitFor(push::isChecked);
        // the reply to the query sets the switch, whose listener writes the value back: let that settle first
        waitFor(() -> Arrays.stream(LogUtil.logList.toArray()).anyMatch(e -> e != null && ((LogEntity) e).getMessage()
                .startsWith(ApiUtil.updateEnableMessagePush() + "{\"token\":\"" + UserLogonInfo.getInstance().getToken() + "\",\"value\":1"))
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(ApiUtil.class.getPackage().getName() + ".RequestThread")));
        // The wait above requires both the write-back request with value 1 in LogUtil's log and no
        // live thread of ApiUtil's package's RequestThread class; idle then runs the main-looper
        // work those replies posted before the switch is touched.
        shadowOf(Looper.getMainLooper()).idle();
        push.setChecked(false);
        // Turning push off needs a confirmation; turning it back on goes straight to the server.
        confirm();
        waitFor(() -> admin().getInt("push") == 0);
        push.setChecked(true);
        waitFor(() -> admin().getInt("push") == 1);
    }

    @Test
    public void compressSwitchIsKept() {
        MineActivity mine = mine();
        Switch compress = mine.findViewById(R.id.check_compress);
        assertTrue(compress.isChecked());
        compress.performClick();
        assertFalse(SharedPreUtil.isCompress(app));
        // A newly built MineActivity reads the stored setting, so its switch comes up off.
        assertFalse(((Switch) Robolectric.buildActivity(MineActivity.class).setup().get().findViewById(R.id.check_compress)).isChecked());
    }

    @Test
    public void nfcIsTurnedOnWhenTheNfcTestFindsAnAdapter() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        MineActivity mine = mine();
        Switch nfc = mine.findViewById(R.id.check_nfc);
        nfc.performClick();
        // Clicking the switch starts NfcActivity for a result; the switch and setting are checked
        // only after that result is delivered.
        Intent check = shadowOf(mine).getNextStartedActivityForResult().intent;
        NfcActivity test = Robolectric.buildActivity(NfcActivity.class, check).setup().get();
        confirm();
        shadowOf(mine).receiveResult(check, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertTrue(nfc.isChecked() && SharedPreUtil.isNFC(app));
        nfc.performClick();
        assertFalse(SharedPreUtil.isNFC(app));
    }

    @Test
    public void scanEngineIsChosen() {
        MineActivity mine = mine();
        mine.findViewById(R.id.rl_scan).performClick();
        choose("zbar");
        // zbar is stored as scan library 2 and WeChat as 3.
        assertEquals(2, GlobalData.getInstance().getScan_lib());
        mine.findViewById(R.id.rl_scan).performClick();
        choose("WeChat");
        assertEquals(3, GlobalData.getInstance().getScan_lib());
    }

    @Test
    public void webCacheIsCleared() {
        // The cookie is set for the server url before the screen opens; after the clear is
        // confirmed, none is left.
        CookieManager.getInstance().setCookie(server.url(), "JSESSIONID=abc");
        MineActivity mine = mine();
        mine.findViewById(R.id.rl_clear_web_cache).performClick();
        confirm();
        assertNull(CookieManager.getInstance().getCookie(server.url()));
    }

    @Test
    public void logScreenShowsTheRequestsTheAppMade() {
        // Clearing first means the list holds only requests made from here on.
        LogUtil.clear();
        LogActivity log = tap(mine(), R.id.rl_log, LogActivity.class);
        ListView lv = log.findViewById(R.id.lv_log);
        // The expected entry is the GetUnreadMsgCount url followed by its JSON body, which starts
        // with the token, under the NORMAL level tag.
        String unread = server.url() + "mApi/GetUnreadMsgCount{\"token\":\"" + UserLogonInfo.getInstance().getToken();
        assertTrue(IntStream.range(0, lv.getCount()).mapToObj(i -> lv.getAdapter().getItem(i).toString())
                .anyMatch(s -> s.contains("[NORMAL]\n" + unread)));
    }

    @Test
    public void newerVersionIsOfferedOnMineAndDownloaded() throws Exception {
        server.data().getJSONObject("app").put("small", "100"); // 3.100 is newer than 3.21
        MineActivity mine = mine();
        TextView update = mine.findViewById(R.id.tv_version_update);
        // The update link becomes visible once the version check answers.
        waitFor(() -> update.getVisibility() == View.VISIBLE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.performClick();
        choose(mine.getString(R.string.confirm));
        // the system asks the user to allow installs from this app
        ShadowActivity.IntentForResult allow = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        assertEquals("package:" + app.getPackageName(), allow.intent.getDataString());
        // Allowing installs and clearing the queued intents makes started(mine) return the install
        // intent rather than the settings one.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(mine).receiveResult(allow.intent, Activity.RESULT_OK, null);
        Intent install = started(mine);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // a file: URI is refused across apps
        // The bytes behind the content URI must equal the server's file after base64 decoding.
        assertArrayEquals(Base64.getDecoder().decode(server.data().getJSONObject("app").getString("file")),
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void logoutEndsTheTokenAndReturnsToLogin() {
        MineActivity mine = mine();
        String token = UserLogonInfo.getInstance().getToken();
        // The token is registered for the user before logout and must be gone afterwards.
        assertTrue(admin().getJSONObject("tokens").has(token));
        mine.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), started(mine).getComponent().getClassName());
        assertFalse(admin().getJSONObject("tokens").has(token));
    }

    @Test
    public void accountIsDeleted() {
        MineActivity mine = mine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_logoff).getVisibility());
        mine.findViewById(R.id.rl_logoff).performClick();
        confirm();
        // admin() turns null once the server has removed the user.
        waitFor(() -> admin() == null);
        assertEquals(LoginActivity.class.getName(), started(mine).getComponent().getClassName());
    }
}
