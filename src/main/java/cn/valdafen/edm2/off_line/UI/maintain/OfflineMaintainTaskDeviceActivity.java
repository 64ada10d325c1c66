/*
 * Shows one offline maintenance task loaded from local storage by its record id. The user confirms
 * the device, edits its items and photos, then marks the task finished. Editing stays locked until
 * the device is confirmed by a camera barcode scan, a hardware scanner, NFC or a UHF RFID read,
 * unless the intent says the device was already scanned or the task's scan_start setting is 0.
 * Every confirmation path ends in doScanResult or doNFCResult, which set isScaned and rerun
 * setupIsEditor; that method then redraws the screen through initDatas. Items are edited in
 * OfflineMaintainItemActivity and reloaded from storage on return, and saving writes the task back
 * with state 3.
 */
package cn.valdafen.edm2.off_line.UI.maintain;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseFragmentActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.file.OfflineMaintainTaskSaveFile;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DateUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.MediaLoader;
import cn.valdafen.edm2.view.dateDialog.DateDialog;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dawn.decoderapijni.SoftEngine;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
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
 * Implements the NFC and infrared listener interfaces so both kinds of reads arrive here, through
 * onNfcResult and onScanResult.
 */
public class OfflineMaintainTaskDeviceActivity extends BaseFragmentActivity implements OnNfcResultListener, ScanResultListener {

    private TextView tv_title;
    private ImageView iv_back_title;
    private Button btn_bottom_scan, btn_bottom_rfid;

    private TextView tv_sn, tv_plan_name, tv_device_name, tv_location_name;
    private LinearLayout ll_maintain_start_time, ll_maintain_end_time;
    private TextView tv_start_time, tv_end_time;
    private TextView tv_desc, tv_total_count, tv_normal_count, tv_abnormal_count, tv_unmaintained_count;
    private TextView tv_bottom_maintained_count, tv_bottom_unmaintained_count;
    private Button btn_save;

    private RelativeLayout rl_skip, rl_skip_reason;
    private TextView tv_skip, tv_skip_reason;
    private RecyclerView recycler_view_items, upload_picture_layout;
    private MaintainItemAdapter adapter;
    private TextView tv_require;

    /**
     * Id of the task in local storage, taken from the record_id extra; -1 means the extra was
     * missing. The same id is passed to the item screen and used for item queries and updates.
     */
    private Long recordId;
    /**
     * In-memory copy of the stored task. Attachment changes and auto-filled items change it
     * directly and reach storage only through updateMaintainTask or updateMaintainItem. It stays
     * null when initArgs stops early.
     */
    private MaintainTask maintainTask;
    private ImageSelectGridAdapter pictureAdapter;

    private NfcUtil nfcUtil = new NfcUtil();
    /**
     * Whether items, photos and the save button are usable. Only setupIsEditor recomputes it, and
     * it keeps its old value when maintainTask is null.
     */
    private boolean isEditor = false;
    /**
     * Whether the device has been confirmed. It starts from the is_scaned extra and turns true
     * after a matching barcode, NFC or RFID read; nothing here sets it back to false.
     */
    private boolean isScaned = false;
    private ScanInitHandler scanInitHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_maintain_task_detail);

        // Registered here and removed again in onDestroy, so the shared activity list only holds
        // this screen while it exists.
        ActivityManager.getInstance().addActivity(this);

        // Any IllegalStateException from initializing the album library is swallowed, and setup
        // continues.
        try {
            Album.initialize(AlbumConfig.newBuilder(this)
                    .setAlbumLoader(new MediaLoader())
                    .build());
        } catch (IllegalStateException ignored) {

        }

        // Order matters: setupIsEditor needs maintainTask and isScaned from initArgs, plus the
        // views and adapters from initViews. It also fills the screen through initDatas, and
        // initClicks needs the adapters created in initViews.
        initArgs();
        initViews();
        setupIsEditor();
        initClicks();

        // On UHF devices, tag reads are posted to mHandler as messages with what 1001, which leads
        // to checkUhfTid.
        if (GlobalData.getInstance().isUhfDevice()) {
            UhfInstance.getInstance().setHandler(mHandler);
        }

        scanInitHandler = ScanInitHandler.getInstance();
        scanInitHandler.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init is repeated on every resume. The listener is attached here and detached in onPause,
        // so infrared results only arrive while the screen is in front; exceptions from either
        // call are ignored.
        scanInitHandler.init(this);
        try {
            scanInitHandler.AddListner(this);
        } catch (Exception e) {
        }

        // NFC dispatch is enabled here and disabled in onPause. Tags then arrive through
        // onNewIntent and come back as onNfcResult.
        nfcUtil.onResume(this, this);
        if (GlobalData.getInstance().isHC720Device()) {
            // The HC720 scanner is opened on each resume and closed in onPause, so its callback
            // only fires while this screen is visible.
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int type, int errcode, byte[] data, int datalen) {
                    if (data == null) return 0;
                    // The first 128 bytes of the buffer are skipped, and the text is built from
                    // the following datalen - 128 bytes; for a datalen of 140 that is 12 bytes.
                    String result = new String(data, 128, datalen - 128);
                    RenbetoLoger.e("MainActivity", "onScanningCallback: " + result);
                    BeepAndVibrateUtil.beepAndVibrate(OfflineMaintainTaskDeviceActivity.this);
                    // The raw text goes through the same path as camera scans, so doScanResult
                    // does the cleanup and the comparison.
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
        // Needed so NFC tags delivered to the running activity reach NfcUtil.
        nfcUtil.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initArgs() {
        // getLongExtra falls back to -1 when record_id is absent; the value is boxed into the Long
        // field and unboxed again for the check below.
        recordId = getIntent().getLongExtra("record_id", -1L);
        isScaned = getIntent().getBooleanExtra("is_scaned", false);
        // finish() does not stop onCreate, so later setup still runs with maintainTask null. That
        // is why setupIsEditor and initDatas test it for null.
        if (recordId == -1) {
            UIHelper.showToast(this, getString(R.string.data_error));
            finish();
            return;
        }


        // The task comes from the local save file, not from the network, so everything on this
        // screen works offline.
        maintainTask = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTaskByID(recordId);
    }

    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.maintain_exec);
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        btn_bottom_scan = findViewById(R.id.btn_bottom_scan);
        btn_bottom_rfid = findViewById(R.id.btn_bottom_rfid);

        tv_sn = findViewById(R.id.tv_sn);
        tv_plan_name = findViewById(R.id.tv_plan_name);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_location_name = findViewById(R.id.tv_location_name);
        ll_maintain_start_time = findViewById(R.id.ll_maintain_start_time);
        ll_maintain_end_time = findViewById(R.id.ll_maintain_end_time);
        tv_start_time = findViewById(R.id.tv_maintain_start_time);
        tv_end_time = findViewById(R.id.tv_maintain_end_time);
        tv_desc = findViewById(R.id.tv_desc);
        btn_save = findViewById(R.id.btn_save);
        tv_total_count = findViewById(R.id.tv_total_count);
        tv_normal_count = findViewById(R.id.tv_normal_count);
        tv_abnormal_count = findViewById(R.id.tv_abnormal_count);
        tv_unmaintained_count = findViewById(R.id.tv_unmaintained_count);
        tv_bottom_maintained_count = findViewById(R.id.tv_bottom_maintained_count);
        tv_bottom_unmaintained_count = findViewById(R.id.tv_bottom_unmaintained_count);
        upload_picture_layout = findViewById(R.id.upload_picture_layout);

        rl_skip = findViewById(R.id.rl_skip);
        rl_skip_reason = findViewById(R.id.rl_skip_reason);
        tv_skip = findViewById(R.id.tv_skip);
        tv_skip_reason = findViewById(R.id.tv_skip_reason);

        recycler_view_items = findViewById(R.id.recycler_view_items);
        adapter = new MaintainItemAdapter();
        recycler_view_items.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound to the list before setEmptyView so the empty layout can be inflated
        // into it; an empty item list shows layout_empty_data.
        adapter.bindToRecyclerView(recycler_view_items);
        adapter.setEmptyView(R.layout.layout_empty_data, recycler_view_items);

        // Photos are shown four per row, with at most nine selectable pictures.
        GridLayoutManager manager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        upload_picture_layout.setLayoutManager(manager);
        pictureAdapter = new ImageSelectGridAdapter(this);
        upload_picture_layout.setAdapter(pictureAdapter);
        pictureAdapter.setSelectMax(9);
    }

    private void initClicks() {
        iv_back_title.setOnClickListener(view -> {
            finish();
        });

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // When not editable, a tap only shows the need_scan hint if scan_start is 1; any other
            // value ignores the tap silently.
            if (!isEditor) {
                // 如果不能编辑，判断条目需不需要扫码
                if (maintainTask.getSetting_scan_start() != null && maintainTask.getSetting_scan_start() == 1) {
                    ToastUtils.showLong(getString(R.string.need_scan));
                }
                return;
            }

            // Only the position is handed over. The item screen loads the item itself from storage
            // by record_id and item_position, and request 1003 makes onActivityResult reload the
            // list afterwards.
            if (baseQuickAdapter.getItem(i) instanceof MaintainItem) {
                MaintainItem maintainItem = (MaintainItem) baseQuickAdapter.getItem(i);
                Intent intent = new Intent(OfflineMaintainTaskDeviceActivity.this, OfflineMaintainItemActivity.class);
                intent.putExtra("record_id", recordId);
                intent.putExtra("item_position", i);
                startActivityForResult(intent, 1003);
            }
        });

        btn_save.setOnClickListener(view -> {
            // The times are read back from the text views, which are also where saveData takes
            // them from.
            if (tv_start_time.getText().toString().isEmpty()) {
                ToastUtils.showLong(getString(R.string.write_start_time));
                return;
            }
            // An empty end time is allowed after confirming. The dialog calls doSaveData directly,
            // so the start/end comparison below is skipped in that case.
            if (tv_end_time.getText().toString().isEmpty()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(OfflineMaintainTaskDeviceActivity.this);
                alertDialog.setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.write_end_time))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSaveData();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null);

                alertDialog.create();
                alertDialog.show();

                return;
            }

            // When DateUtil.compareTime reports true, the save is refused with the
            // start_later_end_time message.
            if (DateUtil.compareTime(tv_start_time.getText().toString(), tv_end_time.getText().toString())) {
                ToastUtils.showLong(getString(R.string.start_later_end_time));
                return;
            }

            doSaveData();
        });

        btn_bottom_scan.setOnClickListener(view -> {
            startScan();
        });

        btn_bottom_rfid.setOnClickListener(view -> {
            startStopRFIDScan();
        });

        // A tap on an existing picture opens a read-only preview of all attachments rather than
        // that single picture.
        pictureAdapter.setOnItemClickListener(new ImageSelectGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                showGallery();
            }
        });

        // Removing a picture needs no handling here, because saveData takes the final list from
        // pictureAdapter.getPictureList(); adding one opens the camera.
        pictureAdapter.setOnPictureChangedListener(new ImageSelectGridAdapter.OnPictureChangedListener() {
            @Override
            public void onRemovePicClick(int position) {

            }

            @Override
            public void onAddPicClick() {
                OpenCamara(OfflineMaintainTaskDeviceActivity.this);
            }
        });

        // The date dialog starts from the current text and writes the chosen value straight into
        // the text view.
        ll_maintain_start_time.setOnClickListener(view -> {
            DateDialog.showDateTimeDialog(this, tv_start_time.getText().toString(), tv_start_time);
        });

        ll_maintain_end_time.setOnClickListener(view -> {
            DateDialog.showDateTimeDialog(this, tv_end_time.getText().toString(), tv_end_time);
        });
    }

    /**
     * Builds a fresh list from the task's attachment paths in their stored order, each marked type
     * 1 and not downloaded. The callers pass it to the picture adapter after every change.
     */
    private List<ImageSelectItem> initAttachment() {
        List<ImageSelectItem> initSeletList = new ArrayList<>();
        for (String attachment : maintainTask.getAttachments()){
            ImageSelectItem imageSelectItem = new ImageSelectItem();
            imageSelectItem.setIsdownload(false);
            imageSelectItem.setPath(attachment);
            imageSelectItem.setType(1);
            initSeletList.add(imageSelectItem);
        }

        return initSeletList;
    }

    /**
     * Two validation modes. When write_fail is 1, items are checked and auto-filled at once;
     * otherwise the user is first asked whether to save with unfinished items.
     */
    private void doSaveData() {
        List<MaintainItem> maintainItems = maintainTask.getItems();
        if (maintainItems != null) {
            // Passing false lets autoSetCorrectItem store each auto-filled item immediately; any
            // failed check ends the save with its message shown.
            if (maintainTask.getSetting_write_fail() != null && maintainTask.getSetting_write_fail() == 1) {
                if (!autoSetCorrectItem(false)) {
                    return;
                }
                saveData();
            } else {
                // An item counts as unfinished only when its value is empty. With 5 items of which
                // 2 have no value, the dialog reports 2.
                int unmaintainedCount = 0;
                for (MaintainItem item : maintainItems) {
                    if (StringUtils.isEmpty(item.getValue())) unmaintainedCount++;
                }
                if (unmaintainedCount > 0) {
                    // The checks run only after the user confirms. When every item already has a
                    // value, saveData runs without the checks in autoSetCorrectItem.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(OfflineMaintainTaskDeviceActivity.this);
                    alertDialog.setTitle(getString(R.string.prompt))
                            .setMessage(String.format(getString(R.string.prompt_item_uncompelete), unmaintainedCount))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here the argument is true, so auto-filled values stay in
                                    // memory until saveData writes the whole task.
                                    if (!autoSetCorrectItem(true)) {
                                        return;
                                    }
                                    saveData();
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);

                    alertDialog.create();
                    alertDialog.show();
                } else {
                    saveData();
                }
            }
        } else {
            UIHelper.showToast(getApplicationContext(), getString(R.string.data_error));
        }
    }

    private void initDatas() {
        if (maintainTask != null) {

            // The picture grid is rebuilt from stored attachments on every call, and this method
            // runs again after each successful scan.
            pictureAdapter.setSelectList(initAttachment());

            tv_sn.setText(maintainTask.getSn());
            tv_plan_name.setText(maintainTask.getGen_source_text());
            tv_device_name.setText(maintainTask.getDeviceName());
            tv_location_name.setText(maintainTask.getLocation());
            String startTime = maintainTask.getExec_start_time();

            // A missing start time is stamped with the current time only once the device is
            // confirmed. That stamp is stored at once, so it survives leaving without saving.
            if (StringUtils.isEmpty(startTime)) {
                if (isScaned) {
                    startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    maintainTask.setExec_start_time(startTime);
                    OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(maintainTask);
                } else {
                    startTime = "";
                }
            }

            // A missing end time is prefilled with now only while not yet confirmed. After
            // confirmation it stays empty until the user picks one.
            String endTime = maintainTask.getExec_end_time();
            tv_start_time.setText(startTime);
            if (StringUtils.isEmpty(endTime) && !isScaned)
                endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            tv_end_time.setText(endTime);
            tv_desc.setText(maintainTask.getContent());

            // List and counters are only filled when the task has items; otherwise the list keeps
            // showing its empty view.
            List<MaintainItem> maintainItems = maintainTask.getItems();
            if (maintainItems != null) {
                adapter.replaceData(maintainItems);
                setupCount(maintainItems);
            }
        }
    }

    /**
     * The button text is the only record of the reader state: the stop text means reading,
     * anything else means idle.
     */
    private void startStopRFIDScan() {
        // If powerOff fails, the text stays on stop, so the next press tries to stop again.
        if (btn_bottom_rfid.getText().toString().equalsIgnoreCase(getString(R.string.stop))) {
            UhfInstance.getInstance().stopRead();
            boolean isPowerOff = UhfInstance.getInstance().powerOff();
            if (!isPowerOff) return;
            btn_bottom_rfid.setText("RFID");
        } else {
            // If powerOn fails, the text stays RFID and reading never starts.
            boolean isPowerOn = UhfInstance.getInstance().powerOn();
            btn_bottom_rfid.setEnabled(true);
            if (!isPowerOn) return;
            UhfInstance.getInstance().startRead();
            btn_bottom_rfid.setText(getString(R.string.stop));
        }
    }

    // 设置是否可编辑
    private void setupIsEditor() {
        // && binds tighter than ||, so this reads: confirmed, or scan_start present and equal to
        // 0.
        if (maintainTask != null) {
            isEditor = isScaned || maintainTask.getSetting_scan_start() != null && maintainTask.getSetting_scan_start() == 0;
        }
        // Without editing rights the picture grid only previews pictures.
        pictureAdapter.setPreview(!isEditor);
        pictureAdapter.notifyDataSetChanged();

        if (isEditor) {
            btn_save.setText(R.string.end);
        } else {
            btn_save.setText(R.string.scan);
        }

        // Editable: only the save button is shown. Locked: the scan button shows, and the RFID
        // button shows only on UHF devices, because of the check below.
        btn_bottom_scan.setVisibility(isEditor ? View.GONE : View.VISIBLE);
        btn_bottom_rfid.setVisibility(isEditor ? View.GONE : View.VISIBLE);
        btn_save.setVisibility(isEditor ? View.VISIBLE : View.GONE);

        rl_skip.setVisibility(View.GONE);
        rl_skip_reason.setVisibility(View.GONE);
        // This runs after the isEditor visibility line, so on non-UHF devices the RFID button is
        // hidden whatever the state.
        if (!GlobalData.getInstance().isUhfDevice()) {
            btn_bottom_rfid.setVisibility(View.GONE);
        }

        // Every call re-renders the whole screen, so a successful scan also refreshes data and may
        // stamp the start time.
        initDatas();
    }


    /**
     * Lets the user pick up to 8 gallery images, with the camera allowed, and appends their paths
     * to the task's attachments.
     */
    private void showAlbum(final Context context) {
        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))                // Title.
                .statusBarColor(ContextCompat.getColor(this, R.color.app_main_color))  // StatusBar color.
                .toolBarColor(ContextCompat.getColor(this, R.color.app_main_color))    // Toolbar color.
                .navigationBarColor(ContextCompat.getColor(this, R.color.app_main_color)) // Virtual NavigationBar color.
                .build();

        Album.image(context) // Image selection.
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(8)
                .widget(widget)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // Files without a path are skipped. Appended paths stay in memory until
                        // saveData stores the task.
                        for (AlbumFile f : result) {
                            String fileName = f.getPath();
                            if (fileName != null) {
                                maintainTask.getAttachments().add(fileName);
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

    /**
     * Works on a copy of the attachment paths; checkable(false) makes it a plain viewer, and both
     * callbacks ignore the result.
     */
    private void showGallery() {
        ArrayList<String> items = new ArrayList<>();
        items.addAll(maintainTask.getAttachments());

        Album.gallery(this)
                .checkedList(items)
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

    /**
     * Takes one photo into the app's first external files directory, named by a 14-digit
     * yyyyMMddHHmmss timestamp plus .JPEG.
     */
    private void OpenCamara(final Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String fileName = time + ".JPEG";
        // The file is created before the camera starts, so the camera library gets an existing
        // target path.
        File path = new File(ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath() + "/" + fileName);
        FileUtils.createOrExistsFile(path);
        Album.camera(context) // Image capture.
                .image()
                .filePath(path.getAbsolutePath())
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {

                        // The photo is compressed and watermarked in place before its path is
                        // added, so the stored attachment is the watermarked file.
                        int quality = GlobalData.getInstance().getCompressQuality(result);
                        WaterMask.AddMultiWatermark(context, "", result, false, quality);

                        maintainTask.getAttachments().add(result);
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

    /**
     * RESULT_OK tells the caller the task changed.
     */
    private void finishok() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does one pass over the items. An item is unmaintained when is_abnormal is null and its value
     * is empty; otherwise it is maintained, and normal only when is_abnormal is 0.
     */
    private void setupCount(List<MaintainItem> list) {
        if (list == null) return;
        int totalCount = list.size();
        int normalCount = 0, abnormalCount = 0, unmaintainedCount = 0, maintainedCount = 0;
        for (MaintainItem item : list) {
            boolean isNormal = item.getIs_abnormal() != null && item.getIs_abnormal() == 0;

            // Every other maintained item counts as abnormal, including one with a value but a
            // null is_abnormal. Items (null,""), (0,"ok"), (1,"x") and (null,"5") give total 4,
            // unmaintained 1, normal 1, abnormal 2.
            if (item.getIs_abnormal() == null && StringUtils.isEmpty(item.getValue())) {
                unmaintainedCount++;
                continue;
            }

            maintainedCount++;
            if (isNormal) {
                ++normalCount;
            } else {
                ++abnormalCount;
            }
        }

        // Labels and colors are written inline as HTML font tags, so only the number is colored.
        tv_total_count.setText(Html.fromHtml("总项数: <font color='#3342AC'>" + totalCount + "</font>"));
        tv_normal_count.setText(Html.fromHtml("正常: <font color='#5CC8D5'>" + normalCount + "</font>"));
        tv_abnormal_count.setText(Html.fromHtml("异常: <font color='#FF0000'>" + abnormalCount + "</font>"));
        tv_unmaintained_count.setText(Html.fromHtml("未检: <font color='#AB9FC3'>" + unmaintainedCount + "</font>"));

        tv_bottom_maintained_count.setText(" " + maintainedCount);
        tv_bottom_unmaintained_count.setText(" " + unmaintainedCount);
    }

    private void saveData() {
        // Disabled for the duration of the write so a second tap cannot start another save; it is
        // enabled again at the end either way.
        btn_save.setEnabled(false);
        if (maintainTask != null) {
            // State 3 is what this screen writes for a finished task; the times come from the text
            // views as the user last set them.
            maintainTask.setState(3);
            maintainTask.setContent(tv_desc.getText().toString());
            // Attachments are taken from the picture adapter's current list, not from
            // maintainTask, so removals made in the grid are what get stored.
            maintainTask.setAttachments(pictureAdapter.getPictureList());
            maintainTask.setExec_start_time(tv_start_time.getText().toString());
            maintainTask.setExec_end_time(tv_end_time.getText().toString());
            maintainTask.setExec_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            // Only a successful write closes the screen; a failed write leaves it open with the
            // same data so the user can retry.
            if (OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(maintainTask)) {
                UIHelper.showToast(getApplicationContext(), getString(R.string.success));
                finishok();
            } else {
                UIHelper.showToast(getApplicationContext(), getString(R.string.save_failed));
            }

        } else {
            UIHelper.showToast(getApplicationContext(), getString(R.string.save_failed));
        }
        btn_save.setEnabled(true);
    }

    /**
     * Walks the items in order and stops at the first one failing a check, showing its message and
     * returning false. Items not yet dealt with and not abnormal are the ones auto-filled or
     * checked for a required value.
     */
    private boolean autoSetCorrectItem(Boolean clearNotDeal) {
        List<MaintainItem> maintainItems = maintainTask.getItems();
        for (MaintainItem item : maintainItems) {
            // A null is_has_deal counts as 0, and a null is_abnormal counts as normal.
            if ((item.getIs_has_deal() == null || item.getIs_has_deal() == 0) &&
                    (item.getIs_abnormal() == null || item.getIs_abnormal() == 0)) {
                // A required-fill item blocks saving before any auto-fill, even when the task
                // allows auto-fill.
                if (item.isRequire_fill()) {
                    XPopup.Builder builder = new XPopup.Builder(this);
                    ConfirmPopupView confirmPopupView =
                            builder.asConfirm(getString(R.string.prompt),
                                            "【" + item.getCate() + "】" + getString(R.string.item_not_null),
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            })
                                    .setConfirmText(getString(R.string.confirm));
                    confirmPopupView.isHideCancel = true;
                    confirmPopupView.show();
                    return false;
                }

                // With auto-fill on, type 3 items get the fixed value 正常 and type 2 items get
                // their correct option. Both are marked normal and dealt with, so setupCount then
                // counts them as normal.
                if (maintainTask.isAutoFill()) {
                    // 填是非或填值
                    if (item.getType() == 3) {
                        item.setIs_abnormal(0);
                        item.setValue("正常");
                        item.setIs_has_deal(1);
                    }
                    if (item.getType() == 2) {
                        item.setIs_abnormal(0);
                        item.setValue(item.getCorrect_option());
                        item.setIs_has_deal(1);
                    }
                }
                // Type 1 items are never auto-filled, so an untouched one always stops the save
                // with a toast.
                if (item.getType() == 1) {
                    UIHelper.showToast(getApplicationContext(), "【" + item.getCate() + "】" + getString(R.string.item_not_null));

                    return false;
                }
                // 保存自动填写的项
                if (!clearNotDeal && maintainTask.isAutoFill()) {
                    // Stores the filled item both in the task copy and in the item store, so the
                    // later task write and any item reload agree.
                    maintainTask.updateOneItem(item);
                    OfflineMaintainTaskSaveFile.getInstance().updateMaintainItem(recordId, item);
                }
            }

            // 必填照片未上传
            if ((item.isRequire_photo() || (item.isRequire_photo_abnormal() && item.item_abnormal())) &&
                    item.getRequire_photo_atms().isEmpty() &&
                    StringUtils.isEmpty(item.getAttachments_path())) {

                // The photo rule applies to every item, dealt with or not. An item needs at least
                // one required-photo attachment or an attachment path when it always requires a
                // photo, or when it is abnormal and requires one for that case.
                XPopup.Builder builder = new XPopup.Builder(this);
                ConfirmPopupView confirmPopupView =
                        builder.asConfirm(getString(R.string.prompt),
                                        "【" + item.getCate() + "】 " + "的必填照片还未上传！",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        })
                                .setConfirmText(getString(R.string.confirm));
                confirmPopupView.isHideCancel = true;
                confirmPopupView.show();
                return false;
            }
        }

        // True only when every item passed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result is dropped, including scans, item edits and NFC binds.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1003://保养项编辑返回
                // Items are reloaded from storage because the item screen saves its changes there.
                // setResult marks this screen as changed even if the user leaves without saving.
                List<MaintainItem> maintainItems = OfflineMaintainTaskSaveFile.getInstance().queryMaintainItems(recordId);
                if (maintainItems != null) {
                    adapter.replaceData(maintainItems);
                    setupCount(maintainItems);
                    setResult(RESULT_OK);
                }
                break;
            case 104://NFC绑定返回
                // A bind result counts only when isNFCBind is true; the tag id then goes through
                // the same check as a direct NFC read.
                Bundle nfcResultExtras = data.getExtras();
                boolean isNFCBind = data.getBooleanExtra("isNFCBind", false);

                if (!isNFCBind) {
                    return;
                }
                String nfcResult = data.getStringExtra("tid");
                doNFCResult(nfcResult);
                break;
            case 103:
                Bundle rfidExtras = data.getExtras();
                // A missing tid ends handling quietly; otherwise it is compared like an NFC tag
                // id.
                String rfidResultString = rfidExtras.getString("tid");
                if (rfidResultString == null) return;
                doNFCResult(rfidResultString);
                break;
            case 101://二维码扫描回调
                // Request 101 is the camera scan started in startScan, which returns its text
                // under extra_string.
                if (data != null) {
                    String result = data.getExtras().getString("extra_string");
                    doScanResult(result);
                }
                break;
        }

    }

    @Override
    public void onScanResult(String result) {
        // Infrared scanner results share the barcode handling.
        doScanResult(result);
    }

    private void doScanResult(String result) {
        // The raw text is reduced to a device serial by ScanUtil before comparing.
        String devsn = ScanUtil.interceptResult(result, false);
        devsn = ScanUtil.decodeTwice(devsn);

        // Case-insensitive match against the task's device serial. A match confirms the device and
        // unlocks editing; any other serial only produces a toast naming it.
        if (devsn.equalsIgnoreCase(maintainTask.getDevsn())) {
            isScaned = true;
            setupIsEditor();
        } else {
            UIHelper.showToast(this, getString(R.string.equipoment_not_in_maintain_task) + " " + devsn);
        }
    }

    @Override
    public void onNfcResult(String tid) {
        doNFCResult(tid);
    }

    public void doNFCResult(String nfcResult) {
        String tid = maintainTask.getDev_tid();
        // An empty stored tag id never matches, so such tasks cannot be unlocked by NFC or RFID.
        // Matching ignores letter case.
        if (StringUtils.isEmpty(tid) || !tid.equalsIgnoreCase(nfcResult)) {
            UIHelper.showToast(this, getString(R.string.equipoment_not_in_maintain_task) + " " + nfcResult);
            return;
        }

        isScaned = true;
        setupIsEditor();
    }

    // 外接RFID扫码
    private void checkUhfTid(String tid) {
        // Reads that arrive while the reader is idle, with the button showing RFID, are ignored.
        String btnText = btn_bottom_rfid.getText().toString();
        if (btnText.equalsIgnoreCase("RFID")) {
            return;
        }

        String checkTid = maintainTask.getDev_tid();
        // Unlike the NFC check, this comparison is case-sensitive.
        if (!StringUtils.isEmpty(checkTid) && checkTid.compareTo(tid) == 0) {
            startStopRFIDScan();
            // The reader is stopped first, then the task's own serial is fed through the barcode
            // path to unlock editing.
            doScanResult(maintainTask.getDevsn());
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so messages are
     * handled on the main thread and can touch views. Only what 1001 with a non-empty tid_data is
     * acted on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                Bundle bundle = msg.getData();
                if (bundle == null) return;
                String tid = bundle.getString("tid_data", "");
                if (StringUtils.isEmpty(tid)) return;
                checkUhfTid(tid);
            }
        }
    };

    /**
     * Explanation dialog shown while the camera permission is missing, kept so
     * onRequestPermissionsResult can dismiss it.
     */
    private AlertDialog permissPopup = null;
    /**
     * Receives results from the in-process camera scan started by ScanUtil.startScan and hands
     * them to doScanResult.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(final String result, int type, BarcodeFormat format) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }
    };

    private void startScan() {
        // A missing permission only shows the explanation; the scan start below still runs.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        // Request code 101 is used both for the scan result in onActivityResult and for the
        // permission retry.
        ScanUtil.startScan(OfflineMaintainTaskDeviceActivity.this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog is closed whatever the answer; a granted camera permission for
        // request 101 restarts the scan.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inner class so each row can read isEditor from the activity; a row's arrow is shown only
     * while editing is allowed.
     */
    public class MaintainItemAdapter extends BaseQuickAdapter<MaintainItem, BaseViewHolder> {

        public MaintainItemAdapter() {
            super(R.layout.item_maintain_items);
        }

        /**
         * A module header is shown for the first row and wherever module_id differs from the
         * previous row, so items must be sorted by module for the grouping to read correctly.
         */
        Boolean isShowHead(int position, MaintainItem category) {
            Boolean flag = true;
            if (position == 0) {
                flag = true;
            } else {//其它position 则需要判断上一个item和当前item的 module_id 是否有变化
                //上一个item
                MaintainItem lastEntity = mData.get(position - 1);
                if (lastEntity != null && lastEntity.getModule_id() == category.getModule_id()) {
                    flag = false;
                }
            }
            return flag;
        }

        @Override
        protected void convert(BaseViewHolder helper, MaintainItem item) {
            // The layout position is used directly as an index into mData, so the adapter must not
            // get header views.
            Boolean isShowHead = isShowHead(helper.getLayoutPosition(), item);

            boolean isNormal = item.getIs_abnormal() != null && item.getIs_abnormal() == 0;
            Boolean isDelete = (item.getIs_erases() != null && item.getIs_erases() == 1);

            Boolean isShowDetail = false;
            String itemStateText = "已完成";
            int itemStateTextColor = ContextCompat.getColor(getApplicationContext(), R.color.state_green);
            // Stays 0 for unfinished and normal items; only abnormal items get orange (erased) or
            // red (not erased).
            int textColor = 0;

            String correctText = "";
            // The same unfinished rule as setupCount, so the list and the counters agree.
            if (item.getIs_abnormal() == null && StringUtils.isEmpty(item.getValue())) {
                isShowDetail = false;
                itemStateText = "未完成";
                itemStateTextColor = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
            } else {
                isShowDetail = true;
                itemStateText = "已完成";
                itemStateTextColor = ContextCompat.getColor(getApplicationContext(), R.color.state_green);
                // Abnormal covers any is_abnormal other than 0, including null when a value
                // exists.
                if (!isNormal) {
                    if (isDelete) {
                        correctText = "是(已消除)";
                        textColor = ContextCompat.getColor(getApplicationContext(), R.color.state_orange);
                    } else {
                        correctText = "是(未消除)";
                        textColor = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
                    }
                } else {
                    correctText = "否";
                }
            }

            // setGone shows a view when its flag is true. The value row appears only for finished
            // items, the treatment record only for finished abnormal ones, and the remark only
            // when it is non-empty.
            helper.setGone(R.id.ll_header, isShowHead)
                    .setText(R.id.tv_module, item.getModule_name())
                    .setText(R.id.tv_item_name, Html.fromHtml(item.getCateAndSn()))
                    .setText(R.id.tv_item_state, itemStateText)
                    .setTextColor(R.id.tv_item_state, itemStateTextColor)
                    .setText(R.id.tv_standard, item.getContent())
                    .setText(R.id.tv_item_value, item.getValue())
                    .setGone(R.id.tv_item_value_des, isShowDetail)
                    .setGone(R.id.tv_item_value, isShowDetail)
                    .setText(R.id.tv_correct, correctText)
                    .setTextColor(R.id.tv_correct, textColor)
                    .setText(R.id.tv_treating_record, item.getTreating_record())
                    .setGone(R.id.tv_treating_record_des, isShowDetail && !isNormal)
                    .setGone(R.id.tv_treating_record, isShowDetail && !isNormal)
                    .setText(R.id.tv_remark, item.getRemark())
                    .setGone(R.id.tv_remark_des, !StringUtils.isEmpty(item.getRemark()))
                    .setGone(R.id.tv_remark, !StringUtils.isEmpty(item.getRemark()))
                    .setGone(R.id.img_arrow_right, isEditor);
        }
    }


}
