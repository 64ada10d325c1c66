/*
 * Configures and drives the vendor 2D barcode module through the shared BarcodeUtility object, and
 * scan results arrive as broadcasts. Callers take the single instance from getInstance and call
 * open with a Context to set the output and broadcast options. They then trigger reads with
 * startScan and stopScan, and shut the module with close. The IsOpen flag, shared by open and
 * close, makes later open calls skip setup until close runs.
 */
package com.renbeto.uhf.qrcode;

import android.content.Context;
import android.util.Log;

import com.rscja.barcode.BarcodeUtility;

public class BarcodeScanner implements IBarcodeScanner {
    public static IBarcodeScanner getInstance() {
        if (_instance == null) {
            _instance = new BarcodeScanner();
        }
        return _instance;
    }
    String TAG = "Scanner_barcodeTest";
    public static BarcodeScanner _instance;
    BarcodeUtility barcodeUtility = null;
    boolean IsOpen = false;
    private BarcodeScanner() {
        super();
        barcodeUtility = BarcodeUtility.getInstance();
    }
    Context context;
    public void SetContext(Context context) {
        this.context = context;
    }

    public void startScan(Context contexta){
        if (this.barcodeUtility != null) {
            Log.i(TAG, "ScanBarcode");
            this.barcodeUtility.startScan(contexta, BarcodeUtility.ModuleType.BARCODE_2D);
        }
    }

    public void stopScan(Context contexta){
        if (this.barcodeUtility != null) {
            Log.i(TAG, "stopScan");
            this.barcodeUtility.stopScan(contexta, BarcodeUtility.ModuleType.BARCODE_2D);
        }
    }

    @Override
    public void open(Context contexta) {
        this.SetContext(contexta);
        // The Context is saved before this check, so a repeated open still replaces it.
        if (this.barcodeUtility == null || IsOpen) return;

        this.barcodeUtility.setOutputMode(contexta, 2);
        // The action and extra names come from this class's own getters, not from the interface
        // constants.
        this.barcodeUtility.setScanResultBroadcast(contexta, this.getBroadcastActionName(), this.getBroadcastDataExtName());
        this.barcodeUtility.open(contexta, BarcodeUtility.ModuleType.BARCODE_2D);

        this.barcodeUtility.setReleaseScan(contexta, true);

        /* 配置扫码行为*/
        this.barcodeUtility.setScanFailureBroadcast(contexta, true);
        this.barcodeUtility.enableContinuousScan(contexta, false);
        this.barcodeUtility.enablePlayFailureSound(contexta, false);
        this.barcodeUtility.enablePlaySuccessSound(contexta, true);
        this.barcodeUtility.enableEnter(contexta, false);
        this.barcodeUtility.setBarcodeEncodingFormat(contexta, 1);
        // This is set only after all configuration calls, so if one of them throws, the next open
        // repeats the whole setup.
        IsOpen = true;
    }

    @Override
    public void close(Context contexta) {
        if (this.barcodeUtility != null) {
            barcodeUtility.close(contexta, BarcodeUtility.ModuleType.BARCODE_2D);
        }
        // This is reset even when no utility exists.
        IsOpen = false;
    }


    @Override
    public String getBroadcastActionName() {
        return "com.scanner.broadcast";
    }

    @Override
    public String getBroadcastDataExtName() {
        return "data";
    }

    @Override
    public String getBroadcastStateName() {
        return "SCAN_STATE";
    }


}
