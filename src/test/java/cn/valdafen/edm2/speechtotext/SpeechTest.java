/*
 * Drives dictation from an H5 detail page. The page asks through the bridge, EditContentActivity
 * opens, its first dialog starts the model download, and typed text returns to the page as
 * JavaScript. d and asked keep the detail activity and the request intent, so a test can hand
 * EditContentActivity's result back.
 */
package cn.valdafen.edm2.speechtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;

/**
 * Dictation into an H5 form up to the speech model: its download from the local server, the
 * screen it unlocks and the text it returns. Speaking needs Vosk's native library (x86_64 only), so no
 * test presses the microphone. Voice notes are DetailsTest.recordingIsUploadedAndPlaysFromTheServer.
 */
public class SpeechTest extends AppTest {
    private DetailsActivity d;
    private android.content.Intent asked;

    /** Opens a device's detail page from Main's device tab and lets the page ask for dictation. */
    private EditContentActivity dictate() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Record permission is granted, then the first row of Main's device tile list opens the
        // detail page.
        d = rowDetails(tile(signIn("demo", "admin", "123456"), DEVICE, R.id.ll_group_total_count, 0));
        bridge(d).Notify("{\"type\":31}");
        ShadowActivity.IntentForResult i = shadowOf(d).getNextStartedActivityForResult();
        // Page message type 31 must start EditContentActivity for result with request code 114.
        assertEquals(114, i.requestCode);
        EditContentActivity e = open(asked = i.intent, EditContentActivity.class);
        // the first use asks to download the model
        ArrayList<View> found = new ArrayList<>();
        Dialog p = ShadowDialog.getLatestDialog();
        // findViewsWithText matches every view whose text contains 下载. The last match is clicked,
        // since more than one view may contain the word.
        p.getWindow().getDecorView().findViewsWithText(found, "下载", View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        return e;
    }

    @Test
    public void downloadedModelLetsTheUserSendTextToThePage() throws Exception {
        File zip = new File(app.getCacheDir(), "model.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // One config entry is enough for the extracted model.conf to appear.
            z.putNextEntry(new ZipEntry("vosk-model-small-cn/conf/model.conf"));
            z.write("--sample-frequency=16000\n".getBytes());
        }
        server.data().getJSONArray("files").add(JSONObject.fromObject("{id:'m1',name:'vosk-model-small-cn.zip',path:'" + zip.getAbsolutePath() + "'}"));
        // sys_param points the model download at attachment/m1, the zip registered just above.
        server.data().getJSONObject("sys_param").put("vosk_model_download_url", "attachment/m1");
        EditContentActivity e = dictate();
        File model = new File(app.getFilesDir(), "vosk-model-small-cn/conf/model.conf");
        // The extracted model.conf is waited for, then the main looper is idled so the screen can
        // act on the finished download.
        waitFor(model::exists);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) e.findViewById(R.id.editTextContent)).setText("一号泵运行正常");
        e.findViewById(R.id.btnSend).performClick();
        assertTrue(e.isFinishing());
        shadowOf(d).receiveResult(asked, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // The page receives type 16 with the text through Interaction.Native2Js.
        assertEquals("javascript:Interaction.Native2Js('{\"type\":16,\"data\":\"一号泵运行正常\"}')", shadowOf(web(d)).getLastEvaluatedJavascript());
    }

    @Test
    public void withNoModelOnTheServerTheScreenCloses() {
        EditContentActivity e = dictate();
        waitFor(e::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
        // list() returns null when the folder does not exist, so no model folder was created.
        assertNull(new File(app.getFilesDir(), "vosk-model-small-cn").list());
    }
}
