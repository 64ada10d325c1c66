/*
 * Declares what a sensor driver offers: init, listener registration, scanning, connecting and
 * requests for readings. The Get methods return nothing, so their results come back through
 * ISensorListener.OnRecvData. The DATA_TYPE constants are codes for GetSpectrum's dataType
 * argument.
 */
package cn.valdafen.edm2.hardware.sensor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

public interface IInspectionSensor {

    static final int FREQ_25600HZ = 1;
    static final int FREQ_1028HZ = 1;

    static final int DATA_TYPE_SPEED = 0;
    static final int DATA_TYPE_ACCELERATION = 1;
    static final int DATA_TYPE_DISPLAYMENT = 2;

    /**
     * An interface field is implicitly public static final, so this one list is shared by every
     * implementation and every instance.
     */
    static ArrayList<ISensorListener> listeners = new ArrayList<ISensorListener>();

    public boolean Init(Activity context);

    public void AddListener(ISensorListener listener);

    public void RemoveListener(ISensorListener listener);

    public void ScanDevices();

    public Set<BluetoothDevice> getBondedDevices();

    public void Connect(String name, String address);

    public void DisConnect();

    public void GetVersion();

    public void GetElectricity();

    public void GetTemperature();

    public void GetAcceleration();

    public void GetSpeed();

    public void GetDisplacement();

    public void GetRevolution();

    public void GetSpectrum(int dataType, int freq, int length, boolean high_freq);

}
