/*
 * Lets the user connect to the stored bound inspection sensor and take repeated readings from it.
 * onCreate builds the views, loads the bound device from SharedPreUtil and registers the activity
 * as a listener on InspectionSensorManager's sensor. A button starts the connection. When the
 * sensor reports state 3 through OnRecvData, test() starts a Timer that calls getTmp every 500 ms,
 * and each call sends the command picked in the spinner. Results come back through OnRecvData and
 * are appended to tv_content or drawn in the spectrum view, while the fields startTesting, mTimer
 * and state tie these steps together.
 */
package cn.valdafen.edm2.Activity.SensorActivity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.sensor.BleDeviceInfo;
import cn.valdafen.edm2.bean.sensor.InspectionData;
import cn.valdafen.edm2.hardware.sensor.ISensorListener;
import cn.valdafen.edm2.hardware.sensor.InspectionSensorManager;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionHelper;
import cn.valdafen.edm2.utils.permission.PermissionInterface;
import cn.valdafen.edm2.view.SpectrumView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测设备管理、测试界面
 */
public class SensorManagerActivity extends BaseActivity implements View.OnClickListener, PermissionInterface, ISensorListener {
    private String TAG = SensorManagerActivity.class.getSimpleName();
    private ImageView iv_back_title, iv_head;
    private TextView tv_title, tv_content, tv_device;
    private Button btn_scan, btn_tmp;
    private Spinner spn_test_type;
    private SpectrumView spv_view;
    private ScrollView devInfo;
    private PermissionHelper mPermissionHelper;
    /**
     * Set on the first type-1 callback whether or not that device's name starts with "ZC", so
     * later type-1 reports are ignored until init runs again.
     */
    private Boolean bConnecting = false;
    private BleDeviceInfo bindDevice = null;
    /**
     * True while the polling Timer runs. getTmp reads it on the Timer thread and sends nothing
     * when it is false.
     */
    private Boolean startTesting = false;
    private Timer mTimer = null;
    /**
     * Last connection state from a type-0 callback. A value of 3 counts as connected, and once it
     * is 3 further state callbacks are ignored.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senser_manage);
        mPermissionHelper = new PermissionHelper(this, this);
        initViews();
        init();
    }

    protected void init() {
        // The listener is registered only if Init returns true; otherwise no sensor callbacks
        // reach OnRecvData.
        if (InspectionSensorManager.GetInstance().Init(this)) {
            InspectionSensorManager.GetInstance().getSensor().AddListener(this);
        }
        bConnecting = false;
    }

    @Override
    protected void onPause() {
        // Stopping here keeps the Timer from sending sensor commands after the activity leaves the
        // foreground. The check is needed because stopTest expects a live mTimer.
        if (startTesting) {
            stopTest();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disconnects first, then unregisters, so the finished activity gets no more callbacks.
        InspectionSensorManager.GetInstance().getSensor().DisConnect();
        InspectionSensorManager.GetInstance().getSensor().RemoveListener(this);

        super.onDestroy();
    }

    /**
     * Reads the stored device type, then the JSON array saved for that type, and takes the first
     * entry whose bind flag is set as bindDevice, showing its name. With a negative type, an empty
     * string or no bound entry, bindDevice stays null and the connect paths do nothing.
     */
    private void getBindInfo() {
        int type = SharedPreUtil.getInspectionDeviceType(this);
        if (type < 0) {
            return;
        }

        String jsonStr = SharedPreUtil.getInspectionDevices(this, type);
        if (jsonStr.isEmpty()) {
            return;
        }
        JsonArray jsonArray = JsonParser.parseString(jsonStr).getAsJsonArray();
        for (JsonElement jsonElement : jsonArray) {
            BleDeviceInfo info = new Gson().fromJson(jsonElement, BleDeviceInfo.class);
            if (info.getBind()) {
                this.bindDevice = info;
                if (null != bindDevice) {
                    this.tv_device.setText(info.getName());
                } else {
                    this.tv_device.setText("-------");
                }
                return;
            }
        }
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.inspection_device);

        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_content = findViewById(R.id.tv_content);

        spn_test_type = findViewById(R.id.spn_test_type);
        spv_view = findViewById(R.id.spectrum_view);
        tv_device = findViewById(R.id.tv_device);
        btn_scan = findViewById(R.id.btn_scan_dev);
        btn_tmp = findViewById(R.id.btn_get_tmp);
        devInfo = findViewById(R.id.devInfo);
        // getBindInfo must run after tv_device is looked up, since it writes the device name into
        // it.
        getBindInfo();

        btn_scan.setOnClickListener(this);
        btn_tmp.setOnClickListener(this);

        // The spinner labels mean read version, read battery, measure temperature, acceleration,
        // speed, displacement, revolutions and spectrum. getTmp picks the command by comparing
        // against these exact strings, so a label changed here must change there too. Items are
        // added after the adapter is built, hence notifyDataSetChanged.
        ArrayList<String> lstArray = new ArrayList<String>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lstArray);
        lstArray.add(new String("读版本"));
        lstArray.add(new String("读电量"));
        lstArray.add(new String("测温度"));
        lstArray.add(new String("测加速度"));
        lstArray.add(new String("测速度"));
        lstArray.add(new String("测位移"));
        lstArray.add(new String("测转数"));
        lstArray.add(new String("测频谱"));
        spn_test_type.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Connects to the bound device read by getBindInfo; does nothing when none is bound.
            case R.id.btn_scan_dev: {
                if (null != bindDevice) {
                    InspectionSensorManager.GetInstance().getSensor().Connect(bindDevice.getName(), bindDevice.getAddress());
                }
            }
            break;
            case R.id.btn_get_tmp: {
                // Once connected (state 3), this button toggles polling. Before that it starts a
                // connection, and polling then begins by itself when state 3 arrives in
                // OnRecvData.
                if (state == 3) {
                    test();
                } else if (null != bindDevice) {
                    InspectionSensorManager.GetInstance().getSensor().Connect(bindDevice.getName(), bindDevice.getAddress());
                }
            }
            break;
            case R.id.tv_device: {
                Intent intent = new Intent(this, SensorScanActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Toggles polling on the startTesting flag, so startTest never runs while a Timer is already
     * live.
     */
    private void test() {
        if (startTesting) {
            stopTest();
        } else {
            startTest();
        }
    }

    /**
     * Schedules getTmp at once and then every 500 ms on the Timer's own background thread, not the
     * UI thread.
     */
    private void startTest() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SensorManagerActivity.this.getTmp();
            }
        }, 0, 500);

        startTesting = true;
        btn_tmp.setText("停止");
    }

    /**
     * Clears the flag first so a tick that starts after this sends nothing. mTimer must be
     * non-null here, which holds because callers check startTesting, and nulling it lets the next
     * startTest create a fresh Timer.
     */
    private void stopTest() {
        startTesting = false;

        mTimer.cancel();
        mTimer.purge();
        mTimer = null;

        btn_tmp.setText("开始");
    }

    /**
     * Sends one command per tick, chosen by the spinner's current text. compareToIgnoreCase
     * returns 0 only for an equal string, so with 测温度 selected only GetTemperature is called.
     * Results arrive later through OnRecvData, not as return values.
     */
    private void getTmp() {
        if (!startTesting) {
            return;
        }
        String select = spn_test_type.getSelectedItem().toString();

        if (0 == select.compareToIgnoreCase("读版本")) {
            InspectionSensorManager.GetInstance().getSensor().GetVersion();
        } else if (0 == select.compareToIgnoreCase("读电量")) {
            InspectionSensorManager.GetInstance().getSensor().GetElectricity();
        } else if (0 == select.compareToIgnoreCase("测温度")) {
            InspectionSensorManager.GetInstance().getSensor().GetTemperature();
        } else if (0 == select.compareToIgnoreCase("测加速度")) {
            InspectionSensorManager.GetInstance().getSensor().GetAcceleration();
        } else if (0 == select.compareToIgnoreCase("测速度")) {
            InspectionSensorManager.GetInstance().getSensor().GetSpeed();
        } else if (0 == select.compareToIgnoreCase("测位移")) {
            InspectionSensorManager.GetInstance().getSensor().GetDisplacement();
        } else if (0 == select.compareToIgnoreCase("测转数")) {
            InspectionSensorManager.GetInstance().getSensor().GetRevolution();
        } else if (0 == select.compareToIgnoreCase("测频谱")) {
            InspectionSensorManager.GetInstance().getSensor().GetSpectrum(2, 2 * 25600, 4096, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // PermissionHelper returns true when it has handled this result; only otherwise is the
        // framework's handler called.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Dispatches on type: 1 is a discovered device (BleDeviceInfo), 0 is a connection state (an
     * Integer), and every other type is a reading carried in InspectionData.
     */
    @Override
    public void OnRecvData(int type, Object data) {
        RenbetoLoger.e(TAG, "OnRecvData: type is " + type);

        if (type == 1) {
            // Only the first discovery report is acted on, and a device is connected only if its
            // name starts with "ZC".
            if (!bConnecting) {
                bConnecting = true;
                BleDeviceInfo info = (BleDeviceInfo) data;
                if (info.getName().startsWith("ZC")) {
                    InspectionSensorManager.GetInstance().getSensor().Connect(info.getName(), info.getAddress());
                    tv_content.setText("connect device " + info.getName());
                }
            }
            return;
        } else if (type == 0) {
            // After connecting, later state values are dropped, so state stays 3 and the buttons
            // keep toggling polling.
            if (state == 3) {
                return;
            }
            state = (int) data;
            RenbetoLoger.e(TAG, "TYPE_STATE is " + state);
            if (state == 2) ;
            else if (state == 3) {
                String tmp = String.format(tv_content.getText() + "\r\n");
                tmp += "connect success!";
                tv_content.setText(tmp);
                // Starts polling automatically on connect, since startTesting can only be false
                // before state first reaches 3.
                test();
            }
            return;
        }

        // The spectrum view is hidden for every reading and shown again only for type 9, which
        // returns before any text is appended.
        spv_view.setVisibility(View.GONE);
        InspectionData inspectionData = (InspectionData) data;
        String tmp;
        switch (type) {
            case 2:
                tmp = "\r\n版本:" + inspectionData.getVersiong();
                break;
            case 3:
                tmp = "\r\n电量:" + inspectionData.getElectricity();
                break;
            case 4:
                // For example, a type-4 temperature reading appends a new line with the
                // temperature and the emissivity value from getLaserPoint.
                tmp = "\r\n温度(℃):" + inspectionData.getTemperature() + " 辐射率:" + inspectionData.getLaserPoint();
                break;
            case 5:
                tmp = "\r\n加速度(m/s2):" + inspectionData.getAcceleration();
                break;
            case 6:
                tmp = "\r\n速度(mm/s):" + inspectionData.getSpeed();
                break;
            case 7:
                tmp = "\r\n位移(mm):" + inspectionData.getDisplacement();
                break;
            case 8:
                tmp = "\r\n转数(r/min):" + inspectionData.getRevolution();
                break;
            case 9:
                spv_view.setVisibility(View.VISIBLE);
                spv_view.setData(25.6, 51.2, inspectionData.getSpectrumData());
                return;
            default:
                tmp = "\r\n" + (String) data;
                break;
        }
        // Each reading adds one line and scrolls to the end. Once the text passes 100 lines it is
        // cleared, so the 101st line empties the log and it starts over.
        tv_content.append(tmp);
        devInfo.fullScroll(ScrollView.FOCUS_DOWN);
        if (tv_content.getLineCount() > 100) {
            tv_content.setText("");
        }
    }
}
