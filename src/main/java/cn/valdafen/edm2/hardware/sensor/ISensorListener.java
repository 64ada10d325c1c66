/*
 * Defines the callback through which sensor drivers report events, plus its code tables. DataType
 * gives the type argument of OnRecvData, and SensorState gives the Integer values sent with
 * TYPE_STATE.
 */
package cn.valdafen.edm2.hardware.sensor;

public interface ISensorListener {
    //0: SensorState
    //1: BleDeviceInfo
    //2: InspectionVersion
    //3: InspectionElectricity
    //4: InspectionTemperature
    //5: InspectionAcceleration
    //6: InspectionSpeed
    //7: InspectionDisplacement
    //8: InspectionRevolution
    //9: InspectionSpectrum
    public void OnRecvData(int type, Object data);

    /**
     * Sent boxed as Integer with TYPE_STATE; ZCCat emits CONNECTED, DISCONNECTED and READY from
     * its GATT broadcasts.
     */
    public class SensorState{
        public static final int STATE_UNINIT = 0;
        public static final int STATE_DISCONNECTED = 1;
        public static final int STATE_CONNECTED = 2;
        public static final int STATE_READY = 3;

        public static final int STATE_COMPLETE = 10;
        public static final  int STATE_WAIT_PERMISSION = 11;
    }

    /**
     * Each constant matches the numbered list above OnRecvData and tells the receiver which class
     * to cast data to.
     */
    public class DataType{
        public static final int TYPE_STATE = 0;
        public static final int TYPE_SCAN_BLE_DEVICE = 1;
        public static final int TYPE_VERSION = 2;
        public static final int TYPE_ELECTRICITY = 3;
        public static final int TYPE_TEMPERATURE = 4;
        public static final int TYPE_ACCELERATION = 5;
        public static final int TYPE_SPEED = 6;
        public static final int TYPE_DISPLACEMENT = 7;
        public static final int TYPE_REVOLUTIONS = 8;
        public static final int TYPE_SPECTRUM = 9;
    }
}
