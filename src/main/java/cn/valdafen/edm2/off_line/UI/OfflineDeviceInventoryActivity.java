/*
 * Lists device inventory tasks, page by page from the server when logged in or from the local
 * database when not, and lets the user sync selected tasks into the local database or upload their
 * locally recorded device rows. Server replies come back through one Handler and are told apart by
 * the request tags 55 (task list), 65 (device page download) and 66 (upload batch). offLineDataMap
 * is rebuilt from the local task table on start, on pull-to-refresh and when a sync finishes, and
 * it marks which tasks are held locally. Sync and upload each scan the selection on a background
 * thread. Uploads then go one task at a time, in batches of up to ten rows, and each server reply
 * starts the next step.
 */
package cn.valdafen.edm2.off_line.UI;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.off_line.callBack.DataResources;
import cn.valdafen.edm2.off_line.entity.DeviceInventoryTask;
import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.off_line.sql.DeviceDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvDBUtils;
import cn.valdafen.edm2.off_line.sql.DeviceInvInfoDBUtils;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The activity passes itself to the adapter as its DataResources, through which the local download
 * state of a task is looked up.
 */
public class OfflineDeviceInventoryActivity extends BaseActivity implements DataResources {

    private TextView tv_title;
    private ImageView iv_back_title, btn_add;
    private TextView tv_empty_data;
    private ListView listView;
    private LinearLayout groupBottom;
    private OfflineDeviceInventoryAdapter adapter;
    /**
     * Rows shown in the list. Server pages are appended here; offline mode copies the local task
     * list in.
     */
    private List<DeviceInventoryTask.DataBean.ListBean> dataList = new ArrayList<>();
    /**
     * Tasks read from the local task table. In offline mode they are the list's whole content.
     */
    private List<DeviceInventoryTask.DataBean.ListBean> offLineDataList = new ArrayList<>();
    /**
     * Maps task id to its sn for every locally stored task. getDownloadState treats a non-empty sn
     * as "synced".
     */
    private Map<Integer, String> offLineDataMap = new HashMap<>();
    /**
     * Kept true while the checkboxes and bottom buttons are shown, so a page reload can show them
     * again.
     */
    boolean isShowGroup = false; // 底部按钮组是否显示
    /**
     * Public and also changed by the load-more handler. Page 1 replaces the list and later pages
     * append to it.
     */
    public int pageNum = 1; // 页码
    private SmartRefreshLayout refreshLayout;
    private SQLiteDatabase database;
    private boolean isLogin = false; //未登录
    /**
     * During a sync this counts page requests sent, not tasks. During an upload it counts selected
     * tasks.
     */
    private int selectCount = 0; // 选中个数
    /**
     * Counts tag 65 replies. A sync is treated as finished when it equals selectCount.
     */
    private int downloadCount = 0; // 下载个数
    private boolean isDownload = false; // 是否是同步
    private LoadingPopupView loadingPopupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be open before the local task list is read on the next line.
        database = GlobalData.getInstance().getDatabase(this);
        offLineDataList = new DeviceInvDBUtils().queryInvData(database);
        for (int i = 0; i < offLineDataList.size(); i++) {
            offLineDataMap.put(offLineDataList.get(i).getId(), offLineDataList.get(i).getSn());
        }
        // A missing extra counts as logged in. Only an explicit false turns on offline mode.
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_offline_device_inventory);
        initViews();
        initClicks();
        // The adapter is created after initViews because it needs the ListView, and before
        // refreshData because replies call notifyDataSetChanged on it.
        adapter = new OfflineDeviceInventoryAdapter(this, dataList, this);
        listView.setAdapter(adapter);
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.off_line_inventory);
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_add = (ImageView) findViewById(R.id.btn_add);
        // The menu button, and with it the sync and upload actions, is only shown when logged in.
        // Offline mode can only browse local tasks.
        if (isLogin) {
            btn_add.setVisibility(View.VISIBLE);
        }
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu();
            }
        });
        tv_empty_data = (TextView) findViewById(R.id.tv_empty_data);
        listView = (ListView) findViewById(R.id.lv_off_line_patrol);
        groupBottom = (LinearLayout) findViewById(R.id.groupBottom);

        refreshLayout = findViewById(R.id.refreshLayout);
        //下拉刷新
        refreshLayout.setEnableRefresh(true);
        //上拉加载
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    private void initClicks() {
        //确认选中
        findViewById(R.id.btnConfirm).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // isDownload is set by the popup menu choice, so one confirm button runs either
                // the sync or the upload.
                if (isDownload) {
                    downloadData();
                } else {
                    new XPopup.Builder(OfflineDeviceInventoryActivity.this).asConfirm("提示", "上传成功后本地数据将被清除，确认无误后继续上传",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    uploadData();
                                }
                            })
                            .show();
                }
            }
        } );
        //取消选择
        findViewById( R.id.btnCancel ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Leaves selection mode by hiding the checkboxes and the button bar.
                setGroupVisibility(View.GONE);
            }
        } );
        //点击item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInventoryTask.DataBean.ListBean item = dataList.get(position);
                // In selection mode a tap only explains why a row cannot be synced: it is already
                // synced, or its state is not 2. Selecting a row is not done here.
                if (item.isShowCheckbox()) { // 勾选下载或上传
                    if (item.getDownlodState() == null) {
                        if (item.getState() != 2) {
                            UIHelper.showToast(OfflineDeviceInventoryActivity.this, "只能同步执行中任务");
                        }
                    } else {
                        UIHelper.showToast(OfflineDeviceInventoryActivity.this, "该任务已同步");
                    }
                } else { // 未勾选状态下进入到详情中
                    // Outside selection mode, only tasks already stored locally open their
                    // details, because the details screen needs the downloaded data.
                    if (item.getDownlodState() == null) {
                        UIHelper.showToast(OfflineDeviceInventoryActivity.this, "请先同步该任务");
                    } else {
                        Intent intent = new Intent(OfflineDeviceInventoryActivity.this, DeviceInventoryDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", item);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                offLineDataList.clear();
                offLineDataMap.clear();
                // Reloads the local table so tasks synced or uploaded since the last load show
                // their new state once the server page arrives.
                offLineDataList = new DeviceInvDBUtils().queryInvData(database);
                for (int i = 0; i < offLineDataList.size(); i++) {
                    offLineDataMap.put(offLineDataList.get(i).getId(), offLineDataList.get(i).getSn());
                }

                pageNum = 1;
                refreshData();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // If this page comes back empty, the tag 55 handler steps pageNum back, so the
                // next pull asks for the same page again.
                pageNum += 1;
                refreshData();
            }
        });
    }

    /**
     * 请求盘点任务数据（未登录时读取本地数据）
     */
    private void refreshData() {
        if (isLogin) {
            // Logged in, the request goes to the server for the current pageNum, and its reply
            // arrives as tag 55 in handler.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ApiHelper.quertDeviceInventory(handler, "", "", "", "", "", 1, pageNum, 55);
                }
            });
        } else {
            // Local data is one full list, so paging is turned off in offline mode.
            refreshLayout.setEnableLoadMore(false);
            refreshOfflineData();
        }
    }

    /**
     * Requests the task's device rows one page at a time by calling itself. It counts each request
     * in selectCount. Example with a page size of 100 and totalnum 250: page 1 (250 ≥ 100), page 2
     * (150 ≥ 100), page 3 (50), then it stops, for three requests. With totalnum exactly 100 it
     * still sends page 2, because the test is ≥.
     */
    private void downloadDeviceInventory(int id, int index, int totalnum) {
        RenbetoLoger.e("downloadDeviceInventory", "page:" + index + ", totalnum:" + totalnum);
        selectCount++;
        ApiHelper.downloadDeviceInventory(handler, id, index, 65);
        if (totalnum >= ApiHelper.MAX_DOWNLOAD_PAGE_SIZE) {
            downloadDeviceInventory(id, ++index, totalnum - ApiHelper.MAX_DOWNLOAD_PAGE_SIZE);
        }
    }

    private void refreshOfflineData() {
        // With no local tasks the whole list area is swapped for the empty-data text.
        if (offLineDataList.isEmpty()) {
            tv_empty_data.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            dataList.clear();
            RenbetoLoger.e("refreshOfflineData", "size:" + offLineDataList.size());
            dataList.addAll(offLineDataList);
            adapter.notifyDataSetChanged();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * 获取下载状态
     */
    @Override
    public Integer getDownloadState(int id) {
        // A task counts as downloaded only if it has a non-empty sn in offLineDataMap. Otherwise
        // null is returned, the same value the item click checks as "not synced".
        if (StringUtils.isEmpty(offLineDataMap.get(id))) {
            return null;
        }
        return 1;
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply carries its JSON in the "data" bundle key. The parsed jo is only read by
            // the upload branch.
            String res = msg.getData().getString("data");
            JSONObject jo = JSONObject.fromObject(res);
            switch (msg.what) {
                case 55: // 获取盘点任务列表
                    DeviceInventoryTask deviceInventoryTask = new Gson().fromJson(msg.getData().getString("data"), DeviceInventoryTask.class);
                    if (deviceInventoryTask.getCode() == 0) {
                        if (deviceInventoryTask.getData() != null) {
                            List<DeviceInventoryTask.DataBean.ListBean> newList = deviceInventoryTask.getData().getList();
                            // The first page replaces the list and shows the empty-data text when
                            // the server returned no tasks.
                            if (pageNum == 1) {
                                dataList.clear();
                                dataList.addAll(newList);
                                if (dataList.isEmpty() || dataList == null) {
                                    tv_empty_data.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                } else {
                                    tv_empty_data.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty later page means the end was reached. pageNum steps
                                // back so, for example, an empty page 3 leaves pageNum at 2 and
                                // the next pull asks for 3 again.
                                if (newList.isEmpty() || newList == null) {
                                    pageNum -= 1;
                                }
                                dataList.addAll(newList);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Reloading rebuilds the rows, so an open selection mode is turned on
                            // again for them.
                            if (isShowGroup) { // 显示下载或上传按钮
                                setGroupVisibility(View.VISIBLE);
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            tv_empty_data.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 65: // 下载盘点设备信息
                    InventoryDeviceInfo deviceInfo = new Gson().fromJson(msg.getData().getString("data"), InventoryDeviceInfo.class);
                    if (deviceInfo.getCode() == 0) {
                        // Each downloaded device row is written both to the inventory info table
                        // and to the device table.
                        List<InventoryDeviceInfo.DataBean.ListBean> list = deviceInfo.getData().getList();
                        for (int i = 0; i < list.size(); i++) {
                            InventoryDeviceInfo.DataBean.ListBean item = list.get(i);
                            new DeviceInvInfoDBUtils().insertData(database, item);
                            new DeviceDBUtils().insertData(database, item);
                        }
                    }
                    // This counts every reply, failed ones too, so a failed page does not stall
                    // completion.
                    downloadCount++;
                    // When every page request has been answered, the loading popup closes and
                    // offLineDataMap is rebuilt, so the newly stored tasks read as synced.
                    if (downloadCount == selectCount) {
                        UIHelper.showToast(OfflineDeviceInventoryActivity.this, "同步完成");
                        hideLoading();
                        setGroupVisibility(View.GONE);
                        offLineDataList.clear();
                        offLineDataMap.clear();
                        offLineDataList = new DeviceInvDBUtils().queryInvData(database);
                        for (int i = 0; i < offLineDataList.size(); i++) {
                            offLineDataMap.put(offLineDataList.get(i).getId(), offLineDataList.get(i).getSn());
                        }
                    }
                    break;
                case 66: // 上传盘点信息
                    if (JsonAnalysisUtil.getInt(jo, "code") == 0) {//上传成功
                        // An empty list means the reply was for the final null-list call, so the
                        // next queued task, if any, is started instead of another batch.
                        if (allUploadItemList.size() == 0) {
                            if (!pendingUploadIDs.isEmpty()) {
                                uploadNext();
                            }
                            return;
                        }
                        // Success on a non-final batch: uploadStart drops the rows just sent and
                        // sends the next batch of the same task.
                        uploadStart(uploadID);
                    } else {
                        // A failed batch stops the whole upload here. Remaining batches and queued
                        // tasks are not sent.
                        UIHelper.showToast(getApplicationContext(), "上传失败");
                        hideLoading();
                    }
                    break;
            }
        }
    };

    /**
     * 显示加载中
     */
    private void showLoading(String msg) {
        // The old popup is only dropped, not dismissed. A new one is built that back press and
        // outside touches cannot close.
        if (loadingPopupView != null) {
            loadingPopupView = null;
        }
        loadingPopupView = (LoadingPopupView) new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(msg);
        loadingPopupView.show();
    }

    /**
     * 关闭加载中
     */
    private void hideLoading() {
        // Safe to call more than once, because the reference is cleared after dismissing.
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
            loadingPopupView = null;
        }
    }

    /**
     * 设置底部按钮组显示或隐藏
     */
    private void setGroupVisibility( int visiable ) {
        // GONE hides the checkboxes and leaves selection mode. Any other value shows them and
        // enters it.
        if (visiable == View.GONE && adapter != null) { // 隐藏
            adapter.showOrHideCheckbox( false );
            isShowGroup = false;
        } else { // 显示
            adapter.showOrHideCheckbox( true );
            isShowGroup = true;
        }
        groupBottom.setVisibility( visiable );
    }

    /**
     * 弹出弹窗
     */
    private void showPopupMenu() {
        new XPopup.Builder(this)
                .hasShadowBg(false) // 去掉半透明背景
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .atView(btn_add) // 依附于所点击的View，
                .asAttachList(new String[]{"同步", "上传"},
                        new int[]{},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // The adapter receives the opposite flag to isDownload: sync
                                // passes false and upload passes true.
                                if (text.equals("同步")) {
                                    adapter.setDownload(false);
                                    isDownload = true;
                                } else if (text.equals("上传")) {
                                    adapter.setDownload(true);
                                    isDownload = false;
                                }
                                // Both choices enter selection mode. The confirm button then acts
                                // on isDownload.
                                setGroupVisibility(View.VISIBLE);
                            }
                        })
                .show();
    }

    /**
     * 下载选中的数据
     */
    private void downloadData() {
        showLoading("正在同步...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counters are reset before any request goes out, so replies from the new sync are
                // compared against fresh values.
                selectCount = 0;
                downloadCount = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    DeviceInventoryTask.DataBean.ListBean item = dataList.get(i);
                    RenbetoLoger.e("download", "id:" + item.getId() + ", isSelect:" + item.isSelect());
                    if (item.isSelect()) {
                        // The task row is stored locally before its device pages are requested. It
                        // is only marked as downloaded when the insert reports success.
                        if (new DeviceInvDBUtils().insertData(database, item)) { // 插入任务
                            item.setDownlodState(1);
                        }
                        int totalnum = item.getTotalnum();
                        downloadDeviceInventory(item.getId(), 1, totalnum);
                    }
                }

                // selectCount stays 0 only if no row was selected, because each selected task
                // sends at least page 1.
                if (selectCount == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.showToast(getApplicationContext(), "未选中");
                            hideLoading();
                        }
                    });
                }

                // Runs on the main thread through the handler. It redraws the rows and leaves
                // selection mode while the page replies are still arriving.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        setGroupVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Local device rows of the task now uploading that are not yet confirmed. Each successful
     * reply removes the batch just sent from it.
     */
    private List<InventoryDeviceInfo.DataBean.ListBean> allUploadItemList; // 所有要上传的数据
    /**
     * Id of the task whose batches are now in flight. The tag 66 reply uses it to continue.
     */
    private int uploadID = -1; // 记录上传的id
    /**
     * Ids of the selected tasks still waiting. They are taken from the front, one task at a time.
     */
    private List<Integer> pendingUploadIDs = new ArrayList<>(); // 待上传的任务id

    private void uploadNext() {
        // Takes the next queued task, loads all of its local device rows and starts its first
        // batch.
        uploadID = pendingUploadIDs.remove(0);
        allUploadItemList = new DeviceInvInfoDBUtils().queryInvInfoData(database, uploadID);
        uploadStart(uploadID);
    }
    /**
     * 开始上传选中的数据
     */
    private void uploadData() {
        showLoading("正在上传...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resetting these fields clears any earlier upload. Selected tasks are queued and
                // uploaded one after another.
                allUploadItemList = null;
                uploadID = -1;
                pendingUploadIDs.clear();
                selectCount = 0;
                downloadCount = 0;
                // Only the ids are collected here. The device rows of each task are read when its
                // turn comes in uploadNext.
                for (int i = 0; i < dataList.size(); i++) {
                    DeviceInventoryTask.DataBean.ListBean item = dataList.get(i);
                    RenbetoLoger.e("uploadData", "id:" + item.getId() + ", isSelect:" + item.isSelect());
                    if (item.isSelect()) {
                        selectCount++;
                        pendingUploadIDs.add(item.getId());
                    }
                }
                if (!pendingUploadIDs.isEmpty()) {
                    uploadNext();
                }

                if (selectCount == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.showToast(getApplicationContext(), "未选中");
                            hideLoading();
                        }
                    });
                }

                // Selection mode is left at once, while the queued uploads go on through handler
                // replies.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        setGroupVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * The batch now in flight. It is kept until the next uploadStart so it can be removed from
     * allUploadItemList.
     */
    List<InventoryDeviceInfo.DataBean.ListBean> temporaryUploadItemList = new ArrayList<>(); // 本次要上传的数据
    /**
     * 分批上传盘点信息，每次最多10条
     */
    private void uploadStart(int id) {
        RenbetoLoger.e("uploadStart", "size:"+allUploadItemList.size());
        // Removes the batch whose success was just reported, so rows already accepted are not sent
        // again.
        allUploadItemList.removeAll(temporaryUploadItemList); // 确保每次拿到的都是新的数据
        temporaryUploadItemList.clear(); // 确保集合都是无数据
        // Nothing is left to send, so a final call with a null list is made for this task.
        if (allUploadItemList.size() == 0) {
            ApiHelper.uploadDeviceInventory(handler, uploadID,null, 66);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes the uploaded task from the map and the local table, so it reads as
                    // not synced again. When no task is still queued, the list is reloaded.
                    offLineDataMap.remove(id);
                    new DeviceInvDBUtils();
                    DeviceInvDBUtils.deleteData(database, id);
                    if (pendingUploadIDs.isEmpty()) {
                        UIHelper.showToast(getApplicationContext(), "上传已完成");
                        hideLoading();
                        refreshData();
                    }
                }
            });
        } else if (allUploadItemList.size() > 0 && allUploadItemList.size() < 10) {
            temporaryUploadItemList.addAll(allUploadItemList);
            ApiHelper.uploadDeviceInventory(handler, id, temporaryUploadItemList, 66);
        } else {
            // Ten or more rows remain: the first ten are copied into the batch and sent, and the
            // rest wait for the next reply.
            for (int i = 0; i < allUploadItemList.size(); i++) {
                InventoryDeviceInfo.DataBean.ListBean info = allUploadItemList.get(i); // 所有未上传集合里的数据
                temporaryUploadItemList.add(info); // 添加到本次要上传的数据集合中
                if (temporaryUploadItemList.size() == 10) { // 每次只上传10条
                    ApiHelper.uploadDeviceInventory(handler, id, temporaryUploadItemList, 66);
                    break;
                }
            }
        }
    }
}
