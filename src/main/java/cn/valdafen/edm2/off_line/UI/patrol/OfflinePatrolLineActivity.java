/*
 * Shows one offline patrol record, a device's line inside a patrol task. The user proves they are
 * at the device with a camera barcode, NFC, a hardware scanner or a UHF RFID tag, then edits its
 * check items, attaches photos, skips it with a reason, or saves it. Every read and write goes
 * through OfflineSaveFile, keyed by the task id and record id from the intent, and patrolLines
 * keeps an in-memory copy that also holds photo paths not yet saved. All scan sources end in
 * doScanResult, which compares the code with the line's device serial and, on a match, stamps the
 * scan start time and re-evaluates edit mode through setupIsEditor. Items are edited in
 * OfflinePatrolItemActivity under request code 1003, and saveData fills in the execution time and
 * the next serial number, then closes with RESULT_OK.
 */
package cn.valdafen.edm2.off_line.UI.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolDynamicTextAdapter;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageAtm;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.MediaLoader;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dawn.decoderapijni.SoftEngine;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;
import com.renbeto.uhf.www.UhfInstance;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Implements OnNfcResultListener and ScanResultListener so NFC tags and ScanInitHandler scanner
 * reads call back into this screen; both routes end in doScanResult.
 */
public class OfflinePatrolLineActivity extends BaseActivity implements OnNfcResultListener, ScanResultListener {

    private TextView tv_title;
    private ImageView iv_back_title;
    private TextView tv_device_name;
    private TextView tv_device_sn;
    private TextView tv_location_name;
    private TextView tv_plan_serialno;
    private TextView tv_exec_serialno;
    private TextView tv_exec_time;
    private TextView tv_user_name;
    private TextView tv_scan_start_time;
    private TextView tv_scan_end_time;
    private TextView tv_is_abnormal;
    private RecyclerView recycler_view_items;
    private TextView tv_require;
    private TextView tv_remarks;
    private Button btn_skip;
    private RecyclerView upload_picture_layout;
    private ImageSelectGridAdapter pictureAdapter;
    private RecyclerView dynamicRecyclerView;
    private Button btn_save;
    PatrolDynamicTextAdapter dynamicTextAdapter;
    private Button btn_bottom_scan;
    private Button btn_bottom_rfid;
    /**
     * Keys for every OfflineSaveFile lookup on this screen; read from the intent in initArgs, with
     * -1 when an extra is absent.
     */
    private Long taskId;
    private Long recordId;

    /**
     * Camera-permission explanation dialog created by startScan and dismissed in
     * onRequestPermissionsResult; null until it is first shown.
     */
    private AlertDialog permissPopup = null;
    /**
     * Driven by onResume, onPause and onNewIntent; tag reads come back through onNfcResult.
     */
    private NfcUtil nfcUtil = new NfcUtil();
    private PatrolItemAdapter adapter;
    /**
     * Null until the first add-picture click, then cached from the task's allow_choose_photo flag:
     * 1 means album, null or any other value means camera.
     */
    private Boolean isAllowChoosePhoto;
    /**
     * True when items and pictures may be edited; set only by setupIsEditor and read by the item
     * click handler, PatrolItemAdapter and the picture preview mode.
     */
    private boolean isEditor = false;
    /**
     * Starts from the is_scaned extra and turns true after a matching read in doScanResult; it is
     * one of the inputs that can unlock isEditor.
     */
    private boolean isScaned = false;
    /**
     * In-memory copy of the line; its local_attachments list carries photos picked this session
     * until saveData stores the picture list, which is why refreshData keeps that list when
     * reloading.
     */
    private PatrolLines patrolLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlinen_patrol_line);
        // Paired with delActivity in onDestroy, so the screen is in ActivityManager's list only
        // while it exists.
        ActivityManager.getInstance().addActivity(this);
        // Any IllegalStateException from Album.initialize is swallowed so the screen still opens.
        try {
            Album.initialize(AlbumConfig.newBuilder(this)
                    .setAlbumLoader(new MediaLoader())
                    .build());
        } catch (IllegalStateException e) {
        }

        // Order matters: initArgs sets the ids, initViews creates the views and adapters, and
        // initDatas fills them, since initDatas uses pictureAdapter, adapter and the text views.
        initArgs();
        initViews();
        initDatas();

        // On UHF devices tag reads arrive as messages on mHandler and are checked by checkUhfTid.
        if (GlobalData.getInstance().isUhfDevice()) {
            UhfInstance.getInstance().setHandler(mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The listener is added here and removed in onPause, so ScanInitHandler results reach
            // onScanResult only while the screen is in front; any exception from registering is
            // ignored.
            ScanInitHandler.getInstance().AddListner(this);
        } catch (Exception ex) {

        }
        nfcUtil.onResume(this, this);

        if (GlobalData.getInstance().isHC720Device()) {
            // HC720 devices use the Scancm60 soft engine, opened here and closed in onPause so it
            // is active only while the screen is resumed.
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                                      @Override
                                      public int onScanningCallback(int i, int i1, byte[] bytes, int i2) {
                                          // A null buffer is ignored; the callback returns 0 in
                                          // every case.
                                          if (bytes == null) {
                                              return 0;
                                          }
                                          // Decodes i2 - 128 bytes starting at offset 128 with the
                                          // default charset; for i2 = 140 that is the 12 bytes at
                                          // positions 128 to 139.
                                          String result = new String(bytes, 128, i2 - 128);
                                          RenbetoLoger.e("MainActivity", "onScanningCallback: " + result);
                                          BeepAndVibrateUtil.beepAndVibrate(OfflinePatrolLineActivity.this);
                                          doScanResult(result);
                                          return 0;
                                      }
                                  }
            );
        }
        // Reloads the line header each time the screen comes back, for example after
        // OfflinePatrolItemActivity returns, while keeping photo paths not yet saved.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            ScanInitHandler.getInstance().RemoveListner(this);
        } catch (Exception ex) {

        }
        nfcUtil.onPause(this);

        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.closeCm60();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC intents delivered to the running activity go to nfcUtil, which reports tag content
        // through onNfcResult.
        nfcUtil.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initArgs() {
        // Missing extras default to -1; if either id is -1, a data-error toast is shown and finish
        // is called.
        taskId = getIntent().getLongExtra("task_id", -1);
        recordId = getIntent().getLongExtra("record_id", -1);
        isScaned = getIntent().getBooleanExtra("is_scaned", false);

        if (taskId == -1 || recordId == -1) {
            UIHelper.showToast(this, getString(R.string.data_error));
            finish();
        }
    }

    /**
     * Shows the line's dynamic_text entries in a second list; with null or no entries it returns
     * at once and the list is never set up. The RecyclerView and adapter are created only on first
     * use, so later calls just replace the data.
     */
    private void putDynamicData() {
        PatrolLines line = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        List<PatrolDynamicText> content = line.getDynamic_text();
        if (content == null || content.size() <= 0) {
            return;
        }
        if (dynamicRecyclerView == null) {
            dynamicRecyclerView = findViewById(R.id.rv_patrol_lines_dynamic);
            dynamicTextAdapter = new PatrolDynamicTextAdapter(R.layout.line_info_dynamic);
            dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            dynamicTextAdapter.bindToRecyclerView(dynamicRecyclerView);
        }
        dynamicTextAdapter.setNewData(content);
        dynamicTextAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.inpec_record));
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_sn = findViewById(R.id.tv_device_sn);
        tv_location_name = findViewById(R.id.tv_location_name);
        tv_plan_serialno = findViewById(R.id.tv_plan_serialno);
        tv_exec_serialno = findViewById(R.id.tv_exec_serialno);
        tv_exec_time = findViewById(R.id.tv_exec_time);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_scan_start_time = findViewById(R.id.tv_scan_start_time);
        tv_scan_end_time = findViewById(R.id.tv_scan_end_time);
        tv_is_abnormal = findViewById(R.id.tv_is_abnormal);
        tv_require = findViewById(R.id.tv_require);
        tv_remarks = findViewById(R.id.tv_remarks);
        btn_save = findViewById(R.id.btn_save);
        btn_skip = findViewById(R.id.btn_skip);
        btn_bottom_scan = findViewById(R.id.btn_bottom_scan);
        btn_bottom_rfid = findViewById(R.id.btn_bottom_rfid);

        upload_picture_layout = findViewById(R.id.upload_picture_layout);

        // Item list; the empty-data layout is shown when the adapter has no items.
        recycler_view_items = findViewById(R.id.recycler_view_items);
        adapter = new PatrolItemAdapter();
        recycler_view_items.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(recycler_view_items);
        adapter.setEmptyView(R.layout.layout_empty_data, recycler_view_items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside edit mode, item taps do nothing; edit mode comes only from
                // setupIsEditor.
                if (!isEditor) {
                    // 不作处理
                    return;
                }
                if (adapter.getItem(position) instanceof PatrolItem) {
                    PatrolItem item = (PatrolItem) adapter.getItem(position);
                    // Passes the task id, record id and tapped position; request code 1003 is
                    // handled in onActivityResult, which reloads the items from the store.
                    Intent intent = new Intent(OfflinePatrolLineActivity.this, OfflinePatrolItemActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("record_id", recordId);
                    intent.putExtra("item_position", position);
                    startActivityForResult(intent, 1003);
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items are read from the store rather than the adapter, so the count reflects
                // what the item screen last saved; a null list aborts with a data-error toast.
                List<PatrolItem> list = OfflineSaveFile.getInstance().queryPatrolItems(taskId, recordId);
                if (list == null) {
                    UIHelper.showToast(getApplicationContext(), getString(R.string.data_error));
                    return;
                }

                // Counts items whose value is empty. For example, five items with two empty show
                // the prompt with 2, and the save happens only on confirm; with zero empty,
                // saveData runs at once.
                Integer uncompelete = 0;
                for (PatrolItem item : list) {
                    if (StringUtils.isEmpty(item.getValue())) {
                        uncompelete++;
                    }
                }

                if (uncompelete > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflinePatrolLineActivity.this);
                    builder.setTitle(getString(R.string.prompt))
                            .setMessage(String.format(getString(R.string.prompt_item_uncompelete), uncompelete))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveData();
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);
                    builder.create();
                    builder.show();
                } else {
                    saveData();
                }
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip button toggles: a line already skipped is un-skipped, otherwise a
                // reason is chosen and the line is skipped; a null line makes the tap do nothing.
                PatrolLines task = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
                if (task != null) {
                    // 如果已经跳过，则为取消跳过功能
                    if (task.getSkip()) {
                        cancelSkip(task);
                    } else {
                        // Reason labels come from queryAllSeasons in store order and are shown as
                        // a bottom list.
                        List<String> reasons = new ArrayList<>();
                        List<PatrolSkipReasons> lstSeasons = OfflineSaveFile.getInstance().queryAllSeasons();
                        for (PatrolSkipReasons reason : lstSeasons) {
                            reasons.add(reason.getValue());
                        }

                        String[] val = new String[0];
                        new XPopup.Builder(OfflinePatrolLineActivity.this)
                                .asBottomList(getString(R.string.skip_reason), reasons.toArray(val),
                                        new OnSelectListener() {
                                            @Override
                                            public void onSelect(int position, String text) {
                                                // Maps the chosen label back to its id by
                                                // case-insensitive comparison, and the first match
                                                // wins; if nothing matches, the id stays 0.
                                                Long nSkip_reason = 0l;
                                                for(PatrolSkipReasons reason : lstSeasons){
                                                    if (text.equalsIgnoreCase(reason.getValue())) {
                                                        nSkip_reason = reason.getId();
                                                        break;
                                                    }
                                                }

                                                // The literal 其他原因 label opens a text input whose
                                                // entry is saved as the line content with the reason
                                                // id; every other label saves a null content.
                                                if (text.equalsIgnoreCase("其他原因")) {
                                                    final long finalNSkip_reason = nSkip_reason;
                                                    new XPopup.Builder(OfflinePatrolLineActivity.this)
                                                            .asInputConfirm(getString(R.string.skip_reason), "其他原因",
                                                                    "请输入跳过原因",
                                                                    new OnInputConfirmListener() {
                                                                        @Override
                                                                        public void onConfirm(String text) {
                                                                            doSkip(finalNSkip_reason, text);
                                                                        }
                                                                    }).show();
                                                } else {
                                                    doSkip(nSkip_reason, null);
                                                }
                                            }
                                        }).show();

                    }
                }
            }
        });
        btn_bottom_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera barcode scan; results come back through onScanResultListener or request
                // code 101 in onActivityResult.
                startScan();
            }
        });
        btn_bottom_rfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles UHF reading; the button's own text records whether reading is on.
                startStopRFIDScan();
            }
        });
        //photos
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        upload_picture_layout.setLayoutManager(manager);
        pictureAdapter = new ImageSelectGridAdapter(this);
        upload_picture_layout.setAdapter(pictureAdapter);
        pictureAdapter.setSelectMax(9);
        pictureAdapter.setOnItemClickListener(new ImageSelectGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a picture opens a gallery of the local photos with selection turned off.
                showGallery();
            }
        });
        pictureAdapter.setOnPictureChangedListener(new ImageSelectGridAdapter.OnPictureChangedListener() {
            @Override
            public void onAddPicClick() {
                Context context = OfflinePatrolLineActivity.this;
                // The task flag is read once per screen and cached, so changes to the task after
                // the first tap are not seen here.
                if (isAllowChoosePhoto == null) {
                    PatrolTask task = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
                    isAllowChoosePhoto = task.getAllow_choose_photo() != null && task.getAllow_choose_photo() == 1;
                }
                if (isAllowChoosePhoto) {
                    showAlbum(context);
                } else {
                    OpenCamara(context);
                }
            }

            @Override
            public void onRemovePicClick(int position) {
            }
        });
    }

    /**
     * Resets the reason to 0 and the content to empty, saves, and stays on the screen;
     * setupIsEditor then redraws the buttons from the saved patrolLines. RESULT_OK lets the caller
     * know the line changed.
     */
    private void cancelSkip(PatrolLines task) {
        if (task != null) {
            task.setSkip_reason(0L);
            task.setContent("");
            savePatrolLine(task);
        }
        setResult(RESULT_OK);
        setupIsEditor();
    }

    private void doSkip(long skip_reason, String content) {
        // Reloads the line before writing, so the reason and content are set on the stored state
        // rather than on the in-memory copy; then it saves and closes with RESULT_OK.
        PatrolLines task = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (task != null) {
            task.setSkip_reason(skip_reason);
            task.setContent(content);

            savePatrolLine(task);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 初始化附件
     */
    private List<ImageSelectItem> initAttachment() {
        // Builds the grid list: stored attachments first, then local paths. A stored attachment
        // shows its file (type 1) only when the task's isdownloadatm is true and the attachment
        // has a local path; otherwise it shows a not-downloaded placeholder (type 0). For example,
        // two stored attachments with one downloaded, plus one local photo, give file,
        // placeholder, local. It needs patrolLines loaded.
        List<ImageSelectItem> lst = new ArrayList<>();
        PatrolTask task = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        if (task != null) {
            Boolean isdownloadatm = task.getIsdownloadatm();
            List<ImageAtm> lstAtm = patrolLines.getAttachments();
            if (lstAtm != null) {
                ImageSelectItem item;
                for (ImageAtm img : lstAtm) {
                    item = new ImageSelectItem();
                    item.setIsdownload(true);
                    if (isdownloadatm && img.getLocal_file_path() != null) {
                        item.setPath(img.getLocal_file_path());
                        item.setType(1);
                    } else {
                        item.setResid(R.mipmap.picnotdownload);
                        item.setType(0);
                    }
                    lst.add(item);
                }
            }
        }

        ImageSelectItem localItem;
        // Local photos are appended even when the task lookup returned null; they are marked
        // isdownload false and shown as files.
        for (String path : patrolLines.getLocal_attachments()) {
            localItem = new ImageSelectItem();
            localItem.setIsdownload(false);
            localItem.setPath(path);
            localItem.setType(1);
            lst.add(localItem);
        }
        return lst;
    }

    private void initDatas() {
        // patrolLines must be set before setupIsEditor, which reads its skip flag and execution
        // time.
        patrolLines = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        setupIsEditor();
        // When the screen opened already scanned, the start time is stamped and saved;
        // setScanedTime keeps an existing start time, so reopening does not move it.
        if (isScaned) {
            setScanedTime(patrolLines, true);
            OfflineSaveFile.getInstance().updatePatrolLine(taskId, patrolLines);
        }
        List<ImageSelectItem> lst = initAttachment();
        // The picture grid is filled before the header texts, from stored and local attachments.
        pictureAdapter.setSelectList(lst);

        if (patrolLines != null) {
            tv_device_name.setText(patrolLines.getDevice_name());
            tv_device_sn.setText(patrolLines.getDevice_sn());
            tv_location_name.setText(patrolLines.getLocation_name());
            tv_plan_serialno.setText(String.valueOf(patrolLines.getPlan_serialno()));
            tv_exec_serialno.setText(patrolLines.getExec_serialno() != null ? String.valueOf(patrolLines.getExec_serialno()) : "");
            tv_exec_time.setText(patrolLines.getExec_time());
            tv_user_name.setText(patrolLines.getNickname());
            tv_require.setText(patrolLines.getStandard_require());
            tv_remarks.setText(patrolLines.getStandard_remark());
            tv_scan_start_time.setText(patrolLines.getScan_start_time() != null ? patrolLines.getScan_start_time() : "");
            tv_scan_end_time.setText(patrolLines.getScan_end_time() != null ? patrolLines.getScan_end_time() : "");
        }

        // Items are added once here with addData; later reloads in onActivityResult use
        // replaceData instead.
        List<PatrolItem> list = OfflineSaveFile.getInstance().queryPatrolItems(taskId, recordId);
        if (list != null) {
            setupIsAbnormal(list);
            adapter.addData(list);
        }

        // The dynamic text list is filled last, from a fresh store read of the same line.
        putDynamicData();
    }

    private void refreshData(){
        // Copies the unsaved local photo paths before the reload and puts them back into the fresh
        // line, so photos added this session survive. Only the header texts are refreshed, not the
        // items or the picture grid; when patrolLines was null, nothing is restored.
        List<String> localAttachments = patrolLines != null ? new ArrayList<String>(patrolLines.getLocal_attachments()) : null;
        patrolLines = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (patrolLines != null) {
            if (localAttachments != null) {
                patrolLines.getLocal_attachments().clear();
                patrolLines.getLocal_attachments().addAll(localAttachments);
            }
            tv_device_name.setText(patrolLines.getDevice_name());
            tv_device_sn.setText(patrolLines.getDevice_sn());
            tv_location_name.setText(patrolLines.getLocation_name());
            tv_plan_serialno.setText(String.valueOf(patrolLines.getPlan_serialno()));
            tv_exec_serialno.setText(patrolLines.getExec_serialno() != null ? String.valueOf(patrolLines.getExec_serialno()) : "");
            tv_exec_time.setText(patrolLines.getExec_time());
            tv_user_name.setText(patrolLines.getNickname());
            tv_require.setText(patrolLines.getStandard_require());
            tv_remarks.setText(patrolLines.getStandard_remark());
            tv_scan_start_time.setText(patrolLines.getScan_start_time() != null ? patrolLines.getScan_start_time() : "");
            tv_scan_end_time.setText(patrolLines.getScan_end_time() != null ? patrolLines.getScan_end_time() : "");
        }
    }

    private void showAlbum(Context context) {
        // 配置相册主题。
        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))
                .statusBarColor(ContextCompat.getColor(this, R.color.app_main_color)) // 状态栏颜色。
                .toolBarColor(ContextCompat.getColor(this, R.color.app_main_color)) // Toolbar颜色。
                .navigationBarColor(ContextCompat.getColor(this, R.color.app_main_color)) // 虚拟导航栏颜色。
                .build();
        // Multiple choice with the album's own camera, up to eight pictures per pick. Each
        // non-null path is appended to local_attachments and the grid is rebuilt through
        // initAttachment; cancelling shows a toast.
        Album.image(context) // 选择图片。
                .multipleChoice() // 多选。
                .camera(true) // 是否有拍照功能？
                .columnCount(3) // 相册展示列数。
                .selectCount(8) // 最大选择图片数量。
                .widget(widget)//设置选择相册主题

                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        String path;
                        for (AlbumFile file : result) {
                            path = file.getPath();
                            if (path != null) {
                                patrolLines.getLocal_attachments().add(path);
                            }
                        }
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        UIHelper.showToast(context, getString(R.string.cancel));
                    }
                })
                .start();
    }

    private void showGallery() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(patrolLines.getLocal_attachments());
        // Shows only local_attachments, not stored attachments, and both callbacks do nothing.
        Album.gallery(this)
                .checkedList(list)
                .checkable(false)
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<String> result) {

                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {

                    }
                })
                .start();
    }

    private void OpenCamara(Context context) {
        // 在外部存储目录中创建图片文件
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name is the current time formatted as yyyyMMddHHmmss plus .JPEG, placed in the
        // first app-specific external files directory and created before the camera opens.
        String imageName = sdf.format(new Date(System.currentTimeMillis())) + ".JPEG";
        File exterDir = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0];
        File mFile = new File(exterDir.getAbsolutePath() + "/" + imageName);
        FileUtils.createOrExistsFile(mFile);
        Album.camera(context)
                .image()
                .filePath(mFile.getAbsolutePath())
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        // 加水印
                        int size = GlobalData.getInstance().getCompressQuality(result);
                        String detailAddr = "";
                        // After capture, the image is watermarked with an empty address and the
                        // compression value from GlobalData, then its path is appended and the
                        // grid rebuilt.
                        WaterMask.AddMultiWatermark(context, detailAddr, result, false, size);
                        patrolLines.getLocal_attachments().add(result);
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        UIHelper.showToast(context, getString(R.string.cancel_photo));
                    }
                })
                .start();
    }

    private void setScanedTime(PatrolLines lines, boolean bStart) {
        // A null argument falls back to patrolLines. Only the object and the text views change;
        // callers must save the line themselves.
        if (lines == null) {
            lines = patrolLines;
        }
        String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (bStart) {
            // The start time is set only when empty, so the first scan wins.
            if (lines.getScan_start_time() == null) {
                lines.setScan_start_time(strTime);
                tv_scan_start_time.setText(strTime);
            }
        } else {
            // The end time is written only after a start exists and is overwritten on each call,
            // so it records the last item edit.
            if (lines.getScan_start_time() != null) {
                lines.setScan_end_time(strTime);
                tv_scan_end_time.setText(strTime);
            }
        }
    }

    private void setupIsEditor() {
        PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        if (patrolTask != null) {
            // && binds tighter than ||, so this means: task state 1 or 9, and then either
            // isScaned, or no_scan equal to 1, or all three of no_scan 0, scan_one 1 and
            // is_scaned_one 1. For example, state 9 with no_scan 0, scan_one 1 and is_scaned_one 1
            // allows editing even before this line is scanned.
            isEditor = (patrolTask.getState() == 1 || patrolTask.getState() == 9)
                    && (isScaned || (patrolTask.getSetting_no_scan() != null && patrolTask.getSetting_no_scan() == 1)
                    || (patrolTask.getSetting_no_scan() != null && patrolTask.getSetting_no_scan() == 0)
                    && (patrolTask.getSetting_scan_one() != null && patrolTask.getSetting_scan_one() == 1)
                    && (patrolTask.getIs_scaned_one() != null && patrolTask.getIs_scaned_one() == 1));
        }

        // A skipped line hides the save and scan buttons and turns the skip button into
        // cancel-skip; otherwise the scan buttons show only until editing is allowed.
        if (patrolLines.getSkip()) {
            btn_save.setVisibility(View.GONE);
            btn_bottom_scan.setVisibility(View.GONE);
            if (GlobalData.getInstance().isUhfDevice()) {
                btn_bottom_rfid.setVisibility(View.GONE);
            }
            btn_skip.setText("取消跳过");
        } else {
            btn_save.setVisibility(View.VISIBLE);
            btn_bottom_scan.setVisibility(isEditor ? View.GONE : View.VISIBLE);
            if (GlobalData.getInstance().isUhfDevice()) {
                btn_bottom_rfid.setVisibility(isEditor ? View.GONE : View.VISIBLE);
            }
            btn_skip.setText("跳过");
        }
        // Once the line has an execution time, which saveData sets, skipping is no longer offered.
        btn_skip.setVisibility(!StringUtils.isEmpty(patrolLines.getExec_time()) ? View.GONE : View.VISIBLE);
        // Pictures are preview-only outside edit mode.
        pictureAdapter.setPreview(!isEditor);
        pictureAdapter.notifyDataSetChanged();
    }

    private void setupIsAbnormal(List<PatrolItem> list) {
        boolean isAbnormal = false;
        for(PatrolItem item : list){
            // Any item with is_abnormal 1 marks the line abnormal; null or 0 counts as normal.
            if (item.getIs_abnormal() != null && item.getIs_abnormal() == 1){
                isAbnormal = true;
                break;
            }
        }

        tv_is_abnormal.setText(isAbnormal ? getString(R.string.yes) : getString(R.string.no));
    }

    private void saveData() {
        // Save stays disabled while the work runs and is re-enabled on the early return and at the
        // end.
        btn_save.setEnabled(false);
        PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        // 如果是写入失败要自动设置为正常选项
        if (patrolTask.getSetting_write_fail() != null && patrolTask.getSetting_write_fail() == 1 && !autoSetCorrectItem()) {
            btn_save.setEnabled(true);
            return;
        }
        // The task is re-read after autoSetCorrectItem has written lines through updatePatrolLine,
        // so the line changed below is taken after those writes.
        patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);

        // 保存本地
        PatrolLines line = patrolTask.getPatrolLineByID(recordId);
        if (line != null) {
            // An existing time and serial are kept when the line is saved again; only empty ones
            // are filled.
            String time = line.getExec_time();
            Integer serialno = line.getExec_serialno();
            if (StringUtils.isEmpty(time)) {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                line.setExec_time(time);
            }

            if (serialno == null) {
                // Takes one more than the largest serial in the task's records, whatever their
                // order. For example, records 3, null, 1: start at 1, then 3 ≥ 1 gives 4, null is
                // skipped, and 1 ≥ 4 fails, so the result is 4. With no numbered records, it is 1.
                serialno = 1;
                // 获取最大的serialno，然后加1
                List<PatrolLines> lines = patrolTask.getRecords();
                if (lines != null) {
                    for (PatrolLines o : lines) {
                        if (o.getExec_serialno() != null && o.getExec_serialno() >= serialno) {
                            serialno = o.getExec_serialno() + 1;
                        }
                    }
                }
                line.setExec_serialno(serialno);
            }

            // 备注
            line.setStandard_remark(tv_remarks.getText().toString());
            // 图片
            line.setLocal_attachments(pictureAdapter.getPictureList());

            // 保存数据
            if (OfflineSaveFile.getInstance().updatePatrolTask(patrolTask)) {
                tv_exec_time.setText(time);
                tv_exec_serialno.setText(String.valueOf(serialno));

                UIHelper.showToast(getApplicationContext(), getString(R.string.success));
                setResult(RESULT_OK);
                finish();
            } else {
                UIHelper.showToast(getApplicationContext(), getString(R.string.save_failed));
            }
        } else {
            UIHelper.showToast(getApplicationContext(), getString(R.string.save_failed));
        }
        btn_save.setEnabled(true);
    }

    private boolean autoSetCorrectItem(){
        // Fills only items that have neither a deal flag nor an abnormal flag. Type 3 gets the
        // literal 正常 value, type 2 gets its correct option, and both are marked dealt. A type-1
        // item shows a toast naming it and returns false, which stops saveData.
        PatrolLines task = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (task != null) {
            for(PatrolItem item : task.getItems()) {
                // 没有异常处理的才设置为正常
                if ((item.getIs_has_deal() == null || item.getIs_has_deal() == 0)
                        && (item.getIs_abnormal() == null || item.getIs_abnormal() == 0)){

                    if (item.getType() == 3){
                        item.setIs_abnormal(0);
                        item.setValue("正常");
                        item.setIs_has_deal(1);
                    }
                    if (item.getType() == 2){
                        item.setIs_abnormal(0);
                        item.setValue(item.getCorrect_option());
                        item.setIs_has_deal(1);
                    }
                    if (item.getType() == 1){
                        UIHelper.showToast(getApplicationContext(), "【" + item.getName() + "】" + getString(R.string.item_not_null));
                        return false;
                    }

                    // The line is saved after each qualifying item, so items filled before a
                    // failing type-1 item stay saved. An item of any other type also triggers a
                    // save, without changes.
                    savePatrolLine(task);
                }
            }
        }
        return true;
    }

    private void savePatrolLine(PatrolLines task){
        // Writes the line and makes it the in-memory patrolLines, so later reads of the field see
        // the saved state.
        OfflineSaveFile.getInstance().updatePatrolLine(taskId, task);
        patrolLines = task;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below acts only on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                // Request 101 carries the camera scan text in extra_string.
                if (data != null) {
                    doScanResult(data.getExtras().getString("extra_string"));
                }
                break;
            case 1003:
                // Request 1003 returns from the item screen: items are reloaded, the abnormal
                // label is updated, the end scan time is stamped and saved, and RESULT_OK is
                // passed on to this screen's caller.
                PatrolLines lines = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
                if (lines != null) {
                    List<PatrolItem> list = lines.getItems();
                    if (list != null) {
                        setupIsAbnormal(list);
                        adapter.replaceData(list);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        setScanedTime(lines, false);
                        savePatrolLine(lines);
                    }
                }
                break;
            case 103:// 扫描
                // Request 103 carries a tag id in the tid extra; a null tid is ignored.
                Bundle bundle = data.getExtras();
                String tid = bundle.getString("tid");
                if (tid == null) {
                    return;
                }
                doScanResult(tid);
                break;
            case 104:// 绑定NFC
                // Request 104 acts only when isNFCBind is true, then checks its tid.
                boolean isNFCBind = data.getBooleanExtra("isNFCBind", false);
                if (!isNFCBind) {
                    return;
                }
                tid = data.getStringExtra("tid");
                doScanResult(tid);
                break;
        }
    }

    private void setIs_scaned_one(){
        // Sets the task-level is_scaned_one to 1 when the task's scan_one setting is 1 and the
        // flag is not yet set; otherwise nothing is written. setupIsEditor reads this flag when
        // no_scan is 0.
        PatrolTask task = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        if (task != null && task.getSetting_scan_one() != null && task.getSetting_scan_one() == 1 && (task.getIs_scaned_one() == null || task.getIs_scaned_one() == 0)) {
            task.setIs_scaned_one(1);
            OfflineSaveFile.getInstance().updatePatrolTask(task);
        }
    }

    private void doScanResult(String str) {
        // The raw text is cut by interceptResult, passed through decodeTwice, and must then match
        // device_sn ignoring case.
        str = ScanUtil.decodeTwice(ScanUtil.interceptResult(str, false));
        PatrolLines line = OfflineSaveFile.getInstance().queryPatrolLine(taskId, recordId);
        if (line != null) {
            if (str.equalsIgnoreCase(line.getDevice_sn())) {
                // Order matters: isScaned is set before setupIsEditor so the scan can unlock
                // editing, and the start time is stamped before the line is saved.
                isScaned = true;
                setIs_scaned_one();
                setupIsEditor();
                setScanedTime(line, true);
                savePatrolLine(line);
            } else {
                // A mismatch leaves state unchanged and shows a toast with the read value.
                UIHelper.showToast(this, getString(R.string.equipoment_not_in_patrol_task) + " " + str);
            }
        }
    }

    public void doNFCResult(String str) {
        // NFC reads go through the same serial check as barcodes.
        doScanResult(str);
    }

    private void startStopRFIDScan() {
        //关闭读取
        if (btn_bottom_rfid.getText().toString().equalsIgnoreCase(getString(R.string.stop))) {
            UhfInstance.getInstance().stopRead();
            if (!UhfInstance.getInstance().powerOff()) {
                return;
            }
            btn_bottom_rfid.setText("RFID");
        } else { //开始读取
            boolean powerOn = UhfInstance.getInstance().powerOn();
            btn_bottom_rfid.setEnabled(true);
            if (!powerOn) {
                return;
            }
            UhfInstance.getInstance().startRead();
            btn_bottom_rfid.setText(getString(R.string.stop));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what equal to 1001 and a non-empty tid_data are passed to
            // checkUhfTid.
            if (msg.what == 1001) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                String TidData = bundle.getString("tid_data", "");
                if (StringUtils.isEmpty(TidData)) {
                    return;
                }
                checkUhfTid(TidData);
            }
        }
    };

    private void checkUhfTid(String tid) {
        // Tags are ignored unless reading is on.
        if (btn_bottom_rfid.getText().toString().equalsIgnoreCase("RFID")) {
            return;
        }
        String patrol_tid = patrolLines.getTid();
        // Requires an exact match with the line's tid. A match stops reading and feeds device_sn
        // to doScanResult, so RFID goes through the same serial check and state changes as a
        // barcode.
        if (!StringUtils.isEmpty(patrol_tid) && patrol_tid.compareTo(tid) == 0) {
            startStopRFIDScan();
            doScanResult(patrolLines.getDevice_sn());
        }
    }


    /**
     * Draws each PatrolItem row with a state badge and shows optional rows only when they have
     * content.
     */
    public class PatrolItemAdapter extends BaseQuickAdapter<PatrolItem, BaseViewHolder> {
        public PatrolItemAdapter() {
            super(R.layout.item_patrol_items);
        }

        @Override
        protected void convert(BaseViewHolder helper, PatrolItem item) {
            int state_text_color;
            int state_bg_color;
            String str;
            // There are three badge states. A null abnormal flag with an empty value shows 未检 in
            // red text with no background. A flag of 0 shows 正常 on blue. Anything else shows 异常 on
            // red, including a null flag with a value present.
            boolean isNormal = item.getIs_abnormal() != null && item.getIs_abnormal() == 0;
            if (item.getIs_abnormal() == null
                    && StringUtils.isEmpty(item.getValue())) {
                state_text_color = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
                state_bg_color = 0;
                str = "未检";
            } else {
                state_text_color = Color.WHITE;
                if (isNormal) {
                    state_bg_color = ContextCompat.getColor(getApplicationContext(), R.color.state_blue);
                    str = "正常";
                } else {
                    state_bg_color = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
                    str = "异常";
                }
            }

            // setGone shows a view when its flag is true and hides it otherwise. The value, time
            // and remark rows appear only when filled; the erase and treating-record rows appear
            // only for a filled item that is not normal; the arrow appears only in edit mode.
            helper.setText(R.id.tv_item_name, item.getName())
                    .setText(R.id.tv_item_state, str)
                    .setTextColor(R.id.tv_item_state, state_text_color)
                    .setBackgroundColor(R.id.tv_item_state, state_bg_color)
                    .setText(R.id.tv_standard, item.getRemark())
                    .setText(R.id.tv_item_value, item.getValue())
                    .setGone(R.id.tv_item_value_des, !StringUtils.isEmpty(item.getValue()))
                    .setGone(R.id.tv_item_value, !StringUtils.isEmpty(item.getValue()))
                    .setText(R.id.tv_time, item.getTime())
                    .setGone(R.id.tv_time_des, !StringUtils.isEmpty(item.getTime()))
                    .setGone(R.id.tv_time, !StringUtils.isEmpty(item.getTime()))
                    .setText(R.id.tv_is_erases, item.getIs_erases() != null && item.getIs_erases() == 1 ? "是" : "否")
                    .setGone(R.id.tv_is_erases_des, !StringUtils.isEmpty(item.getValue()) && !isNormal)
                    .setGone(R.id.tv_is_erases, !StringUtils.isEmpty(item.getValue()) && !isNormal)
                    .setText(R.id.tv_treating_record, item.getTreating_record())
                    .setGone(R.id.tv_treating_record_des, !StringUtils.isEmpty(item.getValue()) && !isNormal)
                    .setGone(R.id.tv_treating_record, !StringUtils.isEmpty(item.getValue()) && !isNormal)
                    .setText(R.id.tv_remark, item.getItem_remark())
                    .setGone(R.id.tv_remark_des, !StringUtils.isEmpty(item.getItem_remark()))
                    .setGone(R.id.tv_remark, !StringUtils.isEmpty(item.getItem_remark()))
                    .setGone(R.id.img_arrow_right, isEditor);
        }
    }

    /**
     * ****************************************************************************
     * ****************************************************************************
     * 扫码功能
     * ****************************************************************************
     * ****************************************************************************
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String result, int resultType, BarcodeFormat barcodeFormat) {
            // Camera scan results from ScanUtil go straight to doScanResult.
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }
    };

    private void startScan() {
        // Without camera permission it shows an explanatory dialog but still calls
        // ScanUtil.startScan with request code 101.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title),
                    getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // The dialog is dismissed for any request code; a grant for request code 101 starts the
        // scan again.
        DialogUtil.dismissPermissDialog(permissPopup);

        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNfcResult(String result) {
        // Tag content from nfcUtil goes into the shared serial check.
        doNFCResult(result);
    }

    /**
     * ****************************************************************************
     * ****************************************************************************
     * 扫码功能
     * ****************************************************************************
     * ****************************************************************************
     */
    @Override
    public void onScanResult(String s) {
        // ScanInitHandler reads, delivered only while the listener is registered between onResume
        // and onPause.
        doScanResult(s);
    }

}
