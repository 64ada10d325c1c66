/*
 * Holds the broadcast action names and extra keys that ScanBroadcastReceiver uses to read scanner
 * results on two device families, plus scan-mode constants.
 */
package com.renbeto.infrared.www.MT90;

//MT90工业级PDA的意图过滤器
public class MT90_IntentFilter {
    // 红外FILTER
    public static final String IntentFilter = "nlscan.action.SCANNER_RESULT";

    //获取意图携带数据的参数值
    public static final String SCAN_BARCODE1 = "SCAN_BARCODE1";
    /**
     * The receiver reads this only for its log line; the first barcode is what reaches the
     * listener.
     */
    public static final String SCAN_BARCODE2 = "SCAN_BARCODE2";
    public static final String SCAN_BARCODE_TYPE = "SCAN_BARCODE_TYPE";
    public static final String SCAN_STATE = "SCAN_STATE";

    //输出模式（广播、陷阱程序、填充方式）
    public static final String ACTION_BAR_SCANCFG = "ACTION_BAR_SCANCFG";  //ACTION:API操控
    public static final String EXTRA_SCAN_MODE = "EXTRA_SCAN_MODE";    //EXTRA:输出模式
    public static final int FILL = 1;//EXTRA:填充方式
    public static final int EMULATE_KEY = 2;//EXTRA:陷阱
    public static final int BROADCAST = 3;//EXTRA:广播

    //I6200系列红外FILTER
    public static final String I6200S_IntentFilter = "android.intent.ACTION_DECODE_DATA";
    /**
     * Extra key for the barcode text in the I6200 branch, where a null or empty value is dropped.
     */
    public static final String I6200_BARCODE_STRING = "barcode_string";
}
