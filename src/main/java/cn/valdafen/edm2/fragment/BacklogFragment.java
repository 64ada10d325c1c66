/*
 * Shows the user's to-do dashboard: two four-column badge grids of backlog and pending items plus
 * a list of notices, and routes taps to the screens that handle them. onCreateView wires the views
 * and fires a notice request, while onResume and pull-to-refresh fire a to-do count request.
 * ApiHelper answers through the shared handler with message codes 54 and 43, carrying a JSON
 * string under "data". The count reply rebuilds both grids from fixed categories plus
 * server-defined DynamicTodo entries, which are kept in a field so OnMenusItemClick can later pick
 * the target activity from them. Scan requests and results are forwarded to the host activity,
 * which must implement WDScanResultListener.
 */
package cn.valdafen.edm2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.BadgeMenuGriViewAdapter;
import cn.valdafen.edm2.adapter.NoticeListAdapter;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.DynamicTodo;
import cn.valdafen.edm2.bean.menu.JsBadgeMenu;
import cn.valdafen.edm2.bean.menu.JsTodoCount;
import cn.valdafen.edm2.bean.notice.JsNoticeInfo;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.WDScanResultListener;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.MyListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener: initViews registers it on the SwipeRefreshLayout, so
 * onRefresh below runs when the user pulls down.
 */
public class BacklogFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Feeds grid_backlog. Its data is cleared and refilled on every successful code-43 reply, and
     * its item clicks resolve through OnMenusItemClick.
     */
    private BadgeMenuGriViewAdapter menuBacklogAdapter;
    private RecyclerView grid_backlog;

    /**
     * Feeds grid_pending in the same way. Only this grid receives entries that carry a secondary
     * type, which the id-42 repair menus use.
     */
    private BadgeMenuGriViewAdapter menuPendingAdapter;
    private RecyclerView grid_pending;

    /**
     * Shown instead of grid_backlog when the backlog adapter is empty after a rebuild;
     * tv_empty_pending plays the same role for grid_pending.
     */
    private TextView tv_empty;
    private TextView tv_empty_pending;

    private MyListView lv_notice;
    private NoticeListAdapter mNoticeListAdapter;

    /**
     * Its spinner is switched on in onRefresh and switched off only in the code-43 branch of the
     * handler, whatever that reply's code was.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onAttach from the host activity. It receives the start-scan signal, forwarded
     * activity results and results from StartScan.
     */
    private WDScanResultListener scanListener;

    /**
     * Server-defined to-do entries from the last successful count reply. It is null until that
     * reply arrives and is replaced wholesale on each one. OnMenusItemClick scans it to override
     * the target screen for a matching id.
     */
    List<DynamicTodo> DynamicTodoList = null;

    /**
     * Passed to NoticeListAdapter at creation. The code-54 branch clears and refills this list and
     * then notifies the adapter, and the click listener reads the notice id from it by position.
     */
    private ArrayList<JsNoticeInfo> mNoticeInfoList = new ArrayList<>();

    /**
     * Builds the view tree once and starts the first notice request. Counts are not fetched here
     * because onResume, which follows view creation, fetches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_backlog, null);
        // Order matters: initViews must find the grids before initMenus attaches adapters, and
        // initMenus must create the adapters before initClicks sets their listeners.
        initViews(view);

        initMenus();
        initClicks();

        // The adapter is attached before the request goes out, so the reply handled under code 54
        // has an adapter to notify.
        mNoticeListAdapter = new NoticeListAdapter(getActivity(), mNoticeInfoList);
        lv_notice.setAdapter(mNoticeListAdapter);
        // 54 is the message code the handler treats as a notice-list reply.
        ApiHelper.getNotices(handler, 54);

        return view;
    }

    /**
     * Counts are refreshed on every resume, so returning from a detail or list screen shows
     * updated badges. Notices are not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTodoCount();
    }

    /**
     * Reloads both data sets. The spinner set here is stopped when the code-43 reply arrives, not
     * the code-54 one.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ApiHelper.getNotices(handler, 54);
        refreshTodoCount();
    }

    /**
     * Public so other components can trigger a badge refresh. The reply arrives on the handler
     * under code 43.
     */
    public void refreshTodoCount() {
        ApiHelper.getTodoCount(handler, 43);
    }

    /**
     * Both grids use four columns. Each grid gets its own adapter instance, so the two sections
     * are rebuilt and clicked independently.
     */
    private void initMenus() {
        menuBacklogAdapter = new BadgeMenuGriViewAdapter();
        grid_backlog.setLayoutManager(new GridLayoutManager(getContext(),4));
        grid_backlog.setAdapter(menuBacklogAdapter);

        menuPendingAdapter = new BadgeMenuGriViewAdapter();
        grid_pending.setLayoutManager(new GridLayoutManager(getContext(),4));
        grid_pending.setAdapter(menuPendingAdapter);
    }

    /**
     * Looks up by id every view used later, so it must run before any method that touches these
     * fields.
     */
    private void initViews(View v) {
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        grid_backlog = v.findViewById(R.id.grid_backlog);
        grid_pending = v.findViewById(R.id.grid_pending);

        lv_notice = v.findViewById(R.id.lv_notice);

        tv_empty = v.findViewById(R.id.tv_empty);
        tv_empty_pending = v.findViewById(R.id.tv_empty_pending);
    }

    /**
     * Both grid listeners resolve the tapped JsBadgeMenu from their own adapter and share one
     * routing method. The notice list instead opens a web detail page.
     */
    private void initClicks() {
        menuBacklogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JsBadgeMenu menu = menuBacklogAdapter.getItem(position);
                OnMenusItemClick(menu);
            }
        });
        menuPendingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JsBadgeMenu menu = menuPendingAdapter.getItem(position);
                OnMenusItemClick(menu);
            }
        });

        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Notice rows open a web page in DetailsActivity, titled with the notice-details
                // string.
                Intent mIntent = new Intent(getActivity(), DetailsActivity.class);
                DetailEntity detail = new DetailEntity();
                String title = getString(R.string.notice_details);

                // Builds the detail URL from the notice endpoint, the session token and the id of
                // the notice at the tapped position, for example base?token=T&id=7.
                String url = ApiUtil.getNoticeDetailsUrl() + "?token=" + UserLogonInfo.getInstance().getToken() + "&id=" + mNoticeInfoList.get(position).getId();
                // The &unit_id parameter is appended only when the user has a valid unit number.
                if (UserLogonInfo.IsValidUnitNo()) {
                    url += "&unit_id=" + UserLogonInfo.getUnitNo();
                }

                // DetailsActivity receives the title and URL packed in one DetailEntity extra
                // under the key "detail".
                detail.setDetailTitle(title);
                detail.setDetailUrl(url);
                mIntent.putExtra("detail", detail);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Picks the target screen for a grid tap in two passes. First it chooses by fixed menu id;
     * then, if a server-defined DynamicTodo has the same id, that entry's settings replace the
     * first choice. DetailsActivity is used for web pages, and ProjectMultiplexActivity for native
     * to-do lists opened in to-do mode without tabs.
     */
    private void OnMenusItemClick(JsBadgeMenu menu) {
        int id = menu.getId();
        String title = menu.getMenuname();
        int secondaryType = menu.getSecondaryType();
        Intent intent = null;

        UserLogonInfo userInfo = UserLogonInfo.getInstance();
        DetailEntity detail = new DetailEntity();
        // Id 10005 is the measurement result review entry added from PROCESS_TYPE_MV_TASK. It
        // opens the measure task list page in audit single-page mode inside DetailsActivity.
        if(id==10005) {
            detail.setDetailTitle(title);
            intent = new Intent(getActivity(), DetailsActivity.class);
            if (id == 1412) {
                String url = ApiUtil.GetMeasureTaskListPage() + "?token=" + userInfo.getToken() + "&result=0&fromList=mylist";
                detail.setDetailUrl(url);
            } else if ((id == 10005 || id == 1411)) {
                if (id == 10005) {
                    String url = ApiUtil.GetMeasureTaskListPage() + "?token=" + userInfo.getToken() + "&singlePage=audit";
                    detail.setDetailUrl(url);
                }else if (id == 1411){
                    String url = ApiUtil.GetMeasurePlanListPage() + "?token=" + userInfo.getToken() + "&singlePage=audit";
                    detail.setDetailUrl(url);
                }
            }
            intent.putExtra("detail", detail);
        }else {
            // Every other fixed id opens ProjectMultiplexActivity with the menu id, its title and
            // the to-do flags. The branches below only add a scan button or a secondary type.
            intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
            intent.putExtra("ID", id);
            intent.putExtra("isToDo", true);
            intent.putExtra("isNoTab", true);
            intent.putExtra("title", title);
            // Ids 104 and 53, the patrol and maintenance pending entries, get a scan button on the
            // list screen.
            if (id == 104) {//巡检
                intent.putExtra("isShowScanButton", true);
            } else if (id == 53) {//养护
                intent.putExtra("isShowScanButton", true);
            } else if (id == 42) {//报修单
                // Id 42 is shared by the to-assign, to-repair and to-accept pending entries, so
                // the secondary type set by addPendingMenu tells them apart. Type 3 also adds a
                // scan button; types 2 and 4 are passed through as they are.
                if(secondaryType==3){
                    intent.putExtra("secondary_type", 3);
                    intent.putExtra("isShowScanButton", true);
                }else if (secondaryType==2){
                    intent.putExtra("secondary_type", 2);
                }else if (secondaryType==4){
                    intent.putExtra("secondary_type",4);
                }else {
                    // When no known secondary type is set, the menu title is compared by string
                    // hash with the localized labels for the same three states to recover the
                    // type. Titles that match none of them get no secondary type.
                    if (title.hashCode() == getString(R.string.daiweixiu).hashCode()) {
                        intent.putExtra("secondary_type", 3);
                        intent.putExtra("isShowScanButton", true);
                    } else if (title.hashCode() == getString(R.string.daifenpai).hashCode()) {
                        intent.putExtra("secondary_type", 2);
                    } else if (title.hashCode() == getString(R.string.daiyanshou).hashCode() || title.hashCode() == getString(R.string.failure_check).hashCode()) {
                        intent.putExtra("secondary_type", 4);
                    }
                }
            }
        }

        // A matching dynamic entry replaces whatever intent the fixed rules built. The loop runs
        // over every entry, so with duplicate ids the last match wins.
        for(DynamicTodo todo: DynamicTodoList){
            if(todo.getId()==id){
                // Function type 2 opens a server-relative web page. Any other value opens the
                // generic list screen, driven by the entry's query settings.
                if(todo.getFunction_type()==2){//查询URL类型
                    intent = new Intent(getActivity(), DetailsActivity.class);
                    String url = ApiUtil.getServerUrl() + todo.getQueryAddr();
                    // Chooses the separator for the token parameter: a query address of /a/list
                    // gives /a/list?token=T, and one of /a/list?x=1 gives /a/list?x=1&token=T.
                    if(url.contains("?")){
                        url += "&";
                    }else {
                        url += "?";
                    }
                    url += "token=" + userInfo.getToken();
                    // unit_id is added only when UserLogonInfo reports a valid unit number, the
                    // same rule the notice detail URL follows.
                    if (UserLogonInfo.IsValidUnitNo())
                        url += "&unit_id=" + UserLogonInfo.getUnitNo();
                    detail.setDetailUrl(url);
                    intent.putExtra("detail", detail);
                }else {//查询api类型
                    intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                    intent.putExtra("ID", id);
                    intent.putExtra("isToDo", true);
                    intent.putExtra("isNoTab", true);
                    intent.putExtra("isShowSearch", todo.getIs_show_search());
                    intent.putExtra("title", todo.getName());
                    // Secondary type 5 marks a dynamic to-do list. The list screen receives the
                    // query address, condition and search flag from the server entry instead of a
                    // fixed configuration.
                    intent.putExtra("secondary_type", 5);
                    intent.putExtra("query_addr", todo.getQueryAddr());
                    intent.putExtra("query_condition", todo.getCondition());
                    // The entry's operations are serialized to a JSON string with Gson so they
                    // travel as a single intent extra.
                    intent.putExtra("menu_operation",new Gson().toJson(todo.getOperations()));
                }
            }
        }

        // intent is always non-null here because both fixed-id branches above assign it.
        startActivity(intent);
    }

    /**
     * Public entry point for scanning. The scan result is wrapped in an Intent under
     * "extra_string", so the host activity handles it through the same OnScanResult call used for
     * forwarded activity results.
     */
    public void StartScan() {
        // 101 is the request code passed to ScanUtil and handed back with the result.
        ScanUtil.startScan(getActivity(), 101, new OnScanResultListener() {
            @Override
            public void onScanResult(String result, int requestCode, BarcodeFormat barcodeFormat) {
                Intent intent = new Intent();
                intent.putExtra("extra_string", result);
                scanListener.OnScanResult(requestCode, requestCode, intent);
            }
        });
    }

    /**
     * Appends one badge to the backlog grid with a ready bitmap; dynamic entries whose icon the
     * caller already decoded use it. The handler calls notifyDataSetChanged once after all
     * additions.
     */
    private void addBacklogMenu(int id, String name, Bitmap icon, int count){
        JsBadgeMenu menu = new JsBadgeMenu();
        menu.setId(id);
        menu.setMenuname(name);
        menu.setBitmap(icon);
        menu.setCount(count);
        menuBacklogAdapter.addData(menu);
    }

    /**
     * Same as above, but decodes a mipmap resource id through the fragment's context, so it needs
     * the fragment attached.
     */
    private void addBacklogMenu(int id, String name, int icon, int count){
        JsBadgeMenu menu = new JsBadgeMenu();
        menu.setId(id);
        menu.setMenuname(name);
        menu.setBitmap(BitmapFactory.decodeResource(getContext().getResources(),icon));
        menu.setCount(count);
        menuBacklogAdapter.addData(menu);
    }

    /**
     * Pending-grid counterpart that takes a ready bitmap; dynamic entries with position 2 use it.
     */
    private void addPendingMenu(int id, String name, Bitmap icon, int count){
        JsBadgeMenu menu = new JsBadgeMenu();
        menu.setId(id);
        menu.setMenuname(name);
        menu.setBitmap(icon);
        menu.setCount(count);
        menuPendingAdapter.addData(menu);
    }

    /**
     * Pending-grid counterpart that decodes a resource id. Entries added this way leave the
     * secondary type unset.
     */
    private void addPendingMenu(int id, String name, int icon, int count){
        JsBadgeMenu menu = new JsBadgeMenu();
        menu.setId(id);
        menu.setMenuname(name);
        menu.setBitmap(BitmapFactory.decodeResource(getContext().getResources(),icon));
        menu.setCount(count);
        menuPendingAdapter.addData(menu);
    }

    /**
     * Also records a secondary type, which OnMenusItemClick reads for id 42 to tell the repair
     * states apart; the handler passes 2, 3 or 4.
     */
    private void addPendingMenu(int id, String name, int icon, int count, int secondaryType){
        JsBadgeMenu menu = new JsBadgeMenu();
        menu.setId(id);
        menu.setMenuname(name);
        menu.setBitmap(BitmapFactory.decodeResource(getContext().getResources(),icon));
        menu.setCount(count);
        menu.setSecondaryType(secondaryType);
        menuPendingAdapter.addData(menu);
    }

    /**
     * Receives every API reply on the looper of the thread that created the fragment, and msg.what
     * selects the request: 83 start scan, 43 to-do counts, 54 notices. The body is a JSON string
     * in the message bundle under "data".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment has left its activity. Dropping them here
            // avoids touching views, resources or getActivity() without a context.
            if(getContext()==null || isDetached()){
                RenbetoLoger.e("fragment_destroy","handleMessage: BacklogFragment had been destryed----------");
                return;
            }
            // 83: start scanning
            if(msg.what==83){
                // Code 83 carries no JSON, so it returns before the bundle is parsed.
                scanListener.OnStartScan();
                return;
            }
            Bundle b = msg.getData();
            String json = b.getString("data");
            // Parsed once for all remaining codes. Each branch checks its own "code" field, where
            // 0 means success.
            JSONObject jsonObject = JSONObject.fromObject(json);
            switch (msg.what) {
                // To-do counts: rebuilds both grids from scratch and tells the host whether any
                // to-do exists.
                case 43: // todo counts
                    int errCode = JsonAnalysisUtil.getInt(jsonObject, "code");
                    if (errCode == 0) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JsTodoCount todoCount = JsTodoCount.fill(dataObj);
                        // DynamicTodo.fill reads from the whole reply, not from dataObj, and the
                        // result is kept for OnMenusItemClick.
                        DynamicTodoList = DynamicTodo.fill(jsonObject);
                        //向主页发送待办数量消息
                        Intent intent = new Intent("point.manager");
                        // Broadcasts action point.manager with pointPosition 0, and with
                        // isShowPoint true when TOTAL_COUNT is above zero, so the receiving page
                        // can show or hide its badge dot. A total of 0 sends false.
                        intent.putExtra("pointPosition", 0);
                        if (todoCount.getTOTAL_COUNT() > 0) {
                            intent.putExtra("isShowPoint", true);
                        } else {
                            intent.putExtra("isShowPoint", false);
                        }
                        // getActivity() is available here because the guard at the top returned
                        // when the context was missing.
                        getActivity().sendBroadcast(intent);
                        // Both adapters are emptied first, so each reply fully replaces the
                        // previous badges instead of appending to them.
                        menuBacklogAdapter.getData().clear();
                        menuPendingAdapter.getData().clear();
                        //采购计划待办
                        if (todoCount.getPROCESS_TYPE_PUR_PLAN() > 0) {
                            // Every fixed category follows this pattern: it is added only when its
                            // count is above zero, it uses the server-supplied name when one is
                            // present and a localized string otherwise, and its count becomes the
                            // badge number. The id passed decides routing in OnMenusItemClick. For
                            // example, a purchase-plan count of 3 with no name adds id 84,
                            // labelled with R.string.caigoujihua and showing badge 3.
                            String caigou_jihua = (todoCount.getPROCESS_TYPE_PUR_PLAN_NAME() == null ? getString(R.string.caigoujihua) : todoCount.getPROCESS_TYPE_PUR_PLAN_NAME());
                            addBacklogMenu(84, caigou_jihua, R.mipmap.caigou_jihua, todoCount.getPROCESS_TYPE_PUR_PLAN());
                        }
                        //采购申请待办
                        if (todoCount.getPROCESS_TYPE_PURCHASE() > 0) {
                            String caigou_shenqing = (todoCount.getPROCESS_TYPE_PURCHASE_NAME() == null ? getString(R.string.PR) : todoCount.getPROCESS_TYPE_PURCHASE_NAME());
                            addBacklogMenu(82, caigou_shenqing, R.mipmap.caigou_shenqin, todoCount.getPROCESS_TYPE_PURCHASE());
                        }
                        //报废申请待办
                        if (todoCount.getPROCESS_TYPE_SCRAP() > 0) {
                            String baofei_shenqing = (todoCount.getPROCESS_TYPE_SCRAP_NAME() == null ? getString(R.string.baofei_shenqing) : todoCount.getPROCESS_TYPE_SCRAP_NAME());
                            addBacklogMenu(35, baofei_shenqing, R.mipmap.baofei, todoCount.getPROCESS_TYPE_SCRAP());
                        }
                        //领料申请待办
                        if (todoCount.getPROCESS_TYPE_PICK() > 0) {
                            String lingliao_shenqing = (todoCount.getPROCESS_TYPE_PICK_NAME() == null ? getString(R.string.lingliao_shenqing) : todoCount.getPROCESS_TYPE_PICK_NAME());
                            addBacklogMenu(77, lingliao_shenqing, R.mipmap.lingliao_green, todoCount.getPROCESS_TYPE_PICK());
                        }
                        //调拨申请待办
                        if (todoCount.getPROCESS_TYPE_ALLOCATION() > 0) {
                            String diaobo_shenqing = (todoCount.getPROCESS_TYPE_ALLOCATION_NAME() == null ? getString(R.string.diaobo_shenqing) : todoCount.getPROCESS_TYPE_ALLOCATION_NAME());
                            addBacklogMenu(34, diaobo_shenqing, R.mipmap.diaobo, todoCount.getPROCESS_TYPE_ALLOCATION());
                        }
                        //变卖申请待办
                        if (todoCount.getPROCESS_TYPE_DEV_SOLD() > 0) {
                            String bianmai_shenqing = (todoCount.getPROCESS_TYPE_DEV_SOLD_NAME() == null ? getString(R.string.bianmai_shenqing) : todoCount.getPROCESS_TYPE_DEV_SOLD_NAME());
                            addBacklogMenu(38, bianmai_shenqing, R.mipmap.bianmai, todoCount.getPROCESS_TYPE_DEV_SOLD());
                        }
                        //委外维修
                        if (todoCount.getPROCESS_TYPE_COMMISSION_REPAIR() > 0) {
                            String weiwaiweixiu = (todoCount.getPROCESS_TYPE_COMMISSION_REPAIR_NAME() == null ? getString(R.string.weiwaiweixiu) : todoCount.getPROCESS_TYPE_COMMISSION_REPAIR_NAME());
                            addBacklogMenu(45, weiwaiweixiu, R.mipmap.weixiu_blue, todoCount.getPROCESS_TYPE_COMMISSION_REPAIR());
                        }
                        //检修计划 - 待申请
                        if (todoCount.getTODO_COUNT_OVERHAUL_PLAN() > 0) {
                            String jianxiu_jihua = (todoCount.getTODO_COUNT_OVERHAUL_PLAN_NAME() == null ? getString(R.string.jianxiujihua) : todoCount.getTODO_COUNT_OVERHAUL_PLAN_NAME());
                            addBacklogMenu(56, jianxiu_jihua, R.mipmap.jianxiu_jihua, todoCount.getTODO_COUNT_OVERHAUL_PLAN());
                        }
                        //计量 - 结果审核
                        if (todoCount.getPROCESS_TYPE_MV_TASK() > 0) {
                            String jiliang_jieguo_shenhe = (todoCount.getPROCESS_TYPE_MV_TASK_NAME() == null ? getString(R.string.jiliang_jieguo_shenhe) : todoCount.getPROCESS_TYPE_MV_TASK_NAME());
                            // Id 10005 is the only id the fixed rules route to DetailsActivity.
                            addBacklogMenu(10005, jiliang_jieguo_shenhe, R.mipmap.jiliang_jieguo_shenhe, todoCount.getPROCESS_TYPE_MV_TASK());
                        }
                        //计量计划审批
                        if (todoCount.getPROCESS_TYPE_MV_PLAN() > 0) {
                            String jiliang_jihua_shenpi = (todoCount.getPROCESS_TYPE_MV_PLAN_NAME() == null ? getString(R.string.jiliang_jihua_shenpi) : todoCount.getPROCESS_TYPE_MV_PLAN_NAME());
                            addBacklogMenu(1411, jiliang_jihua_shenpi, R.mipmap.jiliang_jihua, todoCount.getPROCESS_TYPE_MV_PLAN());
                        }
                        //设备验收待办
                        if (todoCount.getPROCESS_TYPE_DEV_ACCEPTANCE() > 0) {
                            String shebeiyanshou = (todoCount.getPROCESS_TYPE_DEV_ACCEPTANCE_NAME() == null ? getString(R.string.shebeiyanshou) : todoCount.getPROCESS_TYPE_DEV_ACCEPTANCE_NAME());
                            // Id 312 is also used for the device accept acceptance entry below, so
                            // both badges open the same target.
                            addBacklogMenu(312, shebeiyanshou, R.mipmap.shebei_yanshou, todoCount.getPROCESS_TYPE_DEV_ACCEPTANCE());
                        }
                        //养护计划待办
                        if (todoCount.getPROCESS_TYPE_MAINTAIN_PLAN() > 0) {
                            String maint_plan = (todoCount.getPROCESS_TYPE_MAINTAIN_PLAN_NAME() == null ? getString(R.string.maint_plan) : todoCount.getPROCESS_TYPE_MAINTAIN_PLAN_NAME());
                            addBacklogMenu(52, maint_plan, R.mipmap.yanghuguanli, todoCount.getPROCESS_TYPE_MAINTAIN_PLAN());
                        }
                        //设备归还待办
                        if (todoCount.getPROCESS_TYPE_DEVICE_RETURN_ACCEPTANCE() > 0) {
                            String equipments_return = (todoCount.getPROCESS_TYPE_DEVICE_RETURN_ACCEPTANCE_NAME() == null ? getString(R.string.equipment_return) : todoCount.getPROCESS_TYPE_DEVICE_RETURN_ACCEPTANCE_NAME());
                            addBacklogMenu(405, equipments_return, R.mipmap.shebeiguihuan, todoCount.getPROCESS_TYPE_DEVICE_RETURN_ACCEPTANCE());
                        }
                        //设备借用待办
                        if (todoCount.getPROCESS_TYPE_DEVICE_COLLAR_ACCEPTANCE() > 0) {
                            String equipments_borrowing = (todoCount.getPROCESS_TYPE_DEVICE_COLLAR_ACCEPTANCE_NAME() == null ? getString(R.string.equipment_borrowing) : todoCount.getPROCESS_TYPE_DEVICE_COLLAR_ACCEPTANCE_NAME());
                            addBacklogMenu(39, equipments_borrowing, R.mipmap.shebbeijieyong, todoCount.getPROCESS_TYPE_DEVICE_COLLAR_ACCEPTANCE());
                        }
                        //巡检申请待办
                        if (todoCount.getPROCESS_TYPE_PATROL() > 0) {
                            String inspection_plan_sx = (todoCount.getPROCESS_TYPE_PATROL_NAME() == null ? getString(R.string.inspection_plan_sx) : todoCount.getPROCESS_TYPE_PATROL_NAME());
                            addBacklogMenu(103, inspection_plan_sx, R.mipmap.xunjianshenpi, todoCount.getPROCESS_TYPE_PATROL());
                        }
                        //设备接收验收待办
                        if (todoCount.getPROCESS_TYPE_DEVICE_ACCEPT_ACCEPTANCE() > 0) {
                            String equipments_accept = (todoCount.getPROCESS_TYPE_DEVICE_ACCEPT_ACCEPTANCE_NAME() == null ? getString(R.string.shebeiyanshou) : todoCount.getPROCESS_TYPE_DEVICE_ACCEPT_ACCEPTANCE_NAME());
                            addBacklogMenu(312, equipments_accept, R.mipmap.shebei_yanshou, todoCount.getPROCESS_TYPE_DEVICE_ACCEPT_ACCEPTANCE());
                        }
                        //维修计划待办
                        if (todoCount.getPROCESS_TYPE_REPAIR_PLAN() > 0) {
                            String repair_plan = (todoCount.getPROCESS_TYPE_REPAIR_PLAN_NAME() == null ? getString(R.string.repair_plan) : todoCount.getPROCESS_TYPE_REPAIR_PLAN_NAME());
                            addBacklogMenu(170, repair_plan, R.mipmap.icon_weixiujihua, todoCount.getPROCESS_TYPE_REPAIR_PLAN());
                        }
                        //库存调拨待办
                        if (todoCount.getPROCESS_TYPE_STOCK_ALLOCATION() > 0) {
                            String kucundiaobo = (todoCount.getPROCESS_TYPE_STOCK_ALLOCATION_NAME() == null ? getString(R.string.kucundiaobo) : todoCount.getPROCESS_TYPE_STOCK_ALLOCATION_NAME());
                            addBacklogMenu(108, kucundiaobo, R.mipmap.kucundiaobo, todoCount.getPROCESS_TYPE_STOCK_ALLOCATION());
                        }
                        //备品备件领用申请待办
                        if (todoCount.getPROCESS_TYPE_PART_APPLICATION() > 0) {
                            String partapplay = (todoCount.getPROCESS_TYPE_PART_APPLICATION_NAME() == null ? getString(R.string.liaohaoshenqing) : todoCount.getPROCESS_TYPE_PART_APPLICATION_NAME());
                            addBacklogMenu(109, partapplay, R.mipmap.liaohaoshenqing, todoCount.getPROCESS_TYPE_PART_APPLICATION());
                        }
                        //备品备件报废申请代办
                        if (todoCount.getPROCESS_TYPE_PART_SCRAP() > 0) {
                            String partscrap = (todoCount.getPROCESS_TYPE_PART_SCRAP_NAME() == null ? getString(R.string.partscrap) : todoCount.getPROCESS_TYPE_PART_SCRAP_NAME());
                            addBacklogMenu(110, partscrap, R.mipmap.part_scrap, todoCount.getPROCESS_TYPE_PART_SCRAP());
                        }
                        //待分配
                        if (todoCount.getTODO_COUNT_REPORT_ASSIGN() > 0) {
                            String daifenpai = (todoCount.getTODO_COUNT_REPORT_ASSIGN_NAME() == null ? getString(R.string.daifenpai) : todoCount.getTODO_COUNT_REPORT_ASSIGN_NAME());
                            // The three repair-report pending entries share id 42 and differ only
                            // in the secondary type, 2, 3 or 4, passed here.
                            addPendingMenu(42, daifenpai, R.mipmap.fenpai_pink, todoCount.getTODO_COUNT_REPORT_ASSIGN(),2);
                        }
                        //待维修
                        if (todoCount.getTODO_COUNT_REPAIR() > 0) {
                            String daiweixiu = (todoCount.getTODO_COUNT_REPAIR_NAME() == null ? getString(R.string.daiweixiu) : todoCount.getTODO_COUNT_REPAIR_NAME());
                            addPendingMenu(42, daiweixiu, R.mipmap.weixiu_orange, todoCount.getTODO_COUNT_REPAIR(),3);
                        }
                        //待养护
                        if (todoCount.getTODO_COUNT_MAINTAIN() > 0) {
                            String daibaoyang = (todoCount.getTODO_COUNT_MAINTAIN_NAME() == null ? getString(R.string.daibaoyang) : todoCount.getTODO_COUNT_MAINTAIN_NAME());
                            addPendingMenu(53, daibaoyang, R.mipmap.yanghuguanli, todoCount.getTODO_COUNT_MAINTAIN());
                        }
                        //待巡检
                        if (todoCount.getTODO_COUNT_PATROL() > 0) {
                            String daixunjian = (todoCount.getTODO_COUNT_PATROL_NAME() == null ? getString(R.string.daixunjian) : todoCount.getTODO_COUNT_PATROL_NAME());
                            addPendingMenu(104, daixunjian, R.mipmap.xunjian_blue, todoCount.getTODO_COUNT_PATROL());
                        }
                        //待处理检修任务
                        if (todoCount.getTODO_COUNT_OVERHAUL_TASK() > 0) {
                            String jianxiu_todo = (todoCount.getTODO_COUNT_OVERHAUL_TASK_NAME() == null ? getString(R.string.jianxiu_todo) : todoCount.getTODO_COUNT_OVERHAUL_TASK_NAME());
                            addPendingMenu(59, jianxiu_todo, R.mipmap.jianxiu, todoCount.getTODO_COUNT_OVERHAUL_TASK());
                        }
                        //待盘点
                        if (todoCount.getTODO_COUNT_INVENTORY_COUNT() > 0) {
                            String daipandian = (todoCount.getTODO_COUNT_INVENTORY_COUNT_NAME() == null ? getString(R.string.daipandian) : todoCount.getTODO_COUNT_INVENTORY_COUNT_NAME());
                            addPendingMenu(40, daipandian, R.mipmap.pandian_green, todoCount.getTODO_COUNT_INVENTORY_COUNT());
                        }
                        //待验收
                        if (todoCount.getTODO_COUNT_REPORT_NEED_ACCEPT() > 0) {
                            // Falls back to the failure_check label, one of the titles
                            // OnMenusItemClick also recognizes as secondary type 4.
                            String daiyanshou = (todoCount.getTODO_COUNT_REPORT_NEED_ACCEPT_NAME() == null ? getString(R.string.failure_check) : todoCount.getTODO_COUNT_REPORT_NEED_ACCEPT_NAME());
                            addPendingMenu(42, daiyanshou, R.mipmap.yanshou_blue, todoCount.getTODO_COUNT_REPORT_NEED_ACCEPT(),4);
                        }
                        //计量/核查任务
                        if (todoCount.getTODO_COUNT_MEASURE_TASK() > 0) {
                            String jilianghecha = (todoCount.getTODO_COUNT_MEASURE_TASK_NAME() == null ? getString(R.string.jilianghecha) : todoCount.getTODO_COUNT_MEASURE_TASK_NAME());
                            // Id 1412 takes the generic ProjectMultiplexActivity route in
                            // OnMenusItemClick unless a dynamic entry with that id overrides it.
                            addPendingMenu(1412, jilianghecha, R.mipmap.jiliang_red, todoCount.getTODO_COUNT_MEASURE_TASK());
                        }
                        //计量提醒
                        if (todoCount.getTODO_COUNT_MV_NOTICE() > 0) {
                            String measure_reminded = (todoCount.getTODO_COUNT_MV_NOTICE_NAME() == null ? getString(R.string.measure_reminded) : todoCount.getTODO_COUNT_MV_NOTICE_NAME());
                            addPendingMenu(1414, measure_reminded, R.mipmap.jiliangtixing, todoCount.getTODO_COUNT_MV_NOTICE());
                        }
                        //检修 - 待验收
                        if (todoCount.getTODO_COUNT_OVERHAUL_CHECK_ACCEPT() > 0) {
                            String jianxiu_check = (todoCount.getTODO_COUNT_OVERHAUL_CHECK_ACCEPT_NAME() == null ? getString(R.string.jianxiu_check) : todoCount.getTODO_COUNT_OVERHAUL_CHECK_ACCEPT_NAME());
                            addPendingMenu(10002, jianxiu_check, R.mipmap.jianxiuyanshou, todoCount.getTODO_COUNT_OVERHAUL_CHECK_ACCEPT());
                        }
                        //养护验收待办
                        if (todoCount.getTODO_COUNT_MAINTAIN_ACCEPT() > 0) {
                            String maint_check = (todoCount.getTODO_COUNT_MAINTAIN_ACCEPT_NAME() == null ? getString(R.string.maint_check) : todoCount.getTODO_COUNT_MAINTAIN_ACCEPT_NAME());
                            addPendingMenu(10004, maint_check, R.mipmap.baoyang_yanshou, todoCount.getTODO_COUNT_MAINTAIN_ACCEPT());
                        }
                        //特检复检
                        if (todoCount.getTODO_SPECIAL_DEVICE_TEST() > 0) {
                            String special_equipment_inspection = (todoCount.getTODO_SPECIAL_DEVICE_TEST_NAME() == null ? getString(R.string.special_equipmet_inspection) : todoCount.getTODO_SPECIAL_DEVICE_TEST_NAME());
                            addPendingMenu(404, special_equipment_inspection, R.mipmap.shebeijianyan, todoCount.getTODO_SPECIAL_DEVICE_TEST());
                        }

                        //动态待办
                        if(DynamicTodoList!=null&&DynamicTodoList.size()>0){
                            // Dynamic entries are added after the fixed ones, so they appear at
                            // the end of their grid. Position 1 goes to backlog, 2 goes to
                            // pending, and any other value is not shown.
                            for(DynamicTodo todo: DynamicTodoList){
                                if(todo.getPosition()==1){//待办类型
                                    // The icon is looked up by name as a mipmap resource formed
                                    // from the letter c plus the server icon value; for example,
                                    // icon 12 resolves to R.mipmap.c12 if such a resource exists
                                    // in this package.
                                    addBacklogMenu(todo.getId(),todo.getName(),BitmapFactory.decodeResource(getContext().getResources(),getResources().getIdentifier("c"+todo.getIcon(),"mipmap",getActivity().getPackageName())),todo.getCount());
                                }else if(todo.getPosition()==2){//待处理类型
                                    addPendingMenu(todo.getId(),todo.getName(),BitmapFactory.decodeResource(getContext().getResources(),getResources().getIdentifier("c"+todo.getIcon(),"mipmap",getActivity().getPackageName())),todo.getCount());
                                }
                            }
                        }

                        // Each grid is hidden and its empty-state text shown when the rebuild
                        // added nothing to it.
                        if (menuBacklogAdapter.getData().size() > 0) {
                            tv_empty.setVisibility(View.GONE);
                            grid_backlog.setVisibility(View.VISIBLE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                            grid_backlog.setVisibility(View.GONE);
                        }
                        menuBacklogAdapter.notifyDataSetChanged();

                        if (menuPendingAdapter.getData().size() > 0) {
                            tv_empty_pending.setVisibility(View.GONE);
                            grid_pending.setVisibility(View.VISIBLE);
                        } else {
                            tv_empty_pending.setVisibility(View.VISIBLE);
                            grid_pending.setVisibility(View.GONE);
                        }
                        menuPendingAdapter.notifyDataSetChanged();
                    }
                    // Runs whether or not the reply code was 0, so a failed count request still
                    // stops the pull-to-refresh spinner.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // Notice list: replaces the shown notices with the reply's list.
                case 54: // notice list
                    int ret = JsonAnalysisUtil.getInt(jsonObject, "code");
                    if (ret == 0) {
                        JSONObject subObj = jsonObject.getJSONObject("data");
                        // A success reply without a data object leaves the current list unchanged.
                        if (subObj == null) return;
                        if (subObj.containsKey("list")) {
                            JSONArray list = subObj.getJSONArray("list");
                            // An empty list also leaves the previous notices in place; old entries
                            // are cleared only when replacement rows exist.
                            if (!list.isEmpty()) {
                                if (mNoticeInfoList != null)
                                    mNoticeInfoList.clear();
                                for (int zzk = 0; zzk < list.size(); zzk++) {
                                    JSONObject row = list.getJSONObject(zzk);
                                    JsNoticeInfo info = JsNoticeInfo.fill(row);
                                    // Rows that JsNoticeInfo.fill does not turn into an entry are
                                    // skipped rather than added as null.
                                    if (info != null)
                                        mNoticeInfoList.add(info);
                                }
                                if (mNoticeListAdapter != null)
                                    mNoticeListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result this fragment receives is forwarded unchanged to the host's
        // listener.
        scanListener.OnScanResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WDScanResultListener, or this cast throws a
        // ClassCastException. Setting it in onAttach makes scanListener available before any view
        // or handler code uses it.
        scanListener = (WDScanResultListener) getActivity();
    }
}
