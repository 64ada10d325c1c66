/*
 * Robolectric tests that drive the details screen against a local test server. Each test signs in
 * and reaches a details page through the app's own navigation. It then sends JSON messages with
 * notify and checks the views, the started intents, the server's stored data, or the replies read
 * back with native2Js.
 */
package cn.valdafen.edm2.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.album.AlbumActivity;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.MathUtil;
import cn.valdafen.edm2.view.RecordDialog.RecordDialog;

/** The detail screen and its H5 bridge, against the local server. */
public class DetailsTest extends AppTest {
    private MainActivity main;
    private ProjectMultiplexActivity ledger;

    /** Opens the device ledger from the device tab, then the detail page of its second row (冲床). */
    private DetailsActivity details() {
        // Signs in, opens the ledger tile on the device tab, and keeps both screens in fields so
        // later steps can inspect the ledger list.
        ledger = tile(main = signIn("demo", "admin", "123456"), DEVICE, R.id.ll_group_total_count, 0);
        return rowDetails(ledger);
    }

    /** What the page shows for that address, as the server serves it. */
    private static String page(String url) throws Exception {
        // Fetches the page over plain HTTP, outside the WebView, so its text can be searched.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void rowOpensItsDetailPageWithTokenAndUnit() throws Exception {
        DetailsActivity d = details();
        // The WebView's loaded address carries an extra testtimestamp parameter holding a
        // date-time, while url(d) must exactly equal the base address, serial CC-02 and the auth
        // part.
        assertTrue(shadowOf(web(d)).getLastLoadedUrl().matches(".*&testtimestamp=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=CC-02&" + auth(), url(d));
        assertTrue(page(url(d)).contains("冲床"));
        assertEquals("2", notify(d, "{\"type\":99}").getString("code"));
    }

    @Test
    public void closingAChildPageThatAskedForRefreshRefreshesTheParent() {
        DetailsActivity d = details();
        String child = server.url() + "page/phone/html/device/index.html?sn=KY-01&WDIsNeedToLoadNewView=1&" + auth();
        // A link with WDIsNeedToLoadNewView=1 is intercepted rather than loaded in place, and a
        // new details screen is started for a result instead.
        assertTrue(shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), child));
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        DetailsActivity c = open(i, DetailsActivity.class);
        // Without a type 28 message first, closing with type 1 finishes the child and sets no
        // result intent.
        notify(c, "{\"type\":1}");
        assertTrue(c.isFinishing());
        assertEquals(null, shadowOf(c).getResultIntent());

        c = open(i, DetailsActivity.class);
        // After type 28, the same close replies with code 0 and finishes with RESULT_OK; that
        // result is then handed back to the parent before its message 14 is read.
        notify(c, "{\"type\":28}");
        assertEquals("0", notify(c, "{\"type\":1}").getString("code"));
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(d).receiveResult(i, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        native2Js(d, 14);
    }

    @Test
    public void pageShowsAndHidesThePlusButton() {
        DetailsActivity d = details();
        View plus = d.findViewById(R.id.btn_add);
        notify(d, "{\"type\":10,\"ishide\":0}");
        assertEquals(View.VISIBLE, plus.getVisibility());
        notify(d, "{\"type\":10,\"ishide\":1}");
        assertEquals(View.GONE, plus.getVisibility());
    }

    @Test
    public void pageGetsTheAuthKey() {
        DetailsActivity d = details();
        notify(d, "{\"type\":25}");
        // Type 25 is sent first, and the reply read back under 10 must carry the signed-in user's
        // auth key.
        assertEquals(UserLogonInfo.getInstance().getAuthKey(), native2Js(d, 10).getString("authkey"));
    }

    @Test
    public void dataChangeReloadsTheList() {
        DetailsActivity d = details();
        // Row 1 is the row that details() opened; renaming it on the server lets the test tell a
        // real reload from the list already on screen.
        server.data().getJSONObject("lists").getJSONObject("queryDeviceLedger").getJSONArray("records").getJSONObject(1).put("name", "冲床二号");
        notify(d, "{\"type\":21}");
        // The reload completes later, so the test polls until row 1 of the ledger shows the new
        // name.
        waitFor(() -> {
            ListView lv = ledger.findViewById(R.id.lv_projct_list);
            return ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_left_content1)).getText().toString().equals("冲床二号");
        });
    }

    @Test
    public void imagesOpenInTheViewer() {
        DetailsActivity d = details();
        // Two URLs followed by a trailing comma must yield exactly two viewer entries, so the
        // empty piece after the last comma is not passed on.
        bridge(d).openImage(server.url() + "attachment/1," + server.url() + "attachment/2,");
        Intent i = started(d);
        assertEquals(ImageShowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getStringArrayListExtra("infos").size());
    }

    @Test
    public void photoIsWatermarkedAndUploaded() throws Exception {
        DetailsActivity d = details();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file count taken before the upload lets the new record be found at index before.
        int before = server.data().getJSONArray("files").size();
        notify(d, "{\"type\":22,\"cameraType\":1,\"watermark\":\"一号厂房\"}");
        AlbumActivity album = open(started(d), AlbumActivity.class);
        // the camera hands back a picture
        File shot = png("shot.png", 400);
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        // Delivers the picture to the album screen as the camera's result; the upload and its
        // stored bytes are checked afterwards.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        String id = native2Js(d, 12).getString("code");
        JSONArray files = server.data().getJSONArray("files");
        assertEquals(before + 1, files.size());
        JSONObject f = files.getJSONObject(before);
        assertEquals(id, f.getString("id"));
        byte[] stored = Files.readAllBytes(Paths.get(f.getString("path")));
        // These two bytes form the JPEG start-of-image marker, although the camera handed over a
        // PNG.
        assertEquals((byte) 0xFF, stored[0]); // re-saved as JPEG with the watermark
        assertEquals((byte) 0xD8, stored[1]);
        Bitmap b = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        boolean text = false; // the time stamp is drawn in white at the bottom left
        // Any pixel with both red and blue above 200 in the bottom-left 200 by 100 region counts
        // as the drawn text, and both loops stop at the first hit.
        for (int y = 300; y < 400 && !text; y++)
            for (int x = 0; x < 200 && !text; x++) text = Color.red(b.getPixel(x, y)) > 200 && Color.blue(b.getPixel(x, y)) > 200;
        assertTrue(text);
    }

    @Test
    public void recordingIsUploadedAndPlaysFromTheServer() throws Exception {
        DetailsActivity d = details();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        notify(d, "{\"type\":6}");
        Dialog rec = ShadowDialog.getLatestDialog();
        // The record button is pressed twice, 300 ms apart, and the reply under 3 must name
        // RecordDialog's file.
        rec.findViewById(R.id.iv_record).performClick();
        Thread.sleep(300);
        rec.findViewById(R.id.iv_record).performClick();
        assertEquals(RecordDialog.AudioRecordFileName, JSONObject.fromObject(native2Js(d, 3).getString("code")).getString("filename"));
        // The recorded bytes are read now so they can be compared with what the server stores
        // after the type 8 upload.
        byte[] audio = Files.readAllBytes(Paths.get(RecordDialog.AudioRecordFilePath + RecordDialog.AudioRecordFileName));
        notify(d, "{\"type\":8}");
        String id = native2Js(d, 4).getString("code");
        JSONObject f = server.data().getJSONArray("files").getJSONObject(server.data().getJSONArray("files").size() - 1);
        assertEquals(id, f.getString("id"));
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(f.getString("path"))));

        String url = server.url() + "attachment/" + id;
        // Robolectric's media player shadow needs info registered for a data source before it can
        // prepare it; this entry declares a 5000 ms length for the attachment URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        notify(d, "{\"type\":7,\"srcType\":0,\"filename\":\"" + url + "\"}");
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // The total-duration label is filled later, so the test waits for 5000 ms in MathUtil's
        // format.
        waitFor(() -> MathUtil.msToM(5000).equals(((TextView) player.findViewById(R.id.tv_total_duration)).getText().toString()));
    }

    @Test
    public void pageSharesToTheChatApp() {
        DetailsActivity d = details();
        notify(d, "{\"type\":23,\"title\":\"冲床\",\"content\":\"请查看\"}");
        // The started intent wraps the real share in EXTRA_INTENT; that share targets the chat
        // app's package and carries the message content as its text.
        Intent share = started(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.farsunset.lvxin.pro", share.getPackage());
        assertEquals("请查看", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageCanSendTheUserBackToSignIn() {
        DetailsActivity d = details();
        notify(d, "{\"type\":15}");
        Intent i = started(d);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("showToast", false));
        assertTrue(d.isFinishing());
    }

    /** Taps the repair grid's tile and returns the page the detail screen loads. */
    private String repairTile(int menu) {
        // Signs in again to reach the maintenance tab, then taps the grid item with the given menu
        // id.
        tab(main = signIn("demo", "admin", "123456"), MAINTENANCE);
        menu(main.findViewById(R.id.grid_shebei_weixiu), menu);
        return url(open(started(main), DetailsActivity.class));
    }

    @Test
    public void quickFaultReportAndAbnormalItemsOpenTheirPages() throws Exception {
        String u = repairTile(10111);
        assertEquals(server.url() + "page/phone/html/reportFaults/report.html?" + auth(), u);
        assertTrue(page(u).contains("快速报修"));
        u = repairTile(105);
        assertEquals(server.url() + "page/phone/html/abnormal/list.html?" + auth(), u);
        assertTrue(page(u).contains("异常明细"));
    }

    @Test
    public void signatureAndChangePasswordOpenTheirPages() throws Exception {
        // Signing is enabled in the server data before the mine screen loads, and the visibility
        // check below relies on that flag.
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_sign", 1);
        MineActivity mine = mine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_sign).getVisibility());
        mine.findViewById(R.id.rl_sign).performClick();
        String u = url(open(started(mine), DetailsActivity.class));
        assertEquals(server.url() + "page/phone/html/other/signature/index.html?" + auth(), u);
        assertTrue(page(u).contains("电子签名"));
        mine.findViewById(R.id.rl_change_pass).performClick();
        u = url(open(started(mine), DetailsActivity.class));
        assertEquals(server.url() + "page/phone/html/im/password.html?" + auth(), u);
        assertTrue(page(u).contains("修改密码"));
    }
}
