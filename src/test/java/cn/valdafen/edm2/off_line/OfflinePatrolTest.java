/*
 * Drives the offline patrol and spot-check screens end to end under Robolectric, against the local
 * test server. Each test signs in, downloads tasks into the app's files, and works them through
 * the list, detail, point and item screens. It then uploads and checks what the server recorded in
 * its JSON data. The helpers share one pattern: build or open an activity, wait until its list or
 * dialog has content, then click views found by id or by their text. The stages depend on their
 * order, because each one reads the local files or server records that the stage before it wrote.
 */
package cn.valdafen.edm2.off_line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import cn.valdafen.edm2.Activity.LoginActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.UI.patrol.OffLinePatrolActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OffLinePatrolSpotCheckActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OfflinePatrolSpotCheckDeviceActivity;
import cn.valdafen.edm2.off_line.file.OfflinePatrolSpotCheckSaveFile;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolDetailActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolItemActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolLineActivity;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import com.yanzhenjie.album.AlbumActivity;

/** Offline patrol and spot check against the local server. */
public class OfflinePatrolTest extends AppTest {

    @Before
    public void freshProcess() {
        // Both save files are singletons. Dropping them before each test makes every test load its
        // tasks from disk instead of reusing an instance that an earlier test filled.
        OfflineSaveFile.destroyInstance();
        OfflinePatrolSpotCheckSaveFile.destroyInstance();
    }

    private void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is touched only after GlobalData reports rent mode, so the sign-in below, with
        // unit, user and password, runs in that mode.
        waitFor(() -> GlobalData.getInstance().isRentMode());
        ((EditText) login.findViewById(R.id.edtUnitNo)).setText("demo");
        ((EditText) login.findViewById(R.id.edtUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        // started(login) takes the intent the login screen started after the click; its value is
        // not used here.
        started(login);
    }

    /** Opens the patrol list in a mode (2 download, 1 upload, 3 local), selects all and confirms. */
    private OffLinePatrolActivity patrolList(int mode, boolean login) {
        // Only builds the screen with the mode and login flag as extras and runs it through setup.
        // Selecting all and confirming are left to the callers, which call confirmAll.
        Intent i = new Intent(app, OffLinePatrolActivity.class).putExtra("isInOperation", mode).putExtra("isLogin", login);
        return Robolectric.buildActivity(OffLinePatrolActivity.class, i).setup().get();
    }

    private JSONObject record(String list, int id) {
        // A linear search of the named list's server records. The object returned is the one
        // inside server.data(), so tests both read upload results from it and edit it to change
        // what the server answers. Gives null when no record has that id.
        for (Object o : server.data().getJSONObject("lists").getJSONObject(list).getJSONArray("records"))
            if (((JSONObject) o).getInt("id") == id) return (JSONObject) o;
        return null;
    }

    /** Taps the first view in the tree whose text is the given text (popups, labels). */
    private static boolean tap(View v, String text) {
        // A match returns whatever performClick returns. So a matching view that handles no click
        // lets the search go on to later siblings. Buttons, being TextViews, match too. The search
        // is depth-first, so the first match in layout order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private void tapInPopup(String text) {
        // The condition is checked again until the latest dialog exists and a view with that text
        // in its window was clicked. So a popup that appears late, or that replaces another, is
        // still hit.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private void row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // Index i counts the child views laid out now, not adapter positions. Waiting for more
        // than i children is what keeps getChildAt(i) from being null.
        waitFor(() -> rv.getChildCount() > i);
        rv.getChildAt(i).performClick();
    }

    /** Downloads the user's patrol tasks from the list's download mode. */
    private void downloadPatrol() {
        OffLinePatrolActivity down = patrolList(2, true);
        // The download list fills from the server after setup returns; confirming before any row
        // exists would select nothing.
        waitFor(() -> ((RecyclerView) down.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        confirmAll(down);
        // patrolTask1.json appearing in the app's files dir is the sign the tests wait for before
        // working offline.
        waitFor(() -> new File(app.getFilesDir(), "patrolTask1.json").exists());
    }

    @Test
    public void patrolIsDownloadedWorkedOfflineAndUploaded() {
        signIn();
        downloadPatrol();
        OffLinePatrolActivity list = patrolList(3, true);
        // Scanning a point's code in local mode (3) starts that task's detail screen; the popup
        // that follows is accepted with 确定.
        list.onScanResult("KY-01");
        OfflinePatrolDetailActivity detail = open(started(list), OfflinePatrolDetailActivity.class);
        tapInPopup("确定");
        OfflinePatrolLineActivity line = open(started(detail), OfflinePatrolLineActivity.class);
        // Row 1 of the point's item list starts the item screen, whose items are fragment pages.
        row(line, R.id.recycler_view_items, 1);
        OfflinePatrolItemActivity item = open(started(line), OfflinePatrolItemActivity.class);
        View page = null;
        // The page is picked by whether its tv_name contains 排气压力. If no page matches, page stays
        // null and the setText below throws.
        for (Fragment f : item.getSupportFragmentManager().getFragments())
            if (f.getView() != null && ((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString().contains("排气压力")) page = f.getView();
        ((EditText) page.findViewById(R.id.edit_value)).setText("0.9");
        // The 严重 option is the choice that the is_abnormal == 1 check after upload expects.
        tap(page, "严重");
        ((CompoundButton) page.findViewById(R.id.switch_is_erases)).setChecked(true);
        ((EditText) page.findViewById(R.id.edit_treating_record)).setText("调低压力");
        // btn_title ends the item screen; waiting for it to finish keeps the point save below from
        // running before the item is stored.
        item.findViewById(R.id.btn_title).performClick();
        waitFor(item::isFinishing);
        line.findViewById(R.id.btn_save).performClick();
        confirm(); // the other items are left empty: write_fail fills them in as normal
        // The point must be saved and closed before the detail screen's second row is used.
        waitFor(line::isFinishing);
        // the second point is skipped
        row(detail, R.id.lv_patrol_lines, 1);
        // The detail activity is still alive, so its second row starts a new line screen for the
        // other point.
        OfflinePatrolLineActivity second = open(started(detail), OfflinePatrolLineActivity.class);
        // Skipping asks for a reason in a popup; 设备停机 is the choice the skip_reason == 1 check
        // below expects.
        second.findViewById(R.id.btn_skip).performClick();
        tapInPopup("设备停机");

        // Mode 1 is upload. A new list instance is built so it lists the task as saved above.
        OffLinePatrolActivity up = patrolList(1, true);
        waitFor(() -> ((RecyclerView) up.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        confirmAll(up);
        JSONObject rs = record("queryPatrolTask", 1).getJSONObject("rs");
        // rs belongs to the live server record. Waiting for key "12", the skipped and later point,
        // marks the upload as done. "11" holds the worked point, with its items keyed by item id,
        // here "1102".
        waitFor(() -> rs.has("12"));
        JSONObject pressure = rs.getJSONObject("11").getJSONObject("items").getJSONObject("1102");
        assertEquals("0.9", pressure.getString("value"));
        assertEquals(1, pressure.getInt("is_abnormal"));
        assertEquals("调低压力", pressure.getString("treating_record"));
        assertEquals(1, rs.getJSONObject("12").getInt("skip_reason"));
    }

    /** Downloads the user's spot checks from the list's download mode. */
    private void downloadSpotCheck() {
        // Download mode 2 of the spot-check list, built like patrolList but without the isLogin
        // extra.
        OffLinePatrolSpotCheckActivity down = Robolectric.buildActivity(OffLinePatrolSpotCheckActivity.class,
                new Intent(app, OffLinePatrolSpotCheckActivity.class).putExtra("isInOperation", 2)).setup().get();
        waitFor(() -> ((RecyclerView) down.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        confirmAll(down);
        // PatrolSpotCheck1.json appearing marks the downloaded spot checks as written locally.
        waitFor(() -> new File(app.getFilesDir(), "PatrolSpotCheck1.json").exists());
    }

    @Test
    public void spotCheckIsDownloadedWorkedOfflineAndUploaded() {
        signIn();
        downloadSpotCheck();
        // Built with no extras, so the list opens in its default mode. Scanning CNC-03 there
        // starts that device's check screen.
        OffLinePatrolSpotCheckActivity list = Robolectric.buildActivity(OffLinePatrolSpotCheckActivity.class).setup().get();
        list.onScanResult("CNC-03");
        OfflinePatrolSpotCheckDeviceActivity device = open(started(list), OfflinePatrolSpotCheckDeviceActivity.class);
        // Row 2 of the device's items starts the item screen that holds the fastener page.
        row(device, R.id.recycler_view_items, 2);
        OfflinePatrolItemActivity item = open(started(device), OfflinePatrolItemActivity.class);
        View page = null;
        for (Fragment f : item.getSupportFragmentManager().getFragments())
            if (f.getView() != null && ((TextView) f.getView().findViewById(R.id.tv_name)).getText().toString().contains("紧固件")) page = f.getView();
        // 松动 is the value the upload must carry; 一般 is the option the level == 3 check below
        // expects.
        tap(page, "松动");
        tap(page, "一般");
        ((CompoundButton) page.findViewById(R.id.switch_is_erases)).setChecked(true);
        ((EditText) page.findViewById(R.id.edit_treating_record)).setText("重新紧固");
        item.findViewById(R.id.btn_title).performClick();
        waitFor(item::isFinishing);
        // The device save is confirmed and its screen closed before upload mode is opened, so the
        // upload list includes this check.
        device.findViewById(R.id.btn_save).performClick();
        confirm();
        waitFor(device::isFinishing);

        OffLinePatrolSpotCheckActivity up = Robolectric.buildActivity(OffLinePatrolSpotCheckActivity.class,
                new Intent(app, OffLinePatrolSpotCheckActivity.class).putExtra("isInOperation", 1)).setup().get();
        waitFor(() -> ((RecyclerView) up.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        confirmAll(up);
        JSONObject r = record("querySpotTask", 1);
        // Waits until the server record's rs gains an items object; the fastener item is keyed
        // "104".
        waitFor(() -> r.getJSONObject("rs").has("items"));
        JSONObject bolts = r.getJSONObject("rs").getJSONObject("items").getJSONObject("104");
        assertEquals("松动", bolts.getString("value"));
        assertEquals(3, bolts.getInt("level"));
        assertEquals("重新紧固", bolts.getString("treating_record"));
    }

    @Test
    public void uploadNeedsRequiredItemsOrASkipAndA619DropsTheLocalTask() {
        signIn();
        downloadPatrol();
        OffLinePatrolActivity list = patrolList(3, true);
        // The first task is opened from its row, not by scanning. btn_start_or_end on its detail
        // screen is pressed with no point filled in.
        row(list, R.id.lv_off_line_patrol, 0);
        OfflinePatrolDetailActivity detail = open(started(list), OfflinePatrolDetailActivity.class);
        detail.findViewById(R.id.btn_start_or_end).performClick();
        OffLinePatrolActivity up = patrolList(1, true);
        confirmAll(up);
        // Uploading now is refused with a toast naming must_write_task and the task code
        // XJ2503001.
        assertEquals(up.getString(R.string.must_write_task) + ":XJ2503001", ShadowToast.getTextOfLatestToast());
        // a skipped point needs no values
        row(detail, R.id.lv_patrol_lines, 0);
        OfflinePatrolLineActivity line = open(started(detail), OfflinePatrolLineActivity.class);
        line.findViewById(R.id.btn_skip).performClick();
        tapInPopup("现场无法到达");

        JSONObject r = record("queryPatrolTask", 1);
        // Setting state 5 on the server's own record changes how the server answers the next
        // upload, which the test expects to fail.
        r.put("state", 5);
        // A new upload list instance rereads the local task, now with its skipped point.
        up = patrolList(1, true);
        confirmAll(up);
        String failed = up.getString(R.string.upload_failed);
        // Both isShowing and the upload_failed title are checked, so an older alert still counted
        // as latest does not satisfy the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        confirm();
        // Once the failure dialog is confirmed, task 1 is gone from the local save file, and the
        // server record's rs stays empty.
        assertEquals(null, OfflineSaveFile.getInstance().queryPatrolTaskByID(1L));
        assertTrue(r.getJSONObject("rs").isEmpty());
    }

    @Test
    public void loginScreensOfflineIconWorksOnTheStoredTasks() {
        signIn();
        downloadPatrol();
        OfflineSaveFile.destroyInstance(); // the app is closed and opened again
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_off_line).performClick();
        // The offline icon opens a dialog. Waiting for ll_patrol inside it keeps the click from
        // landing before the dialog is built.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_patrol) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_patrol).performClick();
        Intent i = started(login);
        // The default passed to getBooleanExtra is true, so this passes only if the list was
        // started with isLogin explicitly false.
        assertEquals(false, i.getBooleanExtra("isLogin", true));
        OffLinePatrolActivity list = open(i, OffLinePatrolActivity.class);
        // After the simulated restart, scanning FJ-04 must still find task 1 in the files the
        // download wrote.
        list.onScanResult("FJ-04");
        assertEquals(1L, open(started(list), OfflinePatrolDetailActivity.class).getIntent().getLongExtra("task_id", 0));
    }

    @Test
    public void pointPhotoIsKeptWithTheTaskAndItsUploadedIdReachesTheResult() throws Exception {
        signIn();
        downloadPatrol();
        OffLinePatrolActivity list = patrolList(3, true);
        list.onScanResult("FJ-04");
        OfflinePatrolDetailActivity detail = open(started(list), OfflinePatrolDetailActivity.class);
        tapInPopup("确定");
        OfflinePatrolLineActivity line = open(started(detail), OfflinePatrolLineActivity.class);
        RecyclerView pics = line.findViewById(R.id.upload_picture_layout);
        waitFor(() -> pics.getChildCount() > 0);
        // The first cell of the point's picture grid starts the album screen.
        pics.getChildAt(0).findViewById(R.id.imgSelectPicture).performClick();
        AlbumActivity album = open(started(line), AlbumActivity.class);
        // A real 40 by 40 JPEG at quality 90 is written, so the kept attachment has a non-zero
        // length to check.
        File shot = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Completes the activity the album started with RESULT_OK and the file's URI, as if that
        // picture had been taken.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        line.findViewById(R.id.btn_save).performClick();
        confirm();
        waitFor(line::isFinishing);
        // Point 12 of task 1 must keep exactly one local attachment path, pointing at a non-empty
        // file.
        List<String> kept = OfflineSaveFile.getInstance().queryPatrolLine(1L, 12L).getLocal_attachments();
        assertTrue(kept.size() == 1 && new File(kept.get(0)).length() > 0);
        row(detail, R.id.lv_patrol_lines, 0); // the other point is skipped
        open(started(detail), OfflinePatrolLineActivity.class).findViewById(R.id.btn_skip).performClick();
        tapInPopup("现场无法到达");

        OffLinePatrolActivity up = patrolList(1, true);
        confirmAll(up);
        JSONObject rs = record("queryPatrolTask", 1).getJSONObject("rs");
        waitFor(() -> rs.has("12"));
        JSONArray files = server.data().getJSONArray("files");
        // The uploaded picture is the newest entry in the server's files. The point's attachments
        // string lists ids each followed by ";", so an id of 5 would read "5;".
        assertEquals(files.getJSONObject(files.size() - 1).getString("id") + ";", rs.getJSONObject("12").getString("attachments"));
    }

    @Test
    public void nfcTagOnTheTaskScreenOpensItsPoint() {
        signIn();
        downloadPatrol();
        // NFC needs the hardware flag, the system feature, an enabled adapter and the app's own
        // NFC setting, all set before the detail screen is created.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        SharedPreUtil.setNFC(app, true);
        OffLinePatrolActivity list = patrolList(3, true);
        row(list, R.id.lv_off_line_patrol, 0);
        // The ActivityController is kept so the tag intent can be delivered through newIntent to
        // the running detail screen.
        ActivityController<OfflinePatrolDetailActivity> detail = Robolectric.buildActivity(OfflinePatrolDetailActivity.class, started(list)).setup();
        Tag tag = Tag.createMockTag(new byte[]{(byte) 0xE2, 0, 0, 4}, new int[0], new Bundle[0], 0); // FJ-04's tid
        detail.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The tag opens the line screen for point record 12.
        assertEquals(12L, open(started(detail.get()), OfflinePatrolLineActivity.class).getIntent().getLongExtra("record_id", 0));
    }

    @Test
    public void pointPicturesAreDownloadedWithTheTaskAndShownOnThePoint() throws Exception {
        // A temporary file serves as the server's picture; its exact bytes are compared after
        // download.
        File pic = File.createTempFile("atm", ".jpg");
        Files.write(pic.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});
        // The file is registered as file 90 and linked from point 11 of task 1 through the
        // attachments string "90;", all before signing in and downloading.
        server.data().getJSONArray("files").add(JSONObject.fromObject("{\"id\":90,\"name\":\"a.jpg\",\"path\":\"" + pic.getAbsolutePath() + "\"}"));
        record("queryPatrolTask", 1).put("rs", JSONObject.fromObject("{\"11\":{\"attachments\":\"90;\"}}"));
        signIn();
        OffLinePatrolActivity down = patrolList(2, true);
        waitFor(() -> ((RecyclerView) down.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        // textall selects every task and textdownloadpic asks for pictures as well; the confirm
        // button then needs its dialog accepted.
        down.findViewById(R.id.textall).performClick();
        down.findViewById(R.id.textdownloadpic).performClick();
        down.findViewById(R.id.btnConfirm).performClick();
        confirm();
        waitFor(down::isFinishing);
        String path = OfflineSaveFile.getInstance().queryPatrolLine(1L, 11L).getAttachments().get(0).getLocal_file_path();
        // The downloaded copy must match the server file byte for byte.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(path).toPath()));
        OffLinePatrolActivity list = patrolList(3, true);
        list.onScanResult("KY-01");
        OfflinePatrolDetailActivity detail = open(started(list), OfflinePatrolDetailActivity.class);
        tapInPopup("确定");
        OfflinePatrolLineActivity line = open(started(detail), OfflinePatrolLineActivity.class);
        // The point screen's picture adapter must show the downloaded copy at that same local
        // path.
        ImageSelectItem shown = ((ImageSelectGridAdapter) ((RecyclerView) line.findViewById(R.id.upload_picture_layout)).getAdapter()).getPictureListItems().get(0);
        assertEquals(path, shown.getPath());
    }

    @Test
    public void loginScreensOfflineIconWorksOnTheStoredSpotChecks() {
        signIn();
        downloadSpotCheck();
        OfflinePatrolSpotCheckSaveFile.destroyInstance(); // the app is closed and opened again
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_off_line).performClick();
        // Waits for ll_spot_check in the offline dialog before clicking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_check) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_check).performClick();
        OffLinePatrolSpotCheckActivity list = open(started(login), OffLinePatrolSpotCheckActivity.class);
        // As with patrols, the default true means this check needs an explicit false.
        assertEquals(false, list.getIntent().getBooleanExtra("isLogin", true));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        list.onScanResult("CNC-03");
        OfflinePatrolSpotCheckDeviceActivity device = open(started(list), OfflinePatrolSpotCheckDeviceActivity.class);
        // Saved without touching any item, so every value comes from the empty-item handling.
        device.findViewById(R.id.btn_save).performClick();
        confirm(); // the empty items take their correct options
        waitFor(device::isFinishing);
        PatrolSpotCheck done = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheckByID(1L);
        // The saved check ends in state 3, and item 2 holds 完好.
        assertEquals(3, (int) done.getState());
        assertEquals("完好", done.getItems().get(2).getValue());
    }
}
