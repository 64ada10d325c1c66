package cn.valdafen.edm2.hardware.sensor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

public class SensorBase implements IInspectionSensor, ISensorListener {
    @Override
    public boolean Init(Activity context) {
        // The base class cannot initialise a device. Subclasses must override this to report
        // success.
        return false;
    }

    @Override
    public void AddListener(ISensorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void RemoveListener(ISensorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers the event to every entry in the shared list, in the order added. A listener added
     * twice gets each event twice, and one RemoveListener call removes only one of those entries.
     * It loops over a copy, as a listener may remove itself on the event.
     */
    public void OnRecvData(int type, Object data) {
        for (ISensorListener l : new ArrayList<>(listeners)) {
            l.OnRecvData(type, data);
        }
    }

    @Override
    public void ScanDevices() {

    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        // Returns null here, so callers must handle a null set.
        return null;
    }

    @Override
    public void Connect(String name, String address) {

    }

    @Override
    public void DisConnect() {

    }

    @Override
    public void GetVersion() {

    }

    @Override
    public void GetElectricity() {

    }

    @Override
    public void GetTemperature() {

    }

    @Override
    public void GetAcceleration() {

    }

    @Override
    public void GetSpeed() {

    }

    @Override
    public void GetDisplacement() {

    }

    @Override
    public void GetRevolution() {

    }

    @Override
    public void GetSpectrum(int dataType, int freq, int length, boolean high_freq) {

    }
}
