/*
 * Lists offline maintenance tasks and moves them between the server and the local task store, in
 * one of three modes picked by the "isInOperation" extra: 2 downloads server tasks, 1 uploads
 * local tasks, and anything else (3 by default) browses local tasks and can bulk-delete them.
 * Network replies come back through the shared handler as numbered messages, and each reply starts
 * the next request. maintainTaskList serves as the queue for both download and upload: the head is
 * taken from it, processed, then removed, until the queue is empty. Barcode, camera, NFC and UHF
 * scans all end in checkMultiTasks, which opens one matching task or narrows the list to several.
 * Pagination state (pageNum, allTaskList) is shared by the local and server list paths.
 */
package cn.valdafen.edm2.off_line.UI.maintain;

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
import cn.valdafen.edm2.off_line.UI.adapter.MaintainTaskAdapter;
import cn.valdafen.edm2.off_line.UI.view.OfflineMaintainSlideView;
import cn.valdafen.edm2.off_line.entity.ImageAtm;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTaskList;
import cn.valdafen.edm2.off_line.file.OfflineMaintainTaskSaveFile;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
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
 * The normal-mode screen launches further instances of this activity with request code 1001 for
 * download and upload. Those child screens call setResult(RESULT_OK) when they finish a batch, and
 * onResume then reloads this screen's list.
 */
public class OffLineMaintainTaskActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ScanResultListener, SlideViewResultListener, OnSelectListener, OnNfcResultListener, RfidScanItemInterface {
    private TextView tv_title;
    private ImageView iv_back_title;
    private RecyclerView recyclerView;
    protected SmartRefreshLayout refresh_project;
    private TextView tv_empty_data;
    private LinearLayout groupBottom, groupdownloadall;
    private CheckBox checkAll, checkdownloadpic, checkdownloadall;
    private TextView textall,textdownloadpic,textdownloadall,textinvert;
    private AlertDialog permissPopup = null;
    /**
     * Needs onResume, onPause and onNewIntent forwarded to it so that tag reads reach onNfcResult.
     */
    private NfcUtil nfcUtil = new NfcUtil();
    /**
     * Each list load in refreshData is guarded by currentSel == -1, so the list loads only while
     * it keeps that value.
     */
    private int currentSel = -1;

    private XCSlideView mSlideView;
    private OfflineMaintainSlideView mFactoryInspectSlideView;
    private ArrayList<String> titles = new ArrayList<>();//标题
    protected TabLayout tabLayout;
    private AppCompatTextView tvSearch;//搜索
    /**
     * Together with startTime and endTime, holds the search filter set by setConfirmResult. Each
     * is trimmed and passed to both the local and the server task queries.
     */
    private String sn = "";//关键字搜索
    private String name = "";//设备名
    private String startTime = "";
    private String endTime = "";
    /**
     * Comes from the "isLogin" extra and defaults to true. Server download lists are requested
     * only when it is true, and without login the add button stays hidden.
     */
    private boolean isLogin = false;

    /**
     * mode is separate from operationType. It only switches the local-list screen between
     * browsing, bulk delete and the narrowed list of scan matches.
     */
    static final int mode_normal = 0;
    static final int mode_delete = 1;
    static final int mode_select_scan = 2;//扫描一个二维码，选择多个设备上传的方式
    private int mode = mode_normal;
    /**
     * Set only from the intent in onCreate. The code treats 1 as upload, 2 as download and
     * anything else as the local list, and many branches compare against exactly 3, so an
     * unexpected value is handled as neither mode.
     */
    private int operationType;//进来状态，是下载，上传还是删除/正常查看模式？

    private ImageView btn_add, btn_scan, btn_rfid;
    private MaintainTaskAdapter maintainTaskadapter;
    /**
     * The work queue for the batch in progress. Confirm fills it with selected tasks, or
     * download-all fills it with the whole server list. The head (index 0) is always the task
     * being fetched or uploaded, and it is removed once its reply is handled.
     */
    private List<MaintainTask> maintainTaskList = new ArrayList<>();
    /**
     * Tasks whose details were downloaded while "download pictures" was checked.
     * downloadAllTaskPic reads their items' photo attachments, and case 1001 saves them again
     * after local paths are filled in.
     */
    private List<MaintainTask> downloadTaskList = new ArrayList<>();
    private List<MaintainTask> downloadPicTaskList = new ArrayList<>();

    /**
     * The task currently being fetched or uploaded. Handler cases 101 and 58 and
     * checkedUploadPicture all read it, so it must be set to the queue head before the request
     * that replies to them.
     */
    private MaintainTask maintainTask;

    /**
     * Maps each attachment image to the item that owns it. The map's size is the number of image
     * callbacks case 1001 waits for.
     */
    Map<ImageAtm, MaintainItem> imageItemMap = new HashMap<>();
    int downloadPicIndex = 0;

    /**
     * Non-null only while a download or upload batch shows its loading dialog. Each finishing path
     * closes the dialog and nulls this field, and progress updates check it first.
     */
    private DialogUtil dialogUtil;
    private ScanInitHandler scanInitHandler;

    /**
     * The list the adapter shows in the paged modes. Page 1 replaces it, and later pages are
     * appended to it.
     */
    private List<MaintainTask> allTaskList = new ArrayList<>();
    private int pageNum = 1;
    /**
     * Number of tasks per page for both the server and the local queries. Download-all instead
     * asks the server with a page size of 0.
     */
    private int pagesize = 20;

    private int mScreenWidth = 0;
    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that builds the activity. ApiHelper calls and the image and upload callbacks post
     * their results here, which keeps the queue and view updates on one thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Parsed before the switch, for every message. Cases 1001 and 59 carry no "data"
            // string and do not use obj.
            JSONObject obj = JSONObject.fromObject(message.getData().getString("data"));
            switch (message.what) {
                // Both the success and the error callback of every image download post this
                // message, so the count also advances for failures. With 3 images, the index goes
                // 1, 2, 3, and the third message saves the tasks and closes the screen.
                case 1001://下载图片时，回调
                    if (message.getData() != null) {
                        downloadPicIndex++;
                        int max = imageItemMap.size();
                        if (dialogUtil != null) {
                            dialogUtil.setDialogMessage(String.format(getString(R.string.download_pic), downloadPicIndex, max));
                        }
                        if (downloadPicIndex == max) {//下载完成所有图片
                            // Each image callback has already written a local file path into its
                            // item, so saving the tasks here persists those paths.
                            for (MaintainTask m : downloadTaskList) {
                                OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(m);
                            }
                            if (dialogUtil != null) {
                                dialogUtil.closeCircleLoadingDialog();
                                dialogUtil = null;
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                // Reply to getMyMaintainTask. A download-all request takes the same path, but
                // instead of showing the list it hands the whole result to the download queue.
                case 100://获取任务列表
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        MaintainTaskList maintainTaskList1 = new Gson().fromJson(message.getData().getString("data"), MaintainTaskList.class);
                        if (pageNum == 1) {
                            if (maintainTaskList1.getData().isEmpty() || maintainTaskList1 == null) {
                                // Download-all with no server tasks still goes through
                                // downloadTaskRecords. With an empty queue, that method closes the
                                // dialog and finishes the screen.
                                if (checkdownloadall.isChecked()) {
                                    downloadTaskRecords();
                                    return;
                                }
                                tv_empty_data.setVisibility(View.VISIBLE);
                                refresh_project.setVisibility(View.GONE);
                            } else {
                                tv_empty_data.setVisibility(View.GONE);
                                refresh_project.setVisibility(View.VISIBLE);
                                allTaskList = maintainTaskList1.getData();
                                if(checkdownloadall.isChecked()){//下载全部拉取数据
                                    // The queue becomes the entire fetched list, and the detail
                                    // chain starts at its head. The early return skips finishing
                                    // the refresh animations and updating the total label.
                                    maintainTaskList = allTaskList;
                                    downloadTaskRecords();
                                    return;
                                }
                                maintainTaskadapter.setNewData(allTaskList);
                                // Drops tasks that already exist in the local store, so the
                                // download list only offers tasks not yet downloaded.
                                setupTaskState();
                            }
                        } else {
                            List<MaintainTask> dataList = maintainTaskList1.getData();
                            // An empty later page steps pageNum back, so the next load-more asks
                            // for the same page number again.
                            if (dataList.isEmpty() || dataList == null) {
                                pageNum--;
                            }
                            for (int i = 0; i < dataList.size(); i++) {
                                MaintainTask task = dataList.get(i);
                                allTaskList.add(task);
                            }
                            maintainTaskadapter.setNewData(allTaskList);
                            setupTaskState();
                        }

                        // Server-backed refreshes stop the pull or load-more animation here,
                        // because refreshData leaves it running when it issues a network request.
                        refresh_project.finishRefresh();
                        refresh_project.finishLoadMore();
                        // "data2" holds the server's total count. It feeds the "(loaded/total)"
                        // label on the download-all option.
                        if(obj.containsKey("data2")) {
                            int totalCount = JsonAnalysisUtil.getInt(obj, "data2");
                            setTotalCount(totalCount);
                        }
                    } else {
                        tv_empty_data.setVisibility(View.VISIBLE);
                    }
                    break;
                case 101://获取任务明细
                    // The reply always belongs to the queue head, because downloadTaskRecords and
                    // the confirm handler request details only for index 0.
                    maintainTask = maintainTaskList.get(0);
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        // The task's items are the "data" array of the reply. Each item is
                        // converted by Gson into a MaintainItem.
                        List<MaintainItem> maintainItems = (List) GsonUtils.jsonToList(JSONObject.fromObject(message.getData().getString("data")).get("data").toString(), MaintainItem.class);
                        if (maintainTask != null && maintainItems != null) {
                            // Records whether picture download was chosen for this task. The task
                            // and its items are then inserted into the local store.
                            maintainTask.setIsdownloadatm(checkdownloadpic.isChecked());
                            maintainTask.setItems(maintainItems);
                            OfflineMaintainTaskSaveFile.getInstance().insertMaintainTask(maintainTask);
                        }
                    }  else {
                        UIHelper.showToast(OffLineMaintainTaskActivity.this, getString(R.string.data_sync_failed));
                    }
                    // The head is removed even when the request failed, so one bad task does not
                    // stall the queue. A failed task is reported only by the toast.
                    maintainTaskList.remove(maintainTask);
                    // Only tasks with items are queued for picture download, because
                    // downloadAllTaskPic walks every task's item list.
                    if (checkdownloadpic.isChecked() && maintainTask.getItems() != null) {
                        downloadTaskList.add(maintainTask);
                    }
                    //获取另一个计划
                    downloadTaskRecords();
                    break;
                // Reply to UploadMaintainTask for the current head. After a successful upload the
                // task is deleted from the local store, so it leaves the upload list.
                case 58://任务上传
                    if (JsonAnalysisUtil.getInt(obj, "code") == 0) {
                        boolean result = OfflineMaintainTaskSaveFile.getInstance().deleteMaintainTask(maintainTask);
                        if (result) {
                            UIHelper.showToast(OffLineMaintainTaskActivity.this, getString(R.string.upload_success) + ":" + maintainTask.getSn());
                        } else {
                            UIHelper.showToast(OffLineMaintainTaskActivity.this, getString(R.string.upload_success_but_delete_failed) + ":" + maintainTask.getSn());
                        }
                    } else {
                        String err_msg = JsonAnalysisUtil.getString(obj, "msg");
                        UIHelper.showToast(OffLineMaintainTaskActivity.this, getString(R.string.upload_failed) + ":" + maintainTask.getSn() + "(" + err_msg + ")" );
                    }

                    // Like the download chain, the head leaves the queue whether the upload
                    // succeeded or not. The next task's upload starts only after this reply
                    // arrives, so uploads run one at a time.
                    maintainTaskList.remove(maintainTask);
                    maintainTask = null;
                    if(maintainTaskList == null || maintainTaskList.isEmpty()) {
                        if (dialogUtil != null) {
                            dialogUtil.closeCircleLoadingDialog();
                            dialogUtil = null;
                        }
                        // After the last upload, the screen stays open and reloads page 1 so that
                        // only the remaining local tasks are shown. RESULT_OK tells the parent
                        // screen to refresh its list.
                        pageNum = 1;
                        refreshData();
                        setResult(RESULT_OK);
                    } else {
                        maintainTask = maintainTaskList.get(0);
                        uploadData(maintainTask.getId());
                    }
                    break;
                // Shows a ready-made text carried under "toast" in the message bundle.
                case 59:
                    Bundle bundle = message.getData();
                    if(bundle != null) {
                        String toast = bundle.getString("toast");
                        UIHelper.showToast(OffLineMaintainTaskActivity.this, toast);
                    }
                    break;
            }
        }
    };

    /**
     * Advances the download chain by one step. It requests details for the queue head with message
     * 101, whose handler removes that head and calls this method again. When the queue is empty,
     * it either starts the picture downloads or finishes at once. If picture downloads were
     * started, it leaves closing the dialog and finishing the screen to case 1001.
     */
    protected void downloadTaskRecords() {
        if(maintainTaskList == null || maintainTaskList.isEmpty()) {//没有需要下载的任务(可能有需要下载的图片)
            //下载任务和图片结束，关闭对话框并返回
            Boolean bFinished = true;
            // downloadAllTaskPic returns true only when the queued tasks have no images. Otherwise
            // the downloads are in flight, and this method must not finish the screen yet.
            if(checkdownloadpic.isChecked()){//下载图片
                bFinished = downloadAllTaskPic();
            }
            if(bFinished) {
                if (dialogUtil != null) {
                    dialogUtil.closeCircleLoadingDialog();
                    dialogUtil = null;
                }
                setResult(RESULT_OK);
                finish();
            }
        } else {
            ApiHelper.getMaintainTaskRecords(handler, maintainTaskList.get(0).getId(), 101);
        }
    }

    /**
     * Appends "(loaded/total)" to the download-all label, and only in download mode. For example,
     * 20 tasks shown of 57 on the server gives "(20/57)".
     */
    protected void setTotalCount(int totalCount) {
        int allCount = maintainTaskadapter.getData().size();
        if (operationType == 2) {
            textdownloadall.setText(getString(R.string.downloadall) + "(" + allCount + "/" + totalCount + ")");
        }
    }

    /***
     * Activity 入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isLogin and operationType are read before initViews, because view setup, button
        // visibility and the pull-refresh settings all depend on them. initClicks must follow
        // initViews, since it attaches listeners to the views found there.
        super.onCreate(savedInstanceState);
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        operationType = getIntent().getIntExtra("isInOperation", 3);
        setContentView(R.layout.activity_off_line_maintain);
        // Registers this screen with the app-wide ActivityManager, and onDestroy unregisters it.
        ActivityManager.getInstance().addActivity(this);
        initViews();
        initClicks();
        // The infrared scanner is initialised here and again in onResume. Its result listener is
        // added in onResume and removed in onPause.
        scanInitHandler = ScanInitHandler.getInstance();
        scanInitHandler.init(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * Builds imageItemMap from every photo attachment in downloadTaskList and starts one
     * asynchronous cache download per image. It returns true only when there is nothing to
     * download; otherwise it returns false, and case 1001 counts the callbacks. The counters are
     * reset first, so a previous run's progress cannot leak into this one.
     */
    private Boolean downloadAllTaskPic() {
        downloadPicTaskList.clear();
        imageItemMap.clear();
        downloadPicIndex = 0;
        for(MaintainTask task:downloadTaskList){
            Boolean taskHasImage = false;
            for(MaintainItem item: task.getItems()){
                List<ImageAtm> images = item.getRequire_photo_atms();
                if(images == null){
                    continue;
                }
                for(ImageAtm img: images){
                    taskHasImage = true;
                    imageItemMap.put(img,item);
                }
            }
            // downloadPicTaskList collects the tasks that own at least one image.
            if(taskHasImage)
                downloadPicTaskList.add(task);
        }

        int max = imageItemMap.size();
        int index = 1;
        // No images means nothing will post message 1001, so the caller must finish the batch
        // itself.
        if(max == 0)return true;

        if (dialogUtil != null) {
            dialogUtil.setDialogMessage(String.format(getString(R.string.download_pic), index, max));
        }

        for(Map.Entry<ImageAtm, MaintainItem> entry: imageItemMap.entrySet()) {
            ImageAtm img = entry.getKey();
            MaintainItem item = entry.getValue();
            if(img == null) continue;
            final int atmid = img.getId();
            UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
            // Builds the download URL from the attachment id and the login token, plus unit_id
            // when a valid unit is set. For example, id 42 gives the download path, then 42, then
            // ?token=... .
            String filePathUrl = ApiUtil.getDownloadPathUrl() + atmid + "?token=" + userLogonInfo.getToken();
            if (UserLogonInfo.IsValidUnitNo()) {
                filePathUrl += "&unit_id=" + UserLogonInfo.getUnitNo();
            }
            // The callbacks capture item and atmid per loop pass, so each callback updates the
            // image it asked for even if the callbacks arrive out of order.
            ImageCacheLoader.cacheImageAndGetPath(OffLineMaintainTaskActivity.this, atmid, filePathUrl, new ImageCacheLoader.ImageCacheCallback() {
                @Override
                public void onImageCached(int id, String url, String localPath) {
                    // Looks up the image by id in the item's own list and stores the cached file
                    // path on it. Case 1001 saves that path when it stores the task.
                    List<ImageAtm> imgList = item.getRequire_photo_atms();
                    for(ImageAtm _img:imgList){
                        if(_img.getId() == atmid){
                            _img.setLocal_file_path(localPath);
                            break;
                        }
                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    msg.what = 1001;
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int id, String url, Exception error) {
                    // A failed download still posts 1001, so the completion count reaches the
                    // total and the batch can end.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    msg.what = 1001;
                    handler.sendMessage(msg);
                }
            });
        }
        // At least one download has started, and the caller must wait for case 1001.
        return false;
    }

    /**
     * Switches the local-list screen between normal, delete and scan-selection states. It sets the
     * title, the selection checkboxes and the bottom bar, which shows only in delete mode. The
     * add, scan and RFID buttons show only in normal mode, and the RFID button is touched only on
     * UHF devices. Returning to normal reloads page 1, which replaces a narrowed scan-result list
     * with the full local list.
     */
    private void setMode(int mode) {
        this.mode = mode;
        boolean isDeleteMode = mode == mode_delete;
        if (isDeleteMode) {
            //删除模式
            tv_title.setText(getString(R.string.off_del_patrol));
        } else if (mode == mode_select_scan) {
            //通过扫描结果，选择多个设备上传模式
            tv_title.setText(getString(R.string.please_select));
            if (tvSearch != null)
                tvSearch.setVisibility(View.GONE);
        } else {
            //普通模式
            tv_title.setText(getString(R.string.off_line_maintain));
            tvSearch.setVisibility(View.VISIBLE);
        }
        maintainTaskadapter.setDelete(isDeleteMode);
        setGroupVisibility(isDeleteMode ? View.VISIBLE : View.GONE);

        boolean isNormalMode = this.mode == mode_normal;
        btn_add.setVisibility(isNormalMode ? View.VISIBLE : View.GONE);
        btn_scan.setVisibility(isNormalMode ? View.VISIBLE : View.GONE);
        if(GlobalData.getInstance().isUhfDevice())
            btn_rfid.setVisibility(isNormalMode ? View.VISIBLE : View.GONE);
        if (this.mode == mode_normal)
        {
            pageNum = 1;
            refreshData();
        }
    }

    /**
     * Finds the views and sets visibility by login state and operationType. It wires the item
     * clicks and configures the refresh layout. The search button and the slide-out filter exist
     * only outside upload mode, so tvSearch and mSlideView stay null when operationType is 1.
     */
    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        iv_back_title = findViewById(R.id.iv_back_title);
        btn_add = findViewById(R.id.btn_add);
        btn_scan = findViewById(R.id.btn_scan);
        btn_rfid = findViewById(R.id.btn_rfid);
        if (operationType != 1) {
            initSearch();
            initSlideView();
        }

        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // The add button, which opens the download, upload and delete menu, shows only for a
        // logged-in user on the local list. Without login only the scanning entry points are
        // offered.
        if (isLogin && operationType == 3) {
            btn_add.setVisibility(View.VISIBLE);
            btn_scan.setVisibility(View.VISIBLE);
            if(GlobalData.getInstance().isUhfDevice())
                btn_rfid.setVisibility(View.VISIBLE);
        } else if (!isLogin) {
            btn_scan.setVisibility(View.VISIBLE);
            if(GlobalData.getInstance().isUhfDevice())
                btn_rfid.setVisibility(View.VISIBLE);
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
        checkAll = findViewById(R.id.checkall);
        textall = findViewById(R.id.textall);
        checkdownloadpic = findViewById(R.id.checkdownloadpic);
        textdownloadpic = findViewById(R.id.textdownloadpic);
        checkdownloadall = findViewById(R.id.checkdownloadall);
        textdownloadall = findViewById(R.id.textdownloadall);
        textinvert = findViewById(R.id.textinvert);
        recyclerView = findViewById(R.id.lv_off_line_patrol);
        maintainTaskadapter = new MaintainTaskAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        maintainTaskadapter.bindToRecyclerView(recyclerView);
        maintainTaskadapter.setEmptyView(R.layout.layout_empty_data, recyclerView);
        boolean _isIsDownload = operationType == 2;
        maintainTaskadapter.setDownload(_isIsDownload);
        groupBottom = findViewById(R.id.groupBottom);
        groupdownloadall = findViewById(R.id.groupdownloadall);
        // Download and upload screens show the selection bar from the start. The local list shows
        // it only after delete mode is entered.
        if (operationType != 3) {
            setGroupVisibility(View.VISIBLE);
        }
        maintainTaskadapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In download mode, tapping a row toggles its selection and keeps the select-all
                // box in step. In other modes it opens the task's device screen with request code
                // 1001.
                if (operationType == 2) {
                    if (adapter.getItem(position) instanceof MaintainTask) {
                        MaintainTask module = (MaintainTask) adapter.getItem(position);
                        module.setSelect(!module.isSelect());
                        adapter.notifyDataSetChanged();
                        checkAll.setChecked(maintainTaskadapter.getIsSelectAll());
                    }
                } else {
                    if (adapter.getItem(position) instanceof MaintainTask) {
                        MaintainTask maintainTask1 = (MaintainTask) adapter.getItem(position);
                        Intent intent = new Intent(OffLineMaintainTaskActivity.this, OfflineMaintainTaskDeviceActivity.class);
                        intent.putExtra("record_id", maintainTask1.getId());
                        intent.putExtra("is_login", isLogin);
                        startActivityForResult(intent, 1001);
                    }
                }
            }
        });
        bindTab();
        tv_empty_data = findViewById(R.id.tv_empty_data);
        refresh_project = findViewById(R.id.refresh_project_list);
        // Upload mode lists local tasks without pull-to-refresh or load-more. refreshData also
        // reloads that list by replacing it, not by appending.
        boolean isPull = operationType != 1;
        refresh_project.setEnableRefresh(isPull);
        refresh_project.setEnableLoadMore(isPull);
        refresh_project.setEnableOverScrollBounce(isPull);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        ClassicsFooter classicsFooter = new ClassicsFooter(OffLineMaintainTaskActivity.this);
        refresh_project.setRefreshHeader(classicsHeader);
        refresh_project.setRefreshFooter(classicsFooter);
    }

    /**
     * Opens the right-hand filter panel from initSlideView. Its confirm button comes back through
     * setConfirmResult.
     */
    private void initSearch() {
        tvSearch = findViewById(R.id.tvSearch);
        tvSearch.setVisibility(View.VISIBLE);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSlideView.isShow()) {
                    mSlideView.show();//侧边
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan listener is added each time the screen resumes and removed in onPause, so only
        // the visible screen receives hardware scans. Add and remove errors are swallowed.
        scanInitHandler.init(this);
        try {
            scanInitHandler.AddListner(this);
        } catch (Exception e) {

        }
        // Reloads page 1 on every resume, which also refreshes the list after returning from a
        // child screen with request code 1001.
        pageNum = 1;
        refreshData();
        nfcUtil.onResume(this,this);
        // On HC720 devices the built-in scan engine is opened here and closed in onPause. Its
        // callback feeds the same doScanResult path as the other scanners.
        if(GlobalData.getInstance().isHC720Device())
            Scancm60Util.openCm60(this,this, new SoftEngine.ScanningCallback() {

            @Override
            public int onScanningCallback(int type, int length, byte[] data, int dataLength) {
                if (data == null) {
                    return 0;
                }
                // The barcode text is read from the buffer starting at offset 128 and is
                // dataLength - 128 bytes long, decoded with the platform default charset.
                String cm60Result = new String(data, 128, dataLength - 128);
                RenbetoLoger.e("MainActivity","onScanningCallback: "+cm60Result);
                BeepAndVibrateUtil.beepAndVibrate(OffLineMaintainTaskActivity.this);
                doScanResult(cm60Result);
                return 0;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume: it removes the scan listener, pauses NFC and closes the HC720
            // engine.
            scanInitHandler.RemoveListner(this);
        }catch (Exception e){

        }
        nfcUtil.onPause(this);
        if(GlobalData.getInstance().isHC720Device())
            Scancm60Util.closeCm60();
    }

    /**
     * Forwarded so that NfcUtil can read a tag delivered to the running activity and report it
     * through onNfcResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        nfcUtil.onNewIntent(this,intent);
    }

    /**
     * Wires the selection bar and the confirm, cancel and refresh actions. The text labels beside
     * the checkboxes toggle their boxes by hand, because a label click does not change the
     * CheckBox.
     */
    private void initClicks() {
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isCheck = checkAll.isChecked();
                maintainTaskadapter.setIsSelectAll(isCheck);
                maintainTaskadapter.notifyDataSetChanged();
            }
        });
        // Flips the select-all box and applies the new state to every row at once.
        textall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isCheck = checkAll.isChecked();
                maintainTaskadapter.setIsSelectAll(!isCheck);
                checkAll.setChecked(!isCheck);
                maintainTaskadapter.notifyDataSetChanged();
            }
        });
        textdownloadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isCheck = checkdownloadpic.isChecked();
                checkdownloadpic.setChecked(!isCheck);
            }
        });
        textdownloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isCheck = checkdownloadall.isChecked();
                checkdownloadall.setChecked(!isCheck);
            }
        });
        // Inverts the selection of each loaded row. Select-all is then recomputed, so it ends up
        // checked only if every row is now selected.
        textinvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MaintainTask> items = maintainTaskadapter.getData();
                for (MaintainTask item: items) {
                    item.setSelect(!item.isSelect());
                }
                maintainTaskadapter.notifyDataSetChanged();
                checkAll.setChecked(maintainTaskadapter.getIsSelectAll());
            }
        });
        // Each mode asks for confirmation before acting. Download and upload then fill
        // maintainTaskList from the selected rows and start their request chains with a loading
        // dialog.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationType == 2) {//下载
                    AlertDialog.Builder builder = new AlertDialog.Builder(OffLineMaintainTaskActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.start_sync_prompt));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Download-all ignores the row selection and asks the server for the
                            // full list. The request passes the locally stored task ids and a page
                            // size of 0, because the ternary is always true in this branch. Case
                            // 100 then queues the result.
                            if(checkdownloadall.isChecked()){
                                maintainTaskList.clear();
                                pageNum = 1;
                                String ids = OfflineMaintainTaskSaveFile.getInstance().queryLocalMaintainTaskIds();
                                ApiHelper.getMyMaintainTask(handler, sn, startTime, endTime, ids, 100, pageNum, checkdownloadall.isChecked() ? 0 : pagesize);
                                dialogUtil = new DialogUtil(OffLineMaintainTaskActivity.this);
                                dialogUtil.createCircleLoadingDialog(getString(R.string.syncing));
                                return;
                            }
                            //下载某部分计划
                            int taskCount = maintainTaskadapter.getData().size();
                            // Selected rows are appended to the queue, which is empty after every
                            // finished batch because each reply removes its head.
                            for (int i = 0; i < taskCount; i++) {
                                if (maintainTaskadapter.getItem(i).isSelect()) {
                                    maintainTaskList.add(maintainTaskadapter.getItem(i));
                                }
                            }
                            if (maintainTaskList == null || maintainTaskList.isEmpty()) {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                                return;
                            }
                            //是否下载图片
                            if (checkdownloadpic.isChecked()) {
                                // downloadTaskList is cleared only when pictures are wanted, since
                                // only that path adds to it and reads it.
                                downloadTaskList.clear();
                            }
                            // Local copies of the selected tasks are deleted before their details
                            // are downloaded again, and case 101 inserts them fresh.
                            OfflineMaintainTaskSaveFile.getInstance().deleteMaintainTask(maintainTaskList);
                            //获取任务明细
                            dialogUtil = new DialogUtil(OffLineMaintainTaskActivity.this);
                            dialogUtil.createCircleLoadingDialog(getString(R.string.syncing));
                            // Only the first request is sent here. Case 101 requests each
                            // following task after the previous reply.
                            ApiHelper.getMaintainTaskRecords(handler, maintainTaskList.get(0).getId(), 101);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 1) {//上传
                    AlertDialog.Builder builder = new AlertDialog.Builder(OffLineMaintainTaskActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.upload_reconfirm));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int taskCount = maintainTaskadapter.getData().size();
                            for (int i = 0; i < taskCount; i++) {
                                MaintainTask task = maintainTaskadapter.getItem(i);
                                if (task.isSelect()) {
                                    maintainTaskList.add(task);
                                    // One selected task flagged isRequireMust cancels the whole
                                    // upload. The queue is cleared so a later attempt does not
                                    // start with leftovers, and the toast names that task's sn.
                                    if (task.isRequireMust()) {
                                        UIHelper.showToast(getApplicationContext(), getString(R.string.must_write_task) + ":" + task.getSn());
                                        maintainTaskList.clear();
                                        return;
                                    }
                                }
                            }
                            if (maintainTaskList == null || maintainTaskList.isEmpty()) {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.select_inpec_task));
                                return;
                            }
                            // Starts the upload chain at the queue head. uploadData sends the
                            // task's pictures first, then the task itself, which replies with
                            // message 58.
                            dialogUtil = new DialogUtil(OffLineMaintainTaskActivity.this);
                            dialogUtil.createCircleLoadingDialog(getString(R.string.uploading));
                            maintainTask = maintainTaskList.get(0);
                            uploadData(maintainTask.getId());
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } else if (operationType == 3) {//批量删除
                    AlertDialog.Builder builder = new AlertDialog.Builder(OffLineMaintainTaskActivity.this);
                    builder.setTitle(getString(R.string.prompt));
                    builder.setMessage(getString(R.string.delete_reconfirm));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<MaintainTask> deleteTaskList = new ArrayList<>();
                            List<MaintainTask> items = maintainTaskadapter.getData();
                            for (MaintainTask item : items) {
                                if (item.isSelect()) deleteTaskList.add(item);
                            }
                            // Deletion happens at once in the local store. The list is then
                            // reloaded from page 1, so deleted rows disappear.
                            OfflineMaintainTaskSaveFile.getInstance().deleteMaintainTask(deleteTaskList);
                            pageNum = 1;
                            refreshData();
                            //删除完后如果再无数据，就返回
                            if (maintainTaskadapter.getData().size() == 0) {
                                // With nothing left to show, onCancel leaves delete mode, or
                                // closes the screen if it is already in normal mode.
                                onCancel();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // Row checkbox changes update the task's flag and the select-all box. Any exception, such
        // as a stale position, is ignored.
        maintainTaskadapter.setCheckedChangeListener(new MaintainTaskAdapter.OnAdapterCheckedChangeListener() {
            @Override
            public void onChanged(int position, boolean isChecked) {
                try {
                    MaintainTask task = maintainTaskadapter.getItem(position);
                    task.setSelect(isChecked);
                    maintainTaskadapter.notifyDataSetChanged();
                    checkAll.setChecked(maintainTaskadapter.getIsSelectAll());
                } catch (Exception ex) {
                }
            }
        });
        // Pull-to-refresh restarts at page 1, and load-more asks for the next page. An empty page
        // steps pageNum back again.
        refresh_project.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 1;
                refreshData();
            }
        });
        refresh_project.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum++;
                refreshData();
            }
        });
    }

    private List<MaintainTask> filterTaskList(int curState) {
        List<MaintainTask> allMaintainTaskList = new ArrayList<>();

        return allMaintainTaskList;
    }

    /**
     * Merges a local page into allTaskList. Page 1 adopts the returned list itself, and later
     * pages are appended one by one. An empty later page steps pageNum back so the same page is
     * tried on the next load-more.
     */
    private void addNextPage(List<MaintainTask> dataList) {
        if (pageNum == 1) {
            allTaskList = dataList;
        } else {
            if (dataList.isEmpty() || dataList == null) {
                pageNum--;
            }
            for (int i = 0; i < dataList.size(); i++) {
                MaintainTask task = dataList.get(i);
                allTaskList.add(task);
            }
        }
    }
    /**
     * Reloads the list from the source for the current mode. In download mode it sends an
     * asynchronous server request, answered by case 100. In upload mode it shows the local
     * IMPLEMENTATION and FINISHED tasks for the page. On the local list it pages through the
     * filtered local tasks. Scan-selection mode is skipped so that the narrowed result list stays
     * on screen.
     */
    private void refreshData() {
        Boolean _getNext = false;
        //获取计划列表
        if (isLogin && operationType == 2) { //下载列表
            if (currentSel == -1) {
                String ids = OfflineMaintainTaskSaveFile.getInstance().queryLocalMaintainTaskIds();
                ApiHelper.getMyMaintainTask(handler, sn, startTime, endTime, ids, 100, pageNum, pagesize);
                _getNext = true;
            }
        } else if (operationType == 1) { //上传列表
            if (currentSel == -1) {
                allTaskList = OfflineMaintainTaskSaveFile.getInstance().queryIMPLEMENTATIONandFINISHEDMaintainTask(pageNum, pagesize);
                maintainTaskadapter.setNewData(allTaskList);
            }
        } else if (mode != mode_select_scan) { //本地列表
            if (currentSel == -1) {
                List<MaintainTask> dataList = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask(pageNum, pagesize, sn, startTime, endTime);
                addNextPage(dataList);
                maintainTaskadapter.setNewData(allTaskList);
            }
        }
        // The refresh animations are stopped here only when no network request is pending.
        // Otherwise case 100 stops them when the reply arrives.
        maintainTaskadapter.notifyDataSetChanged();
        if(_getNext == false) {
            refresh_project.finishRefresh();
            refresh_project.finishLoadMore();
        }
    }

    /**
     * Removes from the adapter's rows every task whose id matches a task already in the local
     * store. It returns true only when the list had rows before and has none after; for example,
     * 20 rows that are all stored locally give true. Matches are collected first and removed
     * afterwards, because removing during the for-each would throw a
     * ConcurrentModificationException.
     */
    private Boolean setupTaskState() {
        List<MaintainTask> taskList = maintainTaskadapter.getData();
        int oldSize = taskList.size();
        List<MaintainTask> removedList = new ArrayList<>();
        List<MaintainTask> existedList = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask();
        for (MaintainTask t1 : taskList) {
            if (existedList != null) {
                for (MaintainTask t2 : existedList) {
                    if (t1.getId().equals(t2.getId())) {
                        removedList.add(t1);
                    }
                }
            }
        }
        for(MaintainTask t: removedList) {
            taskList.remove(t);
        }
        int newSize = taskList.size();
        maintainTaskadapter.notifyDataSetChanged();
        if (oldSize > 0 && newSize == 0) {
            return true;
        }
        return false;
    }

    /***
     * 显示下载/上传/删除弹窗
     */
    private void showPopupMenu() {
        // The menu is attached under the add button. Its three labels are matched by position to
        // their icons and to the branches below.
        new XPopup.Builder(OffLineMaintainTaskActivity.this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .atView(btn_add) // 依附于所点击的View
                .asAttachList(new String[]{getString(R.string.download),
                                getString(R.string.upload), getString(R.string.delete)},
                        new int[]{R.mipmap.offline_download, R.mipmap.offline_upload, R.mipmap.offline_delete},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {//下载
                                    // Download and upload each run in a fresh instance of this
                                    // activity, chosen by the "isInOperation" extra. Delete mode
                                    // stays on this screen.
                                    Intent intent = new Intent(OffLineMaintainTaskActivity.this, OffLineMaintainTaskActivity.class);
                                    intent.putExtra("isInOperation", 2);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 1) {//上传
                                    Intent intent = new Intent(OffLineMaintainTaskActivity.this, OffLineMaintainTaskActivity.class);
                                    intent.putExtra("isInOperation", 1);
                                    startActivityForResult(intent, 1001);
                                } else if (position == 2) {//删除
                                    setMode(mode_delete);
                                }
                            }
                        })
                .show();
    }

    /**
     * Shows an explanation dialog when camera permission is missing, but starts the scanner either
     * way with request code 101. If a permission request comes back, onRequestPermissionsResult
     * dismisses that dialog.
     */
    private void startScan() {
        // 相机二维码扫描
        if (!PermissionUtil.hasPermission(OffLineMaintainTaskActivity.this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(OffLineMaintainTaskActivity.this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtil.dismissPermissDialog(permissPopup);
        // A grant for request code 101 re-runs startScan.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Row checkboxes are hidden only for GONE. Any other value, including INVISIBLE, shows them.
     * The download-only options are shown when the bar becomes visible in download mode, and this
     * method never hides them.
     */
    private void setGroupVisibility(int isVisable) {
        if (maintainTaskadapter != null) {
            boolean isVisablebool = isVisable == View.GONE;
            if (isVisablebool) {
                maintainTaskadapter.showOrHideCheckbox(false);
            } else {
                maintainTaskadapter.showOrHideCheckbox(true);
            }
        }
        groupBottom.setVisibility(isVisable);
        if (isVisable == View.VISIBLE && operationType == 2) {
            groupdownloadall.setVisibility(View.VISIBLE);
            checkdownloadpic.setVisibility(View.VISIBLE);
            textdownloadpic.setVisibility(View.VISIBLE);
            checkdownloadall.setVisibility(View.VISIBLE);
            textdownloadall.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 上传
     * @param id
     */
    private void uploadData(Long id) {
        // 首先检查是否有待上传的图片，如果有将其先上传
        MaintainTask task = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTaskByID(id);
        // The task is re-read from the store by id, so ids saved by earlier picture uploads are
        // seen. A target needs uploading when it has attachment paths but no attachment ids. Both
        // the task and its items can be targets, so the map is keyed by Object.
        Map<Object, List<String>> attachmentsMap = new HashMap<>();
        if (task != null) {
            if (StringUtils.isEmpty(task.getAttachments_ids()) && !StringUtils.isEmpty(task.getAttachments_path()))
                attachmentsMap.put(task, task.getAttachments());
            List<MaintainItem> maintainItemList = task.getItems();
            if (maintainItemList != null) {
                for (MaintainItem item : maintainItemList) {
                    if (StringUtils.isEmpty(item.getAttachments_ids()) && !StringUtils.isEmpty(item.getAttachments_path()))
                        attachmentsMap.put(item, item.getAttachments());
                }
                task.setItems(maintainItemList);
            }

            // The counters are reset before any request starts, because checkedUploadPicture
            // compares their sum with allAttachmentsSize to detect the last callback.
            if (attachmentsMap.size() > 0) {
                int picSize = 0;
                allAttachmentsSize = attachmentsMap.size();
                successAttachmentsSize = 0;
                failedAttachmentsSize = 0;
                for (Map.Entry<Object, List<String>> entry : attachmentsMap.entrySet()) {
                    // uploadPicture returns true only when it sent a request that will call back.
                    // Synchronous failures are counted in failedAttachmentsSize but never reach
                    // checkedUploadPicture.
                    if(uploadPicture(entry.getKey(), task, entry.getValue()))
                        picSize++;
                }
                // If no request went out, no callback will continue the chain, so the task is
                // uploaded here straight away.
                if(picSize == 0)
                    ApiHelper.UploadMaintainTask(handler, task, 58);
            } else
                ApiHelper.UploadMaintainTask(handler, task, 58);
        }
    }

    private int allAttachmentsSize = 0;
    private int successAttachmentsSize = 0;
    private int failedAttachmentsSize = 0;

    /**
     * Runs after each picture callback and acts only on the last one. If all groups succeeded,
     * uploadData runs again, finds every target now has ids, and uploads the task. For example,
     * with 3 groups, 2 successes and 1 failure, the sum reaches 3 and the task is sent without
     * another pass.
     */
    private void checkedUploadPicture() {
        if (allAttachmentsSize > 0 && allAttachmentsSize == successAttachmentsSize + failedAttachmentsSize) {
            // maintainTask is the head of the upload queue, i.e. the task whose attachments were
            // just sent. After a failed group the task itself is sent without another pass.
            if (failedAttachmentsSize > 0)
                ApiHelper.UploadMaintainTask(handler, OfflineMaintainTaskSaveFile.getInstance().queryMaintainTaskByID(this.maintainTask.getId()), 58);
            else
                uploadData(this.maintainTask.getId());
        }
    }

    /**
     * Posts one target's existing files in a single multipart request named file0, file1 and so
     * on, where the number counts files added rather than list positions. For example, paths
     * [missing, "", b] send only b as file0. On success the server's "data" string becomes the
     * target's attachment ids and is saved on the task. It returns true only when the request was
     * sent.
     */
    private boolean uploadPicture(final Object target, final MaintainTask task, List<String> attachmentsList) {
        // Uses loopj's constructor without the no-response fix, with HTTP port 80 and HTTPS port
        // 443, and a timeout of 30 seconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(30 * 1000);
        RequestParams params = new RequestParams();

        Integer i = 0;
        try {
            boolean isCompress = SharedPreUtil.isCompress(this);
            for (int j = 0; j < attachmentsList.size(); j++) {
                String filePath = attachmentsList.get(j);
                if (filePath == null || filePath.equals("")) {
                    continue;
                }
                if (!FileUtils.isFileExists(filePath)) {
                    continue;
                }
                // Compression follows the saved preference. If compressing throws, the original
                // file is sent instead, so one bad image does not drop the file.
                if (isCompress) {
                    try {
                        File oldFile = FileUtils.getFileByPath(filePath);
                        File file = CompressUtil.CompressBitmap(this, oldFile);
                        params.put("file" + i, file);
                    } catch (Exception compressEx) {
                        RenbetoLoger.e("uploadPictures", "CompressBitmap failed while ofiiline patrol uploading Pictures!");
                        File file = FileUtils.getFileByPath(filePath);
                        // 压缩图片上传失败，则采用原样上传
                        params.put("file" + i, file);
                    }
                } else {
                    File file = FileUtils.getFileByPath(filePath);
                    params.put("file" + i, file);
                }
                i++;
            }
        } catch (Exception ex) {
            RenbetoLoger.e("uploadPictures", "error:" + ex.toString());
            failedAttachmentsSize += 1;
            return false;
        }
        // No usable file exists. Clearing the path stops this target from being picked again by
        // uploadData, and the target is counted as a failure.
        if (i == 0) {
            if(target instanceof MaintainTask)
            {
                task.setAttachments_path("");
                OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(task);
            }else if(target instanceof MaintainItem){
                MaintainItem item = (MaintainItem)target;
                item.setAttachments_path("");
                task.updateOneItem(item);
                OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(task);
            }
            failedAttachmentsSize += 1;
            return false;
        }
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        // Each upload carries the unit id and the login token as form fields alongside the files.
        params.put("unit_id", UserLogonInfo.getUnitNo());
        params.put("token", userLogonInfo.getToken());

        client.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                JSONObject obj = JSONObject.fromObject(result);
                int code = JsonAnalysisUtil.getInt(obj, "code");
                // Only code 0 counts as success. Any other code is counted as a failure, and both
                // outcomes go on to checkedUploadPicture.
                if(code == 0){
                    String oldFile = JsonAnalysisUtil.getString(obj, "data");
                    RenbetoLoger.e("uploadPictures", "data:" + target + "\nresult:" + oldFile);
                    // A task's own attachments are stored on the task. An item's are written to
                    // the item and merged back with updateOneItem before the task is saved.
                    if(target instanceof MaintainTask)
                    {
                        task.setAttachments_ids(oldFile);
                        OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(task);
                    }else if(target instanceof MaintainItem){
                        MaintainItem item = (MaintainItem)target;
                        item.setAttachments_ids(oldFile);
                        task.updateOneItem(item);
                        OfflineMaintainTaskSaveFile.getInstance().updateMaintainTask(task);
                    }
                    successAttachmentsSize += 1;
                } else{
                    failedAttachmentsSize += 1;
                }
                checkedUploadPicture();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                RenbetoLoger.e("uploadPictures", "failed:" + error.toString());
                failedAttachmentsSize += 1;
                checkedUploadPicture();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

        });
        return true;
    }

    /**
     * Download and upload screens simply close. On the local list, back or cancel first returns
     * from delete or scan-selection mode to normal, and a second press closes the screen.
     */
    private void onCancel() {
        if (operationType != 3) {
            finish();
        } else {
            boolean isDeleteMode = mode != mode_normal;
            if (isDeleteMode)
                setMode(mode_normal);
            else
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled, so auto-repeat does not close
        // several states in a row.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanResult(String barcode) {
        doScanResult(barcode);
    }

    /**
     * Cleans the raw code with ScanUtil.interceptResult and ScanUtil.decodeTwice. The result is
     * matched without regard to case against each local task's devsn, and the matches go to
     * checkMultiTasks.
     */
    private void doScanResult(String barcode) {
        ArrayList<MaintainTask> multiMaintainTaskList = new ArrayList<>();

        String scanResult = ScanUtil.interceptResult(barcode, false);
        String devSN = ScanUtil.decodeTwice(scanResult);
        List<MaintainTask> allMaintainTaskList = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask();
        //按设备编号匹配
        for (MaintainTask task: allMaintainTaskList) {
            String curSN = task.getDevsn();
            if (devSN.equalsIgnoreCase(curSN))
                multiMaintainTaskList.add(task);
        }
        checkMultiTasks(devSN, multiMaintainTaskList);
    }

    /**
     * Matches an NFC or UHF tag id against each local task's dev_tid, without regard to case.
     * Tasks with an empty dev_tid are skipped.
     */
    public void doNFCResult(String barcode) {
        ArrayList<MaintainTask> multiMaintainTaskList = new ArrayList<>();
        List<MaintainTask> allMaintainTaskList = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTask();
        for (MaintainTask task: allMaintainTaskList) {
            String curSN = task.getDev_tid();
            if(!StringUtils.isEmpty(curSN)) {
                if (curSN.equalsIgnoreCase(barcode))
                    multiMaintainTaskList.add(task);
            }
        }
        checkMultiTasks(barcode, multiMaintainTaskList);
    }

    /**
     * One match opens that task's device screen directly. Several matches replace the list with
     * just those tasks and switch to scan-selection mode, which refreshData does not reload. No
     * match shows a toast containing the scanned code.
     */
    private void checkMultiTasks(String barcode, ArrayList<MaintainTask> multiMaintainTaskList) {
        int count = multiMaintainTaskList.size();
        if(count > 0) {
            if(count == 1){//单条记录时直接跳转明细页
                MaintainTask task = multiMaintainTaskList.get(0);
                scan2DetailActivity(task);
            } else { //多条记录时显示列表等待选择
                //普通模式下跳入选择模式
                maintainTaskadapter.setNewData(multiMaintainTaskList);
                setMode(mode_select_scan);
            }
        } else {
            UIHelper.showToast(this, getString(R.string.equipoment_not_in_maintain_task) + " " + barcode);
        }
    }

    /**
     * Opens the device screen flagged as reached by scanning, with request code 1001. Unlike a row
     * tap, it passes no "is_login" extra.
     */
    private void scan2DetailActivity(MaintainTask maintainTask) {
        Intent intent = new Intent(this, OfflineMaintainTaskDeviceActivity.class);
        intent.putExtra("record_id", maintainTask.getId());
        intent.putExtra("is_scaned",true);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 1001 are not handled here, because onResume reloads the list
        // anyway. Code 101 carries a camera scan under "extra_string", 103 carries a UHF tag id
        // under "tid", and 104 carries a tag id only when "isNFCBind" is true.
        if (resultCode == RESULT_OK && requestCode != 1001) {
            if (requestCode == 101) { // 选择设备二维码
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("extra_string");
                    doScanResult(scanResult);
                }
            } else if (requestCode == 103) {
                Bundle bundle = data.getExtras();
                String tid = data.getStringExtra("tid");
                if (tid == null) {
                    return;
                }
                doNFCResult(tid);
            } else if (requestCode == 104) {
                Bundle bundle = data.getExtras();
                Boolean isbind = data.getBooleanExtra("isNFCBind", false);
                if (isbind) {
                    String tid = data.getStringExtra("tid");
                    doNFCResult(tid);
                }
            }
        }
    }
    /*
     * 根据任务状态刷新Tab个数
     */
    private void refreshTabNum() {
        if (isLogin && operationType == 2) {
            int totalNum = filterTaskList(-1).size();
            int allPlanNum = filterTaskList(2).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + totalNum + ")");
            if (tabCount > 1) tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + allPlanNum + ")");

        } else if (operationType == 1) {
            int totalNum = filterTaskList(-1).size();
            int allPlanNum = filterTaskList(3).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + totalNum + ")");
            if (tabCount > 1) tabLayout.getTabAt(1).setText(getString(R.string.completed) + "(" + allPlanNum + ")");

        } else {
            int totalNum = filterTaskList(-1).size();
            int donePlanNum = filterTaskList(3).size();
            int allPlanNum = filterTaskList(2).size();
            int tabCount = tabLayout.getTabCount();
            if (tabCount > 0) tabLayout.getTabAt(0).setText(getString(R.string.all) + "(" + totalNum + ")");
            if (tabCount > 1) tabLayout.getTabAt(1).setText(getString(R.string.wait_excute) + "(" + allPlanNum + ")");
            if (tabCount > 2) tabLayout.getTabAt(2).setText(getString(R.string.completed) + "(" + donePlanNum + ")");
        }
    }

    /**
     * Sets the title for the mode: upload, download, or the local list.
     */
    private void bindTab() {
        if (operationType == 1)
            tv_title.setText(getString(R.string.off_upload_patrol));
        else if (operationType == 2)
            tv_title.setText(getString(R.string.off_download_patrol));
        else
            tv_title.setText(getString(R.string.off_line_maintain));
    }

    /**
     * Builds the right-hand filter panel at 7/9 of the screen width; for example, 1080 px gives
     * 840 px. The menu is attached only when OfflineMaintainSlideView returns a view.
     */
    private void initSlideView() {
        mScreenWidth = DensityUtil.getScreenWidthAndHeight(this)[0];
        mSlideView = XCSlideView.create(this, XCSlideView.Positon.RIGHT);
        mFactoryInspectSlideView = new OfflineMaintainSlideView();
        View mainView = mFactoryInspectSlideView.getSlideMainView(this, mSlideView, this);
        if (mainView != null) {
            mSlideView.setMenuView(this, mainView);
            mSlideView.setMenuWidth(mScreenWidth * 7 / 9);
        }
    }

    /**
     * Called by the filter panel. It stores the trimmed keyword and time range and reloads from
     * page 1, and every later page uses the same filter.
     */
    @Override
    public void setConfirmResult(String sn, HashMap<String, String> checkedCondition, String startTime, String endTime) {
        this.sn = sn.trim();
        this.startTime = startTime.trim();
        this.endTime = endTime.trim();
        pageNum = 1;
        refreshData();
    }

    @Override
    public void onSelect(int position, String text) {
        // The selected text is compared with the localized "scan" label, ignoring case.
        if (text.equalsIgnoreCase(getString(R.string.scan))) {
            startScan();
        }
    }

    /**
     * Opens the UHF reader with request code 103 and registers this screen on UHFActivity's static
     * listener. While reading, UHFActivity can then ask OnGetShowObject for display details.
     */
    public void startRFIDScan() {
        Intent intent = new Intent(OffLineMaintainTaskActivity.this, UHFActivity.class);
        startActivityForResult(intent, 103);
        UHFActivity.setScanItemListner(this);
    }

    @Override
    public void onNfcResult(String barcode) {
        doNFCResult(barcode);
    }

    /**
     * Looks only at the rows currently shown, not at every local task. When several rows share the
     * tag id, the last one wins. It returns null when no row matches.
     */
    @Override
    public RfidEpcEntity OnGetShowObject(String barcode) {
        RfidPatrolEqpEntity eqp = null;

        List<MaintainTask> allMaintainTaskList = maintainTaskadapter.getData();
        for (MaintainTask task: allMaintainTaskList) {
            String curSN = task.getDev_tid();
            if(!StringUtils.isEmpty(curSN)) {
                if (curSN.equalsIgnoreCase(barcode)) {
                    eqp = new RfidPatrolEqpEntity();
                    String devName = task.getDevname();
                    String devSN = task.getDevsn();
                    eqp.setDevName(devName);
                    eqp.setDevSN(devSN);
                }
            }
        }
        return eqp;
    }

    /**
     * Camera scanner callback registered by startScan, and it follows the same matching path as
     * hardware scans.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String result, int codeType, BarcodeFormat format) {
            RenbetoLoger.e("扫描结果为", "result：" + result);
            doScanResult(result);
        }
    };
}
