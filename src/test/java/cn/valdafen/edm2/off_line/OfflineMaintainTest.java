/*
 * Covers offline maintenance and offline stock-taking from end to end. A test signs in, opens an
 * offline tile and switches the list into download or upload mode, with the local server's data
 * changed beforehand to shape what it returns. Maintenance tasks pass from download through the
 * task file store, item work and upload, with pictures in both directions. Stock-taking is synced
 * into three SQLite tables, worked by scanning and uploaded in batches, or rejected.
 * firstItemOfTask4 sets the shared task field that workAndUpload then reads, so it must be called
 * first. After each test the store and the tables are emptied, because both outlive a test.
 */
package cn.valdafen.edm2.off_line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import cn.valdafen.edm2.Activity.MainActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.off_line.UI.DeviceInventoryDetailsActivity;
import cn.valdafen.edm2.off_line.UI.maintain.OffLineMaintainTaskActivity;
import cn.valdafen.edm2.off_line.UI.maintain.OfflineMaintainItemActivity;
import cn.valdafen.edm2.off_line.UI.maintain.OfflineMaintainTaskDeviceActivity;
import cn.valdafen.edm2.off_line.file.OfflineMaintainTaskSaveFile;
import cn.valdafen.edm2.off_line.UI.OfflineDeviceInventoryActivity;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import com.yanzhenjie.album.AlbumActivity;
import cn.valdafen.edm2.off_line.entity.DeviceInventoryTask;
import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.off_line.sql.DBHelper;
import cn.valdafen.edm2.off_line.sql.DeviceDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvInfoDBUtils;
import android.database.sqlite.SQLiteDatabase;
import cn.valdafen.edm2.utils.GlobalData;
import localserver.LocalServer;
import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;

/** Offline maintenance and offline stock-taking, against the local server. */
public class OfflineMaintainTest extends AppTest {

    @After
    public void forgetStoredTasks() {
        OfflineMaintainTaskSaveFile.destroyInstance(); // the store caches the files of this test's app
        SQLiteDatabase db = GlobalData.getInstance().getDatabase(app); // kept open by GlobalData across tests
        // A null where clause deletes every row, which empties the plan, count and device tables
        // for the next test.
        for (String t : new String[]{DBHelper.TABLE_NAME_DEVICE_INVENTORY, DBHelper.TABLE_NAME_INVENTORY_DEVICE, DBHelper.TABLE_NAME_DEVICE_INFO}) db.delete(t, null, null);
    }

    private MainActivity main() {
        return signIn("demo", "admin", "123456");
    }

    /** Signs in and taps the offline tile of this menu on the main screen's tabs. */
    private <T extends Activity> T offlineTile(int menu, Class<T> screen) {
        MainActivity main = main();
        // The lambda cannot assign a local, so the matching tile's position is kept in this array.
        int[] at = {-1};
        List<AdapterView> grids = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each poll, so only the grids seen on the last pass remain. Every
            // AdapterView in the window is checked, and only those with the grid_off_line id are
            // searched for the menu.
            grids.clear();
            for (AdapterView g : views(main.getWindow().getDecorView(), AdapterView.class, null))
                for (int i = 0; g.getId() == R.id.grid_off_line && i < g.getCount(); i++)
                    if (((JsMenu) g.getItemAtPosition(i)).getId() == menu) { grids.add(g); at[0] = i; }
            return !grids.isEmpty();
        });
        // Taps the first matching grid at the stored position.
        grids.get(0).performItemClick(null, at[0], at[0]);
        return open(started(main), screen);
    }

    /** The maintenance list, opened in download (2) or upload (1) mode from its own menu. */
    private OffLineMaintainTaskActivity mode(OffLineMaintainTaskActivity list, int text) {
        // btn_add opens a popup. choose taps the entry with the mode's label, and the list then
        // starts itself for a result; that intent builds the screen in the chosen mode.
        list.findViewById(R.id.btn_add).performClick();
        choose(app.getString(text));
        return open(shadowOf(list).getNextStartedActivityForResult().intent, OffLineMaintainTaskActivity.class);
    }

    private OffLineMaintainTaskActivity maintenance() {
        // Turns on offline maintenance in the server's system parameters before offlineTile signs
        // in, so the sign-in is already served with the flag on.
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_offline_maintenance", 1);
        return offlineTile(53, OffLineMaintainTaskActivity.class);
    }

    /** Downloads all of admin's open tasks, with their pictures if asked. */
    private void downloadAll(OffLineMaintainTaskActivity list, boolean pictures) {
        OffLineMaintainTaskActivity down = mode(list, R.string.download);
        RecyclerView rv = down.findViewById(R.id.lv_off_line_patrol);
        // The wait gives the server's list time to reach the adapter before any row is ticked.
        waitFor(() -> rv.getAdapter().getItemCount() == 2); // tasks 1 and 4 are admin's open ones
        // Picture download is switched on before "all" is ticked and confirmed.
        if (pictures) down.findViewById(R.id.textdownloadpic).performClick();
        down.findViewById(R.id.textdownloadall).performClick();
        down.findViewById(R.id.btnConfirm).performClick();
        confirm();
        // The download screen finishes once its work is done, so the test waits for that rather
        // than for a toast.
        waitFor(down::isFinishing);
    }

    /** Scans task 4's device in the local list and taps its first item; returns the item request. */
    private Intent firstItemOfTask4(OffLineMaintainTaskActivity list) {
        // Granting the permission lets the scan button go ahead without asking. scan_lib 1 selects
        // the scanner that Scanner.deliverResult feeds, and deliverResult must report that a scan
        // was waiting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        GlobalData.getInstance().setScan_lib(1);
        list.findViewById(R.id.btn_scan).performClick();
        assertTrue(Scanner.deliverResult("CC-02", BarcodeFormat.QR_CODE));
        // Stored in the task field, which workAndUpload uses to hand back the item's result and to
        // save.
        task = open(shadowOf(list).getNextStartedActivityForResult().intent, OfflineMaintainTaskDeviceActivity.class);
        // Row 0 of the task's items must be "运行声音(1)" before it is tapped.
        View row = ((RecyclerView) task.findViewById(R.id.recycler_view_items)).getChildAt(0);
        assertEquals("运行声音(1)", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        row.performClick();
        // Returns the item screen's start request; the caller opens it and later passes it back to
        // task as the request the result answers.
        return shadowOf(task).getNextStartedActivityForResult().intent;
    }

    private OfflineMaintainTaskDeviceActivity task;

    /** Fills both items of task 4 (the second as 松动), saves the task and uploads it. */
    private void workAndUpload(OffLineMaintainTaskActivity list, Intent work, OfflineMaintainItemActivity item) {
        views(item.getWindow().getDecorView(), TextView.class, "正常").get(0).performClick(); // item 1 of 2: saved, next
        // "松动" is item 2's answer, the one the server record is later checked for.
        views(item.getWindow().getDecorView(), TextView.class, "松动").get(0).performClick();
        // btn_title ends the item screen. Its result is then handed to task by hand, because
        // Robolectric does not carry results between activities built on their own.
        item.findViewById(R.id.btn_title).performClick();
        assertTrue(item.isFinishing());
        shadowOf(task).receiveResult(work, Activity.RESULT_OK, null);
        // Saving asks for confirmation, and the task screen finishes once the save has gone
        // through.
        task.findViewById(R.id.btn_save).performClick();
        confirm();
        waitFor(task::isFinishing);
        OffLineMaintainTaskActivity up = mode(list, R.string.upload);
        confirmAll(up);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.getString(R.string.upload_success)));
    }

    @Test
    public void maintenanceTaskIsDownloadedWorkedOfflineAndUploaded() {
        OffLineMaintainTaskActivity list = maintenance();
        downloadAll(list, false);
        // Both open tasks, 1 and 4, are in the file store after the download.
        assertEquals(2, OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask().size());
        Intent work = firstItemOfTask4(list);
        workAndUpload(list, work, open(work, OfflineMaintainItemActivity.class));
        // Record index 3 is task 4 (see the "task 4, item 1" comment below). After the upload, the
        // server has stored state 3 and the answers; the store keeps only task 1.
        JSONObject stored = records("queryDeviceMaintainTask").getJSONObject(3);
        assertEquals(3, stored.getInt("state"));
        assertTrue(stored.toString(), stored.getJSONObject("rs").toString().contains("松动"));
        assertEquals(1, OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask().size());
    }

    /** Item 1's picture grid. */
    private RecyclerView grid(OfflineMaintainItemActivity item) {
        List<RecyclerView> l = views(item.getWindow().getDecorView(), RecyclerView.class, null);
        // Only the picture grid with the upload_picture_layout id is kept.
        l.removeIf(v -> v.getId() != R.id.upload_picture_layout);
        return l.get(0);
    }

    @Test
    public void photoTakenOnAnItemIsUploadedAndItsIdStoredWithTheResult() throws Exception {
        OffLineMaintainTaskActivity list = maintenance();
        downloadAll(list, false);
        Intent work = firstItemOfTask4(list);
        OfflineMaintainItemActivity item = open(work, OfflineMaintainItemActivity.class);
        grid(item).getChildAt(0).findViewById(R.id.imgSelectPicture).performClick(); // the add cell
        AlbumActivity album = open(started(item), AlbumActivity.class);
        // The album starts the camera for a result. The test answers it with a 200-pixel PNG's
        // file Uri, as a camera would.
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("shot.png", 200))));
        // The picture is in the grid before the work is uploaded.
        assertEquals(1, ((ImageSelectGridAdapter) grid(item).getAdapter()).getPictureList().size());
        workAndUpload(list, work, item);
        JSONArray files = server.data().getJSONArray("files");
        // Exactly one file reached the server. Item 401's atms must be that file's id followed by
        // ";" (for id 5, "5;").
        assertEquals(1, files.size());
        JSONObject first = records("queryDeviceMaintainTask").getJSONObject(3).getJSONObject("rs").getJSONObject("items").getJSONObject("401");
        assertEquals(files.getJSONObject(0).getInt("id") + ";", first.getString("atms"));
    }

    @Test
    public void downloadedTaskPicturesAreStoredAndShownOnTheItem() throws Exception {
        File ref = png("ref.png", 200);
        // Gives the server a file record with id 7 whose path points at a local PNG, and ties it
        // to task 4's item 401 through atms "7".
        server.data().getJSONArray("files").add(JSONObject.fromObject("{\"id\":7,\"name\":\"ref.png\"}").element("path", ref.getPath()));
        records("queryDeviceMaintainTask").getJSONObject(3).put("rs", JSONObject.fromObject("{\"items\":{\"401\":{\"atms\":\"7\"}}}")); // task 4, item 1
        OffLineMaintainTaskActivity list = maintenance();
        downloadAll(list, true);
        // With pictures on, the download saves the file. The stored copy must match the original
        // byte for byte, and the item screen's grid must show that same local path.
        String path = OfflineMaintainTaskSaveFile.getInstance().queryMaintainItem(4L, 401L).getRequire_photo_atms().get(0).getLocal_file_path();
        assertArrayEquals(Files.readAllBytes(ref.toPath()), Files.readAllBytes(Paths.get(path)));
        OfflineMaintainItemActivity item = open(firstItemOfTask4(list), OfflineMaintainItemActivity.class);
        assertEquals(path, ((ImageSelectGridAdapter) grid(item).getAdapter()).getPictureListItems().get(0).getPath());
    }

    /** Taps the row or button with this text in the latest popup. */
    /** Opens the list's menu, picks the action, ticks the first row and confirms. */
    private void act(OfflineDeviceInventoryActivity inv, String action) {
        // btn_add opens the action popup and choose taps the action.
        inv.findViewById(R.id.btn_add).performClick();
        choose(action);
        ListView lv = inv.findViewById(R.id.lv_off_line_patrol);
        // getView builds row 0 outside the list and clicks that view, so the row's own click
        // handling ticks it rather than the list's item click.
        lv.getAdapter().getView(0, null, lv).performClick();
        inv.findViewById(R.id.btnConfirm).performClick();
    }

    /** Opens stock-taking from the Device tab and syncs admin's plan in progress. */
    private OfflineDeviceInventoryActivity synced() {
        // Menu 40 is the stock-taking tile, looked up in the offline grids across the tabs.
        OfflineDeviceInventoryActivity inv = offlineTile(40, OfflineDeviceInventoryActivity.class);
        ListView lv = inv.findViewById(R.id.lv_off_line_patrol);
        // One plan, admin's plan in progress, is listed before it is synced.
        waitFor(() -> lv.getCount() == 1);
        act(inv, "同步");
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        return inv;
    }

    @Test
    public void rejectedStockTakingUploadKeepsTheLocalCounts() {
        OfflineDeviceInventoryActivity inv = synced();
        records("queryDeviceInventory").getJSONObject(0).put("todo", new JSONArray()); // taken off admin meanwhile
        act(inv, "上传");
        choose("确定");
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, plan 1 still has its 2 rows locally and the server plan is
        // still in state 2.
        assertEquals(2, new DeviceInvInfoDBUtils().queryInvInfoData(GlobalData.getInstance().getDatabase(app), 1).size());
        assertEquals(2, records("queryDeviceInventory").getJSONObject(0).getInt("state"));
    }

    @Test
    public void stockTakingSyncsCountsByCodeAndUploadsInBatches() {
        JSONObject first = records("queryDeviceLedger").getJSONObject(0);
        for (int i = 0; i < 10; i++) { // 12 devices at the plan's location: batches of 10 and 2
            // Copied by way of toString, so each device is a separate object with its own id
            // (100–109) and sn (KY-10 to KY-19).
            JSONObject d = JSONObject.fromObject(first.toString());
            d.put("id", 100 + i);
            d.put("sn", "KY-1" + i);
            records("queryDeviceLedger").add(d);
        }
        List<Integer> batches = new ArrayList<>();
        // Wraps the server's upload handler. It records each call's batch size, or -1 for the
        // final "submit" call, then passes the call on.
        LocalServer.Api upload = server.auth.get("mApi/uploadDeviceInventory");
        server.auth.put("mApi/uploadDeviceInventory", (q, u) -> {
            batches.add("submit".equals(q.optString("submit")) ? -1 : q.optJSONArray("details").size());
            return upload.call(q, u);
        });
        OfflineDeviceInventoryActivity inv = synced();
        ListView lv = inv.findViewById(R.id.lv_off_line_patrol);
        // After the sync, all 12 devices are rows of plan 1.
        assertEquals(12, new DeviceInvInfoDBUtils().queryInvInfoData(GlobalData.getInstance().getDatabase(app), 1).size());

        lv.performItemClick(null, 0, 0);
        DeviceInventoryDetailsActivity details = open(started(inv), DeviceInventoryDetailsActivity.class);
        TextView yes = details.findViewById(R.id.tv_inventory_yes), no = details.findViewById(R.id.tv_inventory_no);
        assertEquals("未盘点（12）", no.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        GlobalData.getInstance().setScan_lib(1);
        details.findViewById(R.id.btn_add).performClick();
        // Scanning FJ-04, a device of this plan, moves one count from "not taken" to "taken": 12
        // becomes 11 and 1.
        assertTrue(Scanner.deliverResult("FJ-04", BarcodeFormat.QR_CODE));
        waitFor(() -> "已盘点（1）".equals(yes.getText().toString()));
        assertEquals("未盘点（11）", no.getText().toString());
        details.findViewById(R.id.btn_add).performClick();
        // CC-02 is not in the plan, so only the toast answers it.
        Scanner.deliverResult("CC-02", BarcodeFormat.QR_CODE);
        assertEquals("该设备未在盘点任务中", ShadowToast.getTextOfLatestToast());

        act(inv, "上传");
        choose("确定");
        waitFor(() -> "上传已完成".equals(ShadowToast.getTextOfLatestToast()));
        // The success toast alone does not prove that every handler call was recorded, so the test
        // waits for all three.
        waitFor(() -> batches.size() == 3);
        assertEquals("[10, 2, -1]", batches.toString());
        JSONObject plan = records("queryDeviceInventory").getJSONObject(0);
        // The plan is done (state 1): device 4 is counted and device 1 is not. Plan 1's local rows
        // are gone after the successful upload.
        assertEquals(1, plan.getInt("state"));
        assertEquals(1, plan.getJSONObject("inv").getInt("4"));
        assertEquals(0, plan.getJSONObject("inv").getInt("1"));
        assertEquals(0, new DeviceInvInfoDBUtils().queryInvInfoData(GlobalData.getInstance().getDatabase(app), 1).size());
    }

    @Test
    public void onePageDownloadStoresTheChosenTaskAndHidesItNextTime() {
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_offline_maintenance", 1);
        OffLineMaintainTaskActivity list = offlineTile(53, OffLineMaintainTaskActivity.class);
        OffLineMaintainTaskActivity down = mode(list, R.string.download);
        RecyclerView rv = down.findViewById(R.id.lv_off_line_patrol);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Ticks only the first row before confirming, so only one task is stored.
        rv.getChildAt(0).performClick();
        down.findViewById(R.id.btnConfirm).performClick();
        confirm();
        waitFor(down::isFinishing);
        assertEquals(1, OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask().size());
        OffLineMaintainTaskActivity down2 = mode(list, R.string.download);
        RecyclerView again = down2.findViewById(R.id.lv_off_line_patrol);
        waitFor(() -> again.getAdapter().getItemCount() == 1); // notIds leaves out the stored task
        // The stored task came down with its items.
        assertTrue(OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask().get(0).getItems().size() > 0);
        // after a restart the store is read again from its files: the next download keeps the first task
        OfflineMaintainTaskSaveFile.destroyInstance();
        again.getChildAt(0).performClick();
        down2.findViewById(R.id.btnConfirm).performClick();
        confirm();
        waitFor(down2::isFinishing);
        assertEquals(2, OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask().size());
    }

    /**
     * A device row of a plan with inventory 0, which means not yet counted.
     */
    private static InventoryDeviceInfo.DataBean.ListBean row(int id, int order, int devid, String sn) {
        InventoryDeviceInfo.DataBean.ListBean r = new InventoryDeviceInfo.DataBean.ListBean();
        r.setId(id);
        r.setOrderid(order);
        r.setDevid(devid);
        r.setSn(sn);
        r.setInventory(0);
        return r;
    }

    @Test
    public void stockTakingTablesKeepPlansCountsAndDevicesApart() {
        SQLiteDatabase db = GlobalData.getInstance().getDatabase(app);
        DeviceInventoryTask.DataBean.ListBean plan = new DeviceInventoryTask.DataBean.ListBean();
        plan.setId(9);
        plan.setSn("PD9");
        plan.setTotalnum(2);
        assertTrue(new DeviceInvDBUtils().insertData(db, plan));
        DeviceInvInfoDBUtils infos = new DeviceInvInfoDBUtils();
        // Rows 9001 and 9002 belong to plan 9, and 8001 belongs to plan 8 with the same device 1
        // and sn "A" as 9001. Each row also goes into the device table.
        for (InventoryDeviceInfo.DataBean.ListBean r : new InventoryDeviceInfo.DataBean.ListBean[]{row(9001, 9, 1, "A"), row(9002, 9, 2, "B"), row(8001, 8, 1, "A")}) {
            infos.insertData(db, r);
            new DeviceDBUtils().insertData(db, r);
        }
        assertEquals(1, infos.updateInventoryState(db, 9002)); // by row id, not device id
        assertEquals(2, infos.queryInvInfoData(db, 9).size());
        // Plan 9's counts come back in query order, with only 9002 marked.
        assertEquals("[0, 1]", infos.queryInvInfoData(db, 9).stream().map(r -> r.getInventory()).collect(java.util.stream.Collectors.toList()).toString());
        // The device table is searched by device id: device 2 gives sn "B".
        assertEquals("B", new DeviceDBUtils().queryDeviceData(db, 2).getSn());
        new DeviceInvDBUtils().updateInventoryState(db, 9, 1);
        // After the plan's state is updated with 1, its invnum reads 1.
        assertEquals(1, new DeviceInvDBUtils().queryInvData(db).get(0).getInvnum());
        // Deleting plan 9 removes one plan and its two count rows. Plan 8's row stays, though it
        // has no plan row, and the plan table ends up empty.
        assertEquals(1, DeviceInvDBUtils.deleteData(db, 9));
        assertEquals(0, infos.queryInvInfoData(db, 9).size());
        assertEquals(1, infos.queryInvInfoData(db, 8).size());
        assertTrue(new DeviceInvDBUtils().queryInvData(db).isEmpty());
    }
}
