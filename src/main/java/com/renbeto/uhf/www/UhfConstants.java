/*
 * Shared constants for the UHF reader: Intent extra keys, the power-status broadcast action,
 * device type names, Handler message codes and data keys. It also holds one mutable static that
 * chooses whether reads report TID or EPC.
 */
package com.renbeto.uhf.www;

public class UhfConstants {

    public static final String EXTRA_TOAST = "toast";
    public static final String EXTRA_IS_HIDE = "ishide";
    public static final String EXTRA_TID_DATA = "tid_data";

    /**
     * UhfInstance puts its power flag under the literal isPowerOn on a FILTER_POWER_STATUS
     * broadcast, which matches this key.
     */
    public static final String EXTRA_IS_POWER_ON = "isPowerOn";
    public static final String FILTER_POWER_STATUS = "power.status";

    public static final String TYPE_DEVICE_S600 = "EDM_S600";
    public static final String TYPE_DEVICE_S800 = "EDM_S800";
    public static final String TYPE_DEVICE_HC720 = "HC720";
    public static final String TYPE_DEVICE_HL7202G9 = "HL7202G9";
    public static final String TYPE_DEVICE_EDM2 = "EDM2";
    public static final String TYPE_DEVICE_IDATA_50Series = "EDM_iData50S";

    public static final int HANDLER_TOAST = 1002;
    public static final int REFRESH_LIST = 1003;
    public static final int POWER_ON = 1004;
    public static final int POWER_OFF = 1005;
    public static final int DELAY_START = 1006;
    public static final int SEND_DATA = 1001;


    public static final String KEY_COUNT = "COUNT";
    public static final String KEY_ID = "ID";
    public static final String KEY_DEVICE = "DEVICE";
    public static final String KEY_DEVICE_NAME = "DEVICE_NAME";
    public static final String KEY_DEVICE_SN = "DEVICE_SN";
    public static final String KEY_TITLE_NAME = "TITLE_NAME";
    public static final String KEY_TID = "TID";

    /**
     * The inventory callback in UhfInstance reads this for every tag, and the default of 1 matches
     * UhfResultType.TID. It holds any Integer given to it, and a value that matches neither type
     * makes the callback forward nothing.
     */
    public static Integer RFIDResultType = 1;

    public static void setRFIDResultType(Integer resultType) {
        RFIDResultType = resultType;
    }

    public static class UhfResultType {
        public static final int TID = 1;       //读取TID数据，即RFID的唯一标识码，EPC码可能会有重复，但TID码不会
        public static final int EPC = 2;       //读取EPC数据，即RFID默认写入的数据，可自行修改

    }

}
