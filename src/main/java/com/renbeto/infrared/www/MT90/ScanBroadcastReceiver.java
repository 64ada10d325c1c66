/*
 * Receives scanner broadcasts and forwards the decoded barcode text to a ScanResultListener,
 * choosing how to read the intent by device model. The model is read once from Build.MODEL in the
 * constructor, and onReceive compares it with two DeviceType values; on any other model a
 * broadcast is ignored. The listener may be null, in which case results are dropped after logging.
 */
package com.renbeto.infrared.www.MT90;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.renbeto.infrared.www.DeviceType;
import com.renbeto.infrared.www.ScanResultListener;

public class ScanBroadcastReceiver extends BroadcastReceiver {
    private String model = "";
    private ScanResultListener scanResultListener;

    public ScanBroadcastReceiver(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
        model = Build.MODEL;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (model.equals(DeviceType.NLS_MT90)) {
            //获得扫描结果
            String scanResult_1 = intent.getStringExtra(MT90_IntentFilter.SCAN_BARCODE1);  // 条码内容
            String scanResult_2 = intent.getStringExtra(MT90_IntentFilter.SCAN_BARCODE2);
            int barcodeType = intent.getIntExtra(MT90_IntentFilter.SCAN_BARCODE_TYPE, -1);   // 条码类型
            String scanStatus = intent.getStringExtra(MT90_IntentFilter.SCAN_STATE);  // 扫描状态
            Log.e("onReceive", "scanResult_1:" + scanResult_1 + ", scanResult_2:" + scanResult_2 + ", barcodeType:" + barcodeType + ", scanStatus:" + scanStatus);
            // getIntExtra returns the -1 default when the type extra is absent, so such broadcasts
            // end here without a toast.
            if (barcodeType == -1) {
                return;
            }
            // Only a status of exactly "ok" delivers scanResult_1; any other status, including a
            // missing one, shows a failure toast.
            if ("ok".equals(scanStatus)) {
                if (scanResultListener != null) {
                    scanResultListener.onScanResult(scanResult_1);
                }
            } else {
                Toast.makeText(context, "扫描失败", Toast.LENGTH_SHORT).show();
            }
        } else if (model.equals(DeviceType.I6200_Series)) {
            String mBarCodeString = intent.getStringExtra(MT90_IntentFilter.I6200_BARCODE_STRING);
            Log.e("onReceive", "I6200_BARCODE_STRING:" + mBarCodeString);
            if (mBarCodeString == null || mBarCodeString.isEmpty()) {
                return;
            }
            if (scanResultListener != null) {
                scanResultListener.onScanResult(mBarCodeString);
            }
        }
    }
}
