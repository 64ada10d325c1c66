/*
 * Shows offline spot-check records in a tabbed, selectable list and works in one of three modes,
 * chosen by the "isInOperation" extra: a download screen (2) that fetches records from the server,
 * an upload screen (1) that sends stored records, and a default screen (any other value) that
 * lists the local store and can delete from it. On every screen, a barcode, NFC tag or UHF RFID
 * tag is matched against the rows on display, and a match opens
 * OfflinePatrolSpotCheckDeviceActivity for that record. Downloads and uploads run one record at a
 * time from the head of selectPatrolSpotCheckList. Each step starts an ApiHelper request or an
 * HTTP post whose result reaches the shared handler, or checkedUploadPicture for attachments, and
 * that step starts the next. refreshData, filterTaskList and refreshTabNum all read allTaskList,
 * currentSel and the search strings, so the list and the tab counts stay in step.
 */
package cn.valdafen.edm2.off_line.UI.spotcheck;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;
import cn.valdafen.edm2.bean.RFID.RfidPatrolEqpEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.RfidScanItemInterface;
import cn.valdafen.edm2.listener.SlideViewResultListener;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolSpotCheckAdapter;
import cn.valdafen.edm2.off_line.UI.view.OfflinePatrolSlideView;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheckList;
import cn.valdafen.edm2.off_line.file.OfflinePatrolSpotCheckSaveFile;
import cn.valdafen.edm2.uhf.UHFActivity;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.CompressUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.GsonUtils;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.XCSlideView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dawn.decoderapijni.SoftEngine;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONObject;

/**
 *  任务列表
 */
public class OffLinePatrolSpotCheckActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, ScanResultListener,
        SlideViewResultListener, OnSelectListener, OnNfcResultListener, RfidScanItemInterface {

    /**
     * Permission explanation dialog that startScan opens when the camera permission is missing;
     * onRequestPermissionsResult dismisses it.
     */
    private AlertDialog permissPopup = null;
    private TextView tv_title;
    private ImageView iv_back_title;
    private ImageView btn_add;
    private ImageView btn_scan;
    private ImageView btn_rfid;
    private CheckBox checkAll;
    private TextView textall;
    private TextView textinvert;
    private RecyclerView recyclerView;
    /**
     * Holds the rows on display, which may be a filtered subset of allTaskList; selection, scan,
     * NFC and RFID matching and the confirm button all read this list.
     */
    private PatrolSpotCheckAdapter patroladapter;
    private LinearLayout groupBottom;
    /**
     * Read from the "isInOperation" extra with a default of 3: 2 is the download screen, 1 the
     * upload screen, and anything else the default local list. It decides the buttons, tabs, data
     * source and confirm action.
     */
    private int operationType;
    private DialogUtil dialogUtil;
    /**
     * The record being downloaded or uploaded now, taken from the head of
     * selectPatrolSpotCheckList. The upload callbacks and handler cases 47 and 58 read it, and it
     * is null between records.
     */
    private PatrolSpotCheck selectPatrolSpotCheck;

    /**
     * 标记是否处于登录状态
     */
    private boolean isLogin;
    /**
     * 标记是否处于删除状态
     */
    private boolean isDelete = false;

    /**
     * Gets the lifecycle and new-intent calls forwarded from this activity; tag ids come back
     * through onNfcResult.
     */
    private NfcUtil nfcUtil = new NfcUtil();

    // -1 until a tab is selected, otherwise the position of the selected tab
    private int currentSel = -1;
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Hardware scanner hook; this activity registers as its listener only between onResume and
     * onPause.
     */
    private ScanInitHandler scanInitHandler;
    /**
     * Queue for the batch download or upload; the confirm handlers append the selected rows, and
     * uploadNextRecord or handler case 47 removes the head once it is done.
     */
    private List<PatrolSpotCheck> selectPatrolSpotCheckList = new ArrayList<>();
    /**
     * Unfiltered source list for filterTaskList and the tab counts. Handler case 38 replaces it
     * with the server result, and refreshData replaces it with a local query on the upload and
     * default screens.
     */
    private List<PatrolSpotCheck> allTaskList = new ArrayList<>();

    /**
     * Callback given to ScanUtil.startScan for camera scans; each result goes through the same
     * matching as hardware scans.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String result, int type, BarcodeFormat format) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras have defaults, so a caller that passes neither gets a logged-in default
        // screen.
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        operationType = getIntent().getIntExtra("isInOperation", 3);
        setContentView(R.layout.activity_off_line_patrol);
        // Registered here and removed in onDestroy, so ActivityManager tracks this screen for as
        // long as it exists.
        ActivityManager.getInstance().addActivity(this);

        // initViews must run first, because initClicks attaches listeners to checkAll and
        // patroladapter, which are created there.
        initViews();
        initClicks();

        // Initialized once here and again in each onResume before the listener is added.
        scanInitHandler = ScanInitHandler.getInstance();
        scanInitHandler.init(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * Toggles delete mode, which only the default screen enters (popup menu position 2) and leaves
     * (onCancel). It swaps the title, shows the checkboxes and bottom bar, and hides the action
     * buttons while deleting.
     */
    private void setIsDelete(boolean delete) {
        this.isDelete = delete;
        if (this.isDelete) {
            tv_title.setText(getString(R.string.off_del_patrol));
        } else {
            tv_title.setText(getString(R.string.daily_spot_check));
        }
        patroladapter.setDelete(this.isDelete);
        setGroupVisibility(this.isDelete ? View.VISIBLE : View.GONE);
        btn_add.setVisibility(this.isDelete ? View.GONE : View.VISIBLE);
        btn_scan.setVisibility(this.isDelete ? View.GONE : View.VISIBLE);
        // The RFID button is shown only on UHF devices, so on other devices it is left hidden in
        // both modes.
        if (GlobalData.getInstance().isUhfDevice()) {
            btn_rfid.setVisibility(this.isDelete ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Finds the views, sets the action buttons for the current mode, builds the adapter and the
     * item click behaviour, and then builds the tabs; it runs before any data is loaded.
     */
    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        iv_back_title = findViewById(R.id.iv_back_title);
        btn_add = findViewById(R.id.btn_add);
        btn_scan = findViewById(R.id.btn_scan);
        btn_rfid = findViewById(R.id.btn_rfid);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tvSearch = (AppCompatTextView) findViewById(R.id.tvSearch);
        // The search trigger starts hidden; initSearch attaches it to the slide view.
        tvSearch.setVisibility(View.GONE);

        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // A logged-in default screen gets add, scan and RFID; without login, scan and RFID appear
        // but add does not. On logged-in download and upload screens this method shows none of the
        // three.
        if (isLogin && operationType == 3) {
            btn_add.setVisibility(View.VISIBLE);
            btn_scan.setVisibility(View.VISIBLE);
            if (GlobalData.getInstance().isUhfDevice()) {
                btn_rfid.setVisibility(View.VISIBLE);
            }
        } else if (!isLogin) {
            btn_scan.setVisibility(View.VISIBLE);
            if (GlobalData.getInstance().isUhfDevice()) {
                btn_rfid.setVisibility(View.VISIBLE);
            }
        }
        btn_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        btn_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        // 添加RFID扫描
        btn_rfid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRFIDScan();
            }
        });

        checkAll = findViewById(R.id.checkall);
        textall = findViewById(R.id.textall);
        textinvert = findViewById(R.id.textinvert);

        recyclerView = findViewById(R.id.lv_off_line_patrol);
        patroladapter = new PatrolSpotCheckAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound before the empty view is set, because setEmptyView takes the
        // RecyclerView it is attached to; the empty layout shows whenever the data list is empty.
        patroladapter.bindToRecyclerView(recyclerView);
        patroladapter.setEmptyView(R.layout.layout_empty_data, recyclerView);

        // Download-mode rendering is switched on only for the download screen.
        patroladapter.setDownload(operationType == 2);
        groupBottom = (LinearLayout) findViewById(R.id.groupBottom);
        // The download and upload screens work by selecting rows, so the bottom bar and checkboxes
        // show from the start; the default screen shows them only in delete mode.
        if (operationType != 3) {
            setGroupVisibility(View.VISIBLE);
        }

        // On the download screen a tap toggles the row's selection, and the check-all box then
        // reflects whether every row is selected; on other screens a tap opens the record's device
        // page.
        patroladapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (operationType == 2) {
                    if (adapter.getItem(position) instanceof PatrolSpotCheck) {
                        PatrolSpotCheck item = (PatrolSpotCheck) adapter.getItem(position);
                        item.setSelect(!item.isSelect());
                        adapter.notifyDataSetChanged();
                        checkAll.setChecked(patroladapter.getIsSelectAll());
                    }
                } else {
                    if (adapter.getItem(position) instanceof PatrolSpotCheck) {
                        PatrolSpotCheck patrolSpotCheck = (PatrolSpotCheck) adapter.getItem(position);
                        start(patrolSpotCheck);
                    }
                }
            }
        });

        // Runs last because it sets tv_title and the tabs, which must already be found above.
        bindTab();
    }

    /**
     * 设置搜索
     */
    private void initSearch() {
        // Opens the right-hand slide view on tap when it is not already open; mSlideView must have
        // been created by initSlideView first.
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSlideView.isShow()) {
                    mSlideView.show();
                }

            }
        });

    }

    /**
     * Request code 1001 returns nothing that onActivityResult uses; the list is refreshed instead
     * because onResume calls refreshData when this screen returns.
     */
    private void start(PatrolSpotCheck patrolSpotCheck) {
        Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, OfflinePatrolSpotCheckDeviceActivity.class);
        intent.putExtra("record_id", patrolSpotCheck.getRecord_id());
        intent.putExtra("is_login", isLogin);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on resume and removed on pause, so only the visible screen
        // receives hardware scans; failures from AddListner are swallowed.
        scanInitHandler.init(this);
        try {
            scanInitHandler.AddListner(this);
        } catch (Exception e) {

        }
        // Reloads on every resume, so changes made in a child screen show up on return. On the
        // download screen with no tab picked, this sends the server request again.
        refreshData();

        nfcUtil.onResume(this, this);
        if (GlobalData.getInstance().isHC720Device()) {
            // The HC720 soft-decoder scanner is opened on each resume and closed in onPause.
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int arg0, int arg1, byte[] data,
                                              int size) {
                    // A callback without data is ignored and returns 0, the same value as a
                    // handled scan.
                    if (data == null) {
                        return 0;
                    }
                    // The text starts 128 bytes into the buffer and runs for size minus 128 bytes,
                    // decoded with the platform default charset; the device beeps and vibrates
                    // before matching.
                    String result = new String(data, 128, size - 128);
                    RenbetoLoger.e("MainActivity", "onScanningCallback: " + result);
                    BeepAndVibrateUtil.beepAndVibrate(OffLinePatrolSpotCheckActivity.this);
                    doScanResult(result);
                    return 0;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume; exceptions from RemoveListner are ignored.
            scanInitHandler.RemoveListner(this);
        } catch (Exception e) {

        }

        nfcUtil.onPause(this);
        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.closeCm60();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //NFC
        nfcUtil.onNewIntent(this, intent);
    }

    /**
     * Wires the select-all controls, the confirm and cancel buttons and the per-row checkbox. The
     * confirm action depends on operationType: sync (2), upload (1) or delete (3).
     */
    private void initClicks() {
        checkAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box has already toggled itself when this runs, so its new state is applied
                // to every row.
                Boolean isSelectAll = checkAll.isChecked();
                patroladapter.setIsSelectAll(isSelectAll);
                patroladapter.notifyDataSetChanged();
            }
        });

        textall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the label does not change the box itself, so the current state is read
                // and its inverse is written to both the adapter and the box.
                Boolean isSelectAll = checkAll.isChecked();
                patroladapter.setIsSelectAll(!isSelectAll);
                checkAll.setChecked(!isSelectAll);
                patroladapter.notifyDataSetChanged();
            }
        });


        textinvert.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Inverts each row on display, then recomputes the box. For example, 3 rows with 1
                // selected become 2 selected, so the box ends up unchecked.
                List<PatrolSpotCheck> datas = patroladapter.getData();
                for (PatrolSpotCheck task : datas) {
                    task.setSelect(!task.isSelect());
                }
                patroladapter.notifyDataSetChanged();
                checkAll.setChecked(patroladapter.getIsSelectAll());
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync runs in sequence: the selected rows are queued, their old local copies are
                // deleted, and the items are requested for the head record only; handler case 47
                // stores each result and requests the next record.
                if (operationType == 2) {
                    Builder builder = new Builder(OffLinePatrolSpotCheckActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.start_sync_prompt));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The queue is appended to, not rebuilt, so it must start empty; case
                            // 47 empties it as each record finishes.
                            int allNums = patroladapter.getData().size();
                            for (int i = 0; i < allNums; i++) {
                                if ((patroladapter.getItem(i)).isSelect()) {
                                    selectPatrolSpotCheckList.add((patroladapter.getItem(i)));
                                }
                            }
                            if (selectPatrolSpotCheckList == null || selectPatrolSpotCheckList.isEmpty()) {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                            } else {
                                //将数据库中旧的数据删除
                                OfflinePatrolSpotCheckSaveFile.getInstance().deletePatrolSpotCheck(selectPatrolSpotCheckList);
                                dialogUtil = new DialogUtil(OffLinePatrolSpotCheckActivity.this);
                                dialogUtil.createCircleLoadingDialog(getString(R.string.syncing));
                                // Only the first record's items are requested here; the remaining
                                // records are chained from handler case 47.
                                ApiHelper.getPatrolSpotCheckItems(handler,selectPatrolSpotCheckList.get(0).getRecord_id(),47);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 1) {
                    Builder builder = new Builder(OffLinePatrolSpotCheckActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.upload_reconfirm));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                int allNums = patroladapter.getData().size();
                                for (int i = 0; i < allNums; i++) {
                                    PatrolSpotCheck item = patroladapter.getItem(i);
                                    if (item.isSelect()) {
                                        selectPatrolSpotCheckList.add(item);
                                        if (item.isRequireMust()){
                                            UIHelper.showToast(getApplicationContext(), getString(R.string.must_write_task) + ":" + item.getDevsn());
                                            selectPatrolSpotCheckList.clear();
                                            return;
                                        }
                                    }
                                }
                                if (selectPatrolSpotCheckList == null || selectPatrolSpotCheckList.isEmpty()) {
                                    UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                                    return;
                                }
                                dialogUtil = new DialogUtil(OffLinePatrolSpotCheckActivity.this);
                                dialogUtil.createCircleLoadingDialog(getString(R.string.uploading));
                                // The head record becomes selectPatrolSpotCheck, so
                                // checkedUploadPicture and handler case 58 know which record the
                                // results belong to.
                                selectPatrolSpotCheck = selectPatrolSpotCheckList.get(0);
                                uploadData(selectPatrolSpotCheck.getRecord_id());
                            } catch (Exception e) {
                                String errorMessage = Log.getStackTraceString(e);
                                UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, errorMessage, 5000);
                                if (dialogUtil != null) {
                                    dialogUtil.closeCircleLoadingDialog();
                                    dialogUtil = null;
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 3) {
                    Builder builder = new Builder(OffLinePatrolSpotCheckActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.delete_reconfirm));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<PatrolSpotCheck> selectTaskList = new ArrayList<>();
                            List<PatrolSpotCheck> datas = patroladapter.getData();
                            for (PatrolSpotCheck task : datas) {
                                if (task.isSelect()) {
                                    selectTaskList.add(task);
                                }
                            }
                            OfflinePatrolSpotCheckSaveFile.getInstance().deletePatrolSpotCheck(selectTaskList);
                            refreshData();

                            if (patroladapter.getData().size() == 0) {
                                onCancel();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same exit path as the back arrow and the back key.
                onCancel();
            }
        });

        // A row's checkbox writes its state back to the item and updates the check-all box;
        // exceptions, for example from a stale position, are only printed.
        patroladapter.setCheckedChangeListener(new PatrolSpotCheckAdapter.OnAdapterCheckedChangeListener() {
            @Override
            public void onChanged(int position, boolean isChecked) {
                try {
                    PatrolSpotCheck item = patroladapter.getItem(position);
                    item.setSelect(isChecked);
                    patroladapter.notifyDataSetChanged();
                    checkAll.setChecked(patroladapter.getIsSelectAll());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * State -1 keeps every state; any other value keeps only tasks whose getState matches exactly.
     * A task that passes the state test is kept when sn, name, startTime and endTime are all
     * empty, or when sn is non-empty and appears as a substring of the device number, policy name,
     * device name, time name or manager name. For example, sn "A1" keeps a task with device number
     * "XA12".
     */
    private List<PatrolSpotCheck> filterTaskList(int state) {
        List<PatrolSpotCheck> result = new ArrayList<PatrolSpotCheck>();
        for (PatrolSpotCheck task : allTaskList) {
            if (state != task.getState() && state != -1) {
                continue;
            }
            boolean isGetTask = false;
            if (sn.isEmpty() && name.isEmpty() && startTime.isEmpty()
                    && endTime.isEmpty()) {
                isGetTask = true;
            } else {
                if (!sn.isEmpty()) {
                    isGetTask = task.getDevsn().contains(sn)
                            || task.getPolicy_name().contains(sn)
                            || task.getDevname().contains(sn)
                            || task.getTime_name().contains(sn)
                            || task.getPatrol_manager_name().contains(sn);
                }
            }
            if (isGetTask) {
                result.add(task);
            }
        }
        return result;
    }


    /**
     * The download screen reloads from the server only while currentSel is -1, otherwise it filters
     * the cached list by tab position; the local screens reload the stored list on every call and
     * then filter it. Position 0 is every state. For position 1 the download screen uses state 2, the
     * upload screen state 3, and the default screen state 2. Position 2 on the default screen is
     * state 3. Without login, the download screen falls through to the local-store branch.
     */
    private void refreshData() {
        if (isLogin && operationType == 2) {
            if (currentSel == -1) {
                // The reply arrives in handler case 38, which fills allTaskList and the adapter.
                ApiHelper.getMyPatrolSpotCheck(handler,false,38);
            } else if (currentSel == 0) {// All
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 1) {
                patroladapter.setNewData(filterTaskList(2));
            } else if (currentSel == 2) {
                patroladapter.setNewData(filterTaskList(1));
            }
        } else if (operationType == 1) {
            // The upload screen reads its own subset of records through a dedicated store query,
            // not the full list.
            allTaskList = OfflinePatrolSpotCheckSaveFile.getInstance()
                    .queryIMPLEMENTATIONandFINISHEDPatrolSpotCheck();
            if (currentSel == -1) {
                patroladapter.setNewData(allTaskList);
            } else if (currentSel == 0) {
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 1) {
                patroladapter.setNewData(filterTaskList(3));
            } else if (currentSel == 2) {
                patroladapter.setNewData(filterTaskList(1));
            }
        } else {
            allTaskList = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheck();
            if (currentSel == -1) {
                patroladapter.setNewData(allTaskList);
            } else if (currentSel == 0) {
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 1) {
                patroladapter.setNewData(filterTaskList(2));
            } else if (currentSel == 2) {
                patroladapter.setNewData(filterTaskList(3));
            }
        }

        // The tab labels are recounted from allTaskList after every reload or filter, so the
        // counts also respect the current search text.
        refreshTabNum();

        patroladapter.notifyDataSetChanged();
    }

    /**
     * 去掉本地已保存的任务
     */
    private void setupTaskState() {
        // Hides server records that already exist in the local store by comparing record_id with
        // equals, so each row on display needs a non-null record_id. The matches are collected
        // first and removed afterwards, so the list is not changed while it is being iterated.
        List<PatrolSpotCheck> patrolSpotChecks = patroladapter.getData();

        List<PatrolSpotCheck> removeData = new ArrayList<>();

        List<PatrolSpotCheck> allPatrolTaskForMap = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheck();
        for (PatrolSpotCheck aPatrolSpotChecks : patrolSpotChecks) {
            if (allPatrolTaskForMap != null) {
                for (PatrolSpotCheck patrolSpotCheck : allPatrolTaskForMap) {
                    if (aPatrolSpotChecks.getRecord_id().equals(patrolSpotCheck.getRecord_id())) {
                        removeData.add(aPatrolSpotChecks);
                    }
                }
            }
        }
        for (PatrolSpotCheck item : removeData) {
            patrolSpotChecks.remove(item);
        }
        patroladapter.notifyDataSetChanged();
    }

    /**
     * Position 0 opens a new instance of this activity as the download screen, position 1 as the
     * upload screen, both with request 1001, and position 2 enters delete mode here. The new
     * instances get no "isLogin" extra, so they take the default of true.
     */
    private void showPopupMenu() {
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop) //可设置自己喜欢的动画效果
                .atView(btn_add)
                .asAttachList(new String[]{getString(R.string.download),
                                getString(R.string.upload), getString(R.string.delete)},
                        new int[]{R.mipmap.offline_download, R.mipmap.offline_upload, R.mipmap.offline_delete},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, OffLinePatrolSpotCheckActivity.class);
                                    intent.putExtra("isInOperation", 2);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 1) {
                                    Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, OffLinePatrolSpotCheckActivity.class);
                                    intent.putExtra("isInOperation", 1);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 2) {
                                    setIsDelete(true);
                                }
                            }
                        })
                .show();

    }

    private void startScan() {
        // Without the camera permission, an explanation dialog is shown first; the scan is then
        // started with request code 101, the same code onRequestPermissionsResult checks before
        // retrying.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog is closed on any permission result; a grant for request 101
        // starts the scan again.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Row checkboxes follow the bottom bar: GONE hides them, and any other value shows them. The
     * null check covers calls made before the adapter exists.
     */
    private void setGroupVisibility(int isVisibility) {
        if (patroladapter != null) {
            if (isVisibility == View.GONE) {
                patroladapter.showOrHideCheckbox(false);
            } else {
                patroladapter.showOrHideCheckbox(true);
            }
        }
        groupBottom.setVisibility(isVisibility);
    }

    /**
     * 上传数据
     *
     * @param recordId
     */

    private void uploadData(Long recordId) {
        // Re-reads the record from the store, so attachment ids saved by earlier passes are seen.
        // Owners, meaning the record itself or any of its items, that have a local attachment path
        // but no attachment ids are collected as keys, each with its file list. With no owners
        // pending, the record is posted at once (handler case 58). When no owner's upload actually
        // started, every pending owner was counted as failed on the spot and no callback will
        // come, so the record is posted here instead. If the store has no record for the id,
        // nothing is sent.
        try {
            PatrolSpotCheck patrolSpotCheck = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheckByID(recordId);
            Map<Object, List<String>> uploadData = new HashMap<>();
            if (patrolSpotCheck != null) {
                if (StringUtils.isEmpty(patrolSpotCheck.getAttachments_ids())) {
                    if (!StringUtils.isEmpty(patrolSpotCheck.getAttachments_path())) {
                        uploadData.put(patrolSpotCheck, patrolSpotCheck.getAttachments());
                    }
                }
                List<PatrolItem> items = patrolSpotCheck.getItems();
                if (items != null) {
                    for (PatrolItem item : items) {
                        if (StringUtils.isEmpty(item.getAttachments_ids())) {
                            if (!StringUtils.isEmpty(item.getAttachments_path())) {
                                uploadData.put(item, item.getLocal_attachments());
                            }
                        }
                    }
                    patrolSpotCheck.setItems(items);
                }
                if (uploadData.size() > 0) {
                    // Counters restart for each pass, and checkedUploadPicture calls uploadData
                    // again once success plus failed reaches the total and at least one owner
                    // succeeded; otherwise the record is skipped. Example: of 3 owners, one
                    // has no existing file and counts as failed at once, while the other two post.
                    // After both callbacks the sum is 3, so the next pass runs; if both posts got
                    // ids, it finds nothing left and sends the record.
                    allAttachmentsSize = uploadData.size();
                    successAttachmentsSize = 0;
                    failedAttachmentsSize = 0;
                    int uploadTimes = 0;
                    for (Map.Entry<Object, List<String>> data : uploadData.entrySet()) {
                        if (uploadPicture(data.getKey(),patrolSpotCheck, data.getValue())) {
                            uploadTimes++;
                        }
                    }
                    // No attachment upload was started
                    if (uploadTimes == 0) {
                        ApiHelper.uploadPatrolSpotCheck(handler, patrolSpotCheck, 58);
                    }
                } else {
                    ApiHelper.uploadPatrolSpotCheck(handler, patrolSpotCheck, 58);
                }
            }
        } catch (Exception e) {
            // Any exception shows the full stack trace as a long toast and closes the loading
            // dialog.
            String errorMessage = Log.getStackTraceString(e);
            UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, errorMessage, 5000);
            if (dialogUtil != null) {
                dialogUtil.closeCircleLoadingDialog();
                dialogUtil = null;
            }
        }

    }

    /**
     * Call after each attachment upload has finished
     */
    private void checkedUploadPicture() {
        // Acts only once every owner in the pass has reported. If at least one succeeded,
        // uploadData runs again to pick up anything still pending. If all failed, the record stays
        // in the store, a failure toast names its device, and the batch moves on.
        if (allAttachmentsSize > 0 && allAttachmentsSize == (successAttachmentsSize + failedAttachmentsSize)) {
            if (successAttachmentsSize > 0) {
                uploadData(selectPatrolSpotCheck.getRecord_id());
                return;
            }
            UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, getString(R.string.upload_failed) + ":" + selectPatrolSpotCheck.getDevsn());
            uploadNextRecord();
        }
    }

    /**
     * Takes the current record off the queue and uploads the next one. With none left the loading
     * dialog closes and the list reloads; the upload screen stays open and reports RESULT_OK, the
     * download flow in case 47 finishes instead.
     */
    private void uploadNextRecord() {
        // Removes the head record, which selectPatrolSpotCheck was taken from, before the next
        // head is chosen, so the loop advances even when the upload failed.
        selectPatrolSpotCheckList.remove(selectPatrolSpotCheck);
        selectPatrolSpotCheck = null;
        if (selectPatrolSpotCheckList != null && !selectPatrolSpotCheckList.isEmpty()) {
            selectPatrolSpotCheck = selectPatrolSpotCheckList.get(0);
            uploadData(selectPatrolSpotCheck.getRecord_id());
        } else {
            if (dialogUtil != null) {
                dialogUtil.closeCircleLoadingDialog();
                dialogUtil = null;
            }
            refreshData();
            setResult(RESULT_OK);
        }
    }

    /**
     * Counters for the current attachment pass: uploadData sets the total and zeroes the other
     * two, and the upload callbacks increment success or failed.
     */
    private int allAttachmentsSize = 0;
    private int successAttachmentsSize = 0;
    private int failedAttachmentsSize = 0;

    /**
     * 上传附件
     *
     * @return uploadAttachments 是否有上传图片
     */
    private boolean uploadPicture(Object uploadData, PatrolSpotCheck patrolSpotCheck, List<String> paths) {
        // Builds one multipart request per owner, adding only paths that are non-empty and point
        // to existing files, under the keys file0, file1 and so on. For example, paths [a
        // (missing), b, c] give file0=b and file1=c. When compression is on, a compression failure
        // falls back to the original file. Returns true only when a post was started.
        boolean uploadAttachments = false;
        // The three AsyncHttpClient arguments choose the non-SSL-workaround constructor with ports
        // 80 and 443; the timeout is 30 seconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(30000);
        RequestParams params = new RequestParams();
        try {
            boolean isCompress = SharedPreUtil.isCompress(this);
            int attachmentsSize = 0;
            for (int i = 0; i < paths.size(); i++) {
                String reviewPath = paths.get(i);
                if (reviewPath != null && !reviewPath.equals("") && FileUtils.isFileExists(reviewPath)) {
                    uploadAttachments = true;
                    if (isCompress) {
                        try {
                            File compressFile = CompressUtil.CompressBitmap(this, FileUtils.getFileByPath(reviewPath));
                            params.put("file" + attachmentsSize, compressFile);
                        } catch (Exception e) {
                            RenbetoLoger.e("uploadPictures", "CompressBitmap failed while ofiiline patrol uploading Pictures!");
                            params.put("file" + attachmentsSize, FileUtils.getFileByPath(reviewPath));
                        }
                    } else {
                        params.put("file" + attachmentsSize, FileUtils.getFileByPath(reviewPath));
                    }
                    attachmentsSize++;
                }
            }
            // With no existing file, the owner's stored path is cleared and saved, so later passes
            // no longer count it as pending; it is also counted as failed, without any callback.
            if (attachmentsSize == 0) {
                if (uploadData instanceof PatrolSpotCheck) {
                    patrolSpotCheck.setAttachments_path("");
                    OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolSpotCheck);
                } else if (uploadData instanceof PatrolItem) {
                    PatrolItem item = (PatrolItem) uploadData;
                    item.setAttachments_path("");
                    patrolSpotCheck.updateOneItem(item);
                    OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolSpotCheck);
                }
                failedAttachmentsSize++;
                return false;
            }
            UserLogonInfo instance = UserLogonInfo.getInstance();
            // The server post carries the unit number and the login token next to the files.
            String unitNo = UserLogonInfo.getUnitNo();
            params.put("unit_id", unitNo);
            String loginIdent = instance.getToken();
            params.put("token", loginIdent);
            client.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {//返回200
                    net.sf.json.JSONObject json_obj = net.sf.json.JSONObject.fromObject(new String(responseBody));
                    int code = JsonAnalysisUtil.getInt(json_obj, "code");
                    if (code == 0) {//处理成功
                        // The returned data string is stored as the owner's attachment ids and
                        // saved with the whole record; a non-empty value marks the owner as done
                        // for the next uploadData pass.
                        String data = JsonAnalysisUtil.getString(json_obj, "data");
                        RenbetoLoger.e("uploadPictures", "data:" + uploadData + "\nresult:" + data);
                        if (uploadData instanceof PatrolSpotCheck) {
                            patrolSpotCheck.setAttachments_ids(data);
                            OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolSpotCheck);
                        } else if (uploadData instanceof PatrolItem) {
                            PatrolItem item = (PatrolItem) uploadData;
                            item.setAttachments_ids(data);
                            patrolSpotCheck.updateOneItem(item);
                            OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolSpotCheck);
                        }
                        successAttachmentsSize++;
                    } else {
                        // A reply with a non-zero code counts the same as a network failure; both
                        // then let checkedUploadPicture decide when the pass is complete.
                        failedAttachmentsSize++;
                    }
                    checkedUploadPicture();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {//返回200以外,连接超时，地址找不到等
                    RenbetoLoger.e("uploadPictures", "failed:" + error.toString());
                    failedAttachmentsSize++;
                    checkedUploadPicture();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
            return uploadAttachments;
        } catch (Exception e) {
            RenbetoLoger.e("uploadPictures", "error:" + e.toString());
            // An exception while building the request counts as one failure without any callback,
            // like an owner that has no files.
            failedAttachmentsSize++;
            return false;
        }
    }

    /**
     * Download and upload screens always finish. The default screen first leaves delete mode, and
     * only a second cancel finishes it.
     */
    private void onCancel() {
        if (operationType != 3) {
            OffLinePatrolSpotCheckActivity.this.finish();
        } else if (isDelete) {
            setIsDelete(false);
        } else {
            OffLinePatrolSpotCheckActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts and is consumed; key repeats from a held key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanResult(String code) {
        doScanResult(code);
    }

    /**
     * The raw scan is trimmed by interceptResult, passed through decodeTwice, and then compared
     * case-insensitively with the device numbers of the rows on display. The first match opens its
     * device page flagged as scanned, so rows hidden by a tab or a search cannot be matched.
     */
    private void doScanResult(String result) {
        String devSn = ScanUtil.interceptResult(result, false);
        devSn = ScanUtil.decodeTwice(devSn);
        List<PatrolSpotCheck> items = patroladapter.getData();
        for (PatrolSpotCheck entity : items) {
            if (devSn.equalsIgnoreCase(entity.getDevsn())) {
                Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, OfflinePatrolSpotCheckDeviceActivity.class);
                intent.putExtra("record_id", entity.getRecord_id());
                intent.putExtra("is_scaned", true);
                startActivityForResult(intent, 1001);
                return;
            }
        }
        UIHelper.showToast(this, getString(R.string.equipoment_not_in_spot_check) + " " + devSn);
    }


    /**
     * Same matching as doScanResult, but on each row's tag id; rows with an empty tag id are
     * skipped.
     */
    public void doNFCResult(String tid) {
        final List<PatrolSpotCheck> items = patroladapter.getData();
        for (PatrolSpotCheck entity : items) {
            String tid2 = entity.getDev_tid();
            if (!StringUtils.isEmpty(tid2) && tid2.equalsIgnoreCase(tid)) {
                Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, OfflinePatrolSpotCheckDeviceActivity.class);
                intent.putExtra("record_id", entity.getRecord_id());
                intent.putExtra("is_scaned", true);
                startActivityForResult(intent, 1001);
                return;
            }
        }
        UIHelper.showToast(this, getString(R.string.equipoment_not_in_spot_check) + " " + tid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. Request 1001 returns early, because onResume already
        // reloads the list.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            return;
        }
        if (requestCode == 101) {
            // A camera scan result comes in the "extra_string" extra and goes through the same
            // matching as the other scans.
            if (data != null) {
                Bundle extras = data.getExtras();
                String result = extras.getString("extra_string");
                doScanResult(result);
            }
        }
        // Request 103 is the UHF screen started by startRFIDScan; it returns the tag id in "tid",
        // and a missing id is ignored.
        if (requestCode == 103) {
            Bundle extras = data.getExtras();
            String tid = data.getStringExtra("tid");
            if (tid == null) {
                return;
            }
            doNFCResult(tid);
        }
        if (requestCode == 104) {//绑定EUID
            Bundle extras = data.getExtras();
            boolean isNFCBind = data.getBooleanExtra("isNFCBind", false);
            // Request 104 matches the returned tag id only when the "isNFCBind" flag is true.
            if (isNFCBind) {
                doNFCResult(data.getStringExtra("tid"));
            }
        }
    }

    @Override
    public void setConfirmResult(String searchSn, HashMap<String, String> mapCheckedIndex,
                                 String StartTime, String EndTolTime) {
        // Search values from the slide view are trimmed and stored, then refreshData applies them
        // through filterTaskList and the tab counts.
        this.sn = searchSn.trim();
        this.startTime = StartTime.trim();
        this.endTime = EndTolTime.trim();
        refreshData();
    }

    /**
     * Filter strings for filterTaskList; when all four are empty, no text filter is applied.
     */
    private String sn = "";
    private String name = "";
    private String startTime = "";
    private String endTime = "";


    @Override
    public void onSelect(int position, String menuItem) {
        // The chosen menu item is matched by its display text against the scan string, not by
        // position.
        if (menuItem.equalsIgnoreCase(getString(R.string.scan))) {
            startScan();
        }
    }

    /**
     * 开启RFID扫描
     */
    public void startRFIDScan() {
        // The listener is set on UHFActivity statically, so its tag lookups call OnGetShowObject
        // on this instance; the final tag id comes back through request 103.
        Intent intent = new Intent(OffLinePatrolSpotCheckActivity.this, UHFActivity.class);
        startActivityForResult(intent, 103);
        UHFActivity.setScanItemListner(OffLinePatrolSpotCheckActivity.this);
    }

    private AppCompatTextView tvSearch;

    @Override
    public void onNfcResult(String result) {
        doNFCResult(result);
    }

    /**
     * Looks up a UHF tag among the rows on display and returns the device name and number of the
     * last row with that tag id, or null when none matches.
     */
    @Override
    public RfidEpcEntity OnGetShowObject(String tid) {
        final List<PatrolSpotCheck> items = patroladapter.getData();
        RfidPatrolEqpEntity epcentity = null;
        for (PatrolSpotCheck entity : items) {
            String tid2 = entity.getDev_tid();
            if (!StringUtils.isEmpty(tid2) && tid2.equalsIgnoreCase(tid)) {
                epcentity = new RfidPatrolEqpEntity();
                epcentity.setDevName(entity.getDevname());
                epcentity.setDevSN(entity.getDevsn());
            }
        }
        return epcentity;
    }

    protected TabLayout tabLayout;

    /**
     * Tab labels get counts taken from allTaskList through filterTaskList, so the counts respect
     * the search but not the selected tab. For example, 5 records, 2 of them in state 2, give
     * "(5)" on tab 0 and "(2)" on tab 1 of the default screen. Each tab is checked before use
     * because the number of tabs differs per screen.
     */
    private void refreshTabNum() {
        if (isLogin && operationType == 2) {
            int allTaskNum = filterTaskList(-1).size();
            int implementationTaskNum = filterTaskList(2).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) {
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + allTaskNum + ")");
            }
            if (tabCount > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + implementationTaskNum + ")");
            }
        } else if (operationType == 1) {
            int allTaskNum = filterTaskList(-1).size();
            int finishedTaskNum = filterTaskList(3).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) {
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + allTaskNum + ")");
            }
            if (tabCount > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.completed) + "(" + finishedTaskNum + ")");
            }
        } else {
            int allTaskNum = filterTaskList(-1).size();
            int finishedTaskNum = filterTaskList(3).size();
            int implementationTaskNum = filterTaskList(2).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) {
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + allTaskNum + ")");
            }
            if (tabCount > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + implementationTaskNum + ")");
            }
            if (tabCount > 2) {
                tabLayout.getTabAt(2).setText(getString(R.string.completed) + "(" + finishedTaskNum + ")");
            }
        }
    }

    /**
     * Sets the title and builds the tabs for the screen: upload has two, download two, and the
     * default screen three. The first tab is always added as selected.
     */
    private void bindTab() {
        if (operationType == 1){
            tv_title.setText(getString(R.string.off_upload_patrol));

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(getString(R.string.all));
            tab.setTag(-1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText(getString(R.string.completed));
            tab.setTag(0);
            tabLayout.addTab(tab, false);
            tabLayout.setVisibility(View.VISIBLE);
        }else if (operationType == 2){
            tv_title.setText(getString(R.string.off_download_patrol));

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(getString(R.string.all));
            tab.setTag(-1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText( getString(R.string.wait_excute));
            tab.setTag(0);
            tabLayout.addTab(tab, false);
        }else {
            tv_title.setText(getString(R.string.daily_spot_check));

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(getString(R.string.all));
            tab.setTag(-1);
            tabLayout.addTab(tab, true);

            tab = tabLayout.newTab();
            tab.setText(getString(R.string.wait_excute));
            tab.setTag(0);
            tabLayout.addTab(tab, false);

            tab = tabLayout.newTab();
            tab.setText(getString(R.string.completed));
            tab.setTag(1);
            tabLayout.addTab(tab, false);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The listener is attached after the first tab was added as selected, so that first
        // selection does not fire it and currentSel stays -1 until the user picks a tab. While
        // currentSel is -1, refreshData reloads from the server or the local store. After a tab
        // has been picked, the download screen only re-filters the cached allTaskList.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentSel = tab.getPosition();
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Shared callback for the ApiHelper requests, picked by message code: 38 is the server list,
     * 47 the items of one record being downloaded, 58 the upload result of one record, and 59 a
     * toast. The "data" string is parsed up front, and any exception in any case becomes a long
     * toast with the stack trace.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                net.sf.json.JSONObject json_obj = net.sf.json.JSONObject.fromObject(msg.getData().getString("data"));
                switch (msg.what) {
                    case 38://请求任务列表
                        int code = JsonAnalysisUtil.getInt(json_obj, "code");
                        if (code == 0) {
                            // The same reply is parsed twice: JSON-lib reads the code, and Gson
                            // builds the typed list.
                            PatrolSpotCheckList patrolSpotCheckList = new Gson().fromJson(msg.getData().getString("data"), PatrolSpotCheckList.class);
                            allTaskList = patrolSpotCheckList.getData();
                            patroladapter.setNewData(allTaskList);
                            // setupTaskState runs after the new list is set, so records already
                            // stored locally are dropped from the download list before the tabs
                            // are counted.
                            setupTaskState();
                            refreshTabNum();

                            // The reply's params are saved to the store as JSON under skip
                            // reasons, replacing them on each successful list load.
                            String skipReasonStr = new Gson().toJson(patrolSpotCheckList.getParams());
                            OfflinePatrolSpotCheckSaveFile.getInstance().saveSkipReasons(skipReasonStr);
                        }
                        break;
                    case 58:
                        // upload result of the current spot check record
                        int saveCode = JsonAnalysisUtil.getInt(json_obj, "code");
                        if (saveCode == 0) {
                            // On success the record is deleted locally and the toast reports
                            // whether that delete worked. uploadNextRecord runs whatever the
                            // outcome, so one failed record does not stop the batch.
                            boolean isDeleteSuccess = OfflinePatrolSpotCheckSaveFile.getInstance().deletePatrolSpotCheck(selectPatrolSpotCheck);
                            if (isDeleteSuccess) {
                                UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, getString(R.string.upload_success) + ":" + selectPatrolSpotCheck.getDevsn());
                            } else {
                                UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, getString(R.string.upload_success_but_delete_failed) + ":" + selectPatrolSpotCheck.getDevsn());
                            }

                        } else {
                            UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, getString(R.string.upload_failed) + ":" + selectPatrolSpotCheck.getDevsn() + "(" + JsonAnalysisUtil.getString(json_obj, "msg") + ")");
                        }
                        uploadNextRecord();
                        break;
                    case 47:
                        int itemscode = JsonAnalysisUtil.getInt(json_obj, "code");
                        if (itemscode == 0) {
                            // The items come from the inner "data" array; the head record is given
                            // them and inserted into the store.
                            List<PatrolItem> items = GsonUtils.jsonToList(JSONObject.fromObject(msg.getData().getString("data")).get("data").toString(), PatrolItem.class);
                            selectPatrolSpotCheck = selectPatrolSpotCheckList.get(0);
                            if (selectPatrolSpotCheck != null && items != null) {
                                selectPatrolSpotCheck.setItems(items);
                                OfflinePatrolSpotCheckSaveFile.getInstance().insertPatrolSpotCheck(selectPatrolSpotCheck);
                            }
                        } else {
                            // On failure the head is still picked, so it is removed below and the
                            // remaining records continue.
                            if (!selectPatrolSpotCheckList.isEmpty()) {
                                selectPatrolSpotCheck = selectPatrolSpotCheckList.get(0);
                            }
                            UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, getString(R.string.data_sync_failed));
                        }
                        selectPatrolSpotCheckList.remove(selectPatrolSpotCheck);
                        selectPatrolSpotCheck = null;
                        if (selectPatrolSpotCheckList != null && !selectPatrolSpotCheckList.isEmpty()) {
                            ApiHelper.getPatrolSpotCheckItems(handler,selectPatrolSpotCheckList.get(0).getRecord_id(),47);
                        } else {
                            if (dialogUtil != null) {
                                dialogUtil.closeCircleLoadingDialog();
                                dialogUtil = null;
                            }
                            // With the queue empty, the download screen closes with RESULT_OK.
                            OffLinePatrolSpotCheckActivity.this.setResult(RESULT_OK);
                            OffLinePatrolSpotCheckActivity.this.finish();
                        }
                        break;
                    case 59:
                        Bundle data = msg.getData();
                        if (data != null) {
                            // The message text is taken from the "toast" key of the message
                            // bundle.
                            String toastStr = data.getString("toast");
                            UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, toastStr);
                        }
                        break;
                }
            } catch (Exception e) {
                String errorMessage = Log.getStackTraceString(e);
                UIHelper.showToast(OffLinePatrolSpotCheckActivity.this, errorMessage, 5000);
            }
        }
    };

    private int mScreenWidth = 0;
    /**
     * 当前Activity渲染的视图View
     **/
    private OfflinePatrolSlideView mFactoryInspectSlideView;
    /**
     * 侧滑控件
     */
    private XCSlideView mSlideView;

    /**
     * Builds the right-hand search slide view at 7/9 of the screen width. For example, a 1080 px
     * wide screen gives 1080 × 7 / 9 = 840 px. The width is set only when the view was created.
     */
    private void initSlideView() {
        mScreenWidth = DensityUtil.getScreenWidthAndHeight(this)[0];

        mSlideView = XCSlideView.create(this, XCSlideView.Positon.RIGHT);
        mFactoryInspectSlideView = new OfflinePatrolSlideView();
        View view = mFactoryInspectSlideView.getSlideMainView(this, mSlideView, this);
        if (view != null) {
            mSlideView.setMenuView(this, view);// 设置SlideView
            mSlideView.setMenuWidth(mScreenWidth * 7 / 9);// 设置SlideView的宽度
        }

    }
}
