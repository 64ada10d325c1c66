/*
 * Feeds NFC tags and UHF reads to screens under Robolectric and checks where the program goes: the
 * url a DetailsActivity loads, what its page script receives through native2Js, and the results
 * NfcActivity and UHFActivity return. A tag is delivered as foreground dispatch would deliver it,
 * by copying the intent the screen registered with the adapter, adding the tag extras and calling
 * onNewIntent. Before each test, NFC is present and enabled, and tests that need otherwise change
 * it themselves. UHF reads are injected with deliverTag on the reader singleton.
 */
package cn.valdafen.edm2.Activity.NFC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renbeto.uhf.www.UhfInstance;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.MainActivity;
import cn.valdafen.edm2.Activity.MineActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.off_line.UI.patrol.OffLinePatrolActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolDetailActivity;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.uhf.UHFActivity;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;

/** NFC and UHF reads, through the screens as the program joins them. */
public class NfcTest extends AppTest {
    /**
     * The id of the tag held to screens; the tests expect the screens to pass it on as the text
     * 04A13B0F.
     */
    static final byte[] ID = {0x04, (byte) 0xA1, 0x3B, 0x0F};
    /**
     * Set by deviceByTag and faultList so later tags can be sent to the main screen.
     */
    private MainActivity main;

    @Before
    public void nfcSwitchedOn() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    private void idle() {
        // idleFor runs main-looper tasks due within 300 ms, including delayed posts, not only
        // those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A tag comes near the phone: the system sends the screen's foreground-dispatch intent with the tag. */
    private void tag(Activity a, byte[] id) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        // Fails unless a is the activity that enabled foreground dispatch, so a screen that never
        // registered cannot receive the tag.
        assertSame(a, nfc.getEnabledActivity());
        // Works on a copy, so the saved intent itself is left unchanged.
        Intent i = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
        assertEquals(a.getClass().getName(), i.getComponent().getClassName());
        i.setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, i);
        idle();
    }

    /** Signs in with the NFC setting on and holds the tag to the main screen: the device page opens. */
    private DetailsActivity deviceByTag() {
        // The setting must be on before sign-in; tagsAreReadOnly shows that without it the main
        // screen never enables dispatch.
        SharedPreUtil.setNFC(app, true);
        main = signIn("demo", "admin", "123456");
        tag(main, ID);
        return open(started(main), DetailsActivity.class);
    }

    /** The maintenance grid's 故障知识库 list (menu 9002, whose server operations include a scan). */
    private ProjectMultiplexActivity faultList() {
        return tile(main = signIn("demo", "admin", "123456"), MAINTENANCE, R.id.grid_shebei_weixiu, 9002);
    }

    /**
     * The page a scan entry opens: the device index with token, sn and unit_id, in that order.
     */
    private String scanPage(String sn) {
        return server.url() + "page/phone/html/device/index.html?token=" + UserLogonInfo.getInstance().getToken()
                + "&sn=" + sn + "&unit_id=" + UserLogonInfo.getUnitNo();
    }

    @Test
    public void tagOnMainOpensTheDevicePageAndOnThatPageGoesToItsScript() {
        DetailsActivity d = deviceByTag();
        // Held to the main screen, the tag opens the device page with its id as sn, followed by
        // the auth query.
        assertEquals(server.url() + "page/phone/html/device/index.html?sn=04A13B0F&" + auth(), url(d));
        tag(d, new byte[]{0x1C, 0x00, (byte) 0xFE});
        // On the device page, a tag goes to the script as message type 9 with the id in code.
        assertEquals("1C00FE", native2Js(d, 9).getString("code"));
    }

    @Test
    public void tagOnAListWithAScanEntryOpensItsScanPage() {
        SharedPreUtil.setNFC(app, true);
        ProjectMultiplexActivity pm = faultList();
        tag(pm, ID);
        assertEquals(scanPage("04A13B0F"), url(open(started(pm), DetailsActivity.class)));
    }

    @Test
    public void tagsAreReadOnlyWithTheSettingOnOrWhenTheServerTurnsNfcOn() {
        main = signIn("demo", "admin", "123456");
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        // With the setting off, nothing holds dispatch, and a tag intent sent anyway opens
        // nothing.
        assertNull(nfc.getEnabledActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(ID, new int[]{1}, new Bundle[]{new Bundle()}, 0)));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // is_nfc_enable_default 1 on the server turns reading on at the next sign-in even though
        // the local setting is off.
        server.data().getJSONObject("sys_param").put("is_nfc_enable_default", 1);
        main = signIn("demo", "admin", "123456");
        tag(main, ID);
        assertEquals(DetailsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void mineNfcSwitchStaysOnOnlyWhereNfcWorks() {
        MineActivity mine = mine();
        Switch sw = mine.findViewById(R.id.check_nfc);

        ShadowNfcAdapter.setNfcHardwareExists(false); // a phone without NFC
        sw.setChecked(true);
        Intent i = started(mine);
        assertTrue(i.getBooleanExtra(NfcActivity.IS_CHECK, false));
        // With no hardware, the check finishes at once, and its result turns the switch and the
        // setting back off.
        NfcActivity check = Robolectric.buildActivity(NfcActivity.class, i).create().get(); // finished in onCreate: no onResume follows
        assertTrue(check.isFinishing());
        shadowOf(mine).receiveResult(i, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertFalse(sw.isChecked());
        assertFalse(SharedPreUtil.isNFC(app));

        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        nfc.setEnabled(false); // NFC is off in the phone's settings
        sw.setChecked(true);
        i = started(mine);
        ActivityController<NfcActivity> c = Robolectric.buildActivity(NfcActivity.class, i).setup();
        confirm();
        // With NFC present but disabled, confirming the dialog sends the user to the system NFC
        // settings.
        assertEquals(Settings.ACTION_NFC_SETTINGS, started(c.get()).getAction());
        nfc.setEnabled(true); // switched on there, then back
        c.pause().resume();
        confirm();
        // After returning with NFC enabled, confirming again finishes the check with a result that
        // turns the switch and setting on.
        assertTrue(c.get().isFinishing());
        shadowOf(mine).receiveResult(i, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
        assertTrue(sw.isChecked());
        assertTrue(SharedPreUtil.isNFC(app));
    }

    @Test
    public void listsRfidEntryReadsATagAndOpensItsScanPage() {
        // the server names the list's second operation "rfid"
        for (Object m : server.data().getJSONArray("menus"))
            if (((JSONObject) m).getInt("id") == 9002)
                ((JSONObject) m).getJSONObject("function_text").getJSONArray("operation").getJSONObject(2).put("name", "rfid");
        ProjectMultiplexActivity pm = faultList();
        // With an rfid operation, btn_scan starts NfcActivity, and the tid it returns opens the
        // same scan page as a direct tag.
        pm.findViewById(R.id.btn_scan).performClick();
        Intent i = started(pm);
        NfcActivity read = open(i, NfcActivity.class);
        tag(read, ID);
        assertEquals("04A13B0F", ((TextView) read.findViewById(R.id.iv_tag_id)).getText().toString());
        Intent r = shadowOf(read).getResultIntent();
        assertEquals("04A13B0F", r.getStringExtra("tid"));
        shadowOf(pm).receiveResult(i, Activity.RESULT_OK, r);
        assertEquals(scanPage("04A13B0F"), url(open(started(pm), DetailsActivity.class)));
    }

    @Test
    public void uhfReadIsRefusedOnThisHandsetAndAChosenTagReachesThePage() {
        DetailsActivity d = deviceByTag();
        // Type 4 from the page asks for a UHF read; on this handset it is refused with a toast and
        // nothing is started.
        bridge(d).Notify("{\"type\":4}");
        idle();
        assertEquals(d.getString(R.string.device_not_surport_rfid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        // what type 4 starts on a UHF handset; GlobalData.isUhfDevice() is fixed false here
        Intent i = new Intent(d, UHFActivity.class).putExtra("simple_mode", true);
        d.startActivityForResult(i, 102);
        UHFActivity u = reading(open(started(d), UHFActivity.class));
        // deliverTag returns true when a reading listener takes the tag; its second argument is
        // what the row shows as tid and what the page receives as code.
        assertTrue(RFIDWithUHFUART.getInstance().deliverTag(new UHFTAGInfo("3000E200", "E28011700000020A", "-51")));
        ListView lv = u.findViewById(R.id.list_uhf);
        waitFor(() -> lv.getCount() == 1);
        assertEquals("E28011700000020A", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_tid)).getText().toString());
        // Choosing the row finishes UHFActivity with its result, which reaches the page as type 2.
        lv.performItemClick(null, 0, 0);
        assertTrue(u.isFinishing());
        shadowOf(d).receiveResult(i, Activity.RESULT_OK, shadowOf(u).getResultIntent());
        assertEquals("E28011700000020A", native2Js(d, 2).getString("code"));
    }

    /** Starts reading: the first start only connects the reader (UhfInstance.startRead), so pause and start again. */
    private UHFActivity reading(UHFActivity u) {
        // The reader exists only after the first start has connected it.
        waitFor(() -> UhfInstance.getInstance().mReader != null);
        u.findViewById(R.id.btn_title).performClick(); // 暂停
        idle();
        u.findViewById(R.id.btn_title).performClick(); // 开始
        idle();
        return u;
    }

    @Test
    public void offlinePatrolListsOnlyTagsOfTaskDevicesAndTheChosenOneOpensItsTask() {
        // Resets the offline store singleton so files loaded by earlier tests do not carry over.
        OfflineSaveFile.destroyInstance();
        signIn("demo", "admin", "123456");
        OffLinePatrolActivity down = Robolectric.buildActivity(OffLinePatrolActivity.class, new Intent().putExtra("isInOperation", 2)).setup().get();
        waitFor(() -> ((RecyclerView) down.findViewById(R.id.lv_off_line_patrol)).getAdapter().getItemCount() > 0);
        down.findViewById(R.id.textall).performClick();
        down.findViewById(R.id.btnConfirm).performClick();
        confirm();
        // patrolTask1.json in the files directory marks the downloaded task as saved.
        waitFor(() -> new File(app.getFilesDir(), "patrolTask1.json").exists());

        OffLinePatrolActivity list = Robolectric.buildActivity(OffLinePatrolActivity.class).setup().get();
        View rfid = list.findViewById(R.id.btn_rfid);
        assertEquals(View.GONE, rfid.getVisibility()); // shown on UHF handsets only
        // performClick works even on a GONE view, so the UHF path can run on this handset.
        rfid.performClick();
        Intent i = started(list);
        assertEquals(UHFActivity.class.getName(), i.getComponent().getClassName());
        // the screen is turned before any tag comes, and the recreated one still lists task devices
        UHFActivity u = reading(Robolectric.buildActivity(UHFActivity.class, i).setup().recreate().get());
        RFIDWithUHFUART.getInstance().deliverTag(new UHFTAGInfo("", "E2000005", "-60")); // 冷却塔, in no task
        RFIDWithUHFUART.getInstance().deliverTag(new UHFTAGInfo("", "E2000001", "-51")); // 空压机
        ListView lv = u.findViewById(R.id.list_uhf);
        waitFor(() -> lv.getCount() > 0);
        // Idles once more after the first row so any further reads are handled before the count is
        // checked; the tag of the device in no task must be left out.
        idle();
        assertEquals(1, lv.getCount());
        assertEquals("空压机", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_dev_name)).getText().toString());
        lv.performItemClick(null, 0, 0);
        shadowOf(list).receiveResult(i, Activity.RESULT_OK, shadowOf(u).getResultIntent());
        Intent next = started(list);
        assertEquals(OfflinePatrolDetailActivity.class.getName(), next.getComponent().getClassName());
        // The chosen tag leads to the patrol detail for device KY-01.
        assertEquals("KY-01", next.getStringExtra("record_id"));
    }
}
