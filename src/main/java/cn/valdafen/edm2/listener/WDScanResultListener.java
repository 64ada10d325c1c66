/*
 * Scanner callbacks: one fires when scanning starts, the other receives the request code, result
 * code and Intent.
 */
package cn.valdafen.edm2.listener;

import android.content.Intent;

/**
 * name: WDScanResultListener
 */
public interface WDScanResultListener {

    void OnScanResult(int requestCode, int resultCode, Intent data);
    void OnStartScan();
}
