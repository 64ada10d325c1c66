// Stand-in for czxing's Scanner, which no registry serves: there is no camera decoder, so no scan screen opens.
package me.devilsen.czxing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanActivityDelegate;

public class Scanner {
    private static ScanActivityDelegate.OnScanDelegate pending;
    private static Context pendingContext;
    private final Context context;
    private ScanActivityDelegate.OnScanDelegate delegate;

    private Scanner(Context context) { this.context = context; }

    public static Scanner with(Context context) { return new Scanner(context); }

    /**
     * These setters drop their arguments in this stub; czxing's Scanner hands them to the scan
     * screen it opens.
     */
    public Scanner setMaskColor(int c) { return this; }
    public Scanner setBorderColor(int c) { return this; }
    public Scanner setBorderSize(int px) { return this; }
    public Scanner setCornerColor(int c) { return this; }
    public Scanner setScanLineColors(List<Integer> colors) { return this; }
    public Scanner setScanMode(int mode) { return this; }
    public Scanner setTitle(String title) { return this; }
    public Scanner showAlbum(boolean show) { return this; }
    public Scanner setScanNoticeText(String text) { return this; }
    public Scanner setFlashLightOnText(String text) { return this; }
    public Scanner setFlashLightOffText(String text) { return this; }
    public Scanner setFlashLightOnDrawable(int res) { return this; }
    public Scanner setFlashLightOffDrawable(int res) { return this; }
    public Scanner setOnScanResultDelegate(ScanActivityDelegate.OnScanDelegate d) { delegate = d; return this; }

    /** No camera decoder: nothing is scanned. The delegate waits for a code handed to deliverResult. */
    public void start() {
        pending = delegate;
        pendingContext = context;
    }

    /** Test hook: hands a scanned code to the delegate of the last start(). */
    public static boolean deliverResult(String text, BarcodeFormat format) {
        ScanActivityDelegate.OnScanDelegate d = pending;
        if (d == null) return false;
        pending = null;
        // czxing calls the delegate with its own scan screen; this stub passes the context given
        // to with() when that is an Activity, else null.
        d.onScanResult(pendingContext instanceof Activity ? (Activity) pendingContext : null, text, format);
        return true;
    }
}
