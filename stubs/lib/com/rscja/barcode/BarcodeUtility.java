// Stand-in for the Chainway (rscja) BarcodeUtility, which no registry serves: there is no scan module here.
package com.rscja.barcode;

import android.content.Context;

public class BarcodeUtility {
    public enum ModuleType { BARCODE_2D }

    private static final BarcodeUtility INSTANCE = new BarcodeUtility();

    public static BarcodeUtility getInstance() { return INSTANCE; }

    /** No scan module: nothing opens and no scan starts. */
    public boolean open(Context c, ModuleType t) { return false; }
    public void close(Context c, ModuleType t) { }
    public void startScan(Context c, ModuleType t) { }
    public void stopScan(Context c, ModuleType t) { }

    public void setScanResultBroadcast(Context c, String action, String extra) { }
    public void setOutputMode(Context c, int mode) { }
    public void setReleaseScan(Context c, boolean b) { }
    public void setScanFailureBroadcast(Context c, boolean b) { }
    public void enableContinuousScan(Context c, boolean b) { }
    public void enablePlayFailureSound(Context c, boolean b) { }
    public void enablePlaySuccessSound(Context c, boolean b) { }
    public void enableEnter(Context c, boolean b) { }
    public void setBarcodeEncodingFormat(Context c, int f) { }
}
