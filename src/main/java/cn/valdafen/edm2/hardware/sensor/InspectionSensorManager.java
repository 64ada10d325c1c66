/*
 * Keeps one lazily created instance that owns the ZCCat sensor driver; callers reach the driver
 * through getSensor after Init.
 */
package cn.valdafen.edm2.hardware.sensor;

import android.app.Activity;

public class InspectionSensorManager implements ISensorListener {
    private static InspectionSensorManager _Instance = null;

    public static InspectionSensorManager GetInstance()
    {
        if(_Instance == null){
            _Instance = new InspectionSensorManager();
        }

        return _Instance;
    }

    private IInspectionSensor mSensor = null;

    private int sensorState = SensorState.STATE_UNINIT;

    /**
     * Creates ZCCat only on the first call but runs its Init on every call, so a failed Init can
     * be retried on the same object.
     */
    public boolean Init(Activity context){
        if(mSensor == null){
            mSensor = new ZCCat();
        }
        return mSensor.Init(context);
    }

    /**
     * True once a driver object exists, even if its Init returned false.
     */
    public boolean IsInit(){
        return mSensor != null;
    }

    public void UnInit(){
        mSensor = null;
    }

    @Override
    public void OnRecvData(int type, Object data) {

    }

    public IInspectionSensor getSensor(){
        return mSensor;
    }

}
