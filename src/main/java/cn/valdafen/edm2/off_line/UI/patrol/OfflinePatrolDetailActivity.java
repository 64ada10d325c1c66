/*
 * Shows one offline patrol task, loaded from OfflineSaveFile by the task_id extra, and lists its
 * lines (one per device) in a filtered and sorted RecyclerView. It also moves the task through
 * start, batch skip and end. Each action re-reads the task by taskId, changes it and writes it
 * back with updatePatrolTask; refreshDatas then redraws the header, buttons, list and counters
 * from storage. Results from the camera, hardware scanner, RFID, NFC and CM60 all go through
 * DealBarcodeResult, which opens OfflinePatrolLineActivity for the matching line with request code
 * 1002; that screen's result triggers another refresh. The right-hand slide view sends back a name
 * filter and a state filter through setConfirmResult, and every later refresh applies them.
 */
package cn.valdafen.edm2.off_line.UI.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.NFC.NfcActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;
import cn.valdafen.edm2.bean.RFID.RfidPatrolEqpEntity;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.PatrolDetailSlideViewResultListener;
import cn.valdafen.edm2.listener.RfidScanItemInterface;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolDynamicTextAdapter;
import cn.valdafen.edm2.off_line.UI.view.OfflinePatroDetaillSlideView;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.off_line.helper.ViewSetup;
import cn.valdafen.edm2.uhf.UHFActivity;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.XCSlideView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dawn.decoderapijni.SoftEngine;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Acts as the callback target for hardware scanner results, RFID item lookups from UHFActivity,
 * filter confirmation from the slide view and NFC tag results, so all of them reach the same
 * handlers on this screen.
 */
public class OfflinePatrolDetailActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, RfidScanItemInterface, ScanResultListener, PatrolDetailSlideViewResultListener, OnNfcResultListener {

    /**
     * Id from the task_id extra, with -1 when the extra is absent. Handlers keep no PatrolTask
     * object; they re-query the task with this id each time so they work on the stored state.
     */
    private Long taskId;
    private TextView tv_title;
    private ImageView iv_back_title;
    private TextView tv_state;
    private TextView tv_plan_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_exec_stime;
    private TextView tv_exec_etime;
    private TextView tv_responser_name;
    private TextView tv_patrol_total_count;
    private TextView tv_patrol_inspected_count;
    private TextView tv_patrol_skip_count;
    private TextView tv_patrol_uninspected_count;
    private TextView tv_patrol_abnormal_count;
    private TextView tv_uninspected_device_count;
    private TextView tv_uninspected_item_count;
    private Button btn_start_or_end;
    /**
     * Holds only the lines that pass the current filter. DealBarcodeResult, OnGetShowObject,
     * select-all and batch skip all work on this list, not on every line of the task.
     */
    private PatrolLinesAdapter adapter;
    private RecyclerView recyclerView;
    private Button btn_bottom_rfid;
    private Button btn_bottom_scan;
    private Button btn_skip;
    private CheckBox checkall;
    private Button btn_cancel;
    private Button btn_confirm;
    private LinearLayout bottom_skip_view;
    private LinearLayout bottom_view;
    /**
     * Code from the record_id extra. When the screen is opened from a scan, gotoScanDevice passes
     * it to DealBarcodeResult.
     */
    private String scanText;

    private ImageView iv_filter_icon;//筛选
    private XCSlideView mSlideView;//右侧弹窗
    private OfflinePatroDetaillSlideView mFactoryInspectSlideView;//筛选View
    /**
     * An empty name together with state 0 means no filter; refreshDatas recomputes the header
     * counters only in that case.
     */
    private String filterName = "";
    private Integer filterState = 0;
    /**
     * Permission explanation dialog shown by startScan; onRequestPermissionsResult dismisses it.
     */
    private AlertDialog permissPopup = null;

    private TextView tv_sn;
    private TextView tv_remarks;
    private TextView tv_delay_day;
    private TextView tv_abnormal_count;
    private TextView tv_missed_count;
    private CheckBox checkinvert;
    private ScanInitHandler scanInitHandler;
    private NfcUtil nfcUtil = new NfcUtil();
    /**
     * Set from the is_scaned extra; gotoScanDevice acts on scanText only when this is true.
     */
    private boolean isScan;//是否扫码进入

    private boolean isLogin = false;//是否登录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_patrol_detail);

        // Registered here and removed in onDestroy, so the activity manager never keeps a
        // destroyed screen.
        ActivityManager.getInstance().addActivity(this);

        // The scanner handler is initialised before onResume, which adds this activity as its
        // listener.
        scanInitHandler = ScanInitHandler.getInstance();
        scanInitHandler.init(this);

        // Must run before initViews, because the click handlers created there read taskId.
        initArgs();
        // 2.初始化相关View
        initViews();

        // Needs the views from initViews and fills the adapter.
        refreshDatas();
        // Runs after refreshDatas because DealBarcodeResult searches the adapter list, which would
        // still be empty before the refresh.
        gotoScanDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityManager.getInstance().delActivity(this);
    }

    //初始化参数
    private void initArgs() {
        // Read from the is_login extra, defaulting to false.
        isLogin=getIntent().getBooleanExtra("is_login",false);
        // -1 is the default used to detect a missing task id.
        taskId = getIntent().getLongExtra("task_id", -1);
        // Without a task id the screen shows a data error and closes.
        if (taskId == -1) {
            UIHelper.showToast(this, getString(R.string.data_error));
            finish();
            return;
        }
        scanText = getIntent().getStringExtra("record_id");
        // The default false means scanText is ignored unless the caller marks the screen as opened
        // by a scan.
        isScan = getIntent().getBooleanExtra("is_scaned", false);

    }

    //初始化View
    private void initViews() {
        //配置头布局
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.task_detail));
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_state = findViewById(R.id.tv_state);
        tv_sn = findViewById(R.id.tv_sn);
        tv_plan_name = findViewById(R.id.tv_plan_name);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_exec_stime = findViewById(R.id.tv_exec_stime);
        tv_exec_etime = findViewById(R.id.tv_exec_etime);
        tv_delay_day = findViewById(R.id.tv_delay_day);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_responser_name = findViewById(R.id.tv_responser_name);
        tv_patrol_total_count = findViewById(R.id.tv_patrol_total_count);
        tv_patrol_inspected_count = findViewById(R.id.tv_patrol_inspected_count);
        tv_patrol_skip_count = findViewById(R.id.tv_patrol_skip_count);
        tv_patrol_uninspected_count = findViewById(R.id.tv_patrol_uninspected_count);
        tv_patrol_abnormal_count = findViewById(R.id.tv_patrol_abnormal_count);

        iv_filter_icon = findViewById(R.id.iv_filter_icon);
        iv_filter_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });
        tv_uninspected_device_count = findViewById(R.id.tv_uninspected_device_count);
        tv_uninspected_item_count = findViewById(R.id.tv_uninspected_item_count);
        btn_start_or_end = findViewById(R.id.btn_start_or_end);
        btn_skip = findViewById(R.id.btn_skip);
        btn_bottom_scan = findViewById(R.id.btn_bottom_scan);
        btn_bottom_rfid = findViewById(R.id.btn_bottom_rfid);
        // Each row is one PatrolLines entry, drawn by the inner PatrolLinesAdapter.
        recyclerView = findViewById(R.id.lv_patrol_lines);
        adapter = new PatrolLinesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(OfflinePatrolDetailActivity.this));
        adapter.bindToRecyclerView(recyclerView);
        // Shown when the filtered list is empty.
        adapter.setEmptyView(R.layout.layout_empty_data, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The task is re-read on every tap. A missing task, or one whose setting_no_scan
                // is null, blocks opening the line detail.
                PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
                if(patrolTask==null)
                    return;
                if( patrolTask.getSetting_no_scan()==null)
                {
                    UIHelper.showToast(getApplicationContext(),"data is null: (setting_no_scan)");
                    return;
                }
                // The instanceof check guards the cast before the line id is taken for the detail
                // screen.
                if (adapter.getItem(position) instanceof PatrolLines) {
                    PatrolLines patrolLines = (PatrolLines) adapter.getItem(position);
                    //进入巡检点详情
                    Intent intent = new Intent(OfflinePatrolDetailActivity.this, OfflinePatrolLineActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("record_id", patrolLines.getId());
                    // Request code 1002 makes onActivityResult refresh the list after the line
                    // detail returns.
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // 底部批量跳过确认
        bottom_skip_view = findViewById(R.id.bottom_skip_view);
        bottom_view = findViewById(R.id.bottom_view);
        checkall = findViewById(R.id.checkall);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        // The box is unchecked before its listener is attached, so this starting state selects
        // nothing.
        checkall.setChecked(false);
        checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selects or clears every line in the current filtered list, skipped and executed
                // ones included; endSkipReason later applies a reason only to lines that qualify.
                for (PatrolLines item : adapter.getData()) {
                    item.setSelect(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode makes convert show selection checkboxes and cancel icons, and
                // setupBottomView(true) swaps the scan bar for the skip bar.
                adapter.setEdit(true);
                adapter.notifyDataSetChanged();
                setupBottomView(true);
            }
        });
        btn_bottom_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        btn_bottom_rfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRFIDScan();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode, reloads the list from storage and brings the scan bar back.
                adapter.setEdit(false);
                refreshDatas();
                setupBottomView(false);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one selected line that is not already skipped is needed; a selection
                // made only of skipped lines shows the skip_select toast.
                boolean haveSelect = false;
                for (PatrolLines patrolLines : adapter.getData()) {
                    if (patrolLines.getSelect() && !patrolLines.getSkip())
                        haveSelect = true;
                }
                if (!haveSelect) {
                    ToastUtils.showLong(R.string.skip_select);
                    return;
                }
                // Edit mode ends before the reason is picked, so the next redraw hides the
                // checkboxes.
                adapter.setEdit(false);

                // 设置跳过原因
                List<String> arrayList = new ArrayList<String>();
                // The bottom list shows the values of every stored skip reason; the same list maps
                // the choice back to an id.
                List<PatrolSkipReasons> lstSeasons = OfflineSaveFile.getInstance().queryAllSeasons();
                for (PatrolSkipReasons skipReason : lstSeasons) {
                    arrayList.add(skipReason.getValue());
                }
                String[] datas = new String[]{};
                new XPopup.Builder(OfflinePatrolDetailActivity.this).asBottomList(getString(R.string.skip_reason), arrayList.toArray(datas),
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // The chosen text is matched back to an id case-insensitively and
                                // the first match wins; if nothing matches, the id stays 0.
                                long skip_reason = 0;
                                for (PatrolSkipReasons skipReason : lstSeasons) {
                                    if (text.equalsIgnoreCase(skipReason.getValue())) {
                                        skip_reason = skipReason.getId();
                                        break;
                                    }
                                }
                                // The literal option "其他原因" opens a text input. The typed text is
                                // passed on as the line's context, and getSkipReason later shows
                                // it in brackets.
                                if (text.equalsIgnoreCase("其他原因")) {
                                    long finalSkipReason = skip_reason;
                                    new XPopup.Builder(OfflinePatrolDetailActivity.this)
                                            .asInputConfirm(getString(R.string.skip_reason), "其他原因", "请输入跳过原因", new OnInputConfirmListener() {
                                                @Override
                                                public void onConfirm(String result) {
                                                    endSkipReason(finalSkipReason, result);
                                                }
                                            })
                                            .show();
                                } else
                                    endSkipReason(skip_reason, "");
                            }
                        }).show();
            }
        });
        // One button serves both start and end; its label and enabled state come from setupButton.
        btn_start_or_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
                if (patrolTask == null) {
                    UIHelper.showToast(getApplicationContext(), getString(R.string.data_error));
                    return;
                }
                // 开始或结束
                int nowState = patrolTask.getState();
                // States 2 and 9 both start the task. setResult(RESULT_OK) lets the calling list
                // know something changed, even if the user leaves with the back arrow.
                if (nowState == 2 || nowState == 9) {
                    startTask(patrolTask);
                    setResult(RESULT_OK);
                } else if (nowState == 1) {// 结束
                    // The scan-one rule blocks ending when scanning is required (setting_no_scan
                    // 0), at least one device scan is required (setting_scan_one 1), and no device
                    // has been scanned yet (is_scaned_one null or 0). DealBarcodeResult sets that
                    // flag on the first match.
                    if (patrolTask.getSetting_no_scan() != null && patrolTask.getSetting_no_scan() == 0
                            && patrolTask.getSetting_scan_one() != null && patrolTask.getSetting_scan_one() == 1
                            && (patrolTask.getIs_scaned_one()==null || patrolTask.getIs_scaned_one() == 0)) {

                        // An information-only popup: the confirm action is empty and the cancel
                        // button is hidden, so the user can only dismiss it.
                        ConfirmPopupView view = new XPopup.Builder(OfflinePatrolDetailActivity.this)
                                .asConfirm(getString(R.string.prompt), getString(R.string.please_scan_one_device), new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                })
                                .setConfirmText(getString(R.string.confirm));
                        view.isHideCancel = true;
                        view.show();
                        return;
                    }
                    //结束时，自动将不用填写，选择 异常和正常的补满
                    for (PatrolLines patrolLines : patrolTask.getRecords()) {
                        // Stops at the first line that fails; autoSetCorrectItem has already shown
                        // the dialog that explains why.
                        if (!autoSetCorrectItem(patrolLines, true))
                            return;
                    }

                    // Set to 1 when the task setting setting_write_fail is 1; only then are
                    // auto-filled answers saved before ending.
                    int autoAnswer = 0;//是否自动填写并保存
                    if (patrolTask.getSetting_write_fail() != null && patrolTask.getSetting_write_fail() == 1) {
                        autoAnswer = 1;
                    }
                    if (autoAnswer == 1) {
                        // The second pass passes false, so each auto-filled item is written to
                        // storage as well.
                        for (PatrolLines patrolLines : patrolTask.getRecords()) {
                            if (!autoSetCorrectItem(patrolLines, false))
                                return;
                        }
                        // After saving, the user still confirms the end through confirmEndPatrol.
                        confirmEndPatrol(patrolTask);
                    } else {
                        //1.是否全部检查
                        int unCheckCount = 0;
                        // All lines of the task are counted, whatever the current filter. A
                        // line counts as unchecked when it is not skipped and has no exec_time.
                        for (PatrolLines item : patrolTask.getRecords()) {
                            if (!item.getSkip() && StringUtils.isEmpty(item.getExec_time()))
                                unCheckCount++;
                        }
                        // Example: five lines, one skipped and two with an exec_time, give
                        // unCheckCount 2. The popup names 2 and, on confirm, calls endPatrol
                        // directly without the second confirmation.
                        if (unCheckCount > 0) {
                            new XPopup.Builder(OfflinePatrolDetailActivity.this)
                                    .asConfirm(getString(R.string.prompt), getString(R.string.not_checked_device_count, unCheckCount), new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            endPatrol(patrolTask);
                                        }
                                    })
                                    .setConfirmText(getString(R.string.confirm_commit)).setCancelText(getString(R.string.cancel))
                                    .show();
                        } else {
                            // Every line is skipped or executed, so only the end confirmation is
                            // shown.
                            confirmEndPatrol(patrolTask);
                        }
                    }

                }
            }
        });

        // The slide view is created last; openFilter expects mSlideView and its filter view to
        // exist.
        initSlideView();
    }

    /**
     * 结束跳过原因
     * @param skip_reason
     */
    private void endSkipReason(long skip_reason,String extDesc){
        // The task is queried only to be saved again below.
        PatrolTask patrolTask=OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        for (PatrolLines patrolLines : adapter.getData()) {
            // A reason is given only to lines that are selected, not skipped and have no
            // exec_time; executed lines are left alone even when selected.
            if (patrolLines.getSelect()&& !patrolLines.getSkip() && StringUtils.isEmpty(patrolLines.getExec_time())) {
                // Only the reason id and context are set here; no skip flag is set in this method.
                patrolLines.setSkip_reason(skip_reason);
                patrolLines.setContext(extDesc);
            }
        }
        // Saves the task object queried at the top of this method.
        OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
        // The refresh redraws the rows with their new reasons, and setupBottomView(false) brings
        // the scan bar back.
        refreshDatas();
        setupBottomView(false);

        ToastUtils.showLong(R.string.success);
    }

    /**
     * 开始巡检任务
     * @param patrolTask
     */
    private void startTask(PatrolTask patrolTask){
        // The start time is stored as "yyyy-MM-dd HH:mm:ss" local time, and state 1 marks the task
        // as running.
        patrolTask.setExec_stime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        patrolTask.setState(1);
        OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
        // The header is updated directly rather than through refreshDatas, so the list is not
        // rebuilt on start.
        tv_exec_stime.setText(patrolTask.getExec_stime());

        // setupButton(1) shows the scan buttons and turns the main button into End.
        ViewSetup.setPartrolState(1, tv_state, false);
        setupButton(1);
    }
    /**
     * 确认结束巡检任务
     * @param patrolTask
     */
    private  void  confirmEndPatrol(PatrolTask patrolTask){
        // 2.提醒是否结束本次巡检
        new XPopup.Builder(OfflinePatrolDetailActivity.this)
                .asConfirm(getString(R.string.prompt), getString(R.string.wether_end_inspec), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Ending happens only after the user confirms this prompt.
                        endPatrol(patrolTask);
                    }
                })
                .show();
    }
    /**
     * 设置底部扫码组件
     * @param disableSelec
     */
    private void setupBottomView(boolean disableSelec) {
        // The skip bar and the scan bar replace each other: true shows the skip bar, false shows
        // the scan bar.
        bottom_skip_view.setVisibility(disableSelec ? View.VISIBLE : View.GONE);
        bottom_view.setVisibility(disableSelec ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新数据
     */
    private void refreshDatas() {
        // Redraws from storage; each save elsewhere is followed by a call here.
        PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        if (patrolTask != null) {
            ViewSetup.setPartrolState(patrolTask.getState(), tv_state, false);
            tv_sn.setText(patrolTask.getSn());
            tv_plan_name.setText(patrolTask.getPlan_name());
            tv_start_time.setText(patrolTask.getStart_time());
            tv_end_time.setText(patrolTask.getEnd_time());
            tv_exec_stime.setText(patrolTask.getExec_stime());
            tv_exec_etime.setText(patrolTask.getExec_etime());
            tv_delay_day.setText(patrolTask.getDelay_day());
            tv_remarks.setText(patrolTask.getPlan_scope());
            tv_responser_name.setText(patrolTask.getTask_responser_name());

            // Buttons follow the stored state, for example End while the task runs.
            setupButton(patrolTask.getState());
        }
        // With no stored task, the header, list and counters keep whatever they showed before.
        if (patrolTask == null)
            return;

        // 设备筛选
        List<PatrolLines> lines=filterLines(patrolTask.getRecords(), filterName, filterState);
        adapter.setNewData(lines);

        // Counters are recomputed only when no filter is active, so they always describe the whole
        // task; while a filter is active they keep the last unfiltered values.
        if(StringUtils.isEmpty(filterName) && filterState==0)
            setupCount(lines);

    }

    //设备筛选
    private List<PatrolLines> filterLines(List<PatrolLines> dataSource, String filterName, Integer filterState){
        // Keeps lines that match the name filter and the state filter, then returns them through
        // sortLines.
        List<PatrolLines> lstLines = new ArrayList<>();
        for (PatrolLines patrolLines : dataSource) {
            boolean isFind=false;
            List<PatrolDynamicText> dynamic_text = patrolLines.getDynamic_text();
            // A line also matches the name filter when any of its dynamic texts has a right-hand
            // value that contains filterName.
            if(dynamic_text!=null && dynamic_text.size()>0){
                for (PatrolDynamicText item : dynamic_text) {
                    if(item.getRight_text()!=null && item.getRight_text().contains(filterName) ){
                        isFind=true;
                    }
                }
            }
            // The name filter applies only when filterName is non-empty. A line stays when its
            // device name, device sn or any dynamic right text contains the filter as a
            // case-sensitive substring.
            if(!StringUtils.isEmpty(filterName) && !patrolLines.getDevice_name().contains(filterName) && !patrolLines.getDevice_sn().contains(filterName) && !isFind)
                continue;

            // State codes: 0 all, 1 executed, 2 not executed, 3 abnormal, 4 skipped, 5 during. Any
            // other value keeps every line.
            if (filterState == 0)//全部
                lstLines.add(patrolLines);
            else if (filterState == 1) { // 已检
                // "Executed" here means only a non-empty exec_time; a skipped line with an
                // exec_time still passes.
                if (!StringUtils.isEmpty(patrolLines.getExec_time()))
                    lstLines.add(patrolLines);
            } else if (filterState == 2) { // 未检
                // Not-executed lines exclude skipped ones, matching the unchecked count used when
                // ending.
                if (StringUtils.isEmpty(patrolLines.getExec_time()) && !patrolLines.getSkip())
                    lstLines.add(patrolLines);
            } else if (filterState == 3) { // 异常
                if (patrolLines.getIsAbnormal())
                    lstLines.add(patrolLines);
            } else if (filterState == 4) { // 跳过
                if (patrolLines.getSkip())
                    lstLines.add(patrolLines);
            } else if (filterState == 5) { // 执行中
                if (patrolLines.isDuring())
                    lstLines.add(patrolLines);
            }else {
                lstLines.add(patrolLines);
            }
        }

        // Sorting happens after filtering, so every filter shows the same order.
        return sortLines(lstLines);
    }

    /**
     * 巡检记录排序
     * 未巡检的在前，已巡检的按巡检序号升序在中间，跳过的在最下
     * @param lines
     * @return
     */
    private List<PatrolLines> sortLines(List<PatrolLines> lines){

        // Lines are split into three buckets and joined as not executed, then executed, then
        // skipped.
        List<PatrolLines> noExec=new ArrayList<>();//未巡检
        List<PatrolLines> midData = new ArrayList<>();
        List<PatrolLines> skipData = new ArrayList<>();

        for(PatrolLines line:lines){
            // A skipped line goes to the last bucket even if it has a serial number.
            if(line.getSkip()){
                skipData.add(line);
                continue;
            }
            // A null or non-positive serial number counts as not executed; these lines keep their
            // input order.
            if(line.getExec_serialno()==null || line.getExec_serialno()<=0){
                noExec.add(line);
                continue;
            }
            int serialno=line.getExec_serialno();
            if(midData.size()==0){
                midData.add(line);
                continue;
            }
            Boolean isAdd=false;
            // Insertion sort from the end: the line goes right after the last entry with a smaller
            // serial. Example: serials 3, 1, 2 give [3], then [1,3] (1 is smaller than all), then
            // [1,2,3]. With equal serials, the newer line lands before the earlier one.
            for(int i=midData.size()-1;i>=0;i--){
                if(serialno>midData.get(i).getExec_serialno()){
                    isAdd=true;
                    midData.add(i+1,line);
                    break;
                }
            }
            // Smaller than or equal to every executed line so far, so it goes to the front.
            if(!isAdd){
                midData.add(0,line);
            }
        }

        // The not-executed list is reused as the result and the other buckets are appended to it.
        noExec.addAll(midData);
        noExec.addAll(skipData);
        return noExec;

    }

    /**
     * 设置右下角按钮
     */
    private void setupButton(int state) {
        // State 1 (running) shows the scan buttons and labels the button End.
        if (state == 1) {   // 进行中
            btn_bottom_scan.setVisibility(View.VISIBLE);
            btn_bottom_rfid.setVisibility(View.VISIBLE);
            btn_start_or_end.setEnabled(true);

            List<PatrolSkipReasons> lstSeasons = OfflineSaveFile.getInstance().queryAllSeasons();
            // In this state the skip button appears only when at least one skip reason is stored,
            // since batch skip needs a reason to choose.
            btn_skip.setVisibility(lstSeasons.size() > 0 ? View.VISIBLE : View.GONE);

            UIHelper.setTextToView(btn_start_or_end, getString(R.string.end));
        } else if (state == 2 || state == 9) {
            btn_bottom_scan.setVisibility(View.GONE);
            btn_bottom_rfid.setVisibility(View.GONE);
            btn_start_or_end.setEnabled(true);
            btn_skip.setVisibility(View.VISIBLE);

            UIHelper.setTextToView(btn_start_or_end, getString(R.string.start));
        } else {// 其他状态：待上传
            btn_bottom_scan.setVisibility(View.GONE);
            btn_bottom_rfid.setVisibility(View.GONE);
            btn_start_or_end.setEnabled(false);

            btn_skip.setVisibility(View.GONE);
            UIHelper.setTextToView(btn_start_or_end, getString(R.string.pending_upload));
        }

        //非UHF设备时隐藏RFID按钮
        if(!GlobalData.getInstance().isUhfDevice())
            btn_bottom_rfid.setVisibility(View.GONE);
    }

    /**
     * Counts items, not lines, except for the unchecked-device count. The result goes into the
     * header counters; a null list leaves them unchanged.
     */
    private void setupCount(List<PatrolLines> data) {
        if (data != null) {
            int totalCount = 0;  // 总项数
            int inspectedCount = 0;  // 已检
            int skipCount = 0;  // 跳过
            int uninspectedCount = 0;  // 未检
            int abnormalCount = 0;  // 异常

            int uninspectedDevice = 0;  // 未检设备数

            for (PatrolLines patrollines : data) {

                // itemCount stays 0 for a line with no items, so such a line adds nothing to the
                // totals.
                int itemCount = 0;
                if (patrollines.getItems() != null) {
                    itemCount = patrollines.getItems().size();
                    totalCount = totalCount + itemCount;
                }
                // All items of a skipped line count as skipped, and none of them count as
                // inspected, unchecked or abnormal.
                if (patrollines.getSkip()) {
                    skipCount += itemCount;
                } else {
                    // A line that is not skipped and has no exec_time adds one to the unchecked
                    // device count.
                    if (StringUtils.isEmpty(patrollines.getExec_time()))
                        uninspectedDevice++;
                    List<PatrolItem> items = patrollines.getItems();
                    if (items != null) {
                        for (PatrolItem item : items) {
                            // An item with an empty value is unchecked. Example: a non-skipped
                            // line with items valued "", "OK" and "" adds 2 unchecked and 1
                            // inspected.
                            if (StringUtils.isEmpty(item.getValue()))
                                uninspectedCount++;
                            else
                                inspectedCount++;
                            // 异常
                            if (item.getIs_abnormal() != null && item.getIs_abnormal() == 1) abnormalCount++;
                        }
                    }
                }
            }

            // The label text and colour are inline HTML, rendered by Html.fromHtml.
            tv_patrol_total_count.setText(Html.fromHtml("总项数:<font color='#AB9FC3'>" + totalCount + "</font>"));
            tv_patrol_inspected_count.setText(Html.fromHtml("已检:<font color='#5CC8D5'>" + inspectedCount + "</font>"));
            tv_patrol_skip_count.setText(Html.fromHtml("跳过:<font color='#7BB6F9'>" + skipCount + "</font>"));
            tv_patrol_uninspected_count.setText(Html.fromHtml("未检:<font color='#F4B54E'>" + uninspectedCount + "</font>"));
            tv_patrol_abnormal_count.setText(Html.fromHtml("异常:<font color='#FF0000'>" + abnormalCount + "</font>"));

            // The two plain counters repeat the unchecked device and unchecked item totals.
            tv_uninspected_device_count.setText(String.valueOf(uninspectedDevice));
            tv_uninspected_item_count.setText(String.valueOf(uninspectedCount));
        }
    }

    /**
     * Uses request code 103. The static listener setter lets the UHF screen call OnGetShowObject
     * on this activity to describe a read tag.
     */
    public void startRFIDScan() {
        Intent intent = new Intent(this, UHFActivity.class);
        startActivityForResult(intent, 103);
        UHFActivity.setScanItemListner(this);
    }

    /**
     * Uses request code 104; onActivityResult handles the tid only when the isNFCBind extra is
     * true.
     */
    private void startNFCScan() {
        Intent intent = new Intent(this, NfcActivity.class);
        startActivityForResult(intent, 104);
    }
    /**
     * Camera scan results pass straight to DealBarcodeResult.
     */
    private OnScanResultListener onScanResultListener=new OnScanResultListener() {
        @Override
        public void onScanResult(String code, int codeType, BarcodeFormat format) {
            DealBarcodeResult(code);
        }
    };
    public void startScan() {
        // Without camera permission an explanation dialog is shown, and ScanUtil.startScan is
        // called in either case.
        boolean flag = PermissionUtil.hasPermission(this, Manifest.permission.CAMERA);
        if (!flag) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }

        // Request code 101 is shared by the permission result and the activity result.
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog is dismissed whatever the outcome.
        DialogUtil.dismissPermissDialog(permissPopup);
        // For request 101, the scan is retried when the first permission was granted.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startScan();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 自动设置正常及选择按钮
    private boolean autoSetCorrectItem(PatrolLines currentPatrolLines, Boolean isFillItem) {
        // A skipped line with a reason id above 0 passes without checks.
        if (currentPatrolLines.getSkip() && currentPatrolLines.getSkip_reason() > 0)
            return true;

        // The parent task is re-queried by the line's own taskid; if it is missing, the method
        // returns false without showing a dialog.
        PatrolTask currentTaskParent = OfflineSaveFile.getInstance().queryPatrolTaskByID(currentPatrolLines.getTaskid());
        if( currentTaskParent==null)
            return false;

        // Items are checked in order, and the first failing item ends the check with its own
        // dialog.
        for (PatrolItem patrolItem : currentPatrolLines.getItems()) {
            // 如果未填写
            if ((patrolItem.getIs_has_deal() == null || patrolItem.getIs_has_deal() == 0) && (patrolItem.getIs_abnormal() == null || patrolItem.getIs_abnormal() == 0)) {
                // A required unfilled item blocks ending, and its device and item names are shown
                // in the dialog.
                if (patrolItem.isRequire_fill()) {
                    ConfirmPopupView view = new XPopup.Builder(OfflinePatrolDetailActivity.this)
                            .asConfirm(getString(R.string.prompt), "【" + currentPatrolLines.getDevice_name() + "】" + "-" + "【" + patrolItem.getName() + "】" + getString(R.string.item_not_null), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            })
                            .setConfirmText(getString(R.string.confirm));
                    view.isHideCancel = true;
                    view.show();
                    return false;
                } else {
                    // 非必填
                    if (patrolItem.getType() == 3) {
                        patrolItem.setIs_abnormal(0);
                        patrolItem.setValue("正常");
                        patrolItem.setIs_has_deal(1);
                    }
                    //离散单选，自动选择正确项
                    if (patrolItem.getType() == 2) {
                        patrolItem.setIs_abnormal(0);
                        patrolItem.setValue(patrolItem.getCorrect_option());
                        patrolItem.setIs_has_deal(1);
                    }
                    // Only in the saving pass (isFillItem false) is the item copied into the
                    // parent task and the task saved once per filled item.
                    if(!isFillItem) {
                        currentTaskParent.updateOneItem(patrolItem);
                        OfflineSaveFile.getInstance().updatePatrolTask(currentTaskParent);
                    }
                }
            }
            // 照片必填或(异常时照片必填&&异常)
            if ( patrolItem.isRequire_photo() || (patrolItem.isRequire_photo_abnormal()&&patrolItem.item_abnormal()) ) {
                // The check fails only when both the attachment list and the local attachment path
                // are empty.
                if (patrolItem.isAttachmentsEmpty() && StringUtils.isEmpty(patrolItem.getAttachments_path())) {
                    ConfirmPopupView view = new XPopup.Builder(OfflinePatrolDetailActivity.this)
                            .asConfirm(getString(R.string.prompt), "【" + currentPatrolLines.getDevice_name() + "】的点检项【" + patrolItem.getName() + "】 必填照片还未上传！", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            })
                            .setConfirmText(getString(R.string.confirm));
                    view.isHideCancel = true;
                    view.show();
                    return false;
                }
            }


        }

        // Every item passed both the value and the photo checks.
        return true;
    }

    /**
     * 结束任务
     */
    private void endPatrol(PatrolTask patrolTask ) {
        // The end time uses the same format as the start time, and state 3 is then saved.
        patrolTask.setExec_etime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        patrolTask.setState(3);
        OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
        tv_exec_etime.setText(patrolTask.getExec_etime());

        ViewSetup.setPartrolState(3, tv_state, false);
        // State 3 takes setupButton's last branch: Pending upload, with the button disabled.
        setupButton(3);

        // 返回列表页面
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onScanResult(String s) {
        RenbetoLoger.e("onResult", "s:" + s);
        DealBarcodeResult(s);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The listener is added on each resume and removed in onPause, so scans reach only the
            // screen in the foreground.
            scanInitHandler.AddListner(this);
        }catch (Exception e){
        }

        // NFC dispatch is switched on here and off in onPause.
        nfcUtil.onResume(this, this);

        // On HC720 devices the CM60 scanner is opened on resume and closed on pause.
        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int i, int i1, byte[] bytes, int i2) {
                    // A null buffer is ignored.
                    if (bytes == null)
                        return 0;
                    // The scanned text is decoded from byte 128 up to length i2 with the platform
                    // default charset.
                    String result = new String(bytes, 128, i2 - 128);
                    RenbetoLoger.e("MainActivity", "onScanningCallback" + ": " + result);
                    BeepAndVibrateUtil.beepAndVibrate(OfflinePatrolDetailActivity.this);
                    // The result takes the same path as hardware scanner results.
                    onScanResult(result);
                    return 0;
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Pairs with AddListner in onResume.
            scanInitHandler.RemoveListner(this);
        }catch (Exception e){
        }

        nfcUtil.onPause(this);

        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.closeCm60();
        }

    }
    /**
     * NFC tags are delivered as new intents to this running activity; nfcUtil turns them into
     * onNfcResult calls.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        nfcUtil.onNewIntent(this, intent);
    }
    /**
     * Request codes: 101 camera scan, 103 RFID, 104 NFC screen, 1002 line detail. Results other
     * than RESULT_OK are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (intent != null) {
                    // 点击扫码
                    Bundle bundle = intent.getExtras();
                    // The camera screen returns the code in extra_string; a null code is ignored.
                    String result = bundle.getString("extra_string");
                    if (result == null)
                        return;
                    DealBarcodeResult(result);

                }
            } else if (requestCode == 103) {
                // RFID扫描
                Bundle bundle = intent.getExtras();
                // The RFID screen returns the tag id in tid, which is matched against line sn or
                // tid.
                String result = bundle.getString("tid");
                if (result == null)
                    return;

                DealBarcodeResult(result);
            } else if (requestCode == 104){
                // The NFC result is used only when that screen reports isNFCBind true.
                boolean isNFCBind = intent.getBooleanExtra("isNFCBind",false);
                if (!isNFCBind)
                    return;
                String nfcId=intent.getStringExtra("tid");
                doNFCResult(nfcId);
            }
            // 跳转巡检设备时
            else if (requestCode == 1002) {
                // The line detail may have changed the task, so the list and counters are
                // reloaded.
                refreshDatas();
            }
        }
    }

    /**
     * 通过扫码进入时
     */
    void gotoScanDevice(){
        // Runs only when the screen was opened from a scan that carried a record_id.
        if (isScan) {
            if (scanText == null)
                return;

            PatrolTask patrolTask=OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
            if(patrolTask==null)
                return;
            int nowState = patrolTask.getState();
            // In state 2 the user is asked to start the task first; on confirm the task starts and
            // the code is processed.
            if (nowState == 2) {
                new XPopup.Builder(OfflinePatrolDetailActivity.this)
                        .asConfirm("提示", "还未开始当前巡检任务，是否立即开始?", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                startTask(patrolTask);
                                DealBarcodeResult(scanText);
                            }
                        })
                        .show();
            } else if(nowState == 1){
                // A running task processes the code at once.
                DealBarcodeResult(scanText);
            } else if(nowState == 9){
                // State 9 also processes the code at once, without starting the task.
                DealBarcodeResult(scanText);
            }
        }
    }
    /**
     * 扫码结果
     * @param sn 设备sn
     */
     void DealBarcodeResult(String sn) {

         // The raw code goes through interceptResult, then decodeTwice, before matching.
         String result= ScanUtil.decodeTwice(  ScanUtil.interceptResult(sn,false) );

         // An empty result after decoding shows the not-in-task message.
         if( StringUtils.isEmpty(result) ) {
             // 设备不在巡检任务中
             UIHelper.showToast(OfflinePatrolDetailActivity.this, getString(R.string.equipoment_not_in_patrol_task)+" "+result);
             return;
         }

         // Only the lines in the filtered adapter list are searched, so a line hidden by the
         // current filter is reported as not in the task.
         for (PatrolLines item : adapter.getData()) {

            // A case-insensitive match on the line's device sn or its tid is accepted; the first
            // matching line in sort order wins.
            if ((!StringUtils.isEmpty(item.getDevice_sn()) && result.equalsIgnoreCase(item.getDevice_sn())) ||
                (!StringUtils.isEmpty(item.getTid()) && result.equalsIgnoreCase( item.getTid()))) {

                // 标记已扫描过设备
                PatrolTask  patrolTask=OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
                // When the scan-one setting is on, the first match records is_scaned_one 1, which
                // clears the block on ending the task.
                if( patrolTask!=null && patrolTask.getSetting_scan_one()!=null && patrolTask.getSetting_scan_one()==1){
                    patrolTask.setIs_scaned_one(1);
                    OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
                }

                // 进入巡检点详情
                Intent intent = new Intent(OfflinePatrolDetailActivity.this, OfflinePatrolLineActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("record_id", item.getId());
                // is_scaned marks the detail screen as opened by a scan rather than by a tap.
                intent.putExtra("is_scaned", true);
                startActivityForResult(intent, 1002);
                // Only one detail screen is opened per scan.
                return;
            }
        }

        // 设备不在巡检任务中
        UIHelper.showToast(OfflinePatrolDetailActivity.this, getString(R.string.equipoment_not_in_patrol_task)+" "+result );
    }

    // nfc标签数据
    public void doNFCResult(String tagData) {
        // NFC tag data uses the barcode path, so tags match a line's sn or tid.
        DealBarcodeResult(tagData);
    }

    private void openFilter() {
        // Opens the filter only when it is not already showing.
        if (!mSlideView.isShow()) {
            String hintText = getString(R.string.offline_hint_device);
            // The hint names what the name filter searches. Example: a first line with left texts
            // A and B gives the device hint followed by "/A/B".
            if(adapter.getData()!=null && adapter.getData().size()>0){
                PatrolLines patrolLines=adapter.getData().get(0);
                if(patrolLines.getDynamic_text()!=null && patrolLines.getDynamic_text().size()>0){
                    for (PatrolDynamicText item : patrolLines.getDynamic_text()) {
                        if(item.getLeft_text()!=null){
                            hintText= hintText+"/"+item.getLeft_text();
                        }
                    }
                }
            }

            mFactoryInspectSlideView.setHintText(hintText);
            mSlideView.show();
        }
    }


    /**
     * Screen width in pixels, read once in initSlideView.
     */
    private int mScreenWidth = 0;

    private void initSlideView() {
        mScreenWidth = DensityUtil.getScreenWidthAndHeight(this)[0];

        //slideView
        mSlideView = XCSlideView.create(OfflinePatrolDetailActivity.this, XCSlideView.Positon.RIGHT);

        //初始化筛选View
        mFactoryInspectSlideView = new OfflinePatroDetaillSlideView();
        // This activity is passed as the result listener, so the filter view's confirm calls
        // setConfirmResult.
        View factoryInspectSlideMainView = mFactoryInspectSlideView.getSlideMainView(this, mSlideView, this);
        if (factoryInspectSlideMainView != null) {
            mSlideView.setMenuView(this, factoryInspectSlideMainView);
            // The panel takes 7/9 of the screen width. Example: 1080 pixels gives 1080 * 7 / 9 =
            // 840.
            mSlideView.setMenuWidth(mScreenWidth * 7 / 9);
        }
    }

    @Override
    public void setConfirmResult(String filterName, Integer stateId) {
        this.filterName = filterName;
        this.filterState = stateId;
        BaseTools.hideSoftInputFromWindow(this);
        refreshDatas();
    }

    @Override
    public void onNfcResult(String result) {
        doNFCResult(result);
    }

    /**
     * Returns an empty string for lines that are not skipped or whose reason id has no stored
     * reason.
     */
    public String getSkipReason(PatrolLines patrolLines) {
        if (patrolLines.getSkip()) {
            long skipReasonId = patrolLines.getSkip_reason();
            PatrolSkipReasons season = OfflineSaveFile.getInstance().querySeasonById(skipReasonId);
            if (season != null) {

                String skipReason=season.getValue();
                // For the literal "其他原因" with a non-null context, the typed text is added in
                // brackets, for example "其他原因(rain)".
                if( skipReason.equalsIgnoreCase("其他原因") && patrolLines.getContext()!=null)
                    skipReason=skipReason+"("+patrolLines.getContext()+")";

                return skipReason;
            }
        }

        return "";
    }

    //# Region RfidScanItemInterface
    @Override
    public RfidEpcEntity OnGetShowObject(String tid) {
        RfidPatrolEqpEntity eqpEntity = null;
        for (PatrolLines item : adapter.getData()) {

            // Lines without a tid are skipped.
            String tid2=item.getTid();
            if(StringUtils.isEmpty(tid2))
                continue;

            if (tid2.compareTo(tid) == 0) {
                eqpEntity = new RfidPatrolEqpEntity();
                eqpEntity.setDevID(item.getDevid());
                eqpEntity.setDevName(item.getDevice_name());
                eqpEntity.setDevSN(item.getDevice_sn());
                eqpEntity.setDevModel(item.getModel_cn());
            }
        }

        return eqpEntity;
    }
    //#Endregion

    public class PatrolLinesAdapter extends BaseQuickAdapter<PatrolLines, BaseViewHolder> {

        /**
         * Reassigned on each bind of a row that has dynamic texts, so it holds only the most
         * recently bound row's nested list.
         */
        private RecyclerView dynamicRecyclerView;
        PatrolDynamicTextAdapter dynamicTextAdapter;
        /**
         * Edit mode, set by the skip and cancel buttons; convert reads it to show checkboxes and
         * cancel icons.
         */
        private boolean isEdit = false;

        public boolean isEdit() {
            return isEdit;
        }

        /**
         * Returns the new value; callers must call notifyDataSetChanged for rows to redraw.
         */
        public boolean setEdit(boolean edit) {
            isEdit = edit;
            return isEdit;
        }

        public PatrolLinesAdapter() {
            super(R.layout.item_patrol_lines);
        }
        /**
         * Each row with dynamic texts gets a new nested adapter. Tapping a nested row opens the
         * same line detail as tapping the row itself.
         */
        private void putDynamicData(BaseViewHolder helper, PatrolLines patrolLines) {
            List<PatrolDynamicText> dynamicTextList = patrolLines.getDynamic_text();
            if (dynamicTextList != null && dynamicTextList.size() > 0) {
                dynamicRecyclerView = helper.getView(R.id.rv_patrol_lines_dynamic);
                dynamicTextAdapter = new PatrolDynamicTextAdapter(R.layout.item_dynamic);
                dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                dynamicTextAdapter.bindToRecyclerView(dynamicRecyclerView);
                dynamicTextAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        //进入巡检点详情
                        Intent intent = new Intent(OfflinePatrolDetailActivity.this, OfflinePatrolLineActivity.class);
                        intent.putExtra("task_id", taskId);
                        intent.putExtra("record_id", patrolLines.getId());
                        startActivityForResult(intent, 1002);
                    }
                });
                dynamicTextAdapter.setNewData(dynamicTextList);
                dynamicTextAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, PatrolLines patrolLines) {

            putDynamicData(helper, patrolLines);

            // A line counts as executed when its exec_time is non-empty.
            boolean isChecked = !StringUtils.isEmpty(patrolLines.getExec_time());
            String state = "";
            String exec_time = patrolLines.getExec_time();
            String nickname = patrolLines.getNickname();
            String skip_reason = "";
            String patrolCount = "";
            int unNoticeNumber = 0;
            if (patrolLines.getItems() != null) {

                int unNoticeCount = 0;
                int abnomatilCount = 0;
                for (PatrolItem patrolItem : patrolLines.getItems()) {
                    // An item with is_has_deal null or 0 counts as not dealt with; is_abnormal 1
                    // counts as abnormal.
                    if (patrolItem.getIs_has_deal() == null || patrolItem.getIs_has_deal() == 0)
                        unNoticeCount++;
                    // 异常
                    if (patrolItem.getIs_abnormal() != null && patrolItem.getIs_abnormal() == 1) {
                        abnomatilCount++;
                    }

                }

                // Example: five items with two not dealt with and one abnormal give 已检 3, 未检 2, 异常
                // 1.
                patrolCount = "已检:<font color='#78BF34'>" + (patrolLines.getItems().size() - unNoticeCount) + "</font>" +
                        "  未检:<font color='#DEA11E'>" + unNoticeCount + "</font>" +
                        "  异常:<font color='#E83672'>" + abnomatilCount + "</font>";
                unNoticeNumber = unNoticeCount;
            }

            // Unexecuted lines show the number of items not dealt with, for example 未检(2).
            if (!isChecked)
                state = "未检(" + unNoticeNumber + ")";// 是否已检
            else
                state = "已检";
            // Only unexecuted lines get the highlight colour here; other rows keep the colour they
            // had.
            if (!isChecked) // 未检提示颜色
                helper.setTextColor(R.id.tv_patrol_state, getResources().getColor(R.color.sktopcolor));

            // Skipped lines always get the skip colour, but the label changes to 跳过 only when a
            // reason text was found.
            if (patrolLines.getSkip()) {
                skip_reason = getSkipReason(patrolLines);
                if (!StringUtils.isEmpty(skip_reason))
                    state = "跳过";
                helper.setTextColor(R.id.tv_patrol_state, getResources().getColor(R.color.skipcolor));
            }

            // The device sn is shown in orange brackets after the device name.
            String deviceBaseInfo = patrolLines.getDevice_name() + "<font color = '#ff7f00'>(" + patrolLines.getDevice_sn() + ")</font>";
            // On API 24 and above, the HTML overload with the legacy mode flag is used. In these
            // setGone calls, true shows the view and false hides it.
            helper.setText(R.id.tv_device_name, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(deviceBaseInfo, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(deviceBaseInfo))
                    .setText(R.id.tv_location_name, patrolLines.getLocation_name())
                    .setText(R.id.tv_patrol_state, state)
                    .setGone(R.id.group_patrol_state, !isChecked) //未检显示，已检隐藏
                    .setText(R.id.tv_skip_reason, skip_reason)
                    .setGone(R.id.group_skip_reason, !StringUtils.isEmpty(skip_reason))
                    .setGone(R.id.checkbox, isEdit && StringUtils.isEmpty(skip_reason))
                    .setGone(R.id.iv_cancel, !isEdit && !StringUtils.isEmpty(skip_reason))

                    .setText(R.id.tv_exec_time, exec_time)
                    .setGone(R.id.group_exec_time, isChecked)
                    .setText(R.id.tv_nickname, nickname)
                    .setGone(R.id.group_nickname, isChecked)
                    .setText(R.id.tv_patrol_count, Html.fromHtml(patrolCount))
                    .setGone(R.id.group_patrol_count, isChecked)
                    .setText(R.id.tv_serialno,String.valueOf(patrolLines.getExec_serialno()))
                    .setGone(R.id.tv_serialno,patrolLines.getExec_serialno()!=null)
                    .setGone(R.id.iv_photo,patrolLines.getIsRequirePhoto());

            //选择框
            CheckBox checkbox = helper.getView(R.id.checkbox);
            // The old listener is cleared before setChecked, so reusing a recycled checkbox does
            // not write its old state into this line.
            checkbox.setOnCheckedChangeListener(null);
            // Skipped lines are forced checked and selected.
            if (patrolLines.getSkip()) {
                checkbox.setChecked(patrolLines.getSkip());
                patrolLines.setSelect(patrolLines.getSkip());
            }
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    patrolLines.setSelect(isChecked);
                }
            });

            // The checkbox appears only in edit mode, and only for lines that are neither skipped
            // nor executed; it then shows the line's selection.
            Boolean _isEdit = isEdit && !patrolLines.getSkip() && !isChecked;
            checkbox.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
            if (_isEdit)
                checkbox.setChecked(patrolLines.getSelect());

            //删除取消跳过按钮
            ImageView iv_cancel = helper.getView(R.id.iv_cancel);
            // In edit mode, skipped lines show a cancel icon in place of a checkbox.
            iv_cancel.setVisibility(isEdit && patrolLines.getSkip() ? View.VISIBLE : View.GONE);
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the reason id, context and selection on the in-memory line; nothing
                    // here saves the change.
                    patrolLines.setSkip_reason(0);
                    patrolLines.setContext("");
                    patrolLines.setSelect(false);
                    // Redraws every row so the line's state and icons update.
                    PatrolLinesAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
