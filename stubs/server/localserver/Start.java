package localserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import cn.valdafen.edm2.utils.SharedPreUtil;

/**
 * Host part of the start command (README), standing in for the phone: starts the local server, points the app
 * at it through the app's own server-address setting, launches the manifest's launcher activity under
 * Robolectric, lets its timers and requests run, follows the screens it opens, and prints the screen that shows
 * with its visible texts and a PNG of it (target/screen.png). The user's part comes from -Dstart.input:
 * "type:viewId=text,click:viewId,...". Like a phone, the app's storage and the server's state are kept in
 * target/device between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final File DEVICE = new File("target/device");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getMessage() + "\n" + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File appData = app.getFilesDir().getParentFile();
        copy(new File(DEVICE, "app").toPath(), appData.toPath());
        File state = new File(DEVICE, "server.json");
        LocalServer server = LocalServer.start(Integer.getInteger("start.port", 0),
                state.exists() ? state.getPath() : "stubs/server/data.json");
        try {
            SharedPreUtil.SetSettingInfo(app, server.url());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            activity = settle(activity, 8000);
            for (String step : System.getProperty("start.input", "").split(",")) {
                if (step.isEmpty()) continue;
                String[] kv = step.split(":", 2);
                String[] target = kv[1].split("=", 2);
                View v = activity.findViewById(app.getResources().getIdentifier(target[0], "id", app.getPackageName()));
                if (kv[0].equals("type")) ((EditText) v).setText(target[1]);
                else v.performClick();
                activity = settle(activity, 8000);
            }
            print(activity);
        } finally {
            server.stop();
            DEVICE.mkdirs();
            Files.writeString(state.toPath(), server.data().toString());
            copy(appData.toPath(), new File(DEVICE, "app").toPath());
        }
    }

    /** Runs the main looper and the app's threads for a while, following each activity the app starts. */
    static Activity settle(Activity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        return activity;
    }

    static void print(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            texts(dialog.getWindow().getDecorView());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }

    static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dst = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dst);
                else Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
