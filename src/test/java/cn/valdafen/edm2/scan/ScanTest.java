/*
 * Covers where scans lead: the camera scanner screens of two engines, handset scanner broadcasts,
 * ScanUtil's result normalising, and QR web sign-in. Each test ends on the page or screen the scan
 * opens. The scan engine lives in GlobalData, shared across tests, so it is reset to 3 before and
 * after each test and set to 2 by main(). Codes are fed by calling the scanner activity's own
 * result callback, then passing its result back to the activity that started it.
 */
package cn.valdafen.edm2.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.renbeto.infrared.www.ScanInitHandler;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.MainActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.Activity.ScanLoginActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.zbar.CaptureActivity;

/** Camera and handset scans routed by each screen, and QR web sign-in, against the local server. */
public class ScanTest extends AppTest {

    private MainActivity main() {
        // Camera permission is granted before sign-in so the scan button can start a scanner
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        GlobalData.getInstance().setScan_lib(2);
        return signIn("demo", "admin", "123456");
    }

    /** Each test starts and ends on the default engine (3, WeChat), whatever earlier test classes chose. */
    @Before
    @After
    public void defaultEngine() {
        GlobalData.getInstance().setScan_lib(3);
    }

    /** The scanner screen the activity started (zbar's on engine 2, else WeChat's) hands back the code, as it does once it reads one. */
    private void scan(Activity from, String code) {
        // The engine read at scan time decides which scanner class is opened and which callback
        // gets the code.
        boolean zbar = GlobalData.getInstance().getScan_lib() == 2;
        Intent i = started(from);
        Activity cap = zbar ? open(i, CaptureActivity.class) : open(i, WeChatQRCodeActivity.class);
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        // The started request must use code 101, and the result below is delivered with that
        // request.
        assertEquals(101, req.requestCode);
        if (zbar) ((CaptureActivity) cap).handleResult(code);
        else ((WeChatQRCodeActivity) cap).onScanResultCallback(new AnalyzeResult<>(null, Collections.singletonList(code))); // what its analyzer hands it
        // The scanner must close itself after one code; its result code and intent are then
        // forwarded to from.
        assertTrue(cap.isFinishing());
        shadowOf(from).receiveResult(req.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
    }

    /**
     * Set by device() so a test can still reach the page's bridge after the scan.
     */
    private DetailsActivity details;

    /** Opens the detail screen the activity started and returns the page it loads (less its cache-busting time). */
    private String device(Activity from) {
        details = open(started(from), DetailsActivity.class);
        return url(details);
    }

    @Test
    public void mainScanOpensTheDevicePageWhoseScriptScansAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signIn("demo", "admin", "123456"); // on the default engine: WeChat's scanner screen
        main.findViewById(R.id.btn_add).performClick();
        scan(main, "http://qr.example.com/d?id=7&sn=CC-02");
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=CC-02&" + auth(), device(main));

        // The page script asks with type 14 to scan again. Idling the main looper runs that
        // request before scan() looks for the started scanner.
        bridge(details).Notify("{\"type\":14}");
        shadowOf(Looper.getMainLooper()).idle();
        scan(details, "编号=KY-01");
        // The page's reply is read back as type 1 with code KY-01: only the part after the last
        // "=" of 编号=KY-01 is kept.
        JSONObject r = native2Js(details, 1);
        assertEquals(1, r.getInt("type"));
        assertEquals("KY-01", r.getString("code"));
    }

    @Test
    public void listScanOpensTheModulesScanPage() {
        MainActivity main = main();
        ProjectMultiplexActivity pm = tile(main, MAINTENANCE, R.id.grid_shebei_weixiu, 9002); // 故障知识库: scan addr device/index.html, param sn
        pm.findViewById(R.id.btn_add).performClick();
        scan(pm, "FJ-04");
        // Here the module's scan address and sn parameter build the URL, with token and unit_id
        // added.
        assertEquals(server.url() + "page/phone/html/device/index.html?token=" + UserLogonInfo.getInstance().getToken() + "&sn=FJ-04&unit_id=" + UserLogonInfo.getUnitNo(), device(pm));
    }

    @Test
    public void scanResultIsNormalised() {
        // A trailing \r\n is dropped and the sn query value kept; a URL with no sn gives "", and
        // "a=b=c" keeps "c" after the last "=".
        assertEquals("CC-02", ScanUtil.interceptResult("https://a.cn/x?id=1&sn=CC-02\r\n"));
        assertEquals("", ScanUtil.interceptResult("https://a.cn/x?id=1"));
        assertEquals("c", ScanUtil.interceptResult("a=b=c"));
        // By default the result is URL-encoded: the space becomes + and the Chinese characters
        // become percent escapes. Passing false keeps the text as it is.
        assertEquals("%E8%AE%BE%E5%A4%87+1", ScanUtil.interceptResult("设备 1"));
        assertEquals("设备 1", ScanUtil.interceptResult("设备 1", false));
        // With device_sn_param set to "code", the code param is read instead of sn. The finally
        // block restores "" because GlobalData outlives this test.
        GlobalData.getInstance().setDevice_sn_param("code");
        try {
            assertEquals("KY-01", ScanUtil.interceptResult("https://a.cn/x?sn=0&code=KY-01"));
        } finally {
            GlobalData.getInstance().setDevice_sn_param("");
        }
    }

    @Test
    public void handsetScannerBroadcastReachesTheListeningScreen() throws Exception {
        Field f = ScanInitHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The scanner handler keeps a singleton in a static field. Clearing it lets the model set
        // below take effect when main() sets the scanner up.
        f.set(null, null); // a new process: no scanner set-up left from earlier tests' apps
        ShadowBuild.setModel("NLS-MT90");
        MainActivity main = main();
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "CNC-03")
                .putExtra("SCAN_BARCODE_TYPE", 1).putExtra("SCAN_STATE", "fail"));
        shadowOf(Looper.getMainLooper()).idle();
        // SCAN_STATE fail shows the failure toast and starts no screen.
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "CNC-03")
                .putExtra("SCAN_BARCODE_TYPE", 1).putExtra("SCAN_STATE", "ok"));
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=CNC-03&" + auth(), device(main));

        ScanInitHandler.getInstance().destroy(); // on an I6200 handset the main screen sets the scanner up anew
        ShadowBuild.setModel("I6200S");
        // After the I6200S model is set, init(main) listens for android.intent.ACTION_DECODE_DATA,
        // which carries the code in barcode_string.
        ScanInitHandler.getInstance().init(main);
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "KY-01"));
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=KY-01&" + auth(), device(main));
    }

    private JSONObject qr(String code) {
        return server.data().getJSONObject("qrcodes").getJSONObject(code);
    }

    @Test
    public void scannedWebSignInCodeIsConfirmedOrCancelled() {
        MainActivity main = main();
        // Two fresh codes from the server: the first is confirmed, the second cancelled.
        String[] codes = {server.newQrCode(), server.newQrCode()};
        for (String code : codes) {
            main.findViewById(R.id.btn_add).performClick();
            scan(main, code);
            Intent i = started(main);
            // Scanning alone already moves the server's state for the code to scanned.
            assertEquals("scanned", qr(code).getString("state"));
            assertEquals(code, i.getStringExtra("qrcode"));
            ScanLoginActivity login = open(i, ScanLoginActivity.class);
            // code == codes[0] compares references, which holds because code is taken from that
            // same array.
            login.findViewById(code == codes[0] ? R.id.btn_confirm_login : R.id.btn_cancel_login).performClick();
            // Waits for the server state to leave scanned after the confirm or cancel button is
            // pressed.
            waitFor(() -> !qr(code).getString("state").equals("scanned"));
            assertEquals(code == codes[0] ? "confirmed" : "cancelled", qr(code).getString("state"));
            waitFor(login::isFinishing);
        }
    }
}
