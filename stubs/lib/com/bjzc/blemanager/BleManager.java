// Stand-in for the bjzc BleManager (vibration/temperature sensor over BLE), which no registry serves: no sensor link here.
package com.bjzc.blemanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BleManager {
    public interface OnReceiveListener {
        void onShowMessage(Context context, Intent intent);
    }

    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final BleManager INSTANCE = new BleManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private OnReceiveListener listener;

    public static BleManager getInstance() { return INSTANCE; }

    public String init() { return check(BluetoothAdapter.getDefaultAdapter()); }

    public String init(Activity activity) {
        context = activity.getApplicationContext();
        BluetoothManager m = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        return check(m == null ? null : m.getAdapter());
    }

    private String check(BluetoothAdapter adapter) {
        if (adapter == null) return "本设备不支持蓝牙";
        if (!adapter.isEnabled()) return "蓝牙未打开";
        return "ok";
    }

    public void setOnReceiveListener(OnReceiveListener l) { listener = l; }

    /** No sensor link: the scan ends at once and finds no device. */
    public void scan() { deliverIntent(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); }

    /** The connection cannot be made, so the link is reported as disconnected. */
    public void connect(String name, String address) { deliverIntent(new Intent(ACTION_GATT_DISCONNECTED)); }

    public void disconnect() { }

    /** Nothing is connected: nothing is written and the link is reported as disconnected. */
    public boolean write(String data, boolean response) {
        deliverIntent(new Intent(ACTION_GATT_DISCONNECTED));
        return false;
    }

    /** Also the test hook: hands a received intent to the listener on the main thread. */
    public void deliverIntent(final Intent intent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                OnReceiveListener l = listener;
                if (l != null) l.onShowMessage(context, intent);
            }
        });
    }
}
