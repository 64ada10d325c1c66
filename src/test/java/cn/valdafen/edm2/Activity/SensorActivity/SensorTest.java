/*
 * Covers the Bluetooth inspection instrument in two ways: pairing and connecting it from Mine, and
 * an H5 page asking for a reading through the app's bridge. device() plays the instrument's side.
 * It pushes broadcast-style intents through BleManager and drains the main looper, so every
 * assertion after it sees the app's reaction. Action and extra names share the LE prefix. The GATT
 * connected, services discovered and disconnected actions drive the connection, and reading()
 * sends text as UTF-8 bytes in the data extra.
 */
package cn.valdafen.edm2.Activity.SensorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bjzc.blemanager.BleManager;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.MineActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.hardware.sensor.IInspectionSensor;
import cn.valdafen.edm2.utils.SharedPreUtil;

/** Pairing the inspection instrument from Mine, and a reading asked for by an H5 page. */
public class SensorTest extends AppTest {
    /**
     * ADDRESS is the one instrument found, bound and saved. LE is prepended to every action and
     * extra name, so each built name must match exactly what the app listens for.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01", LE = "com.example.bluetooth.le.";

    @Before
    public void bluetoothOn() {
        // Every test starts with the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The instrument sends this to the phone (through the BleManager stand-in's hook). */
    private void device(Intent i) {
        BleManager.getInstance().deliverIntent(i);
        // idle runs only work already queued and does not advance time, so delayed steps need
        // idleFor, as in pageGetsAReadingFromTheBoundInstrument.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reading(String text) {
        device(new Intent(LE + "ACTION_DATA_AVAILABLE").putExtra(LE + "EXTRA_DATA", text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mineScansBindsAndConnectsTheInstrument() {
        // Turns on the instrument feature in the server's extra_model and grants fine location
        // before Mine opens, so the entry and the scan can both proceed.
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_Inspection_instrument", 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MineActivity mine = mine();
        mine.findViewById(R.id.rl_inspection_instrument).performClick();
        SensorScanActivity scan = open(started(mine), SensorScanActivity.class);
        scan.findViewById(R.id.btn_scan_dev).performClick();
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(dev).setName("ZC-01");
        // The device reaches the scan list through ACTION_FOUND, carrying the remote device with
        // its name already set.
        device(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
        ListView lv = scan.findViewById(R.id.list_devices);
        assertEquals(1, lv.getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("ZC-01", ((TextView) row.findViewById(R.id.tv_dev_name)).getText().toString());
        row.findViewById(R.id.btn_connect).performClick();
        // Connecting saves the device as JSON in the inspection device list at index 0, with
        // Address and Bind true.
        JSONObject saved = net.sf.json.JSONArray.fromObject(SharedPreUtil.getInspectionDevices(app, 0)).getJSONObject(0);
        assertEquals(ADDRESS, saved.getString("Address"));
        assertTrue(saved.getBoolean("Bind"));

        // add_dev on the bound row opens the manager screen for that device.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.add_dev).performClick();
        SensorManagerActivity m = open(started(scan), SensorManagerActivity.class);
        TextView content = m.findViewById(R.id.tv_content);
        assertEquals("ZC-01", ((TextView) m.findViewById(R.id.tv_device)).getText().toString());
        m.findViewById(R.id.btn_scan_dev).performClick();
        device(new Intent(LE + "ACTION_GATT_CONNECTED"));
        // Connected and then services discovered must both arrive before the screen reports
        // connect success.
        device(new Intent(LE + "ACTION_GATT_SERVICES_DISCOVERED"));
        assertTrue(content.getText().toString().contains("connect success!"));
        reading("V2.1");
        // A data reading of "V2.1" is shown as the version line.
        assertTrue(content.getText().toString().contains("版本:V2.1"));
        m.findViewById(R.id.btn_get_tmp).performClick(); // stops the polling the connection started
    }

    /** Opens the device ledger from Main's device tab, then the detail page of a row. */
    private DetailsActivity details() {
        DetailsActivity d = rowDetails(tile(signIn("demo", "admin", "123456"), DEVICE, R.id.ll_group_total_count, 0));
        // Coarse location is granted after reaching the page and before any type 30 request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return d;
    }

    @Test
    public void pageGetsAReadingFromTheBoundInstrument() {
        // Stores a binding in the same JSON shape the scan screen saves, so the page finds an
        // instrument without pairing.
        SharedPreUtil.setInspectionDevices(app, 0, "[{\"Address\":\"" + ADDRESS + "\",\"Name\":\"ZC-01\",\"Bind\":true}]");
        DetailsActivity d = details();
        // Type 30 asks the instrument for data. Datatype 2 here yields the version, and unique_id
        // "f1" is echoed in the reply.
        notify(d, "{\"type\":30,\"datatype\":2,\"unique_id\":\"f1\"}");
        // the stand-in answers every connect with "disconnected", so the instrument reports ready before the app's connect (at 100 ms)
        device(new Intent(LE + "ACTION_GATT_SERVICES_DISCOVERED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the app connects, then asks for the version
        reading("V2.1");
        String js = shadowOf(web(d)).getLastEvaluatedJavascript();
        // The reply reaches the page's script as type 15 with code 2, the echoed unique_id and the
        // reading as data.version.
        assertEquals("javascript:Interaction.Native2Js('{\"type\":15,\"code\":2,\"unique_id\":\"f1\",\"data\":{\"version\":\"V2.1\"}}')", js);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d); // leaving the page lets the instrument go
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        // After resuming, a new request registers the page as a listener again. The disconnect
        // that follows must remove it from IInspectionSensor.listeners.
        notify(d, "{\"type\":30,\"datatype\":2,\"unique_id\":\"f2\"}");
        device(new Intent(LE + "ACTION_GATT_DISCONNECTED")); // the instrument drops the link: the page lets it go
        assertFalse(IInspectionSensor.listeners.contains(d));
    }

    @Test
    public void withNoBoundInstrumentThePageOpensTheScan() {
        DetailsActivity d = details();
        // With nothing bound, a type 30 request opens the scan screen instead of connecting.
        notify(d, "{\"type\":30,\"datatype\":4,\"unique_id\":\"f1\"}");
        open(started(d), SensorScanActivity.class);
    }
}
