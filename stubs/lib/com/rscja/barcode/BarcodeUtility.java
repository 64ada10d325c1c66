// Stand-in for the Chainway (rscja) BarcodeUtility, which no registry serves: there is no scan module here.
package com.rscja.barcode;

import android.content.Context;
import android.content.Intent;

public class BarcodeUtility {
    public enum ModuleType { BARCODE_2D }

    private static final BarcodeUtility INSTANCE = new BarcodeUtility();
    private String action, extra;

    public static BarcodeUtility getInstance() { return INSTANCE; }

    /** No scan module: nothing opens and no scan starts. */
    public boolean open(Context c, ModuleType t) { return false; }
    public void close(Context c, ModuleType t) { }
    public void startScan(Context c, ModuleType t) { }
    public void stopScan(Context c, ModuleType t) { }

    public void setScanResultBroadcast(Context c, String action, String extra) { this.action = action; this.extra = extra; }
    public void setOutputMode(Context c, int mode) { }
    public void setReleaseScan(Context c, boolean b) { }
    public void setScanFailureBroadcast(Context c, boolean b) { }
    public void enableContinuousScan(Context c, boolean b) { }
    public void enablePlayFailureSound(Context c, boolean b) { }
    public void enablePlaySuccessSound(Context c, boolean b) { }
    public void enableEnter(Context c, boolean b) { }
    public void setBarcodeEncodingFormat(Context c, int f) { }

    /** Test hook: sends a barcode handed in by the caller on the configured result broadcast. */
    public boolean deliverBarcode(Context c, String barcode) {
        if (action == null) return false;
        c.sendBroadcast(new Intent(action).putExtra(extra, barcode));
        return true;
    }
}
