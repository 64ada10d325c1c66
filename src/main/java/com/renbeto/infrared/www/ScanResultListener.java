/*
 * One callback per scan, invoked by ScanInitHandler with the decoded text.
 */
package com.renbeto.infrared.www;

/**
 * 接收扫描头（红外/激光扫码）结果的界面实现此接口，经 ScanInitHandler.AddListner 注册。
 */
public interface ScanResultListener {
    void onScanResult(String result);
}
