package cn.valdafen.edm2.listener;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * name: OnScanResultListener
 */
public interface OnScanResultListener {

    /**
     * 获取扫描结果
     *
     * @param result 扫描结果
     */
    void onScanResult(String result , int type, BarcodeFormat format);
}
