/*
 * Shows patrol inspection tasks in one of three modes chosen by the launching intent: the stored
 * offline task list with a delete mode, an upload screen that sends selected local tasks and their
 * pictures to the server, and a download screen that fetches the user's tasks and stores the
 * selected ones locally, optionally with their pictures. The tabs and the slide-in filter panel
 * set currentSel and the filter fields, and refreshData then fills the adapter through
 * filterTaskList. Uploads and downloads work through selectPatrolTaskList one task at a time, each
 * step chained to the next by a handler message case. Barcode, infrared, NFC and RFID reads all
 * end in a search for the scanned device among the records of the listed tasks.
 */
package cn.valdafen.edm2.off_line.UI.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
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
import cn.valdafen.edm2.off_line.UI.adapter.PatrolAdapter;
import cn.valdafen.edm2.off_line.UI.view.OfflinePatrolSlideView;
import cn.valdafen.edm2.off_line.entity.ImageAtm;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolParams;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTaskList;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.uhf.UHFActivity;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.CompressUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.GsonUtils;
import cn.valdafen.edm2.utils.ImageCacheLoader;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.XCSlideView;

import com.blankj.utilcode.util.FileUtils;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONObject;

/**
 * The implemented listeners are the entry points for outside input: infrared scanner reads arrive
 * in onScanResult, the filter panel's confirm button calls setConfirmResult, NFC tags arrive in
 * onNfcResult, and the RFID screen asks OnGetShowObject to describe each tag it reads.
 */
public class OffLinePatrolActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ScanResultListener, SlideViewResultListener, OnNfcResultListener, RfidScanItemInterface {

    /**
     * The default of 3, set in onCreate, is the plain local list that also offers the add menu and
     * a delete mode. The add menu relaunches this activity with 2 or 1.
     */
    private int operationType;//1:表示上传详情;2:表示下载详情
    private ImageView btn_add;
    private ImageView btn_scan;
    private ImageView btn_rfid;
    private TextView tv_title;
    private ImageView iv_back_title;
    protected TabLayout tabLayout;
    private PatrolAdapter patroladapter;
    private XCSlideView mSlideView;
    private AppCompatTextView tvSearch;
    private OfflinePatrolSlideView mFactoryInspectSlideView;
    private CheckBox checkdownloadpic;
    private LinearLayout groupBottom;
    private CheckBox checkAll;
    private TextView textall;
    private TextView textdownloadpic;
    private TextView textinvert;
    private DialogUtil dialogUtil;

    private AlertDialog permissPopup = null;

    private NfcUtil nfcUtil = new NfcUtil();

    /**
     * Position of the selected tab. It stays -1 until the user picks a tab, because bindTab
     * attaches its listener only after the first tab is added as selected. refreshData treats -1
     * as "load the data" and any other value as "re-filter what is already loaded".
     */
    private int currentSel = -1;

    //初始化搜索条件
    private ArrayList<String> titles = new ArrayList<>();

    private String sn = "";//设备编号 计划名 任务名

    private String name = "";//检查记录名

    private String startTime = "";//开始时间

    private String endTime = "";//结束时间

    private HashMap<String, String> optionsResult = new HashMap<>();//选项筛选的条件
    private boolean isLogin = false;//是否是在线登录用户
    private RecyclerView recyclerView;
    private boolean isDelete = false;

    /**
     * Queue shared by the upload and download flows. The head is the task currently being
     * processed. Each handler reply removes the head and starts the next task, so the list must
     * not be changed while a batch runs.
     */
    private List<PatrolTask> selectPatrolTaskList = new ArrayList<>();
    private List<PatrolTask> allTaskList = new ArrayList<>();
    /**
     * Cleared at download confirm only when the picture box is checked. Case 47 adds each
     * processed task to it under the same condition, and case 1001 saves every task in it again
     * once the pictures are cached.
     */
    private List<PatrolTask> downloadTaskList = new ArrayList<>();//下载的有图片的任务

    private PatrolTask selectPatrolTask;
    private ScanInitHandler scanInitHandler;

    /**
     * Gets each downloaded task that has at least one picture on a line or an item. Within this
     * class it is only cleared and filled.
     */
    private List<PatrolTask> downloadPicTaskList = new ArrayList<>();//是否选择下载图片任务集合（只传id已经绑定到tid）  判断显示

    /**
     * Keyed by the picture object itself, so the count of keys is the number of downloads started
     * and the number of 1001 messages that case 1001 waits for.
     */
    Map<ImageAtm, Object> attachmentOwners = new HashMap<>();//需要下载的图片asset_id及对象集合,需要后续处理更新本地路径,对象可能是明细或者子项
    int downloadPicIndex = 0;//下载了几张

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras must be read before initViews, because the visible buttons, the tabs and the
        // adapter's download flag all depend on them. A missing isLogin counts as logged in.
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        operationType = getIntent().getIntExtra("isInOperation", 3);

        // The layout must be set before initViews and initClicks look up their views by id.
        setContentView(R.layout.activity_off_line_patrol);
        ActivityManager.getInstance().addActivity(this);
        initViews();
        initClicks();
        // The scanner is set up here and again in each onResume, where the listener is also added.
        // refreshData runs last, once the adapter and the tabs exist.
        scanInitHandler = ScanInitHandler.getInstance();
        scanInitHandler.init(this);
        // With currentSel still -1, this loads the list: from the server in online download mode,
        // otherwise from local storage.
        refreshData(false);//更新数据
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // NFC tag intents reach a running activity through onNewIntent, and NfcUtil reports the
        // tag back through onNfcResult.
        nfcUtil.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate so the activity registry drops this
        // instance.
        ActivityManager.getInstance().delActivity(this);
    }

    /***
     * 下载所有任务中的图片
     * @return true说明没有图片要下载。直接下载任务，否则会在下载图片成功后在下载任务
     */
    private Boolean downloadAllTaskPic() {
        // All three pieces of state are reset so that the counter in case 1001 counts only the
        // downloads started by this call.
        downloadPicTaskList.clear();
        attachmentOwners.clear();
        downloadPicIndex = 0;
        // Collects the pictures on every record line and on every item of those lines, and keeps
        // each picture's owner so the callback can write the local path back into the right list.
        for (PatrolTask task : downloadTaskList) {
            List<PatrolLines> records = task.getRecords();
            if (records == null || records.isEmpty()) {
                continue;
            }
            Boolean hasPic = false;
            for (PatrolLines line : records) {
                List<ImageAtm> attachments = line.getAttachments();
                if (attachments != null && !attachments.isEmpty()) {
                    for (ImageAtm atm : attachments) {
                        attachmentOwners.put(atm, line);
                        hasPic = true;
                    }
                }
                List<PatrolItem> items = line.getItems();
                if (items != null && !items.isEmpty()) {
                    for (PatrolItem item : items) {
                        List<ImageAtm> itemAttachments = item.getAttachments();
                        if (itemAttachments != null && !itemAttachments.isEmpty()) {
                            for (ImageAtm atm : itemAttachments) {
                                attachmentOwners.put(atm, item);
                                hasPic = true;
                            }
                        }
                    }
                }

            }
            if (hasPic) {//当有图片的时候，还需要再次缓存这个任务下载完图片后在保存
                downloadPicTaskList.add(task);
            }
        }
        // The count of pictures across all tasks. Zero means the caller can save and finish at
        // once, which is the true result returned below.
        int size = attachmentOwners.size();
        if (size == 0) {
            return true;
        }
        if (dialogUtil != null) {
            // The progress text starts at 1 of size. Case 1001 then sets it to the number of
            // finished downloads after each one, so 3 pictures show 1/3, then 1/3, 2/3 and 3/3.
            dialogUtil.setDialogMessage(String.format(getString(R.string.download_pic), 1, size));
        }
        // Starts one asynchronous cache request for each picture. The requests all run at once,
        // not in order.
        for (Map.Entry<ImageAtm, Object> entry : attachmentOwners.entrySet()) {
            ImageAtm atm = entry.getKey();
            Object object = entry.getValue();
            if (atm == null) {
                continue;
            }
            int atmid = atm.getId();
            UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
            String imageUrl;
            // The download URL is the download path followed by the picture id and the login token
            // as a query value. The unit id is added as a second query value only when
            // UserLogonInfo reports a valid one.
            imageUrl = ApiUtil.getDownloadPathUrl() + atmid + "?token=" + userLogonInfo.getToken();
            if (UserLogonInfo.IsValidUnitNo()) {
                imageUrl = imageUrl + "&unit_id=" + UserLogonInfo.getUnitNo();
            }
            ImageCacheLoader.cacheImageAndGetPath(this, atmid, imageUrl,
                    new ImageCacheLoader.ImageCacheCallback() {
                        @Override
                        public void onImageCached(int asset_id, String imageUrl, String localPath) {
                            // The owner is known only as Object, so its type picks which
                            // getAttachments to read. The loop finds the picture by id and stores
                            // where the cached copy sits on disk.
                            List<ImageAtm> list = null;
                            if (object instanceof PatrolLines) {
                                list = ((PatrolLines) object).getAttachments();
                            } else {
                                list = ((PatrolItem) object).getAttachments();
                            }
                            if (list != null) {
                                for (ImageAtm atm : list) {
                                    if (atm.getId() == atmid) {
                                        atm.setLocal_file_path(localPath);
                                        break;
                                    }
                                }
                            }
                            // A new Bundle is attached because handleMessage reads the bundle of
                            // every message before it switches on the what code.
                            Message msg = new Message();
                            msg.setData(new Bundle());
                            msg.what = 1001;
                            handler.sendMessage(msg);
                        }


                        @Override
                        public void onError(int asset_id, String imageUrl, Exception e) {
                            // Failures send the same 1001 message as successes, so the counter in
                            // case 1001 still reaches the total and the screen closes even when
                            // some pictures are not cached.
                            Message msg = new Message();
                            msg.setData(new Bundle());
                            msg.what = 1001;
                            handler.sendMessage(msg);
                        }
                    });
        }
        // False tells case 47 not to close the screen yet. Case 1001 saves the tasks and finishes
        // after the last picture reports.
        return false;
    }

    /**
     * 本地删除（插入任务失败的前提下）
     */
    private void deleteLocal() {
        // The task is kept in a final local because case 58 sets selectPatrolTask to null right
        // after calling this method, before the user presses the button. The message line below
        // still reads the field while it is set.
        final PatrolTask task = selectPatrolTask;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_failed));
        builder.setMessage(getString(R.string.upload_failed_complete) + selectPatrolTask.getSn());
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the local copy of the task is removed. The server side is not touched.
                OfflineSaveFile.getInstance().deletePatrolTask(task);

            }
        });
        builder.show();
    }


    /**
     * Switches the list between browsing and choosing tasks to delete: the title, the item
     * checkboxes and the bottom bar change together, and the add, scan and RFID buttons are hidden
     * while deleting.
     */
    private void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        if (isDelete) {
            tv_title.setText(getString(R.string.off_del_patrol));
        } else {
            tv_title.setText(getString(R.string.xunjianrenwu));
        }
        patroladapter.setDelete(isDelete);
        setGroupVisibility(isDelete ? View.VISIBLE : View.GONE);

        btn_add.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        btn_scan.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        // The RFID button only ever takes part on UHF devices. On others its visibility is left as
        // it is.
        if (GlobalData.getInstance().isUhfDevice()) {
            btn_rfid.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        }
    }

    private void initViews() {
        //初始化公告标题
        tv_title = findViewById(R.id.tv_title);
        iv_back_title = findViewById(R.id.iv_back_title);
        btn_add = findViewById(R.id.btn_add);
        btn_scan = findViewById(R.id.btn_scan);
        btn_rfid = findViewById(R.id.btn_rfid);

        tabLayout = findViewById(R.id.tabLayout);
        initSearch();
        initSlideView();
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // Button rules: logged in with the plain list shows add, scan and RFID; not logged in
        // shows scan and RFID without add. The upload and download screens make none of them
        // visible here.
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
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        btn_rfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRFIDScan();
            }
        });


        checkAll = (CheckBox) findViewById(R.id.checkall);
        checkdownloadpic = (CheckBox) findViewById(R.id.checkdownloadpic);
        textall = (TextView) findViewById(R.id.textall);
        textdownloadpic = (TextView) findViewById(R.id.textdownloadpic);
        textinvert = (TextView) findViewById(R.id.textinvert);
        recyclerView = findViewById(R.id.lv_off_line_patrol);
        //设置recycleView
        patroladapter = new PatrolAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binding to the RecyclerView lets the adapter show the empty layout set on the next line
        // when its data list is empty.
        patroladapter.bindToRecyclerView(recyclerView);
        patroladapter.setEmptyView(R.layout.layout_empty_data, recyclerView);

        // The adapter gets a flag for the download screen, which is the only mode where tapping a
        // row toggles its selection instead of opening it.
        patroladapter.setDownload(operationType == 2);
        groupBottom = (LinearLayout) findViewById(R.id.groupBottom);

        // The upload and download screens always show the checkbox bar. The plain list shows it
        // only in delete mode, through setIsDelete.
        if (operationType != 3) {
            setGroupVisibility(View.VISIBLE);
        }

        // In download mode a tap flips the row's selection and keeps the select-all box in step.
        // In the other modes it opens the task's detail screen.
        patroladapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (operationType == 2) {
                    if (adapter.getItem(position) instanceof PatrolTask) {
                        PatrolTask patrolTask = (PatrolTask) adapter.getItem(position);
                        patrolTask.setSelect(!patrolTask.isSelect());
                        adapter.notifyDataSetChanged();
                        checkAll.setChecked(patroladapter.getIsSelectAll());
                    }
                } else {
                    if (adapter.getItem(position) instanceof PatrolTask) {
                        PatrolTask patrolTask = (PatrolTask) adapter.getItem(position);
                        Intent intent = new Intent(OffLinePatrolActivity.this, OfflinePatrolDetailActivity.class);
                        intent.putExtra("task_id", patrolTask.getId());
                        intent.putExtra("is_login", isLogin);
                        // Request code 1001 makes onActivityResult reload the list when the detail
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, 1001);
                    }
                }

            }
        });
        // The tabs are built last, after tv_title is found, because bindTab sets the title to
        // match the mode.
        bindTab();
    }

    private void initSearch() {
        tvSearch = (AppCompatTextView) findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter fields are built from the dynamic texts of the first loaded task
                // only, so every task is taken to share that layout. With no tasks loaded, the
                // panel opens without being rebuilt.
                if (!mSlideView.isShow()) {
                    List<PatrolTask> allTasks = allTaskList;
                    if (allTasks.size() > 0) {
                        PatrolTask task = allTasks.get(0);
                        if (task != null) {
                            List<PatrolDynamicText> dynamic_texts = task.getDynamic_text();
                            if (dynamic_texts != null) {
                                mFactoryInspectSlideView.setDynamicTexts(dynamic_texts);
                                mFactoryInspectSlideView.setOptions(OfflineSaveFile.getInstance().queryAllOptions());
                                mFactoryInspectSlideView.refreshSlideMainView(OffLinePatrolActivity.this);
                            }
                        }
                    }
                    mSlideView.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC dispatch and the scanner listener are enabled only while the activity is in the
        // foreground. onPause undoes each step.
        nfcUtil.onResume(this, this);
        // 初始化扫描并添加监听
        scanInitHandler.init(this);
        // Errors from adding the listener are swallowed so that resuming never fails because of
        // the scanner.
        try {
            scanInitHandler.AddListner(this);
        } catch (Exception ex) {

        }
        if (GlobalData.getInstance().isHC720Device()) {
            // On HC720 devices a separate scan engine is opened for each resume and closed in
            // onPause.
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int modes_index, int decode_status, byte[] data, int length) {
                    if (data == null) return 0;
                    // The decoded text is taken from offset 128 of the buffer, with the length
                    // reduced by the same 128. A null buffer is ignored.
                    int first_tid = 128;
                    String readStr = new String(data, first_tid, length - first_tid);
                    RenbetoLoger.e("MainActivity", "onScanningCallback: " + readStr);
                    BeepAndVibrateUtil.beepAndVibrate(OffLinePatrolActivity.this);
                    doScanResult(readStr);
                    return 0;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 移除扫描监听
        try {
            // Removing the listener while paused keeps scans from reaching a screen that is not in
            // front.
            scanInitHandler.RemoveListner(this);
        } catch (Exception ex) {

        }
        nfcUtil.onPause(this);
        if (GlobalData.getInstance().isHC720Device()) {
            // Closes the engine opened in onResume so that the next onResume can open it again.
            Scancm60Util.closeCm60();
        }
    }

    private void initClicks() {
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already changed its state by the time the click arrives, so its
                // current value is passed on to every row.
                Boolean b = checkAll.isChecked();
                patroladapter.setIsSelectAll(b);
                patroladapter.notifyDataSetChanged();
            }
        });
        textall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label next to the box acts as a second toggle, so it flips the box by hand
                // as well as the rows.
                Boolean b = checkAll.isChecked();
                patroladapter.setIsSelectAll(!b);
                checkAll.setChecked(!b);
                patroladapter.notifyDataSetChanged();

            }
        });

        textdownloadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the checkbox changes here. Its value is read later, at download confirm and
                // in the handler.
                Boolean b = checkdownloadpic.isChecked();
                checkdownloadpic.setChecked(!b);

            }
        });
        textinvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips each row on its own, then sets the select-all box from the result, so
                // inverting a full selection clears the box.
                for (PatrolTask task : patroladapter.getData()) {
                    task.setSelect(!task.isSelect());
                }
                patroladapter.notifyDataSetChanged();
                checkAll.setChecked(patroladapter.getIsSelectAll());
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download: after confirmation, the selected rows are queued and downloaded one by
                // one through case 47.
                if (operationType == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OffLinePatrolActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.start_sync_prompt));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows are appended to the queue without clearing it first. The queue
                            // is expected to be empty here, since each flow empties it as it
                            // works.
                            int countSize = patroladapter.getData().size();
                            for (int i = 0; i < countSize; i++) {
                                boolean isSelect = ((PatrolTask) patroladapter.getItem(i)).isSelect();
                                if (isSelect) {
                                    selectPatrolTaskList.add(((PatrolTask) patroladapter.getItem(i)));
                                }
                            }
                            if (selectPatrolTaskList != null && !selectPatrolTaskList.isEmpty()) {

                                // Clears the picture queue left by any earlier pass, only when
                                // pictures will be downloaded again.
                                if (checkdownloadpic.isChecked()) {
                                    downloadTaskList.clear();
                                }
                                //删除掉selectPatrolTaskList缓存等下覆盖更新
                                OfflineSaveFile.getInstance().deletePatrolTask(selectPatrolTaskList);
                                // The selected tasks were removed from local storage just above,
                                // so case 47 can insert fresh copies of them. The first request
                                // below passes the handler and 47, the case that handles the reply
                                // and requests the next task.
                                dialogUtil = new DialogUtil(OffLinePatrolActivity.this);
                                dialogUtil.createCircleLoadingDialog(getString(R.string.syncing));

                                //下载巡检明细,顺序
                                ApiHelper.getPatrolTaskRecords(handler, selectPatrolTaskList.get(0).getId(), 47);
                            } else {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OffLinePatrolActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.upload_reconfirm));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Upload: every selected task is checked before anything is sent. One
                            // failing task stops the whole batch, and the user fixes it and
                            // confirms again.
                            int countSize = patroladapter.getData().size();
                            for (int i = 0; i < countSize; i++) {

                                PatrolTask task = (PatrolTask) patroladapter.getItem(i);
                                boolean isSelect = task.isSelect();
                                if (isSelect) {

                                    selectPatrolTaskList.add(task);
                                    //一扫规则
                                    if (task.getSetting_no_scan() != null && task.getSetting_no_scan() == 1 && task.getSetting_scan_one() != null && task.getSetting_scan_one() == 1) {
                                        // A task needs its one-time scan only when both of its
                                        // no-scan and scan-one settings equal 1. A null or non-1
                                        // scan flag means the scan has not been done.
                                        if (task.getIs_scaned_one() == null || task.getIs_scaned_one() != 1) {
                                            UIHelper.showToast(getApplicationContext(), getString(R.string.please_scan_one_device) + ":" + task.getSn());
                                            selectPatrolTaskList.clear();
                                            // The partly built queue is cleared before returning,
                                            // so the next confirm starts from an empty list.
                                            return;
                                        }
                                    }
                                    //必填入口
                                    if (task.isRequireMust()) {
                                        // A task that still has required fields left empty is
                                        // refused the same way as a missing scan.
                                        UIHelper.showToast(getApplicationContext(), getString(R.string.must_write_task) + ":" + task.getSn());
                                        selectPatrolTaskList.clear();
                                        return;
                                    }
                                }
                            }
                            if (selectPatrolTaskList != null && !selectPatrolTaskList.isEmpty()) {
                                dialogUtil = new DialogUtil(OffLinePatrolActivity.this);
                                dialogUtil.createCircleLoadingDialog(getString(R.string.uploading));
                                // The head of the queue becomes the task in progress. Case 58
                                // moves on to the next task after each upload reply.
                                selectPatrolTask = selectPatrolTaskList.get(0);
                                Long task_id = selectPatrolTask.getId();
                                uploadData(task_id);
                            } else {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 3) {
                    // Delete mode of the plain list: collects the checked rows. With none checked,
                    // confirm just leaves delete mode.
                    final List<PatrolTask> taskDel = new ArrayList<>();
                    for (PatrolTask task : patroladapter.getData()) {
                        if (task.isSelect()) {
                            taskDel.add(task);
                        }
                    }
                    if (taskDel.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OffLinePatrolActivity.this);
                        builder.setTitle(getString(R.string.prompt));
                        builder.setMessage(getString(R.string.delete_reconfirm));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OfflineSaveFile.getInstance().deletePatrolTask(taskDel);
                                // Reloads from storage with the current tab. When the list ends up
                                // empty, delete mode is closed because nothing is left to choose.
                                refreshData(false);
                                if (patroladapter.getData().size() == 0) {
                                    //关闭删除
                                    setIsDelete(false);
                                }

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.show();
                    } else {
                        //关闭删除
                        setIsDelete(false);
                    }
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        patroladapter.setCheckedChangeListener(new PatrolAdapter.OnAdapterCheckedChangeListener() {
            @Override
            public void onChanged(int position, boolean isSelect) {
                // Casting and selecting may throw if the position no longer matches the data, so
                // errors are only printed and the row is left as it is.
                try {
                    ((PatrolTask) patroladapter.getItem(position)).setSelect(isSelect);
                    checkAll.setChecked(patroladapter.getIsSelectAll());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A state of -1 keeps tasks in any state. Any other value keeps only tasks whose state equals
     * it, and the text, option and date filters from the slide panel must all match as well.
     */
    private List<PatrolTask> filterTaskList(int state) {
        List<PatrolTask> result = new ArrayList<>();
        for (PatrolTask task : allTaskList) {
            if (state == task.getState() || state == -1) {
                boolean isAdd = true;
                // With no filter set, every task of the requested state is kept without further
                // checks.
                if (!sn.isEmpty() || !startTime.isEmpty() || !endTime.isEmpty() || optionsResult.size() != 0) {

                    boolean isConform_sn = false;
                    boolean isConform_optionsResult = true;
                    boolean isConform_startTime = true;
                    boolean isConform_endTime = true;
                    if (!sn.isEmpty()) {
                        // The search text matches as a substring of the task number, the plan
                        // name, the plan number or the device name. Failing those, it may match
                        // any record's device name or device number. For example, "A1" matches a
                        // task numbered "XA12".
                        if (task.getSn().contains(sn) || task.getPlan_name().contains(sn) || task.getPlan_sn().contains(sn) || task.getDevice_name().contains(sn)) {
                            isConform_sn = true;
                        } else {
                            List<PatrolLines> list = task.getRecords();
                            if (list != null && list.size() > 0) {
                                for (PatrolLines line : list) {
                                    if (line.getDevice_name().contains(sn) || line.getDevice_sn().contains(sn)) {
                                        isConform_sn = true;
                                        break;
                                    }

                                }
                            }
                        }

                    } else {
                        isConform_sn = true;
                    }
                    // With option filters set, a task passes when at least one of its searchable
                    // dynamic texts has its left text chosen in the panel with a value equal to
                    // its right text, ignoring case. One match is enough, not one per option.
                    if (optionsResult.size() > 0) {
                        isConform_optionsResult = false;
                        List<PatrolDynamicText> dynamic_text = task.getDynamic_text();
                        if (dynamic_text != null && dynamic_text.size() > 0) {
                            for (PatrolDynamicText dt : dynamic_text) {
                                if (dt.getSearch() == 1 && dt.getLeft_text() != null) {
                                    String leftTilte = dt.getLeft_text();
                                    if (optionsResult.get(leftTilte) != null && optionsResult.get(leftTilte).equalsIgnoreCase(dt.getRight_text())) {
                                        isConform_optionsResult = true;

                                        break;
                                    }

                                }
                            }
                        }
                    }
                    // The chosen start day must fall inside the task's own start-to-end window,
                    // ends included. Only the leading year-month-day part of each value is parsed.
                    if (!startTime.isEmpty()) {
                        isConform_startTime=false;
                        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            long start_time = sdf.parse(startTime).getTime();
                            long start_time_task = bartDateFormat.parse(task.getStart_time()).getTime();
                            long end_time_task = bartDateFormat.parse(task.getEnd_time()).getTime();
                            if (start_time>=start_time_task&&start_time<=end_time_task){
                                isConform_startTime=true;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The end day is tested against the same window. With both days set, both must
                    // lie inside it.
                    if (!endTime.isEmpty()) {
                        isConform_endTime=false;
                        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            long end_time = sdf.parse(endTime).getTime();
                            long start_time_task = bartDateFormat.parse(task.getStart_time()).getTime();
                            long end_time_task = bartDateFormat.parse(task.getEnd_time()).getTime();
                            if (end_time>=start_time_task&&end_time<=end_time_task){
                                isConform_endTime=true;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The four checks are combined with AND. A check that was not asked for
                    // started as true and does not exclude anything.
                    if (!isConform_sn || !isConform_optionsResult || !isConform_startTime || !isConform_endTime) {
                        isAdd = false;
                    }


                }
                if (isAdd) {
                    result.add(task);
                }

            }
        }
        return result;
    }

    /**
     * 更新巡检任务数据
     */
    private void refreshData(Boolean isConfirm) {
        //在线 下载
        if (isLogin && operationType == 2) {
            //更新界面
            if (currentSel == -1 || isConfirm) {
                // The online download screen asks the server again on first load and after the
                // filter panel is confirmed, sending the filters and 0 when pictures are wanted or
                // 1 when not. Tab changes only re-filter the list already fetched.
                Boolean isCheck = checkdownloadpic.isChecked();
                //下载全部
                ApiHelper.getMyPatrolTask(handler, sn, startTime, endTime, optionsResult, isCheck?0:1, 38);
            } else {
                // Tab positions map to states as: all, 2 (waiting), 1 (running). These are the
                // same state codes refreshTabNum counts.
                if (currentSel == 0) {
                    patroladapter.setNewData(filterTaskList(-1));
                } else if (currentSel == 1) {
                    patroladapter.setNewData(filterTaskList(2));//待执行
                } else if (currentSel == 2) {
                    patroladapter.setNewData(filterTaskList(1));//执行中
                }
            }
        } else if (operationType == 1) {//上传详情
            // The upload screen loads from storage only the tasks that are running or finished.
            // Position 1 shows state 3 and position 2 shows state 1.
            if (currentSel == -1) {
                allTaskList = OfflineSaveFile.getInstance().queryIMPLEMENTATIONandFINISHEDPatrolTask();
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 0) {
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 1) {
                patroladapter.setNewData(filterTaskList(3));//已完成
            } else if (currentSel == 2) {
                patroladapter.setNewData(filterTaskList(1));//执行中
            }
        } else {
            // The plain list loads every stored task once, then filters by position: all, waiting,
            // running and finished.
            if (currentSel == -1) {
                allTaskList = OfflineSaveFile.getInstance().queryPatrolTask();
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 0) {
                patroladapter.setNewData(filterTaskList(-1));
            } else if (currentSel == 1) {
                patroladapter.setNewData(filterTaskList(2));//待执行
            } else if (currentSel == 2) {
                patroladapter.setNewData(filterTaskList(1));//执行中
            } else if (currentSel == 3) {
                patroladapter.setNewData(filterTaskList(3));//已完成
            }
        }
        // The tab counts are computed before the adapter is told to redraw, so the titles and the
        // list change together.
        refreshTabNum();
        patroladapter.notifyDataSetChanged();
    }

    /**
     * Takes out of the server list every task whose id is already stored locally. Removal is done
     * in a second loop so that allTaskList is not changed while it is being iterated.
     */
    private void setupTaskState() {
        List<PatrolTask> downloadPatrolTasks = new ArrayList<>();

        List<PatrolTask> offlineList = OfflineSaveFile.getInstance().queryPatrolTask();
        for (PatrolTask task : allTaskList) {
            if (offlineList != null) {
                for (PatrolTask offOne : offlineList) {
                    if (task.getId().equals(offOne.getId())) {
                        downloadPatrolTasks.add(task);
                    }
                }
            }
        }
        for (PatrolTask task : downloadPatrolTasks) {
            allTaskList.remove(task);
        }
        // The list is shown with the all-states filter, whatever tab is selected.
        patroladapter.setNewData(filterTaskList(-1));
    }

    /**
     * 显示右上角的menu
     */
    private void showPopupMenu() {
        //添加列表
        new XPopup.Builder(OffLinePatrolActivity.this).hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .atView(btn_add)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
                .asAttachList(
                        new String[]{getString(R.string.download), getString(R.string.upload), getString(R.string.delete)},
                        new int[]{R.mipmap.offline_download, R.mipmap.offline_upload, R.mipmap.offline_delete},
                        new OnSelectListener() {
                            // Menu entries 0, 1 and 2 are download, upload and delete. Download
                            // and upload open a new copy of this screen in mode 2 or 1 with
                            // request code 1001, so this list reloads when they finish with
                            // RESULT_OK.
                            @Override
                            public void onSelect(int position, String text) {

                                if (position == 0) {
                                    Intent intent = new Intent(OffLinePatrolActivity.this, OffLinePatrolActivity.class);
                                    intent.putExtra("isInOperation", 2);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 1) {
                                    Intent intent = new Intent(OffLinePatrolActivity.this, OffLinePatrolActivity.class);
                                    intent.putExtra("isInOperation", 1);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 2) {
                                    setIsDelete(true);

                                }


                            }
                        }).show();
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // The permission prompt is shown when the camera permission is missing, but the scan is
        // started anyway. onRequestPermissionsResult starts it again after a grant.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    /**
     * Closes the prompt opened in startScan and retries the scan for request 101 when the first
     * permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        DialogUtil.dismissPermissDialog(permissPopup);
        if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * The row checkboxes are shown or hidden together with the bottom bar. The picture checkbox is
     * only ever made visible in download mode.
     */
    private void setGroupVisibility(int index) {
        if (patroladapter != null) {
            if (index == View.GONE) {
                patroladapter.showOrHideCheckbox(false);
            } else {
                patroladapter.showOrHideCheckbox(true);
            }
        }
        groupBottom.setVisibility(index);
        //在线站点下载显示是否下载图片
        if (index == View.VISIBLE && operationType == 2) {
            checkdownloadpic.setVisibility(View.VISIBLE);
            textdownloadpic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These three count owners (lines or items that have pictures), not pictures. Each owner is
     * sent as one multi-file request.
     */
    private int allAttachmentsSize = 0;
    private int successAttachmentsSize = 0;
    private int failedAttachmentsSize = 0;

    /**
     * 上传数据
     */
    private void uploadData(Long task_id) {

        // The task is read again from storage, so changes saved by earlier picture uploads are
        // included. A null result ends the call without sending anything.
        PatrolTask patrolTask = OfflineSaveFile.getInstance().queryPatrolTaskByID(task_id);
        //获取图片集合
        Map<Object, List<String>> allAttachmentsInParams = new HashMap<>();
        if (patrolTask != null) {
            List<PatrolLines> patrolLines = patrolTask.getRecords();
            if (patrolLines != null) {
                for (PatrolLines line : patrolLines) {
                    List<PatrolItem> patrolItems = line.getItems();
                    //本地图片路径数组
                    if (StringUtils.isEmpty(line.getAttachments_ids()) && !StringUtils.isEmpty(line.getAttachments_path())) {
                        // An owner is uploaded only when it has local paths but no server ids yet.
                        // Once its ids are saved, a later call skips it, which is how the second
                        // pass reaches the task upload.
                        allAttachmentsInParams.put(line, line.getLocal_attachments());
                    }
                    //子项坏的图片集合
                    if (patrolItems != null) {
                        for (PatrolItem item : patrolItems) {
                            if (StringUtils.isEmpty(item.getAttachments_ids()) && !StringUtils.isEmpty(item.getAttachments_path())) {
                                allAttachmentsInParams.put(item, item.getLocal_attachments());
                            }
                        }
                    }
                }

                patrolTask.setRecords(patrolLines);
            }

            // The counters are reset for each new picture pass.
            if (allAttachmentsInParams.size() > 0) {
                allAttachmentsSize = allAttachmentsInParams.size();
                successAttachmentsSize = 0;
                failedAttachmentsSize = 0;
                int uploadSize = 0;
                for (Map.Entry<Object, List<String>> entry : allAttachmentsInParams.entrySet()) {
                    Object attachmentsObject = entry.getKey();
                    List<String> attachmentList = entry.getValue();
                    // The result is true only when a request was actually sent. Owners with no
                    // files left or errors are counted as failed at once.
                    if (uploadPicture(attachmentsObject, patrolTask, attachmentList)) {
                        uploadSize++;
                    }
                }

                // When no request was sent, no callback will ever call checkedUploadPicture, so
                // the task itself is uploaded here. The reply arrives in case 58.
                if (uploadSize == 0) {
                    ApiHelper.uploadPatrolTask(handler, patrolTask, 58);
                }
            } else {
                ApiHelper.uploadPatrolTask(handler, patrolTask, 58);
            }

        }

    }

    private void checkedUploadPicture() {

        // Fires once, when the last request sent has reported. Example: 3 owners, 2 succeed and 1
        // fails, so 3 == 2 + 1 and the task is uploaded without another picture pass.
        if (allAttachmentsSize > 0 && allAttachmentsSize == successAttachmentsSize + failedAttachmentsSize) {
            // After a failure the task is sent as stored, without another picture pass. When every
            // picture succeeded, uploadData runs again, finds nothing left to send and uploads the
            // task.
            if (failedAttachmentsSize > 0) {
                ApiHelper.uploadPatrolTask(handler, OfflineSaveFile.getInstance().queryPatrolTaskByID(selectPatrolTask.getId()), 58);
            } else {
                uploadData(selectPatrolTask.getId());
            }
        }
    }

    /**
     * 上传文件
     */
    private boolean uploadPicture(Object attachmentsObject, PatrolTask patrolTask, List<String> list) {

        // Each call creates its own client with a 30-second timeout. Files are posted under keys
        // file0, file1 and on in order, counting only paths that exist.
        AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
        httpClient.setTimeout(30000);
        RequestParams params = new RequestParams();
        int count = 0;

        try {
            boolean isCompress = false;
            isCompress = SharedPreUtil.isCompress(this);

            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i);

                if (path != null && !path.equals("") && FileUtils.isFileExists(path)) {
                    if (!isCompress) {
                        params.put("file" + count, FileUtils.getFileByPath(path));
                        count++;
                    } else {
                        try {
                            File compressBitmap = CompressUtil.CompressBitmap(this, FileUtils.getFileByPath(path));
                            params.put("file" + count, compressBitmap);
                            count++;
                        } catch (Exception ex) {
                            RenbetoLoger.e("uploadPictures", "CompressBitmap failed while ofiiline patrol uploading Pictures!");
                            params.put("file" + count, FileUtils.getFileByPath(path));
                            count++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            RenbetoLoger.e("uploadPictures", "error:" + ex.toString());
            failedAttachmentsSize++;
            return false;
        }
        //如果图片路径存在而文件之前删除的情况
        if (count == 0) {
            // When all listed files are gone, the stored path is cleared so that later uploads
            // stop trying this owner. The owner is saved into the task and the task into storage.
            if (attachmentsObject instanceof PatrolLines) {
                PatrolLines line = (PatrolLines) attachmentsObject;
                line.setAttachments_path("");
                patrolTask.updateOneLine(line);
                OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
            } else if (attachmentsObject instanceof PatrolItem) {
                PatrolItem item = (PatrolItem) attachmentsObject;
                item.setAttachments_path("");
                patrolTask.updateOneItem(item);
                OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
            }
            failedAttachmentsSize++;
            return false;
        }
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        String unitNo = UserLogonInfo.getUnitNo();
        String userToken = userLogonInfo.getToken();

        // Credentials are sent as form fields with the files.
        params.put("unit_id", unitNo);
        params.put("token", userToken);


        httpClient.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                JSONObject jsonObject = JSONObject.fromObject(new String(arg2));
                int code = JsonAnalysisUtil.getInt(jsonObject, "code");
                // A code of 0 means the server accepted the files, and its data value is saved as
                // the owner's attachment ids, which uploadData later reads to skip this owner.
                if (code == 0) {
                    String attachments_ids = JsonAnalysisUtil.getString(jsonObject, "data");

                    RenbetoLoger.e("uploadPictures", "data:" + attachmentsObject + "\nresult:" + attachments_ids);
                    if (attachmentsObject instanceof PatrolLines) {
                        PatrolLines line = (PatrolLines) attachmentsObject;
                        line.setAttachments_ids(attachments_ids);
                        patrolTask.updateOneLine(line);
                        OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
                    } else if (attachmentsObject instanceof PatrolItem) {
                        PatrolItem item = (PatrolItem) attachmentsObject;
                        item.setAttachments_ids(attachments_ids);
                        patrolTask.updateOneItem(item);
                        OfflineSaveFile.getInstance().updatePatrolTask(patrolTask);
                    }
                    successAttachmentsSize++;
                } else {
                    failedAttachmentsSize++;
                }
                // Success and failure both report here, so the check fires once every sent request
                // has come back.
                checkedUploadPicture();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                RenbetoLoger.e("uploadPictures", "failed:" + arg3.toString());
                failedAttachmentsSize++;
                checkedUploadPicture();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

            }
        });

        return true;
    }

    /***
     * 页面被取消，根据此时操作标志判断
     */
    private void onCancel() {
        // The upload and download screens always close. The plain list first leaves delete mode if
        // it is on, and closes only on the next press.
        if (operationType != 3) {
            finish();
        } else {
            if (isDelete) {
                //关闭删除状态
                setIsDelete(false);
            } else {
                finish();
            }
        }
    }

    /***
     * 返回键按页面取消处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press goes to onCancel. Held-key repeats fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanResult(String result) {
        doScanResult(result);
    }

    /**
     * Receives camera scan results started by ScanUtil.startScan. The request code and format are
     * not used.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String result, int reqCode, BarcodeFormat format) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }

    };

    private void doScanResult(String result) {
        // The raw text is trimmed and decoded twice before matching, so camera, infrared and HC720
        // reads go through the same steps.
        String real_code = ScanUtil.interceptResult(result, false);
        real_code = ScanUtil.decodeTwice(real_code);
        // Only tasks shown in the adapter are searched, so a device in a task hidden by the tab or
        // the filters is reported as not in any task.
        List<PatrolTask> tasks = patroladapter.getData();
        for (PatrolTask task : tasks) {
            // 设备是否在巡检任务描内 是否巡检过
            List<PatrolLines> patrolLines = task.getRecords();
            if (patrolLines != null && patrolLines.size() > 0) {
                for (PatrolLines line : patrolLines) {
                    // The device number is compared ignoring case. The first matching record in
                    // list order wins, and its device number is passed as record_id.
                    if (real_code.equalsIgnoreCase(line.getDevice_sn())) {
                        //任务内设备
                        Intent intent = new Intent(this, OfflinePatrolDetailActivity.class);
                        intent.putExtra("task_id", task.getId());
                        intent.putExtra("record_id", line.getDevice_sn());
                        intent.putExtra("is_scaned", true);
                        startActivityForResult(intent, 1001);

                        return;
                    }

                }
            }

        }
        UIHelper.showToast(this, getString(R.string.equipoment_not_in_patrol_task) + " " + real_code);
    }

    public void doNFCResult(String real_code) {
        List<PatrolTask> tasks = patroladapter.getData();
        for (PatrolTask task : tasks) {
            // 设备是否在巡检任务描内 是否巡检过
            List<PatrolLines> patrolLines = task.getRecords();
            if (patrolLines != null && patrolLines.size() > 0) {
                for (PatrolLines line : patrolLines) {
                    // NFC matches on the record's tid instead of the device number. Empty tids are
                    // skipped, and case is ignored.
                    if (!StringUtils.isEmpty(line.getTid()) && line.getTid().equalsIgnoreCase(real_code)) {
                        //任务内设备
                        Intent intent = new Intent(this, OfflinePatrolDetailActivity.class);
                        intent.putExtra("task_id", task.getId());
                        intent.putExtra("record_id", line.getDevice_sn());
                        intent.putExtra("is_scaned", true);
                        startActivityForResult(intent, 1001);

                        return;
                    }

                }
            }

        }
        UIHelper.showToast(this, getString(R.string.equipoment_not_in_patrol_task) + " " + real_code);
    }

    /**
     * 用于二维码扫描解析
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1001 is a returning detail, download or upload screen; 101 is a camera scan; 103 is
            // the RFID screen; 104 carries an NFC bind result.
            if (requestCode == 1001) {
                refreshData(false);
            } else if (requestCode == 101) {//扫描二维码
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // The scan text is read from the extra_string key of the result extras.
                    String real_code = bundle.getString("extra_string");
                    doScanResult(real_code);
                }
            } else if (requestCode == 103) {//开启NFC返回
                Bundle bundle = data.getExtras();
                String tid = data.getStringExtra("tid");
                // The RFID screen may return without a tag, and then nothing is looked up.
                if (tid == null) {
                    return;
                }
                doNFCResult(tid);

            } else if (requestCode == 104)//NFC返回
            {
                Bundle bundle = data.getExtras();
                // The tag is looked up only when the result reports the NFC tag as bound.
                boolean isNfc = data.getBooleanExtra("isNFCBind", false);
                if (isNfc) {
                    String tid = data.getStringExtra("tid");
                    doNFCResult(tid);

                }
            }
        }
    }

    /**
     * 刷新数量
     */
    private void refreshTabNum() {
        // Each tab title shows the size of the same filtered list its tab would display. Every
        // index is checked against the tab count before it is set.
        if (isLogin && operationType == 2) {
            List<PatrolTask> allList = filterTaskList(-1);//所有
            List<PatrolTask> waitList = filterTaskList(2);//待执行
            List<PatrolTask> executeList = filterTaskList(1);//执行中
            int tabCounts = tabLayout.getTabCount();
            if (tabCounts > 0) {
                //设置TabLayout中的title
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + allList.size() + ")");
            }
            if (tabCounts > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + waitList.size() + ")");
            }
            if (tabCounts > 2) {
                tabLayout.getTabAt(2).setText(getString(R.string.excuting) + "(" + executeList.size() + ")");
            }
        } else if (operationType == 1) {
            List<PatrolTask> AllList = filterTaskList(-1);//所有
            List<PatrolTask> completedList = filterTaskList(3);//已完成
            List<PatrolTask> executeList = filterTaskList(1);//执行中
            int tabCounts = tabLayout.getTabCount();
            if (tabCounts > 0) {
                //设置TabLayout中的title
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + AllList.size() + ")");
            }
            if (tabCounts > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.completed) + "(" + completedList.size() + ")");
            }

            if (tabCounts > 2) {
                tabLayout.getTabAt(2).setText(getString(R.string.excuting) + "(" + executeList.size() + ")");
            }
        } else {
            List<PatrolTask> AllList = filterTaskList(-1);//所有
            List<PatrolTask> completedList = filterTaskList(3);//已完成
            List<PatrolTask> executeList = filterTaskList(1);//执行中
            List<PatrolTask> waitList = filterTaskList(2);//待执行
            int tabCounts = tabLayout.getTabCount();
            if (tabCounts > 0) {
                //设置TabLayout中的title
                tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + AllList.size() + ")");
            }
            if (tabCounts > 1) {
                tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + waitList.size() + ")");
            }
            if (tabCounts > 2) {
                tabLayout.getTabAt(2).setText(getString(R.string.excuting) + "(" + executeList.size() + ")");
            }
            if (tabCounts > 3) {
                tabLayout.getTabAt(3).setText(getString(R.string.completed) + "(" + completedList.size() + ")");
            }
        }
    }


    //绑定tab信息
    private void bindTab() {

        // The tab tags set below are not read in this class. refreshData works from the tab
        // position, so the order of the tabs here must match the position mapping there.
        if (operationType == 1) {//上传详情
            tv_title.setText(getString(R.string.off_upload_patrol));
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.all));
            newTab.setTag(-1);
            tabLayout.addTab(newTab, true);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.completed));
            newTab.setTag(0);
            tabLayout.addTab(newTab, false);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.excuting));
            newTab.setTag(1);
            tabLayout.addTab(newTab, false);
            tabLayout.setVisibility(View.VISIBLE);
        } else if (operationType == 2) {//下载详情
            tv_title.setText(getString(R.string.off_download_patrol));
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.all));
            newTab.setTag(-1);
            tabLayout.addTab(newTab, true);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.wait_excute));
            newTab.setTag(0);
            tabLayout.addTab(newTab, false);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.excuting));
            newTab.setTag(1);
            tabLayout.addTab(newTab, false);


        } else {//离线详情
            tv_title.setText(getString(R.string.xunjianrenwu));
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.all));
            newTab.setTag(-1);
            tabLayout.addTab(newTab, true);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.wait_excute));
            newTab.setTag(0);
            tabLayout.addTab(newTab, false);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.excuting));
            newTab.setTag(1);
            tabLayout.addTab(newTab, false);
            newTab = tabLayout.newTab();
            newTab.setText(getString(R.string.completed));
            newTab.setTag(2);
            tabLayout.addTab(newTab, false);
            tabLayout.setVisibility(View.VISIBLE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //任务类型 0:未开始;1:执行中;2:待执行;3:执行完毕
                currentSel = tab.getPosition();
                // Leaving currentSel at -1 is avoided here, so in download mode a tab change
                // re-filters the list instead of asking the server again.
                refreshData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private int mScreenWidth = 0;//屏幕宽度

    private void initSlideView() {
        // The panel takes seven ninths of the screen width. With integer math, 1080 pixels give
        // 7560 / 9 = 840.
        mScreenWidth = DensityUtil.getScreenWidthAndHeight(this)[0];
        mSlideView = XCSlideView.create(this, XCSlideView.Positon.RIGHT);

        mFactoryInspectSlideView = new OfflinePatrolSlideView();

        View mainView = mFactoryInspectSlideView.getSlideMainView(this, mSlideView, this);
        if (mainView != null) {
            mSlideView.setMenuView(this, mainView);
            // A null main view leaves the slide view without a menu.
            mSlideView.setMenuWidth(mScreenWidth * 7 / 9);
        }
    }

    /**
     * Copies the panel's values, with text trimmed, into the filter fields. Passing true makes the
     * online download screen query the server with them.
     */
    @Override
    public void setConfirmResult(String sn, HashMap<String, String> optionsResult, String startTime, String endTime) {
        this.sn = sn.trim();

        this.optionsResult.clear();
        this.optionsResult.putAll(optionsResult);
        this.startTime = startTime.trim();
        this.endTime = endTime.trim();
        refreshData(true);
    }


    /**
     * handler处理消息 列表更新 右上角状态更新等
     */
    public Handler handler = new Handler() {

        // Every message, including 1001 and 59, has its data string parsed as JSON before the
        // switch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = null;
            JSONObject jsonObject = null;
            int code = 0;
            bundle = msg.getData();
            jsonObject = JSONObject.fromObject(bundle.getString("data"));
            switch (msg.what) {

                case 38://一次全部下载
                {
                    code = JsonAnalysisUtil.getInt(jsonObject, "code");
                    if (code == 0) {
                        PatrolTaskList taskList = new Gson().fromJson(bundle.getString("data"), PatrolTaskList.class);
                        // The server list replaces allTaskList, then setupTaskState removes the
                        // tasks already stored locally before the tab counts are refreshed.
                        allTaskList = taskList.getData();
                        //筛选是否已下载
                        setupTaskState();
                        refreshTabNum();
                        PatrolParams params = taskList.getParams();
                        String paramsStr = new Gson().toJson(params);
                        // The params block of the reply is stored as skip reasons for later
                        // offline use.
                        OfflineSaveFile.getInstance().saveSkipReasons(paramsStr);
                    }

                }
                break;
                case 47://获取在线任务的巡检项
                {
                    code = JsonAnalysisUtil.getInt(jsonObject, "code");
                    String msgStr = "";
                    // The reply belongs to the head of the queue, since requests are made one at a
                    // time.
                    selectPatrolTask = selectPatrolTaskList.get(0);
                    if (code == 0) {
                        JSONObject jsonObjectTem = JSONObject.fromObject(bundle.getString("data"));
                        String itemStr = jsonObjectTem.get("data").toString();
                        List<PatrolLines> lines = GsonUtils.jsonToList(itemStr, PatrolLines.class);

                        if (selectPatrolTask != null && lines != null) {
                            selectPatrolTask.setIsdownloadatm(checkdownloadpic.isChecked());
                            selectPatrolTask.setRecords(lines);
                            // On success the task is stored together with its records and with the
                            // picture choice made at confirm. On failure a toast is shown and the
                            // task is still removed from the queue below.
                            OfflineSaveFile.getInstance().insertPatrolTask(selectPatrolTask);
                        }
                    } else {
                        msgStr = getString(R.string.data_sync_failed);
                        UIHelper.showToast(OffLinePatrolActivity.this, msgStr);
                    }
                    // Removing the head and requesting the next task keeps one request in flight
                    // at a time, in the order of selection.
                    selectPatrolTaskList.remove(selectPatrolTask);
                    if (checkdownloadpic.isChecked()) {
                        downloadTaskList.add(selectPatrolTask);
                    }

                    selectPatrolTask = null;

                    if (selectPatrolTaskList != null && !selectPatrolTaskList.isEmpty()) {
                        PatrolTask selectTask = selectPatrolTaskList.get(0);

                        ApiHelper.getPatrolTaskRecords(handler, selectTask.getId(), 47);
                    } else {

                        Boolean isfinish = true;
                        //如果需要下载图片啦执行下载其他就跳转
                        if (checkdownloadpic.isChecked()) {
                            // With pictures wanted, downloadAllTaskPic returns false when it
                            // started downloads, and then case 1001 closes the screen instead of
                            // this case.
                            isfinish = downloadAllTaskPic();
                        }
                        if (isfinish) {
                            if (dialogUtil != null) {

                                dialogUtil.closeCircleLoadingDialog();
                                dialogUtil = null;
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
                break;
                // Counts finished picture downloads, whether they succeeded or failed. When the
                // count reaches the number of pictures, each downloaded task is saved again with
                // its local picture paths and the screen closes with RESULT_OK.
                case 1001://单张图片下载结束
                {
                    if (bundle != null) {
                        downloadPicIndex++;
                        int size = attachmentOwners.size();
                        if (dialogUtil != null) {
                            dialogUtil.setDialogMessage(String.format(getString(R.string.download_pic), downloadPicIndex, size));
                        }
                        if (downloadPicIndex == size) {//下载完成保存任务
                            for (PatrolTask task : downloadTaskList) {
                                OfflineSaveFile.getInstance().updatePatrolTask(task);
                            }
                            if (dialogUtil != null) {

                                dialogUtil.closeCircleLoadingDialog();
                                dialogUtil = null;
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                    }
                }
                break;
                case 58://判断是否请求报错
                {
                    code = JsonAnalysisUtil.getInt(jsonObject, "code");


                    String message = null;
                    if (code == 0) {
                        // A finished task (state 3) is removed from local storage once uploaded.
                        // Tasks in other states stay for further work.
                        if (selectPatrolTask.getState() == 3) {
                            boolean isDel = OfflineSaveFile.getInstance().deletePatrolTask(selectPatrolTask);
                            if (isDel) {

                                message = getString(R.string.upload_success) + ":" + selectPatrolTask.getSn();
                            } else {
                                message = getString(R.string.upload_success_but_delete_failed) + ":" + selectPatrolTask.getSn();
                            }
                        } else {
                            message = getString(R.string.upload_success) + ":" + selectPatrolTask.getSn();
                        }
                        UIHelper.showToast(OffLinePatrolActivity.this, message);
                    } else {

                        // Code 619 asks whether to remove the local task. deleteLocal keeps its
                        // own reference to the task because the field is set to null below.
                        if (code == 619) {
                            deleteLocal();
                        } else {
                            message = JsonAnalysisUtil.getString(jsonObject, "msg");
                            UIHelper.showToast(OffLinePatrolActivity.this, getString(R.string.upload_failed) + ":" + selectPatrolTask.getSn() + "(" + message + ")");
                        }

                    }


                    selectPatrolTaskList.remove(selectPatrolTask);
                    selectPatrolTask = null;

                    // When the queue is empty the loading dialog closes and the list reloads, but
                    // the screen stays open. Otherwise the next task's upload starts.
                    if (selectPatrolTaskList == null || selectPatrolTaskList.isEmpty()) {
                        if (dialogUtil != null) {
                            dialogUtil.closeCircleLoadingDialog();
                            dialogUtil = null;
                        }
                        refreshData(false);
                        setResult(RESULT_OK);

                    } else {
                        selectPatrolTask = selectPatrolTaskList.get(0);
                        Long task_id = selectPatrolTask.getId();
                        uploadData(task_id);
                    }

                }
                break;
                case 59://显示提示信息
                {
                    // Shows the toast text carried in the message.
                    Bundle error_bundle = msg.getData();
                    if (error_bundle != null) {
                        String error = error_bundle.getString("toast");
                        UIHelper.showToast(OffLinePatrolActivity.this, error);
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Tag content from NfcUtil goes through the same tid lookup as the NFC results in
     * onActivityResult.
     */
    @Override
    public void onNfcResult(String content) {
        //处理NFC结果
        doNFCResult(content);

    }

    public void startRFIDScan() {
        Intent intent = new Intent(this, UHFActivity.class);
        startActivityForResult(intent, 103);
        // The item listener is set on the RFID screen so it can call OnGetShowObject for each tag
        // read.
        UHFActivity.setScanItemListner(this);
    }

    /**
     * Returns a description of the device whose record tid equals the EPC exactly, with case
     * counted. The scan does not stop at a match, so the last match wins. Null means the tag is in
     * no listed task.
     */
    @Override
    public RfidEpcEntity OnGetShowObject(String epcid) {
        RfidPatrolEqpEntity result = null;
        List<PatrolTask> tasks = patroladapter.getData();
        for (PatrolTask task : tasks) {
            // 设备是否在巡检任务描内 是否巡检过
            List<PatrolLines> patrolLines = task.getRecords();
            if (patrolLines != null && patrolLines.size() > 0) {
                for (PatrolLines line : patrolLines) {
                    if (!StringUtils.isEmpty(line.getTid()) && line.getTid().compareTo(epcid) == 0) {
                        result = new RfidPatrolEqpEntity();
                        result.setDevID(line.getDevid());
                        result.setDevName(line.getDevice_name());
                        result.setDevSN(line.getDevice_sn());
                        result.setDevModel(line.getModel_cn());
                    }
                }
            }
        }
        return result;
    }
}
