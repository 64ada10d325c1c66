/*
 * Builds a maintenance dashboard fragment that arranges menu tiles into seven grids (weixiu,
 * baoyang, dianxunjian, jianxiu, jiliang, cmk, off_line) and shows three work-order counters
 * fetched from the server. onCreateView binds the views, wires the click listeners and fills the
 * menu lists from the GlobalData singleton, then wraps each list in a MenuGridViewAdapter. Fixed
 * tiles are added first, each kept only if GlobalData accepts its menu id, and then server-defined
 * menus are inserted at their serial position. A tap becomes an Intent for
 * ProjectMultiplexActivity, DetailsActivity or one of the offline activities. The counters refresh
 * on resume and on swipe through a Handler that parses the JSON reply.
 */
package cn.valdafen.edm2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.MenuGridViewAdapter;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsFunctionText;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.bean.menu.JsTaskCountMenu;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.WDScanResultListener;
import cn.valdafen.edm2.off_line.UI.maintain.OffLineMaintainTaskActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OffLinePatrolActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OffLinePatrolSpotCheckActivity;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.MyGridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture registered in initViews calls onRefresh. The
 * host activity must implement WDScanResultListener, because onAttach casts it to that type.
 */
public class MaintenanceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared singleton that holds the server menu list and the feature flags. Every add, skip and
     * visibility decision in initMenuList and InitDynamicMenu reads it.
     */
    private GlobalData globalData = GlobalData.getInstance();
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyGridView grid_shebei_weixiu;
    private MyGridView grid_shebei_baoyang;
    private MyGridView grid_shebei_dianxunjian;
    private MyGridView grid_shebei_jianxiu;
    private MyGridView grid_jiliang;
    private MyGridView grid_cmk;
    private MyGridView grid_off_line;

    /**
     * Counter row that initMenuList shows only when menu 42 exists.
     */
    private LinearLayout ll_fault_number;
    private LinearLayout ll_yanghujihua;
    private LinearLayout ll_baoyangrenwu;
    /**
     * The three counter tiles. Each opens the menu 42 list with secondary_type 1, 2 or 3, and the
     * task-count reply fills their number and text views.
     */
    private LinearLayout ll_maint_top1;
    private LinearLayout ll_maint_top2;
    private LinearLayout ll_maint_top3;

    private TextView tv_top1_desc;
    private TextView tv_top1_num;
    private TextView tv_top2_desc;
    private TextView tv_top2_num;
    private TextView tv_top3_desc;
    private TextView tv_top3_num;
    private TextView tv_baoyangjihua;
    private TextView tv_baoyangrenwu;

    /**
     * Each adapter is built once in onCreateView over the list field of the same suffix, except
     * menuAdapter_xunjian, which wraps jsProjectMenus_dianxunjian.
     */
    private MenuGridViewAdapter menuAdapter_weixiu;
    private MenuGridViewAdapter menuAdapter_xunjian;
    private MenuGridViewAdapter menuAdapter_baoyang;
    private MenuGridViewAdapter menuAdapter_jianxiu;
    private MenuGridViewAdapter menuAdapter_jiliang;
    private MenuGridViewAdapter menuAdapter_cmk;
    private MenuGridViewAdapter menuAdapter_off_line;

    /**
     * These lists are created once here and never reassigned. initMenuList clears and refills them
     * in place, and the grid click listeners index into them by position, so their order must
     * match what each grid shows.
     */
    private List<JsMenu> jsProjectMenus_weixiu=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_baoyang=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_dianxunjian=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_jianxiu=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_jiliang=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_cmk=new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_off_line=new ArrayList<JsMenu>();
    private List<JsTaskCountMenu> jsTaskCount=new ArrayList<>();

    /**
     * Group containers. initMenuList hides them when their section ends up with no tiles, or, for
     * baoyang, when neither menu 52 nor 53 exists.
     */
    private LinearLayout ll_group_baoyang;
    private LinearLayout ll_group_dianxunjian;
    private LinearLayout ll_group_jianxiu;
    private LinearLayout ll_group_jiliang;
    private LinearLayout ll_group_cmk;
    private LinearLayout ll_group_off_line;
    private LinearLayout ll_yanghu_jijiangguoqi;
    private LinearLayout ll_xunjian_jijiangguoqi;
    private TextView tv_yanghu_jijiangguoqi;
    private TextView tv_yanghu_jijiangguoqi_num;
    private LinearLayout ll_daixunjian;
    private LinearLayout ll_daiyanghu;
    private TextView tv_xunjian_jijiangguoqi;
    private TextView tv_xunjian_jijiangguoqi_num;
    private TextView tv_daixunjian;
    private TextView tv_daixunjian_num;
    private TextView tv_daiyanghu;
    private TextView tv_daiyanghu_num;
    /**
     * Host activity, captured in onAttach, that receives scan results from StartScan and every
     * result arriving in onActivityResult.
     */
    private WDScanResultListener scanResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_maintenance, container, false);
        // Must run first: initClicks and initMenuList both dereference the view fields assigned
        // here.
        initViews(contentView);
        initClicks();
        // Fills the lists before the adapters are created. If GlobalData has no menu list, the
        // lists stay empty and no group is hidden, because that method returns before its
        // visibility checks.
        initMenuList();
        // Each grid gets its own adapter over the matching list, so a grid position maps straight
        // to an index in that list.
        menuAdapter_weixiu = new MenuGridViewAdapter(getContext(), jsProjectMenus_weixiu);
        grid_shebei_weixiu.setAdapter(menuAdapter_weixiu);
        menuAdapter_xunjian = new MenuGridViewAdapter(getContext(), jsProjectMenus_dianxunjian);
        grid_shebei_dianxunjian.setAdapter(menuAdapter_xunjian);
        menuAdapter_baoyang = new MenuGridViewAdapter(getContext(), jsProjectMenus_baoyang);
        grid_shebei_baoyang.setAdapter(menuAdapter_baoyang);
        menuAdapter_jianxiu = new MenuGridViewAdapter(getContext(), jsProjectMenus_jianxiu);
        grid_shebei_jianxiu.setAdapter(menuAdapter_jianxiu);
        menuAdapter_jiliang = new MenuGridViewAdapter(getContext(), jsProjectMenus_jiliang);
        grid_jiliang.setAdapter(menuAdapter_jiliang);
        menuAdapter_cmk = new MenuGridViewAdapter(getContext(), jsProjectMenus_cmk);
        grid_cmk.setAdapter(menuAdapter_cmk);
        menuAdapter_off_line = new MenuGridViewAdapter(getContext(), jsProjectMenus_off_line);
        grid_off_line.setAdapter(menuAdapter_off_line);
        return contentView;
    }

    @Override
    public void onRefresh() {
        // Shows the spinner explicitly. The handler's case 75 turns it off once any reply is
        // parsed, whether or not its code is 0.
        swipeRefreshLayout.setRefreshing(true);
        // The 75 passed here is the message code that the handler's switch matches to process the
        // count reply.
        ApiHelper.getTaskCounts(handler, 75);
    }

    private void initViews(View contentView) {
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        // Registers this fragment so a pull-down gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        grid_shebei_weixiu = contentView.findViewById(R.id.grid_shebei_weixiu);
        grid_shebei_baoyang = contentView.findViewById(R.id.grid_shebei_baoyang);
        grid_shebei_dianxunjian = contentView.findViewById(R.id.grid_shebei_dianxunjian);
        grid_shebei_jianxiu = contentView.findViewById(R.id.grid_shebei_jianxiu);
        grid_jiliang = contentView.findViewById(R.id.grid_jiliang);
        grid_cmk = contentView.findViewById(R.id.grid_cmk);
        grid_off_line = contentView.findViewById(R.id.grid_off_line);
        ll_fault_number = contentView.findViewById(R.id.ll_fault_number);
        ll_group_baoyang = contentView.findViewById(R.id.ll_group_baoyang);
        ll_group_dianxunjian = contentView.findViewById(R.id.ll_group_dianxunjian);
        ll_group_jianxiu = contentView.findViewById(R.id.ll_group_jianxiu);
        ll_group_jiliang = contentView.findViewById(R.id.ll_group_jiliang);
        ll_group_cmk = contentView.findViewById(R.id.ll_group_cmk);
        ll_group_off_line = contentView.findViewById(R.id.ll_group_off_line);
        ll_maint_top1 = contentView.findViewById(R.id.ll_maint_top1);
        ll_maint_top2 = contentView.findViewById(R.id.ll_maint_top2);
        ll_maint_top3 = contentView.findViewById(R.id.ll_maint_top3);
        ll_yanghujihua = contentView.findViewById(R.id.ll_yanghujihua);
        ll_baoyangrenwu = contentView.findViewById(R.id.ll_baoyangrenwu);
        tv_top1_num = contentView.findViewById(R.id.tv_top1_num);
        tv_top1_desc = contentView.findViewById(R.id.tv_top1_desc);
        tv_top2_num = contentView.findViewById(R.id.tv_top2_num);
        tv_top2_desc = contentView.findViewById(R.id.tv_top2_desc);
        tv_top3_num = contentView.findViewById(R.id.tv_top3_num);
        tv_top3_desc = contentView.findViewById(R.id.tv_top3_desc);
        tv_baoyangjihua = contentView.findViewById(R.id.tv_baoyangjihua);
        tv_baoyangrenwu = contentView.findViewById(R.id.tv_baoyangrenwu);
    }


    /**
     * Launches the barcode scanner with request code 101. The decoded text is wrapped in an Intent
     * under "extra_string" and handed to the host activity's listener, so the host handles the
     * scan and this fragment keeps no state from it.
     */
    public void StartScan() {
        ScanUtil.startScan(getActivity(), 101, new OnScanResultListener() {
            @Override
            public void onScanResult(final String string, final int requestCode, BarcodeFormat format) {
                Intent intent = new Intent();
                intent.putExtra("extra_string", string);
                scanResult.OnScanResult(requestCode, requestCode, intent);
            }
        });
    }

    /**
     * Each grid listener looks up the tapped JsMenu by position in the list that its adapter was
     * built on. Inserting into a list without the adapter showing the change would make taps
     * resolve to the wrong menu.
     */
    private void initClicks()
    {
        grid_shebei_weixiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the weixiu grid, ids 10111 and 105 open web pages through OpenDetailActivity
                // instead of the generic route. Every other entry, including the dynamic menus
                // inserted into this list, goes through ClickModelMenu.
                if( jsProjectMenus_weixiu.get(position).getId() ==10111)
                { //直接跳到新报修页面
                    OpenDetailActivity(getString(R.string.new_baoxiu), ApiUtil.getNewRepairingUrl());
                }else if(jsProjectMenus_weixiu.get(position).getId() ==105) {
                    OpenDetailActivity(getString(R.string.abnormal_item), ApiUtil.getAbnormalPageUrl());
                }
                else
                    ClickModelMenu(jsProjectMenus_weixiu.get(position));
            }
        });
        grid_shebei_baoyang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickModelMenu(jsProjectMenus_baoyang.get(position));
            }
        });
        grid_shebei_dianxunjian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickModelMenu(jsProjectMenus_dianxunjian.get(position));
            }
        });
        grid_shebei_jianxiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickModelMenu(jsProjectMenus_jianxiu.get(position));
            }
        });
        grid_jiliang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickModelMenu(jsProjectMenus_jiliang.get(position));
            }
        });
        grid_cmk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickModelMenu(jsProjectMenus_cmk.get(position));
            }
        });
        grid_off_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only ids 104, 107 and 53 ever enter the off_line list, because addOffLineMenu is
                // the only method that adds to it. Each id opens its own offline activity with
                // isLogin set to true. Any other id would do nothing on tap.
                int menuId = jsProjectMenus_off_line.get(position).getId();
                if (menuId == 104) {
                    Intent intentOfflinePatrol = new Intent(getActivity(), OffLinePatrolActivity.class);
                    intentOfflinePatrol.putExtra("isLogin", true);
                    startActivity(intentOfflinePatrol);
                } else if (menuId == 107) {
                    Intent intentOfflinePatrol = new Intent(getActivity(), OffLinePatrolSpotCheckActivity.class);
                    intentOfflinePatrol.putExtra("isLogin", true);
                    startActivity(intentOfflinePatrol);
                }  else if (menuId == 53) {
                    Intent intentOfflineMaintain = new Intent(getActivity(), OffLineMaintainTaskActivity.class);
                    intentOfflineMaintain.putExtra("isLogin", true);
                    startActivity(intentOfflineMaintain);
                }
            }
        });
        // The two upkeep rows open the same list activity for menu 52 (without tabs) and menu 53
        // (with tabs), titled from string resources.
        ll_yanghujihua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                intent.putExtra("ID", 52);
                intent.putExtra("title", getString(R.string.baoyangjihua));
                intent.putExtra("isNoTab", true);
                startActivity(intent);
            }
        });
        ll_baoyangrenwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                intent.putExtra("ID", 53);
                intent.putExtra("title", getString(R.string.baoyangrenwu));
                intent.putExtra("isNoTab", false);
                startActivity(intent);
            }
        });
        // The top tiles differ only in secondary_type, which is 1, 2 or 3 for top1, top2 and top3.
        // These match the report_today, report_todo_assign and report_todo_deal counters that the
        // handler writes into them.
        ll_maint_top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                intent.putExtra("ID", 42);
                intent.putExtra("title", getString(R.string.weiuxiugongdan));
                intent.putExtra("isNoTab", true);
                intent.putExtra("secondary_type", 1);
                startActivity(intent);
            }
        });
        ll_maint_top2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                intent.putExtra("ID", 42);
                intent.putExtra("title", getString(R.string.weiuxiugongdan));
                intent.putExtra("isNoTab", true);
                intent.putExtra("secondary_type", 2);
                startActivity(intent);
            }
        });
        ll_maint_top3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
                intent.putExtra("ID", 42);
                intent.putExtra("title", getString(R.string.weiuxiugongdan));
                intent.putExtra("isNoTab", true);
                intent.putExtra("secondary_type", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * 按有效的MenuId来打开相应的页面
     * @param menu
     */
    private void ClickModelMenu(JsMenu menu) {
        // Starts from a default Intent for ProjectMultiplexActivity carrying the menu id, its name
        // and isNoTab=false. The branches below adjust or replace it. A menu with function_text is
        // checked first, so its id-specific branches never apply to it.
        int menuId = menu.getId();
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("ID", menuId);
        intent.putExtra("title", menu.getMenuname());
        intent.putExtra("isNoTab", false);
        if (menu.getFunction_text() != null) {//自定义菜单跳转
            // function_type 2 replaces the whole Intent with one for DetailsActivity, so the ID
            // and title extras set above are dropped. The URL is the server base plus query_addr,
            // followed by '&' if it already has a query or '?' if not. For example "/p?x=1"
            // becomes base/p?x=1&token=T, and "/p" becomes base/p?token=T. "&unit_id=U" is
            // appended when the unit number is valid.
            if (menu.getFunction_type() == 2) {//打开自定义地址
                UserLogonInfo logonInfo = UserLogonInfo.getInstance();
                intent = new Intent(getActivity(), DetailsActivity.class);
                String QUERY_ADDR = ApiUtil.getServerUrl() + menu.getFunction_text().getQuery_addr();
                if (QUERY_ADDR.contains("?")) {
                    QUERY_ADDR += "&";
                } else {
                    QUERY_ADDR += "?";
                }
                QUERY_ADDR += ("token=" + logonInfo.getToken());
                if (UserLogonInfo.IsValidUnitNo())
                    QUERY_ADDR += "&unit_id=" + UserLogonInfo.getUnitNo();

                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailUrl(QUERY_ADDR);
                intent.putExtra("detail", detailEntity);
            } else {
                // Any other function type keeps ProjectMultiplexActivity but marks it
                // secondary_type 5. It passes the query address and condition, overrides isNoTab
                // to true, and serialises the operations to a JSON string with Gson so they travel
                // as a plain String extra.
                intent.putExtra("secondary_type", 5);
                intent.putExtra("query_addr", menu.getFunction_text().getQuery_addr());
                intent.putExtra("query_condition", menu.getFunction_text().getCondition());
                intent.putExtra("isNoTab", true);
                String menu_operation = new Gson().toJson(menu.getFunction_text().getOperations());
                intent.putExtra("menu_operation", menu_operation);
            }
        } else if (menuId == 42 || menuId == 2024000 || menuId == 103) {
            // The fixed ids 42, 2024000 and 103 open without tabs. The next branch lists ids that
            // deliberately keep the default value of false.
            intent.putExtra("isNoTab", true);
        } else if (menuId == 45 || menuId == 56 || menuId == 59 || menuId == 1412) {
            // 保持默认的 isNoTab = false
        } else if (menuId == 1411) {//计量计划
            // Both 1411 here and 1413 below switch to the tab-less layout.
            intent.putExtra("isNoTab", true);
        }else if (menuId == 1413) {//计量台账
            intent.putExtra("isNoTab", true);
        }else if (menuId == 1414 || menuId == 1415 || menuId == 170) {
            // 保持默认的 isNoTab = false
        }  else { // 普通的Menu菜单ID跳转

            //日常点检：未开启点检任务时直接按H5处理
            if (menuId == 107){
                // When spot tasks are disabled, menu 107 opens the daily-check web page and
                // returns before startActivity, so the prepared Intent is discarded. The same flag
                // decides in initMenuList which label the 107 tile gets.
                if(!GlobalData.getInstance().isSpot_task_enable())//如果没有spot_task_enable 则按H5处理
                {
                    OpenDetailActivity(menu.getMenuname(), ApiUtil.getDailyCheckUrl());
                    return;
                }
                else
                    intent.putExtra("isNoTab", false);
            }
            else if(menu.getFunction_type()==0) {
            }
        }
        // Single launch point for every branch that does not return early. By now the Intent holds
        // whichever target and extras the branches chose.
        startActivity(intent);
    }

    /**
     * 计划表界面，工单列表过滤数据
     *
     * @param menuId
     * @param title
     * @param workorder_status_type
     * @param functionText
     */
    private void clickFixMenu(int menuId, String title, int workorder_status_type, JsFunctionText functionText) {
        // Opens the list activity without tabs, passing the status value as secondary_type. These
        // are the same extras the ll_maint_top listeners build inline.
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("ID", menuId);
        intent.putExtra("title", title);
        intent.putExtra("isNoTab", true);
        intent.putExtra("secondary_type", workorder_status_type);
        startActivity(intent);
    }

    /**
     * Builds all seven lists. The fixed tiles come first in the order of the add calls below, then
     * InitDynamicMenu inserts server menus, and finally empty sections are hidden.
     */
    private void initMenuList() {
        // Without a server menu list there is nothing to check the tiles against. The method
        // returns with the lists as they are and every group still visible.
        if (globalData.getJsMenus() == null) {
            return;
        }
        // Clearing first means a repeated call rebuilds the lists instead of appending duplicate
        // tiles to the same list objects.
        jsProjectMenus_weixiu.clear();
        jsProjectMenus_baoyang.clear();
        jsProjectMenus_dianxunjian.clear();
        jsProjectMenus_jianxiu.clear();
        jsProjectMenus_jiliang.clear();
        jsProjectMenus_cmk.clear();
        jsProjectMenus_off_line.clear();
        // Each fixed weixiu tile survives only if checkMenuExistAndChangeName returns true for it.
        // Those that survive appear in this order: 10111, 42, 170, 45, then 105 if present.
        addWeixiuMenu(10111, getString(R.string.kuaisubaoxiu), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.maint_btn_repair));
        addWeixiuMenu(42, getString(R.string.weiuxiugongdan), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.maint_btn_repairlist));
        addWeixiuMenu(170, getString(R.string.repair_plan), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_weixiujihua));
        addWeixiuMenu(45, getString(R.string.weiwaiweixiu), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.maint_btn_wwwx));
        // The 105 tile is only offered when the abnormal module flag is set. It still has to pass
        // the same existence check.
        if (globalData.getSupportModel_abnormal()) {
            addWeixiuMenu(105, getString(R.string.abnormal_item), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_abnormal));
        }

        // The counter row follows menu 42, the same id the top tiles open.
        if (globalData.IsMenuExist(42, true)) {
            ll_fault_number.setVisibility(View.VISIBLE);
        } else {
            ll_fault_number.setVisibility(View.GONE);
        }
        // The baoyang section is driven by rows rather than fixed tiles. Each row shows when its
        // menu (52 or 53) exists, and the whole group hides only when neither does. The empty-list
        // checks at the end skip this group, so its grid, which only receives position-5 dynamic
        // menus, never decides its visibility.
        if (globalData.IsMenuExist(52, true)
                || globalData.IsMenuExist(53, true)) {
            if (globalData.IsMenuExist(52, true)){
                tv_baoyangjihua.setText(getString(R.string.mainst_plan_sx));
                ll_yanghujihua.setVisibility(View.VISIBLE);
            }
            else
                ll_yanghujihua.setVisibility(View.GONE);
            if (globalData.IsMenuExist(53, true)){
                tv_baoyangrenwu.setText(getString(R.string.mainst_task_sx));
                ll_baoyangrenwu.setVisibility(View.VISIBLE);
            }
            else
                ll_baoyangrenwu.setVisibility(View.GONE);
        } else {
            ll_group_baoyang.setVisibility(View.GONE);
        }
        addDianxunjianMenu(103, getString(R.string.xunjianjihua), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.maint_plan));
        addDianxunjianMenu(104, getString(R.string.xunjianrenwu), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.xunjian_blue));
        // Menu 2024000 is offered only when spot plans are enabled, and ClickModelMenu opens it
        // without tabs.
        if (globalData.isSpot_plan_enable()) {
            addDianxunjianMenu(2024000, getString(R.string.spot_plan), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.dianjianjihua));
        }
        //点检菜单合并
        if(globalData.isSpot_task_enable()) {
            // At most one 107 tile is offered. The spot-task flag wins and gives it the spot_task
            // label. Otherwise the daily spot-check flag offers it with the daily_spot_check
            // label. With neither flag set, no 107 tile exists.
            addDianxunjianMenu(107, getString(R.string.spot_task), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.daily_spot_check));
        }
        else if(globalData.getSupportModelDailySpotCheck()) {
            addDianxunjianMenu(107, getString(R.string.daily_spot_check), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.daily_spot_check));
        }

        // The jianxiu and jiliang fixed tiles are added without extra flags, filtered only by the
        // existence check.
        addJianxiuMenu(56, getString(R.string.jianxiujihua), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jianxiu_jihua));
        addJianxiuMenu(59, getString(R.string.jianxiurenwu), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jianxiu));

        addJiliangMenu(1411, getString(R.string.jiliangjihua), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jiliangjihua));
        addJiliangMenu(1412, getString(R.string.jiliangrenwu), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jiliang_red));
        addJiliangMenu(1413, getString(R.string.measure_account), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jiliangjihua));
        addJiliangMenu(1414, getString(R.string.measure_reminded), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jiliangtixing));
        addJiliangMenu(1415, getString(R.string.measure_record), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.jiliang_red));

        // Offline tiles use addOffLineMenu, whose acceptance rule differs from the other add
        // methods. Ids 107 and 53 are additionally gated by their offline flags.
        addOffLineMenu(104, getString(R.string.off_line_patrol), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.xunjian_red));
        if (globalData.getOffline_daily_check()) {
            addOffLineMenu(107, getString(R.string.daily_spot_check), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.daily_spot_check));
        }
        if (globalData.getIs_enable_offline_maintenance()) {
            addOffLineMenu(53, getString(R.string.off_line_maintain), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.yanghuguanli));
        }
        // Dynamic menus go in after the fixed tiles, so a serial number counts positions that
        // include them.
        InitDynamicMenu();

        // Hiding runs after the dynamic insertion because a server menu can populate a section
        // that had no fixed tile. The weixiu and baoyang groups are never hidden here.
        if (jsProjectMenus_jianxiu != null && jsProjectMenus_jianxiu.isEmpty()) {
            ll_group_jianxiu.setVisibility(View.GONE);
        }
        if (jsProjectMenus_dianxunjian != null && jsProjectMenus_dianxunjian.isEmpty()) {
            ll_group_dianxunjian.setVisibility(View.GONE);
        }
        if (jsProjectMenus_jiliang != null && jsProjectMenus_jiliang.isEmpty()) {
            ll_group_jiliang.setVisibility(View.GONE);
        }
        if (jsProjectMenus_cmk != null && jsProjectMenus_cmk.isEmpty()) {
            ll_group_cmk.setVisibility(View.GONE);
        }
        if (jsProjectMenus_off_line != null && jsProjectMenus_off_line.isEmpty()) {
            ll_group_off_line.setVisibility(View.GONE);
        }
    }

    /**
     * 获取自定义数据，并分类加入到各个模块中
     */
    private void InitDynamicMenu() {
        // Walks the GlobalData menu list and keeps only entries that have a non-zero
        // function_type, a function_text, and a position from 4 to 8. Everything else is skipped
        // before any bitmap work is done.
        for (int i = 0; i < globalData.getJsMenus().size(); i++) {
            JsMenu menu = globalData.getJsMenus().get(i);
            String iconFileName = "";
            if (menu.getFunction_type() == 0) {
                continue;
            }
            JsFunctionText functionText = menu.getFunction_text();
            if (functionText == null) {
                continue;
            }

            if ((functionText.getPosition() == 4) || (functionText.getPosition() == 5)
                    || (functionText.getPosition() == 6) || (functionText.getPosition() == 7)||(functionText.getPosition() == 8)) {
                iconFileName = functionText.getIcon();
            } else {
                continue;
            }

            // Resolves the icon by resource name: "c" plus the icon field, looked up in mipmap.
            // For example, icon "12" looks for mipmap c12. The bitmap is set on the JsMenu object
            // taken from GlobalData's list.
            menu.setBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                    getResources().getIdentifier("c" + iconFileName, "mipmap", getActivity().getPackageName())));

            //按serialno插入到指定位置
            int serial = menu.getSerialno();
            if (functionText.getPosition() == 4) {//装到维修中
                if (serial == -1 || serial >= jsProjectMenus_weixiu.size()) {
                    jsProjectMenus_weixiu.add(menu);
                } else {
                    jsProjectMenus_weixiu.add(serial, menu);
                }
            } else if (functionText.getPosition() == 5) {//装到保养中
                if (serial == -1 || serial >= jsProjectMenus_baoyang.size()) {
                    jsProjectMenus_baoyang.add(menu);
                } else {
                    jsProjectMenus_baoyang.add(serial, menu);
                }
            } else if (functionText.getPosition() == 7) {//装到检修中
                if (serial == -1 || serial >= jsProjectMenus_jianxiu.size()) {
                    jsProjectMenus_jianxiu.add(menu);
                } else {
                    jsProjectMenus_jianxiu.add(serial, menu);
                }
            } else if (functionText.getPosition() == 6) {//装到点巡检中
                if (serial == -1 || serial >= jsProjectMenus_dianxunjian.size()) {
                    jsProjectMenus_dianxunjian.add(menu);
                } else {
                    jsProjectMenus_dianxunjian.add(serial, menu);
                }
            } else if (functionText.getPosition() == 8) {//装到计量中
                // Position 8 entries are split by name: a name containing "CMK" goes to the cmk
                // list, and any other goes to the jiliang list. The bounds test still measures the
                // jiliang list, so the CMK insert clamps its index with Math.min. For example,
                // with jiliang size 5, cmk size 0 and serial 2, the menu lands at cmk index 0.
                if (serial == -1 || serial >= jsProjectMenus_jiliang.size()) {
                    if (menu.getMenuname().contains("CMK")) {
                        jsProjectMenus_cmk.add(menu);
                    } else {
                        jsProjectMenus_jiliang.add(menu);
                    }
                } else {
                    if (menu.getMenuname().contains("CMK")) {
                        jsProjectMenus_cmk.add(Math.min(serial, jsProjectMenus_cmk.size()), menu);
                    } else {
                        jsProjectMenus_jiliang.add(serial, menu);
                    }
                }
            } else if (functionText.getPosition() == 14) {//装到CMK中
                if (serial == -1 || serial >= jsProjectMenus_cmk.size()) {
                    jsProjectMenus_cmk.add(menu);
                } else {
                    jsProjectMenus_cmk.add(serial, menu);
                }
            }
        }
    }


    /**
     * The weixiu, baoyang, dianxunjian, jianxiu, jiliang and cmk add methods share one pattern.
     * They build a JsMenu from the id, label and bitmap, and add it only if
     * checkMenuExistAndChangeName (called with true and given the JsMenu itself) returns true.
     */
    private void addWeixiuMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_weixiu.add(jsMenu);
        }
    }

    private void addBaoyangMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_baoyang.add(jsMenu);
        }
    }

    private void addDianxunjianMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_dianxunjian.add(jsMenu);
        }
    }

    private void addJianxiuMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_jianxiu.add(jsMenu);
        }
    }

    private void addJiliangMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_jiliang.add(jsMenu);
        }
    }
    private void addCmkMenu(int menuId, String menuname, Bitmap bitmap) {
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, true)) {
            jsProjectMenus_cmk.add(jsMenu);
        }
    }
    /**
     * Uses false as the second argument of the existence check. A tile is also accepted when it is
     * 104 and the always-show flag is set, or whenever menu 53 exists. So once 53 exists, every
     * offline tile offered here is added regardless of its own check.
     */
    private void addOffLineMenu(int menuId, String menuname, Bitmap bitmap){
        JsMenu jsMenu = new JsMenu();
        jsMenu.setId(menuId);
        jsMenu.setMenuname(menuname);
        jsMenu.setBitmap(bitmap);
        if (globalData.checkMenuExistAndChangeName(jsMenu, false)||(menuId==104&&globalData.isAlways_show_offline_patrol())|| globalData.IsMenuExist(53, true)) {
            jsProjectMenus_off_line.add(jsMenu);
        }
    }
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment. The UI updates in handleMessage run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment has lost its context or been detached. Such
            // messages are logged and dropped instead of touching views that no longer belong to a
            // live screen.
            if (MaintenanceFragment.this.getContext() == null || MaintenanceFragment.this.isDetached()) {
                RenbetoLoger.e("fragment_destroy", "handleMessage: MaintenanceFragment had been destroyed----------");
                return;
            }
            // Message 83 starts a scan and returns before the bundle is read, so it needs no
            // "data" entry.
            if(msg.what== 83 )
            {
                StartScan();
                return ;
            }
            Bundle data = msg.getData();
            // Every other message is expected to carry a JSON string under "data". It is parsed
            // before the switch, so only message 75 acts on it.
            JSONObject jsonObject = JSONObject.fromObject(data.getString("data"));
            switch (msg.what) {
                case 75:
                    // Code 0 means success, and only then are the counters updated. Any other code
                    // leaves the old numbers on screen.
                    int code = JsonAnalysisUtil.getInt(jsonObject, "code");
                    if (code == 0) {
                        try {
                            // Each array entry is matched by key to one top tile. Unknown keys are
                            // ignored, and if a key repeats, the last entry wins.
                            JSONArray json = jsonObject.getJSONArray("data");
                            for (int i = 0; i < json.size(); i++) {
                                JsTaskCountMenu menu = JsTaskCountMenu.fill(json.getJSONObject(i));
                                try {
                                    int bgColor = Color.parseColor(menu.getColor());
                                } catch (Exception ex) {
                                }
                                if (menu.getKey().equals("report_today")) {
                                    // Concatenating with "" passes the count to setText as text.
                                    tv_top1_num.setText(menu.getCount() + "");
                                    tv_top1_desc.setText(menu.getText());
                                } else if (menu.getKey().equals("report_todo_assign")) {
                                    tv_top2_num.setText(menu.getCount() + "");
                                    tv_top2_desc.setText(menu.getText());
                                } else if (menu.getKey().equals("report_todo_deal")) {
                                    tv_top3_num.setText(menu.getCount() + "");
                                    tv_top3_desc.setText(menu.getText());
                                }
                            }
                        } catch (Exception ex) {
                            // A failure stops the loop part-way. Tiles already updated keep their
                            // new values, and the spinner is still turned off below.
                            ex.printStackTrace();
                        }
                    }
                    // Runs for every reply to message 75, so a failed request still ends the
                    // refresh animation.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is forwarded to the host's scan
        // listener.
        scanResult.OnScanResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests counts every time the fragment resumes. Coming back from any activity opened
        // here therefore refreshes the three top tiles.
        ApiHelper.getTaskCounts(handler, 75);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // WDScanResultListener.
        scanResult = (WDScanResultListener) getActivity();
    }


    /**
     * Always appends "?token=" to the given URL, unlike the custom-address path in ClickModelMenu,
     * which checks for an existing query first. For example, U becomes U?token=T, plus &unit_id=N
     * when the unit number is valid. The title and URL travel to DetailsActivity inside a
     * DetailEntity extra named "detail".
     */
    public void OpenDetailActivity(String title, String tabUrl) {
        DetailEntity detailEntity = new DetailEntity();
        String request_url = tabUrl + "?token=" + UserLogonInfo.getInstance().getToken();
        if (UserLogonInfo.IsValidUnitNo()) {
            request_url += "&unit_id=" + UserLogonInfo.getUnitNo();
        }
        RenbetoLoger.e("request_url", "title : " + title + " url : " + request_url);
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        detailEntity.setDetailTitle(title);
        detailEntity.setDetailUrl(request_url);
        intent.putExtra("detail", detailEntity);
        startActivity(intent);
    }


}
