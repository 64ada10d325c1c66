/*
 * Contract for a barcode scanner that opens and closes with a Context and reports the broadcast
 * action, data extra and state names for its results.
 */
package com.renbeto.uhf.qrcode;

import android.content.Context;

public interface IBarcodeScanner {
    public static final String BROADCAST_ACTION_NAME = "WDEDM_SCAN_BC";
    public static final String BROADCAST_DATA_EXT_NAME = "WDEDM_SCAN_BC_DATA";
    public void open(Context context);
    public void close(Context context);
    public String getBroadcastActionName();
    public String getBroadcastDataExtName();
    public String getBroadcastStateName();
}
