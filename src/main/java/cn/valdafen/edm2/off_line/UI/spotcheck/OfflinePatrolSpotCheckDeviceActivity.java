/*
 * Runs one offline spot-check record for a single device. It loads the record by the id passed in
 * the intent and shows the device details, check items and photos. Changes are written back
 * through OfflinePatrolSpotCheckSaveFile. Editing stays locked until the device is identified by a
 * barcode scan, an NFC tag or a UHF tag read, or until the record's no-scan setting equals 1. Each
 * successful identification ends in setupIsEditor, which recomputes the skip and edit flags and
 * redraws the buttons and lists. Items are edited in OfflinePatrolItemActivity and reloaded from
 * storage on return. Saving first checks items or fills them in automatically, while skipping
 * stores a reason and closes the screen.
 */
package cn.valdafen.edm2.off_line.UI.spotcheck;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.off_line.UI.patrol.OfflinePatrolItemActivity;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.off_line.file.OfflinePatrolSpotCheckSaveFile;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.MediaLoader;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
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
 * Implements OnNfcResultListener so that nfcUtil, driven from onResume, onPause and onNewIntent,
 * can hand each read NFC tag to onNfcResult.
 */
public class OfflinePatrolSpotCheckDeviceActivity extends BaseActivity implements
        OnNfcResultListener {

    private TextView tv_title;
    private ImageView iv_back_title;
    private Button btn_bottom_scan;
    private Button btn_bottom_rfid;
    private TextView tv_device_name;
    private TextView tv_location_name;
    private TextView tv_require;
    private TextView tv_remarks;
    private Button btn_save;
    private Button btn_skip;
    private RelativeLayout rl_skip;
    private RelativeLayout rl_skip_reason;
    private TextView tv_skip;
    private TextView tv_skip_reason;
    /**
     * Lists the check items of the record and reloads them in full from the record or from storage
     * through replaceData.
     */
    private PatrolItemAdapter adapter;

    private RecyclerView recycler_view_items;

    private RecyclerView upload_picture_layout;    //选择图片显示列表
    private ImageSelectGridAdapter pictureAdapter;

    /**
     * Key of the record being executed. It is read from the "record_id" extra, where -1 means the
     * extra was missing. It is also used for every storage query and is passed to the item editor.
     */
    private Long recordId;
    /**
     * The loaded record. It is changed in place by skip, save and item updates and then written
     * back whole through updatePatrolSpotCheck.
     */
    private PatrolSpotCheck patrolspotcheck;

    private Boolean isAllowChoosePhoto;

    /**
     * Permission dialog shown when the camera permission is missing; onRequestPermissionsResult
     * dismisses it whatever the outcome.
     */
    private AlertDialog permissPopup = null;
    private NfcUtil nfcUtil = new NfcUtil();

    /**
     * Derived in setupIsEditor: true only when the record is not skipped and the device has been
     * identified or the no-scan setting is 1.
     */
    private boolean isEditor = false;//是否可编辑
    /**
     * Derived from the record's skip reason being non-zero, so any non-zero reason id counts as
     * skipped.
     */
    private boolean isSkiped = false;//是否跳过该点
    /**
     * Starts from the "is_scaned" extra so a caller can open the screen already unlocked; the
     * shown code only ever sets it to true after that.
     */
    private boolean isScaned = false;//是否扫过该设备

    /**
     * Receives UHF reader results once onCreate has registered it on UHF devices. Only messages
     * whose what is 1001 and that carry a non-empty "tid_data" string reach checkUhfTid; anything
     * else is dropped.
     */
    private Handler mHandler = new Handler() { //UHF 读卡结果
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {

                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                String uhfTagInfo = bundle.getString("tid_data", "");
                if (StringUtils.isEmpty(uhfTagInfo)) {
                    return;
                }
                checkUhfTid(uhfTagInfo);
            }
        }
    };

    /**
     * Camera scan callback; only the text of the result is used, and the type and barcode format
     * are logged away.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String result, int resultType, BarcodeFormat barcodeFormat) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }
    };

    /**
     * Turns raw scan text into a serial number in two steps: ScanUtil.interceptResult trims it,
     * then decodeTwice decodes it. The serial is compared with the record's devsn, ignoring case.
     * A match marks the device as scanned and redraws the screen through setupIsEditor. A mismatch
     * leaves the screen locked and shows the decoded serial in a toast, so the user can see which
     * device was read.
     */
    private void doScanResult(String result) {
        result = ScanUtil.interceptResult(result, false);
        String devsn = ScanUtil.decodeTwice(result);
        if (devsn.equalsIgnoreCase(patrolspotcheck.getDevsn())) {
            isScaned = true;
            setupIsEditor();
        } else {
            UIHelper.showToast(this, getString(R.string.equipoment_not_in_spot_check) + " " + devsn);
        }
    }

    /**
     * Unlocks the screen when the tag equals the record's dev_tid, ignoring case. A record with an
     * empty dev_tid rejects every tag, so such devices can only be unlocked by barcode or by the
     * no-scan setting. Called from onNfcResult and from the 103 and 104 activity results.
     */
    public void doNFCResult(String nfcTag) {
        String patrolNFCTAG = patrolspotcheck.getDev_tid();
        if (StringUtils.isEmpty(patrolNFCTAG) || (!patrolNFCTAG.equalsIgnoreCase(nfcTag))) {
            UIHelper.showToast(this, getString(R.string.equipoment_not_in_spot_check) + " " + nfcTag);
        } else {
            isScaned = true;
            setupIsEditor();
        }
    }

    /**
     * The permission dialog only informs the user; the scan is started with request code 101 in
     * either case. When the permission is later granted, onRequestPermissionsResult starts it
     * again with that same code.
     */
    private void startScan() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dialog is dismissed before the code is checked, so it closes on a denial too; only a
        // grant for request code 101 restarts the scan.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offlinen_patrol_spot_check_line);
        ActivityManager.getInstance().addActivity(this);
        try {
            // An IllegalStateException from Album.initialize is caught and ignored, so the screen
            // still opens when the album library has already been set up.
            Album.initialize(AlbumConfig.newBuilder(this)
                    .setAlbumLoader(new MediaLoader())
                    .build());
        } catch (IllegalStateException e) {
        }

        // initArgs may call finish() and leave the record null. finish() does not stop onCreate,
        // so the return below keeps the view setup from running without a record.
        initArgs();
        if (patrolspotcheck == null) {
            return;
        }
        initViews();
        // Must run after initViews because it changes button visibility and fills every view
        // through initDatas.
        setupIsEditor();
        initClicks();
        // On UHF hardware the reader posts its tag reads to mHandler, which is how RFID reads
        // reach checkUhfTid.
        if (GlobalData.getInstance().isUhfDevice()) {
            UhfInstance.getInstance().setHandler(mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables NFC reading only while the screen is in the foreground; onPause turns it off
        // again.
        nfcUtil.onResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭前台发布系统
        nfcUtil.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC tag intents arrive here while the screen is in front, and nfcUtil passes the tag id
        // on to onNfcResult.
        nfcUtil.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * Reads the record id and the pre-scanned flag from the intent. A missing id or a record that
     * is not found shows a data-error toast and finishes the screen. The caller then sees
     * patrolspotcheck as null.
     */
    private void initArgs() {
        recordId = getIntent().getLongExtra("record_id", -1);
        isScaned = getIntent().getBooleanExtra("is_scaned", false);

        if (recordId == -1) {
            UIHelper.showToast(this, getString(R.string.data_error));
            finish();
            return;
        }
        patrolspotcheck = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolSpotCheckByID(recordId);
        if (patrolspotcheck == null) {
            UIHelper.showToast(this, getString(R.string.data_error));
            finish();
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.patrolspot_exec));

        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);

        btn_bottom_scan = (Button) findViewById(R.id.btn_bottom_scan);
        btn_bottom_rfid = (Button) findViewById(R.id.btn_bottom_rfid);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);
        tv_require = (TextView) findViewById(R.id.tv_require);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_skip = (Button) findViewById(R.id.btn_skip);
        upload_picture_layout = (RecyclerView) findViewById(R.id.upload_picture_layout);
        rl_skip = (RelativeLayout) findViewById(R.id.rl_skip);
        rl_skip_reason = (RelativeLayout) findViewById(R.id.rl_skip_reason);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_skip_reason = (TextView) findViewById(R.id.tv_skip_reason);
        recycler_view_items = (RecyclerView) findViewById(R.id.recycler_view_items);

        adapter = new PatrolItemAdapter();
        recycler_view_items.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(recycler_view_items);
        adapter.setEmptyView(R.layout.layout_empty_data, recycler_view_items);

        // Photos are shown four per row, and the adapter accepts at most 9 pictures.
        GridLayoutManager recyclerviewlayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        upload_picture_layout.setLayoutManager(recyclerviewlayoutManager);
        pictureAdapter = new ImageSelectGridAdapter(this);
        upload_picture_layout.setAdapter(pictureAdapter);
        pictureAdapter.setSelectMax(9);
    }


    private void initClicks() {
        //标题栏返回
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // While the screen is locked, a tap does not open anything. The "need scan" toast appears
        // only when the record is not skipped and the no-scan setting is null or 0, so a skipped
        // record stays silent. When the screen is editable, only the record id and the tapped
        // position are sent to the item editor. Request code 1003 brings its changes back through
        // onActivityResult.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!isEditor) {
                    if (!isSkiped && (patrolspotcheck.getSetting_no_scan() == null || patrolspotcheck.getSetting_no_scan() == 0)) {
                        ToastUtils.showLong(getString(R.string.need_scan));
                    }
                    return;
                }
                if (adapter.getItem(position) instanceof PatrolItem) {
                    PatrolItem item = (PatrolItem) adapter.getItem(position);
                    Intent intent = new Intent(OfflinePatrolSpotCheckDeviceActivity.this, OfflinePatrolItemActivity.class);
                    intent.putExtra("item_type", 2);
                    intent.putExtra("record_id", recordId);
                    intent.putExtra("item_position", position);
                    startActivityForResult(intent, 1003);
                }
            }
        });

        //保存
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PatrolItem> items = patrolspotcheck.getItems();
                if (items == null) {
                    UIHelper.showToast(getApplicationContext(), getString(R.string.data_error));
                    return;
                }

                // When setting_write_fail is null or anything but 1, items with an empty value are
                // counted first. For example, 5 items with 2 empty values show a confirmation with
                // 2. Confirming runs autoSetCorrectItem(true) and then saves. With a count of 0
                // the save happens at once without autoSetCorrectItem. When the setting is 1,
                // autoSetCorrectItem(false) runs straight away and also writes the filled-in items
                // to storage.
                if (patrolspotcheck.getSetting_write_fail() == null || patrolspotcheck.getSetting_write_fail() != 1) {
                    int uncompeleted = 0;
                    for (PatrolItem item :items) {
                        if (StringUtils.isEmpty(item.getValue())) {
                            uncompeleted += 1;
                        }
                    }
                    if (uncompeleted > 0) {
                        AlertDialog.Builder effectTips = new AlertDialog.Builder(OfflinePatrolSpotCheckDeviceActivity.this);
                        effectTips.setTitle(getString(R.string.prompt))
                                .setMessage(String.format(getString(R.string.prompt_item_uncompelete), uncompeleted))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!autoSetCorrectItem(true)) {
                                            return;
                                        }
                                        saveData();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null);
                        effectTips.create();
                        effectTips.show();
                        return;
                    }
                } else if (!autoSetCorrectItem(false)) {
                    return;
                }

                saveData();
            }
        });

        //跳过
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either cancels an existing skip or starts one; setupIsEditor
                // labels it to match the current state.
                if (isSkiped) {
                    cancelSkip();
                }
                else {
                    // Builds the choices from the text of every stored skip reason, in the order
                    // that queryAllSeasons returns them.
                    List<String> skipReason = new ArrayList<>();
                    List<PatrolSkipReasons> lstSeasons = OfflinePatrolSpotCheckSaveFile.getInstance().queryAllSeasons();
                    for (PatrolSkipReasons reason : lstSeasons) {
                        skipReason.add(reason.getValue());
                    }
                    new XPopup.Builder(OfflinePatrolSpotCheckDeviceActivity.this)
                            .asBottomList(getString(R.string.skip_reason), skipReason.toArray(new String[0]),
                                    new OnSelectListener() {
                                        @Override
                                        public void onSelect(int position, String text) {
                                            // The chosen text is mapped back to an id by comparing
                                            // it with the reason texts, ignoring case and keeping
                                            // the first match. An unmatched text keeps id 0, which
                                            // setupIsEditor reads as not skipped.
                                            long reason_id = 0;
                                            for (PatrolSkipReasons reason : lstSeasons) {
                                                if (text.equalsIgnoreCase(reason.getValue())) {
                                                    reason_id = reason.getId();
                                                    break;
                                                }
                                            }
                                            // The reason whose text is 其他原因 opens an input popup.
                                            // The typed text is stored as the skip context,
                                            // together with that reason's id. Every other reason
                                            // skips with a null context.
                                            if (text.equalsIgnoreCase("其他原因")) {
                                                long finalReason_id = reason_id;
                                                new XPopup.Builder(OfflinePatrolSpotCheckDeviceActivity.this)
                                                        .asInputConfirm(getString(R.string.skip_reason), "其他原因", "请输入跳过原因",
                                                                new OnInputConfirmListener() {
                                                                    @Override
                                                                    public void onConfirm(String text) {
                                                                        doSkip(finalReason_id, text);
                                                                    }
                                                                })
                                                        .show();
                                            } else {
                                                doSkip(reason_id, null);
                                            }
                                        }
                                    })
                            .show();
                }
            }
        });

        //扫码
        btn_bottom_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        //rfid扫描
        btn_bottom_rfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStopRFIDScan();
            }
        });

        pictureAdapter.setOnItemClickListener(new ImageSelectGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                showGallery();
            }
        });

        pictureAdapter.setOnPictureChangedListener(new ImageSelectGridAdapter.OnPictureChangedListener() {
            @Override
            public void onAddPicClick() {
                OpenCamara(OfflinePatrolSpotCheckDeviceActivity.this);
            }

            @Override
            public void onRemovePicClick(int position) {

            }
        });
    }   //initClicks

    /**
     * Rebuilds the picture list from the record's attachment paths each time it is called, marking
     * each entry as type 1 and not downloaded. Callers run it after every change, so the adapter
     * always mirrors the record.
     */
    private List<ImageSelectItem> initAttachment() {
        List<ImageSelectItem> attachment_list = new ArrayList<ImageSelectItem>();
        for (String image_path : patrolspotcheck.getAttachments()) {
            ImageSelectItem image = new ImageSelectItem();
            image.setIsdownload(false);
            image.setPath(image_path);
            image.setType(1);
            attachment_list.add(image);
        }
        return attachment_list;
    }

    /**
     * Fills the header texts, pictures and items from the record. The skip row text is set only
     * when the record is skipped with a non-zero reason. Custom skip text takes priority;
     * otherwise the text of the stored reason is looked up by its id. The item list is replaced
     * only when the record has items.
     */
    private void initDatas() {
        List<ImageSelectItem> attachment_list = initAttachment();
        pictureAdapter.setSelectList(attachment_list);

        List<PatrolItem> patrolItems = patrolspotcheck.getItems();
        if (patrolspotcheck != null) {
            tv_device_name.setText(patrolspotcheck.getDevname());
            tv_location_name.setText(patrolspotcheck.getLocation_name());
            tv_require.setText(patrolspotcheck.getStandard_require());
            tv_remarks.setText(patrolspotcheck.getContent());
            if (isSkiped && (patrolspotcheck.getSkip_reason() != 0)) {
                tv_skip.setText("跳过");
                if (patrolspotcheck.getSkip_context() != null && !patrolspotcheck.getSkip_context().isEmpty()) {
                    tv_skip_reason.setText(patrolspotcheck.getSkip_context());
                }
                else {
                    PatrolSkipReasons reason = OfflinePatrolSpotCheckSaveFile.getInstance().querySeasonById(
                            patrolspotcheck.getSkip_reason());
                    tv_skip_reason.setText(reason.getValue());
                }
            }
        }
        if (patrolItems != null) {
            adapter.replaceData(patrolItems);
        }
    }

    /**
     * The button label is the only reader state: while it reads the stop string, reading is
     * active. Stopping turns the power off, and if that fails the label stays on stop. Starting
     * returns while the label still reads "RFID" when powering on fails. checkUhfTid relies on
     * this label to ignore reads while the reader is idle.
     */
    private void startStopRFIDScan() {
        if (btn_bottom_rfid.getText().toString().equalsIgnoreCase(getString(R.string.stop))) {
            UhfInstance.getInstance().stopRead();
            if (!UhfInstance.getInstance().powerOff()) {
                return;
            }
            btn_bottom_rfid.setText("RFID");
        } else {
            boolean is_power_on = UhfInstance.getInstance().powerOn();
            btn_bottom_rfid.setEnabled(true);
            if (!is_power_on) {
                return;
            }
            UhfInstance.getInstance().startRead();
            btn_bottom_rfid.setText(getString(R.string.stop));
        }
    }

    /**
     * Stores the reason id and text and sets state 3. It then closes the screen with RESULT_OK
     * without looking at the result of updatePatrolSpotCheck.
     */
    private void doSkip(long reason_id, String reason_context) {
        if (patrolspotcheck != null) {
            patrolspotcheck.setSkip_reason(reason_id);
            patrolspotcheck.setSkip_context(reason_context);
            patrolspotcheck.setState(3);

            OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolspotcheck);
        }
        finishok();
    }

    /**
     * Clearing the reason to 0 makes setupIsEditor treat the record as not skipped, and the state
     * goes back to 1. The screen stays open and is redrawn for scanning or editing.
     */
    private void cancelSkip() {
        if (patrolspotcheck != null) {
            patrolspotcheck.setSkip_reason((long) 0);
            patrolspotcheck.setSkip_context("");
            patrolspotcheck.setState(1);

            OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolspotcheck);
        }
        setupIsEditor();
    }

    /**
     * Worked example: with skip reason 0, isScaned false and no-scan setting 1, isEditor is true;
     * with skip reason 5, isSkiped is true and isEditor is false whatever was scanned. A skipped
     * record shows only the skip rows and a "取消跳过" button. A locked record shows only the scan and
     * RFID buttons. An editable record hides them and shows save and skip.
     */
    private void setupIsEditor() {
        if (patrolspotcheck != null) {
            isSkiped = patrolspotcheck.getSkip_reason() != 0;
            isEditor = !isSkiped && (isScaned || ((patrolspotcheck.getSetting_no_scan() != null) && (patrolspotcheck.getSetting_no_scan() == 1)));
        }
        // Pictures can only be previewed, not added, while the screen is not editable.
        pictureAdapter.setPreview(!isEditor);
        pictureAdapter.notifyDataSetChanged();

        if (isEditor || isSkiped) {
            btn_save.setText(R.string.end);
        }
        else {
            btn_save.setText(R.string.scan);
        }

        if (isSkiped) {
            btn_bottom_scan.setVisibility(View.GONE);
            btn_bottom_rfid.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_skip.setVisibility(View.VISIBLE);
            rl_skip.setVisibility(View.VISIBLE);

            rl_skip_reason.setVisibility(View.VISIBLE);
            btn_skip.setText("取消跳过");
        }
        else {
            btn_bottom_scan.setVisibility(isEditor ? View.GONE : View.VISIBLE);
            btn_bottom_rfid.setVisibility(isEditor ? View.GONE : View.VISIBLE);
            btn_save.setVisibility(isEditor ? View.VISIBLE : View.GONE);

            rl_skip.setVisibility(View.GONE);
            rl_skip_reason.setVisibility(View.GONE);
            btn_skip.setText("跳过");
            btn_skip.setVisibility(isEditor ? View.VISIBLE : View.GONE);
        }

        // Every state change ends by refilling all displayed data, so the item rows pick up the
        // current isEditor value for their arrows.
        initDatas();
    }

    /**
     * Lets the user pick up to 8 images from a 3-column album that also offers the camera. Each
     * non-null path is appended to the record's attachments, and the picture grid is rebuilt from
     * the record. Cancelling only shows a toast.
     */
    private void showAlbum(final Context context) {
        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))
                .statusBarColor(ContextCompat.getColor(this, R.color.app_main_color))
                .toolBarColor(ContextCompat.getColor(this, R.color.app_main_color))
                .navigationBarColor(ContextCompat.getColor(this, R.color.app_main_color))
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
                        for (AlbumFile albumFile : result) {
                            String attachment = albumFile.getPath();
                            if (attachment != null) {
                                patrolspotcheck.getAttachments().add(attachment);
                            }
                        }

                        List<ImageSelectItem> pictures_list = initAttachment();
                        pictureAdapter.setSelectList(pictures_list);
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
     * Shows the current attachments in a view-only gallery. It is given a copy of the list, and
     * its results are ignored, so browsing never changes the record.
     */
    private void showGallery() {
        ArrayList<String> attachments = new ArrayList<>();
        attachments.addAll(patrolspotcheck.getAttachments());

        Album.gallery(this)
                .checkedList(attachments)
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
     * Names the photo from the current time to the second plus ".JPEG" and creates the file in the
     * app's first external files directory before the camera writes to it.
     */
    private void OpenCamara(final Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        final String filename = formatter.format(date) + ".JPEG";

        File sourceFile = new File(ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath() + "/" + filename);
        FileUtils.createOrExistsFile(sourceFile);

        Album.camera(context)
                .image()
                .filePath(sourceFile.getAbsolutePath())
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        // Adds a watermark to the taken photo at that same path, using a
                        // compression quality chosen for the file. The photo is appended to the
                        // record and the picture grid is rebuilt.
                        int quality = GlobalData.getInstance().getCompressQuality(result);
                        WaterMask.AddMultiWatermark(context, "", result, false, quality);
                        patrolspotcheck.getAttachments().add(result);

                        List<ImageSelectItem> pictures_list = initAttachment();
                        pictureAdapter.setSelectList(pictures_list);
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
     * RESULT_OK tells the opener that this record changed.
     */
    private void finishok() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The save button is disabled while the save runs and enabled again at the end. The record
     * gets state 3, the remarks text, the adapter's picture list and the current time as
     * "yyyy-MM-dd HH:mm:ss". Only a successful write closes the screen with RESULT_OK; a failure
     * shows a toast and keeps the edits on screen.
     */
    private void saveData() {
        btn_save.setEnabled(false);
        if (patrolspotcheck != null) {
            patrolspotcheck.setState(3);
            patrolspotcheck.setContent(tv_remarks.getText().toString());
            patrolspotcheck.setAttachments(pictureAdapter.getPictureList());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            patrolspotcheck.setExec_time(sdf.format(new Date()));

            boolean isSave = OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolSpotCheck(patrolspotcheck);
            if (isSave) {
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
     * Walks the items in order and stops at the first problem, returning false after a prompt. An
     * item that is neither handled nor abnormal (null counts as 0) is rejected if it must be
     * filled in. Otherwise type 3 gets "正常" and type 2 gets its correct option, and both are
     * marked handled and normal. Type 1 is rejected. Example: a new type 2 item followed by a new
     * type 1 item gets the correct option and then stops at the toast. With isQuery false, each
     * filled item is also written to the record and to storage.
     */
    private boolean autoSetCorrectItem(Boolean isQuery) {

        for (PatrolItem item : patrolspotcheck.getItems()) {
            if (0 == (item.getIs_has_deal() != null ? item.getIs_has_deal() : 0) &&
                0 == (item.getIs_abnormal() != null ? item.getIs_abnormal() : 0)) {
                if (item.isRequire_fill()) {
                    ConfirmPopupView confirmPopupView = new XPopup.Builder(this)
                            .asConfirm(getString(R.string.prompt),
                                    "【" + item.getName() + "】" + getString(R.string.item_not_null),
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    })
                            .setConfirmText(getString(R.string.confirm));
                    confirmPopupView.isHideCancel = true;
                    confirmPopupView.show();
                    return false;
                } else {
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
                    if (item.getType() == 1) {
                        //存在必填输入框
                        UIHelper.showToast(getApplicationContext(), "【" + item.getName() + "】" + getString(R.string.item_not_null));
                        return false;
                    }
                    if (!isQuery) {
                        patrolspotcheck.updateOneItem(item);
                        OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolItem(recordId ,item);
                    }
                }
            }

            // Runs for every item, filled in or not. It fails when a photo is required, or
            // required because the item is abnormal, and the item has neither attachments nor an
            // attachment path.
            if ((item.isRequire_photo() || (item.isRequire_photo_abnormal() && item.item_abnormal())) && item.isAttachmentsEmpty() && StringUtils.isEmpty(item.getAttachments_path())) {
                ConfirmPopupView confirmPopupView = new XPopup.Builder(this)
                        .asConfirm(getString(R.string.prompt),
                                "【" + item.getName() + "】 的必填照片还未上传！",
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

        return true;
    }

    /**
     * Shows each check item with a state label. Value rows appear only once the item has a state,
     * and the erase and treatment rows appear only for abnormal items. Time and remark rows appear
     * only when they are non-empty, and the arrow appears only while the screen is editable.
     */
    public class PatrolItemAdapter extends BaseQuickAdapter<PatrolItem, BaseViewHolder> {

        public PatrolItemAdapter() {
            super(R.layout.item_patrol_items);
        }

        @Override
        protected void convert(BaseViewHolder helper, PatrolItem item) {
            boolean isNormal = ((item.getIs_abnormal() != null) && item.getIs_abnormal() == 0);
            String stateText;
            int stateColor = Color.WHITE;
            int stateBackcolor = Color.TRANSPARENT;
            Boolean hasState = false;
            // An item counts as unchecked only when is_abnormal is null and the value is empty.
            // Any other case without is_abnormal equal to 0 is shown as abnormal. For example,
            // is_abnormal null with value "12" shows "异常".
            if (item.getIs_abnormal() == null && StringUtils.isEmpty(item.getValue())) {
                stateText = "未检";
                stateColor = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
            } else {
                hasState = true;
                if (isNormal) {
                    stateText = "正常";
                    stateBackcolor = ContextCompat.getColor(getApplicationContext(), R.color.state_blue);
                } else {
                    stateText = "异常";
                    stateBackcolor = ContextCompat.getColor(getApplicationContext(), R.color.state_red);
                }
            }
            helper.setText(R.id.tv_item_name, item.getName())
                    .setText(R.id.tv_item_state, stateText)
                    .setTextColor(R.id.tv_item_state, stateColor)
                    .setBackgroundColor(R.id.tv_item_state, stateBackcolor)
                    .setText(R.id.tv_standard, item.getRemark())
                    .setText(R.id.tv_item_value, item.getValue())
                    .setGone(R.id.tv_item_value_des, hasState)
                    .setGone(R.id.tv_item_value, hasState)
                    .setText(R.id.tv_time, item.getTime())
                    .setGone(R.id.tv_time_des, !StringUtils.isEmpty(item.getTime()))
                    .setGone(R.id.tv_time, !StringUtils.isEmpty(item.getTime()))
                    .setText(R.id.tv_is_erases, item.getIs_erases() != null && (item.getIs_erases() == 1) ? "是" : "否")
                    .setGone(R.id.tv_is_erases_des, hasState && !isNormal)
                    .setGone(R.id.tv_is_erases, hasState && !isNormal)
                    .setText(R.id.tv_treating_record, item.getTreating_record())
                    .setGone(R.id.tv_treating_record_des, hasState && !isNormal)
                    .setGone(R.id.tv_treating_record, hasState && !isNormal)
                    .setText(R.id.tv_remark, item.getItem_remark())
                    .setGone(R.id.tv_remark_des, !StringUtils.isEmpty(item.getItem_remark()))
                    .setGone(R.id.tv_remark, !StringUtils.isEmpty(item.getItem_remark()))
                    .setGone(R.id.img_arrow_right, isEditor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Code 101 carries scan text in "extra_string".
        // Code 103 carries a tag in "tid". Code 104 is used only when "isNFCBind" is true. Code
        // 1003 comes back from the item editor.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                if (data == null) return;
                String scanResult = data.getExtras().getString("extra_string");
                doScanResult(scanResult);
                break;
            case 103: {
                Bundle bundle = data.getExtras();
                String tid = bundle.getString("tid");
                if (tid == null) return;
                doNFCResult(tid);
            }
            break;
            case 104:
                Bundle bundle = data.getExtras();
                Boolean isNFCBind = data.getBooleanExtra("isNFCBind", false);
                if (!isNFCBind) {
                    return;
                }
                String nfcTag = data.getStringExtra("tid");
                doNFCResult(nfcTag);
                break;
            case 1003:
                // The item editor writes to storage, so the items are reloaded by record id and
                // merged into the record one by one. RESULT_OK is set so the opener sees a change
                // even if this screen is later left with back.
                List<PatrolItem> patrolItems = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolItems(recordId);
                if (patrolItems != null) {
                    for (PatrolItem item : patrolItems) {
                        patrolspotcheck.updateOneItem(item);
                    }
                    adapter.replaceData(patrolItems);
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    @Override
    public void onNfcResult(String nfcTag) {
        // NFC tags read while the screen is in front take the same matching path as tags from
        // activity results.
        doNFCResult(nfcTag);
    }

    /**
     * Reads are ignored while the button label shows the reader is idle. The tag must equal
     * dev_tid exactly, with case counted, unlike the NFC check. A match stops the reader and
     * passes the record's own devsn to doScanResult, so unlocking follows the barcode path.
     */
    private void checkUhfTid(String uhfTagInfo) {
        if (btn_bottom_rfid.getText().toString().equalsIgnoreCase("RFID")) {
            return;
        }
        String patrolNFCTAG = patrolspotcheck.getDev_tid();
        if (!StringUtils.isEmpty(patrolNFCTAG) && patrolNFCTAG.compareTo(uhfTagInfo) == 0) {
            startStopRFIDScan();
            doScanResult(patrolspotcheck.getDevsn());
        }
    }
}
