/*
 * Two model-name string constants for handhelds with built-in scan heads.
 */
package com.renbeto.infrared.www;

//带红外扫描头的PDA型号(Build.MODEL)
public class DeviceType {
    public static final String NLS_MT90 = "NLS-MT90";
    public static final String I6200_Series = "I6200S";
}
