/*
 * Shows one offline inventory task and its devices in two tabs, not yet inventoried and
 * inventoried, all read from a local SQLite database. A camera scan normalises the text and looks
 * up the task-device id through a serial-number map, marks that record inventoried in the
 * database, then reloads the inventoried tab. Every list reload goes through the handler: message
 * 67 builds the list, the lookup maps and the adapter once at startup, and message 68 refills
 * dataList for the chosen state and notifies the adapter. On UHF handsets the same handler also
 * receives reader messages that collect sensed TIDs, show toasts and switch reader power.
 */
package cn.valdafen.edm2.off_line.UI;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.off_line.entity.DeviceInventoryTask;
import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.off_line.sql.DeviceDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvInfoDBUtils;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.renbeto.uhf.www.UhfInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * name: DeviceInventoryDetailsActivity
 */
public class DeviceInventoryDetailsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageView iv_back_title;
    private TextView tv_title;
    private ImageView btn_add;
    private TextView tv_scope;
    private TextView tv_department;
    private TextView tv_plan_time_start;
    private TextView tv_plan_time_end;
    private TextView tv_company;
    private TextView tv_operator_name;
    private TextView tv_mark;
    private TextView tv_inventory_no;
    private TextView tv_inventory_yes;
    private VerticalRecyclerView recycler_view;
    private ScrollView scroll_view;
    private LinearLayout ll_group;

    /**
     * The task received through the intent extras; its id keys every database query on this
     * screen.
     */
    private DeviceInventoryTask.DataBean.ListBean data;
    /**
     * The same request code is used by startScan, onActivityResult and onRequestPermissionsResult,
     * so all three must keep matching.
     */
    private int REQUEST_CODE_SCAN = 0x00000065;//扫码请求码

    private DeviceInventoryDetailsAdapter adapter;

    /**
     * Cleared and refilled in place, never reassigned. Message 67 hands this same instance to the
     * adapter, and message 68 only calls notifyDataSetChanged afterwards.
     */
    private List<InventoryDeviceInfo.DataBean.ListBean> dataList = new ArrayList<>();
    /**
     * Maps a device TID to the task-device record id. It is filled once by initDataMap, and a
     * repeated TID keeps the last record's id.
     */
    private Map<String, Integer> deviceTidMap = new HashMap<>();
    /**
     * Maps a device serial number to the task-device record id, which is what scan lookups use. A
     * repeated serial keeps the last id put.
     */
    private Map<String, Integer> deviceSnMap = new HashMap<>();

    private SQLiteDatabase database;
    /**
     * Compared against ListBean.getInventory(). The adapter also hardcodes 1 as the inventoried
     * value.
     */
    private int INVENTORY_YES = 1;//已盘点
    private int INVENTORY_NO = 0;//未盘点

    // 是否为超高频设备
    private boolean isUhfDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task must arrive as a Parcelable under "data". Without it the screen shows a toast
        // and closes before the database or layout is touched.
        data = getIntent().getExtras().getParcelable("data");
        if (data == null) {
            UIHelper.showToast(this, "数据异常");
            finish();
            return;
        }
        // The database is opened here because message 67, queued below, queries it as soon as it
        // runs.
        database = GlobalData.getInstance().getDatabase(this);
        ActivityManager.getInstance().addActivity(this);
        isUhfDevice = GlobalData.getInstance().isUhfDevice();
        setContentView(R.layout.activity_device_inventory_details);
        initViews();
        initClick();
        // The first load is queued rather than called directly, so it runs from the main looper
        // after onCreate has set up the views.
        handler.sendEmptyMessage(67);
        // Only UHF handsets send reader callbacks (TIDs, toasts, power control) to this handler.
        if (isUhfDevice) {
            // 注册Handler
            UhfInstance.getInstance().setHandler(handler);
        }
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.device_inventory_detail);
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add = findViewById(R.id.btn_add);
        btn_add.setVisibility(View.VISIBLE);

        tv_scope = findViewById(R.id.tv_scope);
        tv_department = findViewById(R.id.tv_department);
        tv_plan_time_start = findViewById(R.id.tv_plan_time_start);
        tv_plan_time_end = findViewById(R.id.tv_plan_time_end);
        tv_company = findViewById(R.id.tv_company);
        tv_operator_name = findViewById(R.id.tv_operator_name);
        tv_mark = findViewById(R.id.tv_mark);

        tv_inventory_no = findViewById(R.id.tv_inventory_no);
        tv_inventory_yes = findViewById(R.id.tv_inventory_yes);

        recycler_view = findViewById(R.id.recycler_view);
        scroll_view = findViewById(R.id.scroll_view);
        ll_group = findViewById(R.id.ll_group);


        // Fills the header from the task; the department and company views are looked up but not
        // filled here.
        tv_scope.setText(data.getScope_name());
        tv_plan_time_start.setText(data.getPlan_time_start());
        tv_plan_time_end.setText(data.getPlan_time_end());
        tv_operator_name.setText(data.getOperator_name());
        tv_mark.setText(data.getMark());
    }

    private void initClick() {
        // Checks GlobalData again instead of the isUhfDevice field. UHF handsets get a popup menu;
        // other handsets get the scan icon, which opens the camera scan directly.
        if (GlobalData.getInstance().isUhfDevice()) {
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu();
                }
            });
        } else {
            btn_add.setImageResource(R.mipmap.saoma_white);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScanUtil.startScan(DeviceInventoryDetailsActivity.this, REQUEST_CODE_SCAN, onScanResultListener);
                }
            });
        }

        tv_inventory_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(INVENTORY_NO);
            }
        });
        tv_inventory_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(INVENTORY_YES);
            }
        });
        // Hides the header group ll_group once the list scrolls past its first item and shows it
        // again when the top is back in view.
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RenbetoLoger.e("onScrolled", "dy:" + dy);
                // Moves smaller than 100 px either way are ignored, so slow drags don't toggle the
                // header. For example, dy=40 returns here, while dy=150 goes on to check the
                // position.
                if (dy > -100 && dy < 100) {
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
                    // A position of 1 or more hides the header and 0 shows it. The -1 returned for
                    // an empty list leaves it as it is.
                    if (firstVisibleItemPosition >= 1) {
                        ll_group.setVisibility(View.GONE);
                    } else if (firstVisibleItemPosition == 0) {
                        ll_group.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reloads the task's device records, keeps those whose inventory value equals state, and
     * copies display fields from the device table onto each one before it joins dataList.
     */
    private void initRecyclerViewData(int state) {
        dataList.clear();
        DeviceInvInfoDBUtils utils = new DeviceInvInfoDBUtils();
        List<InventoryDeviceInfo.DataBean.ListBean> infoDatas = utils.queryInvInfoData(database, data.getId());
        RenbetoLoger.e("initRecyclerViewData", "state:" + state + ", size:" + infoDatas.size());
        // Counts records in the requested state even when no device row matches them, so a tab
        // count can be larger than the number of rows shown.
        int value = 0;
        for (int i = 0; i < infoDatas.size(); i++) {
            InventoryDeviceInfo.DataBean.ListBean listBean = infoDatas.get(i);
            if (listBean.getInventory() == state) {
                value++;
                DeviceDBUtils deviceDBUtils = new DeviceDBUtils();
                InventoryDeviceInfo.DataBean.ListBean bean = deviceDBUtils.queryDeviceData(database, listBean.getDevid());
                // A record whose device row is missing is counted but left out of the list.
                if (bean != null) {
                    listBean.setDevid(bean.getDevid());
                    listBean.setName(bean.getName());
                    listBean.setSn(bean.getSn());
                    listBean.setCate_cn(bean.getCate_cn());
                    listBean.setDepartname(bean.getDepartname());
                    listBean.setManager_name(bean.getManager_name());
                    listBean.setLocation_name(bean.getLocation_name());
                    listBean.setTid(bean.getTid());
                    dataList.add(listBean);
                }
            }
        }
        if (state == INVENTORY_YES) {
            tv_inventory_yes.setTextColor(ContextCompat.getColor(this, R.color.app_main_color));
            tv_inventory_no.setTextColor(ContextCompat.getColor(this, R.color.half_black));

            // The other tab's count is the total minus value. With 10 records of which 3 are
            // inventoried, this shows "未盘点（7）" and "已盘点（3）".
            tv_inventory_no.setText("未盘点（" + (infoDatas.size() - value) + "）");
            tv_inventory_yes.setText("已盘点（" + value + "）");

            //更新盘点任务数据
            DeviceInvDBUtils db = new DeviceInvDBUtils();
            // The task's stored inventoried count is written back only when the inventoried tab
            // loads. A successful scan reloads that tab, so the stored count follows each scan.
            db.updateInventoryState(database, data.getId(), value);

        } else if (state == INVENTORY_NO) {
            tv_inventory_no.setTextColor(ContextCompat.getColor(this, R.color.app_main_color));
            tv_inventory_yes.setTextColor(ContextCompat.getColor(this, R.color.half_black));

            // Same subtraction as above, with the roles of the two tabs swapped.
            tv_inventory_no.setText("未盘点（" + (value) + "）");
            tv_inventory_yes.setText("已盘点（" + (infoDatas.size() - value) + "）");
        }
    }

    /**
     * Builds the TID and serial lookups from the task's records joined with the device table, and
     * skips records without a device row. It runs only once, from message 67.
     */
    private void initDataMap() {
        DeviceInvInfoDBUtils utils = new DeviceInvInfoDBUtils();
        List<InventoryDeviceInfo.DataBean.ListBean> infoDatas = utils.queryInvInfoData(database, data.getId());
        for (int i = 0; i < infoDatas.size(); i++) {
            InventoryDeviceInfo.DataBean.ListBean listBean = infoDatas.get(i);
            DeviceDBUtils deviceDBUtils = new DeviceDBUtils();
            InventoryDeviceInfo.DataBean.ListBean bean = deviceDBUtils.queryDeviceData(database, listBean.getDevid());
            if (bean == null) {
                continue;
            }
            deviceTidMap.put(bean.getTid(), listBean.getId());
            deviceSnMap.put(bean.getSn(), listBean.getId());
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. This field is set
     * while the activity is constructed on the main thread, so every case below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Inside this method, data is the message Bundle and hides the task field of the same
            // name.
            Bundle data = null;
            switch (msg.what) {
                case 1001:
                    data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    String tidData = data.getString("tid_data", "");
                    // An empty TID is dropped before it reaches listMap.
                    if (tidData != null && tidData.equals("")) {
                        return;
                    }
                    addToUhfList(tidData);
                    break;
                case 1002:
                    data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    String message = data.getString("toast", "");
                    // An empty toast text is ignored.
                    if (message != null && message.equals("")) {
                        return;
                    }
                    UIHelper.showToast(DeviceInventoryDetailsActivity.this, message, Toast.LENGTH_SHORT);
                    break;
                case 1004:
                    UIHelper.showToast(DeviceInventoryDetailsActivity.this, "正在开启，请勿循环操作");
                    // Reading starts only if the reader powered on. A failed power-on returns
                    // without starting.
                    boolean isOn = UhfInstance.getInstance().powerOn();
                    if (!isOn) {
                        return;
                    }
                    UhfInstance.getInstance().startRead();
                    break;
                case 1005:
                    // Reading stops before the reader is powered off. listMap is cleared so the
                    // next session collects TIDs from scratch.
                    UhfInstance.getInstance().stopRead();
                    UhfInstance.getInstance().powerOff();
                    listMap.clear();
                    break;
                case 68:
                    // arg1 carries the tab state chosen in refreshData.
                    initRecyclerViewData(msg.arg1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 67:
                    // The order matters: fill dataList first, then the lookup maps, then create
                    // the adapter over the filled list.
                    initRecyclerViewData(INVENTORY_NO);
                    initDataMap();
                    adapter = new DeviceInventoryDetailsAdapter(dataList);
                    recycler_view.setAdapter(adapter);
                    break;
            }
        }
    };


    /**
     * The new thread only sends message 68. The database queries and view updates it triggers run
     * on the handler's main thread.
     */
    private void refreshData(int state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 68;
                message.arg1 = state;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Only serial numbers are matched. A match marks the record inventoried and switches to the
     * inventoried tab; a miss shows a toast.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {

        @Override
        public void onScanResult(String result, int type, BarcodeFormat barcodeFormat) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            result = ScanUtil.interceptResult(result);
            Integer dbID = getIdByDevsn(result);
            if (dbID != null) {
                DeviceInvInfoDBUtils db = new DeviceInvInfoDBUtils();
                db.updateInventoryState(database, dbID);//更新盘点的任务设备
                refreshData(INVENTORY_YES);
            } else {
                UIHelper.showToast(DeviceInventoryDetailsActivity.this, "该设备未在盘点任务中");
            }
        }
    };

    //相机扫码(zbar/WeChat)的结果经onActivityResult返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            // The camera result text is read from "extra_string". Type 0 and a null format are
            // passed because no format is available here.
            onScanResultListener.onScanResult(data.getStringExtra("extra_string"), 0, null);
        }
    }

    private void showPopupMenu() {
        // The choice is matched by label text, so the labels in the array and in the comparisons
        // below must stay identical.
        new XPopup.Builder(this).hasShadowBg(false).popupAnimation(PopupAnimation.ScrollAlphaFromTop).atView(btn_add).asAttachList(new String[]{"扫码", "开始感应"}, new int[]{}, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                if (text.equals("扫码")) {
                    ScanUtil.startScan(DeviceInventoryDetailsActivity.this, REQUEST_CODE_SCAN, onScanResultListener);
                } else if (text.equals("开始感应")) {
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//申请权限
        // When the permission for this request code is granted, the scan is started again. This
        // happens before the call to super.
        if (requestCode == REQUEST_CODE_SCAN && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScanUtil.startScan(this, REQUEST_CODE_SCAN, onScanResultListener);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private Integer getIdByDevsn(String devsn) {
        // Returns null when the serial isn't part of this task, which the scan listener reports as
        // not in the task.
        return deviceSnMap.get(devsn);
    }

    private Integer getIdByDevTID(String tid) {
        return deviceTidMap.get(tid);
    }

    // 已感应到的TID集合
    private ArrayList<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

    // 添加tid到UhfList
    private void addToUhfList(String tid) {
        // Locks listMap so the check and the add happen as one step. A TID already present is
        // skipped, and new entries always store ID 1 and COUNT 1.
        synchronized (listMap) {
            if (!isSendIt(tid)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ID", 1);
                map.put("TID", tid);
                map.put("COUNT", 1);
                listMap.add(map);
            }// 已经发送过,什么都不干
        }
    }

    private boolean isSendIt(String tid) {
        boolean result = false;
        // Linear search comparing the TID against each entry's "TID" value; it stops at the first
        // match.
        for (int i = 0; i < listMap.size(); i++) {
            if (tid.equals(listMap.get(i).get("TID"))) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
        // The reader is shut down through message 1005 only while it is still powered. The message
        // is posted after super.onDestroy, so it is handled later.
        if (isUhfDevice) {
            if (!UhfInstance.getInstance().powerOffStatus()) {
                handler.sendEmptyMessage(1005);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the screen also stops the reader and clears the collected TIDs, so sensing does
        // not continue in the background.
        if (isUhfDevice) {
            if (!UhfInstance.getInstance().powerOffStatus()) {
                handler.sendEmptyMessage(1005);
            }
        }
    }
}
