/*
 * Lists inspection sensor devices found by a Bluetooth scan, lets the user bind one of them, and
 * stores the list as JSON under the selected device type. onCreate builds the views and the
 * one-entry type spinner, then reloads the list saved for the stored type index. The scan button
 * first checks the location permission, then asks for confirmation if devices are already listed,
 * and only then does startScan clear the list and start a new scan. Scan results arrive through
 * OnRecvData and are de-duplicated by address in addDevice, and each change to the list is written
 * back through saveDevices. onDestroy detaches this listener and disconnects the sensor.
 */
package cn.valdafen.edm2.Activity.SensorActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.SensorScanAdapter;
import cn.valdafen.edm2.bean.sensor.BleDeviceInfo;
import cn.valdafen.edm2.hardware.sensor.IInspectionSensor;
import cn.valdafen.edm2.hardware.sensor.ISensorListener;
import cn.valdafen.edm2.hardware.sensor.InspectionSensorManager;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.List;

public class SensorScanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ISensorListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView tv_title;
    private ImageView iv_back_title, iv_head;

    private Button btn_scan;

    private Spinner device_type;

    private SensorScanAdapter adapter;

    protected ListView devListView;

    /**
     * Explanation dialog shown while the location permission request is pending;
     * onRequestPermissionsResult dismisses it whatever the request code or outcome.
     */
    private AlertDialog permissPopup = null;

    private String TAG = "SensorScanActivity";

    //所有设备集合
    ArrayList<BleDeviceInfo> devList = new ArrayList<>();

    /**
     * Stays null until startScan gets a successful Init, so onDestroy only disconnects when a scan
     * was actually started.
     */
    private IInspectionSensor sensor = null;

    /**
     * The only entry put in the device-type spinner, so position 0 is the only valid selection and
     * saved key.
     */
    private final String ZC_Text = "正朝(ZC)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senser_scan);

        // initViews must come first because initData reads the spinner's count and notifies the
        // adapter, and both are created there.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before DisConnect, and sensor is nulled afterwards, so a later
        // destroy cannot reach a stale instance.
        if (sensor != null) {
            sensor.RemoveListener(this);
            sensor.DisConnect();
        }
        sensor = null;

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtil.dismissPermissDialog(permissPopup);

        // 101 is the request code passed in PrestartScan, and only the first result is checked
        // because only fine location is requested. A grant goes straight to startScan, skipping
        // the rescan confirmation.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                UIHelper.showToast(SensorScanActivity.this, getString(R.string.location_permission));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 预开始扫描
     */
    private void PrestartScan() {
        // Without the permission, this shows the explanation dialog, requests the permission and
        // returns; scanning resumes from onRequestPermissionsResult.
        if (!PermissionUtil.hasPermission(SensorScanActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 第 1 步: 检查是否有该权限
            permissPopup = DialogUtil.showPermissDialog(SensorScanActivity.this,
                    getString(R.string.location_title), getString(R.string.location_text));
            ActivityCompat.requestPermissions(SensorScanActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
            return;
        }

        // A non-empty list would be wiped by startScan, so the user confirms first; an empty list
        // scans at once.
        if (devList.size() > 0) {
            new XPopup.Builder(SensorScanActivity.this).asConfirm("提示", "重新扫描将清除已保存的数据！是否扫描？",
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            startScan();
                        }
                    }).show();
        } else {
            startScan();
        }
    }

    private void startScan() {
        // Saving the now empty list overwrites the stored devices and their bind flags for this
        // type before any result arrives.
        devList.clear();
        saveDevices();
        adapter.notifyDataSetChanged();

        // If Init returns false, nothing is scanned and the list stays empty. The listener is
        // added again on each successful start.
        if (InspectionSensorManager.GetInstance().Init(this)) {
            sensor = InspectionSensorManager.GetInstance().getSensor();
            sensor.AddListener(this);

            sensor.ScanDevices();
        }
    }

    private void initData() {
        int nIndex = SharedPreUtil.getInspectionDeviceType(this);
        // An index outside 0 to count-1 (for example -1, or 1 with the single spinner entry) skips
        // restoring and leaves the list empty.
        if (nIndex >= 0 && nIndex < device_type.getCount()) {
            device_type.setSelection(nIndex);

            String sDevicesList = SharedPreUtil.getInspectionDevices(this, nIndex);
            // An empty string means nothing was saved. Otherwise the string must be a JSON array,
            // as saveDevices writes it, or getAsJsonArray throws.
            if (!sDevicesList.isEmpty()) {
                JsonArray array = JsonParser.parseString(sDevicesList).getAsJsonArray();

                devList.clear();

                for (JsonElement elem : array) {
                    BleDeviceInfo dev = new Gson().fromJson(elem, BleDeviceInfo.class);
                    devList.add(dev);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /***
     * 初始化控件
     */
    private void initViews() {
        devListView = (ListView) findViewById(R.id.list_devices);
        // Row clicks reach onItemClick through the adapter's own listener instead of the
        // ListView's.
        devListView.setOnItemClickListener(null);

        adapter = new SensorScanAdapter(this, devList);
        devListView.setAdapter(adapter);

        adapter.setMyItemClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.inspection_device);

        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        device_type = findViewById(R.id.device_type);

        btn_scan = findViewById(R.id.btn_scan_dev);
        btn_scan.setOnClickListener(this);

        List<String> deviceType = new ArrayList<>();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, deviceType);
        // The entry is added after the adapter is built, which is why notifyDataSetChanged
        // follows.
        deviceType.add(new String(ZC_Text));
        device_type.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The id argument carries the clicked child view's resource id, not a row id: add_dev
        // opens the manager screen and btn_connect toggles binding.
        if (id == R.id.add_dev) {
            startActivity(new Intent(SensorScanActivity.this, SensorManagerActivity.class));
        } else if (id == R.id.btn_connect) {
            BleDeviceInfo info = devList.get(position);
            if (info == null) {
                return;
            }

            // Binding is exclusive. If A is bound and B is tapped, A is unbound and B bound;
            // tapping bound B again leaves no device bound.
            if (!info.getBind()) {
                // 取消其他的绑定状态
                for (BleDeviceInfo tempInfo : devList) {
                    if (tempInfo.getBind()) {
                        tempInfo.setBind(false);
                    }
                }

                // 设置为绑定
                info.setBind(true);
            } else {
                info.setBind(false);
            }
            saveDevices();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_dev) {
            PrestartScan();
        }
    }

    public void addDevice(BleDeviceInfo scanBean) {
        // Addresses are compared ignoring case, so "AA" and "aa" count as one device; a duplicate
        // is dropped and does not update the stored entry.
        Boolean bAdded = false;
        for (BleDeviceInfo info : devList) {
            if (info.getAddress().equalsIgnoreCase(scanBean.getAddress())) {
                bAdded = true;
                break;
            }
        }

        if (bAdded == false) {
            devList.add(scanBean);
            adapter.notifyDataSetChanged();

            RenbetoLoger.e(TAG, "addDevice: name is " + scanBean.getName());
            // Each new device is saved at once, so results found so far survive leaving the screen
            // mid-scan.
            saveDevices();
        }
    }

    /**
     * 保存设备列表到sp
     */
    private void saveDevices() {
        String jsdata = new Gson().toJson(devList);
        // The spinner position is the storage key; with no selection (-1) nothing is written.
        int deviceType = device_type.getSelectedItemPosition();
        if (deviceType >= 0) {
            SharedPreUtil.setInspectionDevices(SensorScanActivity.this, deviceType, jsdata);
        }
    }

    @Override
    public void OnRecvData(int nType, Object param) {
        RenbetoLoger.e(TAG, "OnRecvData: type is " + nType);

        // 1: 扫描到设备, 0: 状态变化
        if (nType == 1) {
            BleDeviceInfo scanResult = (BleDeviceInfo) param;
            addDevice(scanResult);
        } else if (nType == 0) {
            int nState = (int) param;
            RenbetoLoger.e(TAG, "TYPE_STATE is " + nState);
        }
    }
}
