/*
 * Shows the device screen: a header of total, in-use and per-state device counts fetched from the
 * server, plus grids of menu shortcuts grouped into sections. onCreateView finds the views, wires
 * the click listeners, builds the menu lists from fixed entries and the server menu list held in
 * GlobalData, then binds each list to its own MenuGridViewAdapter. Counts are requested on
 * onResume and on swipe refresh through ApiHelper with tag 74, and the handler parses the JSON
 * reply, fills the header text and rebuilds the two rows of dynamic count views. Clicks lead to an
 * Intent for ProjectMultiplexActivity, DetailsActivity or the offline inventory screen, with query
 * conditions either built here as JSON strings or taken from a server-supplied function text. Scan
 * results are forwarded to the hosting activity through WDScanResultListener.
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
import android.view.Gravity;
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
import cn.valdafen.edm2.bean.menu.JsDeviceCountMenu;
import cn.valdafen.edm2.bean.menu.JsFunctionText;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.WDScanResultListener;
import cn.valdafen.edm2.off_line.UI.OfflineDeviceInventoryActivity;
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
 * Acts as its own swipe-refresh listener, so a pull on swipeRefreshLayout calls onRefresh, which
 * requests fresh counts that the handler then applies.
 */
public class DeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private GlobalData globalData = GlobalData.getInstance();

    private MyGridView grid_shebei_taizhang;
    private MyGridView grid_gouzhi_guanli;
    private MyGridView grid_shebei_chuzhi;
    private MyGridView grid_off_line;
    private MyGridView grid_tezhongshebei;

    private LinearLayout ll_group_taizhang;
    private LinearLayout ll_group_gouzhi;
    private LinearLayout ll_group_chuzhi;
    private LinearLayout ll_group_off_line;
    private TextView tv_all_count;
    private TextView tv_inuse_count;
    private LinearLayout ll_group_dynamic_count;
    private LinearLayout ll_group_tezhong;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_group_total_count;
    private LinearLayout ll_group_inuse_count;

    /**
     * Header click targets built from all_function_text and inuse_function_text in the last reply;
     * they stay null until a reply has that key, and the header clicks fall back to fixed query
     * conditions while they are null.
     */
    private JsDeviceCountMenu jsAllFunctionText;
    private JsDeviceCountMenu jsInuseFunctionText;
    /**
     * State value from the last count reply, used both as the in-use click condition and as the
     * first entry of the state_not_in condition; it is 0 until a reply arrives.
     */
    private int state_i_inuse;

    /**
     * Set in onAttach by casting the host activity; both scan paths forward results to it.
     */
    private WDScanResultListener scanResult;

    private MenuGridViewAdapter menuAdapter_taizhang;
    private MenuGridViewAdapter menuAdapter_tezhong;
    private MenuGridViewAdapter menuAdapter_gouzhi;
    private MenuGridViewAdapter menuAdapter_chuzhi;
    private MenuGridViewAdapter menuAdapter_off_line;

    /**
     * Menu lists are filled only inside initMenuList, which runs before the adapters are created,
     * and each adapter and click listener reads the same list instance by position.
     */
    private List<JsMenu> jsProjectMenus_taizhang = new ArrayList<JsMenu>();
    /**
     * Entries behind the views in ll_group_dynamic_count; the click listeners look entries up here
     * by view id at click time, so they always see the latest reply.
     */
    private List<JsDeviceCountMenu> jsDeviceDynamicCount = new ArrayList<JsDeviceCountMenu>();
    /**
     * Entries behind the views in ll_device_status_group, looked up by view id the same way.
     */
    private List<JsDeviceCountMenu> jsDeviceStatusDynamicCount = new ArrayList<JsDeviceCountMenu>();
    private List<JsMenu> jsProjectMenus_gouzhi = new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_chuzhi = new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_off_line = new ArrayList<JsMenu>();
    private List<JsMenu> jsProjectMenus_tezhong = new ArrayList<JsMenu>();
    /**
     * Compared with JsDeviceCountMenu.getKey() in addOneDynamicCount to send the two matching
     * count items to a fixed tab instead of a state query.
     */
    private static final String baofei_key = "scrapped";
    private static final String bianmai_key = "sold";
    private TextView tv_normal;
    private TextView tv_fault;
    private TextView tv_bad;
    private LinearLayout ll_normal;
    private LinearLayout ll_fault;
    private LinearLayout ll_bad;
    private LinearLayout ll_device_status_group;
    private LinearLayout ll_device_total_group;

    /**
     * Receives replies to the ApiHelper count request and the scan trigger; views are touched here
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the fragment has gone, when its views no longer belong to
            // a live screen, so such messages are dropped.
            if (getContext() == null || isDetached()) {
                RenbetoLoger.e("fragment_destroy", "handleMessage: DeviceFragment had been destroyed----------");
                return;
            }

            // Message 83 carries no JSON and only starts a scan, so it returns before the data
            // bundle is parsed.
            if (msg.what == 83) {
                StartScan();
                return;
            }
            // The reply JSON arrives as a string under the bundle key "data"; the same key is then
            // read again inside the parsed object.
            JSONObject jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
            // 74 is the tag passed to ApiHelper.getDeviceCounts in onRefresh and onResume, so only
            // their replies reach this branch.
            if (msg.what == 74) {
                if (JsonAnalysisUtil.getInt(jsonObject, "code") == 0) {
                    JSONObject data = null;
                    // A successful reply without a data object returns here, before
                    // setRefreshing(false) below is reached.
                    if (!jsonObject.containsKey("data")) return;

                    data = jsonObject.getJSONObject("data");

                    int all_count = JsonAnalysisUtil.getInt(data, "all_count");
                    int inuse_count = JsonAnalysisUtil.getInt(data, "inuse_count");
                    int normal_count = JsonAnalysisUtil.getInt(data, "normal_count");
                    int ill_count = JsonAnalysisUtil.getInt(data, "ill_count");
                    int fault_count = JsonAnalysisUtil.getInt(data, "fault_count");
                    state_i_inuse = JsonAnalysisUtil.getInt(data, "state_i_inuse");

                    // Formatting with %d turns each int into its decimal text, for example 128
                    // into "128".
                    tv_all_count.setText(String.format("%d", all_count));
                    tv_inuse_count.setText(String.format("%d", inuse_count));

                    // The header targets get the fixed ids 12000 and 12001, which
                    // JumpByFunction_Text later sends as the ID extra.
                    if (data.containsKey("all_function_text")) {
                        jsAllFunctionText = new JsDeviceCountMenu();
                        JsFunctionText function_text = JsFunctionText.fillByString(data, "all_function_text");
                        jsAllFunctionText.setFunction_text(function_text);
                        jsAllFunctionText.setId(12000);
                    }
                    if (data.containsKey("inuse_function_text")) {
                        jsInuseFunctionText = new JsDeviceCountMenu();
                        JsFunctionText function_text = JsFunctionText.fillByString(data, "inuse_function_text");
                        jsInuseFunctionText.setFunction_text(function_text);
                        jsInuseFunctionText.setId(12001);
                    }
                    tv_normal.setText(normal_count + "");
                    tv_fault.setText(fault_count + "");
                    tv_bad.setText(ill_count + "");

                    // The list is cleared and rebuilt only when sub_counts is present; if a reply
                    // omits it, the previous entries and their views stay on screen.
                    if (data.containsKey("sub_counts")) {
                        jsDeviceDynamicCount.clear();
                        JSONArray array = data.getJSONArray("sub_counts");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jObject = array.getJSONObject(i);
                            JsDeviceCountMenu jsMenu = JsDeviceCountMenu.fill(jObject);
                            jsDeviceDynamicCount.add(jsMenu);
                        }
                        setDynamicCount();
                    }

                    // Same rebuild rule as sub_counts, applied to the status row.
                    if (data.containsKey("dev_status_counts")) {
                        jsDeviceStatusDynamicCount.clear();
                        JSONArray array = data.getJSONArray("dev_status_counts");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jObject = array.getJSONObject(i);
                            JsDeviceCountMenu jsMenu = JsDeviceCountMenu.fill(jObject);
                            jsDeviceStatusDynamicCount.add(jsMenu);
                        }
                        setDeviceStatusDynamicCount();
                    }
                }
                // Runs for any reply with tag 74, whatever its code, so a failed request still
                // stops the refresh spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below depend on their order: views must be found before listeners are set and
        // before initMenuList changes group visibility, and the lists must be filled before the
        // adapters take them.
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        initViews(view);
        initClicks();
        initMenuList();
        // Hides the header groups at creation when GlobalData says device state is hidden;
        // setDynamicCount and setDeviceStatusDynamicCount repeat the check so a later reply cannot
        // show them again.
        showHideTaizhangHeader();

        // Each adapter wraps the list field itself, so position n in a grid is element n of that
        // list in its click listener.
        menuAdapter_taizhang = new MenuGridViewAdapter(getContext(), jsProjectMenus_taizhang);
        grid_shebei_taizhang.setAdapter(menuAdapter_taizhang);

        menuAdapter_tezhong = new MenuGridViewAdapter(getContext(), jsProjectMenus_tezhong);
        grid_tezhongshebei.setAdapter(menuAdapter_tezhong);

        menuAdapter_gouzhi = new MenuGridViewAdapter(getContext(), jsProjectMenus_gouzhi);
        grid_gouzhi_guanli.setAdapter(menuAdapter_gouzhi);

        menuAdapter_chuzhi = new MenuGridViewAdapter(getContext(), jsProjectMenus_chuzhi);
        grid_shebei_chuzhi.setAdapter(menuAdapter_chuzhi);

        menuAdapter_off_line = new MenuGridViewAdapter(getContext(), jsProjectMenus_off_line);
        grid_off_line.setAdapter(menuAdapter_off_line);

        return view;
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on at once; the handler turns it off when the tag 74 reply comes back.
        swipeRefreshLayout.setRefreshing(true);
        ApiHelper.getDeviceCounts(handler, 74);    //刷新设备统计数据
    }

    private void initViews(View view) {
        // Registers this fragment so pulls call onRefresh.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        grid_shebei_taizhang = view.findViewById(R.id.grid_shebei_taizhang);
        grid_gouzhi_guanli = view.findViewById(R.id.grid_gouzhi_guanli);
        grid_shebei_chuzhi = view.findViewById(R.id.grid_shebei_chuzhi);
        grid_off_line = view.findViewById(R.id.grid_off_line);
        grid_tezhongshebei = view.findViewById(R.id.grid_tezhongshebei);
        ll_group_taizhang = view.findViewById(R.id.ll_group_taizhang);
        ll_group_gouzhi = view.findViewById(R.id.ll_group_gouzhi);
        ll_group_chuzhi = view.findViewById(R.id.ll_group_chuzhi);
        ll_group_off_line = view.findViewById(R.id.ll_group_off_line);
        ll_group_dynamic_count = view.findViewById(R.id.ll_group_dynamic_count);    //动态设备数量列表父控件
        ll_group_tezhong = view.findViewById(R.id.ll_group_tezhong);

        ll_group_total_count = view.findViewById(R.id.ll_group_total_count);    //设备总数父控件
        ll_group_inuse_count = view.findViewById(R.id.ll_group_inuse_count);    //在用设备数量父控件

        //状态项
        ll_normal = view.findViewById(R.id.ll_normal);
        ll_fault = view.findViewById(R.id.ll_fault);
        ll_bad = view.findViewById(R.id.ll_bad);
        //设备数量/状态的父控件
        ll_device_status_group = view.findViewById(R.id.ll_device_status_group);
        ll_device_total_group = view.findViewById(R.id.ll_device_total_group);
        //数量view
        tv_all_count = view.findViewById(R.id.tv_all_count);
        tv_inuse_count = view.findViewById(R.id.tv_inuse_count);
        //状态view
        tv_normal = view.findViewById(R.id.tv_normal);
        tv_fault = view.findViewById(R.id.tv_fault);
        tv_bad = view.findViewById(R.id.tv_bad);
    }

    /**
     * Called from the handler on message 83; 101 is passed to ScanUtil as the request code.
     */
    public void StartScan() {
        ScanUtil.startScan(getActivity(), 101, new OnScanResultListener() {
            @Override
            public void onScanResult(String result, int requestCode, BarcodeFormat format) {
                Intent intent = new Intent();
                // The scanned text is wrapped in an Intent under "extra_string" so the host can
                // treat it like an activity result; requestCode is passed as both the request and
                // the result code.
                intent.putExtra("extra_string", result);
                scanResult.OnScanResult(requestCode, requestCode, intent);
            }
        });
    }

    private void initClicks() {
        // Each grid looks up its item by the clicked position in the list its adapter shows and
        // opens it through ClickModelMenu.
        grid_shebei_taizhang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu jsItemMenu = jsProjectMenus_taizhang.get(position);
                ClickModelMenu(jsItemMenu);
            }
        });

        grid_gouzhi_guanli.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu jsItemMenu = jsProjectMenus_gouzhi.get(position);
                ClickModelMenu(jsItemMenu);
            }
        });

        grid_shebei_chuzhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu jsItemMenu = jsProjectMenus_chuzhi.get(position);
                ClickModelMenu(jsItemMenu);
            }
        });

        grid_tezhongshebei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu jsItemMenu = jsProjectMenus_tezhong.get(position);
                ClickModelMenu(jsItemMenu);
            }
        });

        grid_off_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu jsItemMenu = jsProjectMenus_off_line.get(position);
                // Only the item with id 40 reacts in the offline grid; it opens the offline
                // inventory screen with isLogin set, and other ids do nothing.
                if (jsItemMenu.getId() == 40) {
                    Intent intent = new Intent(getActivity(), OfflineDeviceInventoryActivity.class);
                    intent.putExtra("isLogin", true);
                    startActivity(intent);
                }
            }
        });
        //设备状态点击: 正常
        ll_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Conditions are built as JSON text by concatenation, so this one becomes
                // {"device_state":1}; the third argument goes out as state_to_jump.
                JumpToDevice("{\"device_state\":" + 1 + "}", -1, 4444444);
            }
        });
        //故障
        ll_fault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpToDevice("{\"device_state\":" + 3 + "}", -1, 3);
            }
        });
        //带病运行
        ll_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpToDevice("{\"device_state\":" + 2 + "}", -1, 2);
            }
        });

        ll_group_total_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a server function text the total click opens the device list with
                // {"all_device":1}; otherwise the server-defined query is used.
                if (jsAllFunctionText == null || jsAllFunctionText.getFunction_text() == null)
                    JumpToDevice("{\"all_device\":1}", -1, 4444444);
                else
                    JumpByFunction_Text(jsAllFunctionText);
            }
        });
        ll_group_inuse_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reply yet state_i_inuse is 0, so this sends {"state":0} and
                // state_to_jump 0.
                if (jsInuseFunctionText == null || jsInuseFunctionText.getFunction_text() == null)
                    JumpToDevice("{\"state\":" + state_i_inuse + "}", -1, state_i_inuse);
                else
                    JumpByFunction_Text(jsInuseFunctionText);
            }
        });
    }

    /**
     * Starts with an intent for ProjectMultiplexActivity and then adjusts or replaces it according
     * to the item's function text.
     */
    private void ClickModelMenu(JsMenu jsItemMenu) {
        int id = jsItemMenu.getId();
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", jsItemMenu.getMenuname());
        intent.putExtra("isNoTab", false);    //默认显示tablayout
        // Items from the server carry a function text; the fixed entries built in initMenuList do
        // not, and they take the id check in the else branch instead.
        if (jsItemMenu.getFunction_text() != null) {
            if (jsItemMenu.getFunction_type() == 2) {    //web_page
                UserLogonInfo userInfo = UserLogonInfo.getInstance();
                // Function type 2 swaps in a new DetailsActivity intent, so the ID, title and
                // isNoTab extras set above are not carried over.
                intent = new Intent(getActivity(), DetailsActivity.class);
                String url = ApiUtil.getServerUrl() + jsItemMenu.getFunction_text().getQuery_addr();
                // Picks the separator from the address already built: for a query_addr of
                // "/list?type=1" the result ends "/list?type=1&token=…", while "/list" becomes
                // "/list?token=…".
                url = (url.contains("?")) ? (url + "&") : (url + "?");
                url += "token=" + userInfo.getToken();
                //附加单位号
                if (UserLogonInfo.IsValidUnitNo()) {
                    // Appended only when UserLogonInfo reports a valid unit number, after the
                    // token, so the & separator is always right.
                    url += "&unit_id=" + UserLogonInfo.getUnitNo();
                }
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailUrl(url);
                intent.putExtra("detail", detailEntity);
            } else {
                // Other function types open the generic list screen driven by the server's query
                // address, condition and operations; the operations list is sent as a Gson JSON
                // string.
                intent.putExtra("query_addr", jsItemMenu.getFunction_text().getQuery_addr());
                intent.putExtra("query_condition", jsItemMenu.getFunction_text().getCondition());
                intent.putExtra("secondary_type", 5);
                intent.putExtra("isNoTab", true);
                Gson gson = new Gson();
                intent.putExtra("menu_operation", gson.toJson(jsItemMenu.getFunction_text().getOperations()));
            }
        } else {
            // 离线盘点计划 / 设备验收 / 特种设备台账 不显示tablayout
            if (id == 8041 || id == 312 || id == 401) {
                // Only these three fixed ids turn off the tab layout when there is no function
                // text.
                intent.putExtra("isNoTab", true);
            }
        }
        startActivity(intent);
    }

    /**
     * Adds server menus from GlobalData into the three main sections; it runs after the fixed
     * entries are in place, so serial numbers count positions among fixed and earlier dynamic
     * entries.
     */
    private void InitDynamicMenu() {
        for (int i = 0; i < globalData.getJsMenus().size(); i++) {
            JsMenu jsItemMenu = globalData.getJsMenus().get(i);

            // Function type 0 entries are never placed in a grid.
            if (jsItemMenu.getFunction_type() == 0) continue;

            JsFunctionText jsFunctionText = jsItemMenu.getFunction_text();
            if (jsFunctionText == null) continue;

            // Position 1 goes to the first grid, 2 to the purchase grid and 3 to the disposal
            // grid; any other position is skipped.
            if (jsFunctionText.getPosition() != 1
                    && jsFunctionText.getPosition() != 2
                    && jsFunctionText.getPosition() != 3) continue;    //只显示有明确位置参数的菜单

            int id_mipmap = 0;
            // The icon is looked up by name in this package's mipmaps, so an icon value of "5"
            // searches for a mipmap called c5.
            id_mipmap = getResources().getIdentifier("c" + jsFunctionText.getIcon(), "mipmap", getActivity().getPackageName());
            // The bitmap is set on the JsMenu held in the GlobalData list itself, not on a copy.
            jsItemMenu.setBitmap(BitmapFactory.decodeResource(getContext().getResources(), id_mipmap));

            // A serial number of -1 or one at or beyond the list size appends; a smaller one
            // inserts and shifts later items. With three entries, serialno 1 lands at index 1 and
            // serialno 7 is appended.
            int serialno = jsItemMenu.getSerialno();
            if (jsFunctionText.getPosition() == 1) {
                if (serialno == -1 || serialno >= jsProjectMenus_taizhang.size())
                    jsProjectMenus_taizhang.add(jsItemMenu);
                else
                    jsProjectMenus_taizhang.add(serialno, jsItemMenu);
            } else if (jsFunctionText.getPosition() == 2) {
                if (serialno == -1 || serialno >= jsProjectMenus_gouzhi.size())
                    jsProjectMenus_gouzhi.add(jsItemMenu);
                else
                    jsProjectMenus_gouzhi.add(serialno, jsItemMenu);
            } else if (jsFunctionText.getPosition() == 3) {
                if (serialno == -1 || serialno >= jsProjectMenus_chuzhi.size())
                    jsProjectMenus_chuzhi.add(jsItemMenu);
                else
                    jsProjectMenus_chuzhi.add(serialno, jsItemMenu);
            }
        }
    }

    /**
     * Rebuilds all five section lists and hides sections that end up empty; it must run after
     * initViews, since it changes the group layouts' visibility.
     */
    private void initMenuList() {
        jsProjectMenus_taizhang.clear();
        jsProjectMenus_tezhong.clear();
        jsProjectMenus_gouzhi.clear();
        jsProjectMenus_chuzhi.clear();
        jsProjectMenus_off_line.clear();
        // With no server menu list, every list stays empty and the method returns before any
        // section is hidden.
        if (globalData.getJsMenus() == null) return;

        //设备台账
        // 设备台账_离线盘点计划 8041
        addTaizhangMenu(8041, getString(R.string.pandianjihua), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.device_inventory_plan));
        // 设备盘点 40
        addTaizhangMenu(40, getString(R.string.shebeipandian_sx), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.pandian_green));
        if (globalData.getSupportSpecialEquipmentModel()) {
            addTeZhongMenu(401, getString(R.string.special_equipmet_account_sx), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.tezhongshebeitaizhang));
            addTeZhongMenu(404, getString(R.string.special_equipmet_inspection_sx), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.shebeijianyan));
        }
        //设备采购
        // 标准采购_采购计划申请 84
        addGouzhiMenu(84, getString(R.string.caigoujihua), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.caigou_jihua));
        // 标准采购_采购申请 82
        addGouzhiMenu(82, getString(R.string.PR), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.caigou_shenqin));
        //设备验收
        // 设备到货_到货登记 312
        addGouzhiMenu(312, getString(R.string.shebeiyanshou), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.shebei_yanshou));
        //设备处置
        // 设备处置_设备调库 34
        addChuzhiMenu(34, getString(R.string.diaobozhuanyi), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.diaobo));
        // 设备处置_设备报废 35
        addChuzhiMenu(35, getString(R.string.shebeibaofei), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.baofei));
        // 设备处置_设备变卖 38
        addChuzhiMenu(38, getString(R.string.shebeibianmai), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bianmai));
        // 临时借用_借出申请 39
        addChuzhiMenu(39, getString(R.string.equipment_borrowing), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.shebbeijieyong));
        if (globalData.geSupportModelEquipmentReturn()) {
            addChuzhiMenu(405, getString(R.string.equipment_return), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.shebeiguihuan));
        }
        //离线盘点 40
        addOffLineMenu(40, getString(R.string.off_line_inventory), BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.pandian_green));

        // Runs after every fixed entry is added, so server menus can be placed by serial number
        // among them.
        InitDynamicMenu();

        // The first section is kept even when empty if the server menu list has id 32, the same ID
        // that JumpToDevice sends.
        if (jsProjectMenus_taizhang != null && jsProjectMenus_taizhang.isEmpty()) {
            boolean isShowTaizhang = false;
            for (int i = 0; i < globalData.getJsMenus().size(); i++) {
                JsMenu jsItemMenu = globalData.getJsMenus().get(i);
                if (jsItemMenu.getId() == 32) {
                    isShowTaizhang = true;
                    break;
                }
            }
            if (isShowTaizhang == false) ll_group_taizhang.setVisibility(View.GONE);
        }
        // The special-equipment section shows only when the feature is on and at least one entry
        // was accepted.
        if (globalData.getSupportSpecialEquipmentModel()) {
            if (jsProjectMenus_tezhong != null && jsProjectMenus_tezhong.isEmpty())
                ll_group_tezhong.setVisibility(View.GONE);
        } else
            ll_group_tezhong.setVisibility(View.GONE);

        // The remaining sections are hidden when none of their entries were accepted.
        if (jsProjectMenus_gouzhi != null && jsProjectMenus_gouzhi.isEmpty())
            ll_group_gouzhi.setVisibility(View.GONE);
        if (jsProjectMenus_chuzhi != null && jsProjectMenus_chuzhi.isEmpty())
            ll_group_chuzhi.setVisibility(View.GONE);
        if (jsProjectMenus_off_line != null && jsProjectMenus_off_line.isEmpty())
            ll_group_off_line.setVisibility(View.GONE);
    }

    /**
     * Builds a fixed entry and adds it to the first section only when
     * globalData.checkMenuExistAndChangeName returns true for it; the name and bitmap given here
     * may be changed by that call.
     */
    private void addTaizhangMenu(int menuID, String strText, Bitmap bitmp) {
        JsMenu jsItemMenu = new JsMenu();
        jsItemMenu.setId(menuID);
        jsItemMenu.setMenuname(strText);
        jsItemMenu.setBitmap(bitmp);
        if (globalData.checkMenuExistAndChangeName(jsItemMenu, true))
            jsProjectMenus_taizhang.add(jsItemMenu);
    }

    /**
     * Reads the hide flag from the GlobalData singleton and, when set, hides the status row, the
     * totals and the dynamic count row together.
     */
    private void showHideTaizhangHeader() {
        if (GlobalData.getInstance().getIs_hide_device_state()) {
            ll_device_status_group.setVisibility(View.GONE);
            ll_device_total_group.setVisibility(View.GONE);
            ll_group_dynamic_count.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as addTaizhangMenu, for the special-equipment section.
     */
    private void addTeZhongMenu(int menuID, String strText, Bitmap bitmp) {
        JsMenu jsItemMenu = new JsMenu();
        jsItemMenu.setId(menuID);
        jsItemMenu.setMenuname(strText);
        jsItemMenu.setBitmap(bitmp);
        if (globalData.checkMenuExistAndChangeName(jsItemMenu, true))
            jsProjectMenus_tezhong.add(jsItemMenu);
    }

    /**
     * Same pattern as addTaizhangMenu, for the purchase section.
     */
    private void addGouzhiMenu(int menuID, String strText, Bitmap bitmp) {
        JsMenu jsItemMenu = new JsMenu();
        jsItemMenu.setId(menuID);
        jsItemMenu.setMenuname(strText);
        jsItemMenu.setBitmap(bitmp);
        if (globalData.checkMenuExistAndChangeName(jsItemMenu, true))
            jsProjectMenus_gouzhi.add(jsItemMenu);
    }

    /**
     * Same pattern as addTaizhangMenu, for the disposal section.
     */
    private void addChuzhiMenu(int menuID, String strText, Bitmap bitmp) {
        JsMenu jsItemMenu = new JsMenu();
        jsItemMenu.setId(menuID);
        jsItemMenu.setMenuname(strText);
        jsItemMenu.setBitmap(bitmp);
        if (globalData.checkMenuExistAndChangeName(jsItemMenu, true))
            jsProjectMenus_chuzhi.add(jsItemMenu);
    }

    private void addOffLineMenu(int menuID, String strText, Bitmap bitmp) {
        JsMenu jsItemMenu = new JsMenu();
        jsItemMenu.setId(menuID);
        jsItemMenu.setMenuname(strText);
        jsItemMenu.setBitmap(bitmp);
        // The only add helper that passes false as the second argument to
        // checkMenuExistAndChangeName.
        if (globalData.checkMenuExistAndChangeName(jsItemMenu, false))
            jsProjectMenus_off_line.add(jsItemMenu);
    }

    /**
     * Redraws the status row from jsDeviceStatusDynamicCount; the handler calls it after refilling
     * the list.
     */
    public void setDeviceStatusDynamicCount() {
        if (GlobalData.getInstance().getIs_hide_device_state()) {
            ll_device_status_group.setVisibility(View.GONE);
            return;
        }
        // Old views are removed before redrawing so repeated replies do not stack duplicates; with
        // an empty list the row is left empty and its visibility unchanged.
        ll_device_status_group.removeAllViews();
        if (jsDeviceStatusDynamicCount.size() > 0) {
            ll_device_status_group.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsDeviceStatusDynamicCount.size(); i++) {
                addOneDynamicStatusCount(i, jsDeviceStatusDynamicCount.get(i));
            }
        }
    }

    /**
     * Appends one status item, preceded by a separator unless it is the first, so n items make
     * 2n-1 children: three items give five views.
     */
    private void addOneDynamicStatusCount(int index, JsDeviceCountMenu item) {
        if (index > 0) {
            TextView tv = new TextView(getContext());
            // LayoutParams take pixels, so the separator is 2px wide and 58px tall whatever the
            // screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    2,
                    58);    //新建一布局参数
            lp.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(lp);
            tv.setBackgroundColor(Color.WHITE);
            ll_device_status_group.addView(tv);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout ll_dynamic_count_item = (LinearLayout) inflater.inflate(R.layout.device_dynamic_count, null);
        // Weight 1 gives each item an equal share of the row, and separators take only their fixed
        // size.
        ll_dynamic_count_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The entry id becomes the view id, which is how the click listener finds the entry again;
        // with duplicate ids the first match in the list wins.
        ll_dynamic_count_item.setId(item.getId());

        TextView tv_count = ll_dynamic_count_item.findViewById(R.id.tv_dynamic_count);
        TextView tv_count_text = ll_dynamic_count_item.findViewById(R.id.tv_dynamic_text);
        // Status items are drawn in white with fixed text sizes; the entry's color is not used
        // here.
        tv_count.setText(item.getCount());
        tv_count.setTextColor(Color.WHITE);
        tv_count.setTextSize(22);
        tv_count_text.setText(item.getText());
        tv_count_text.setTextColor(Color.WHITE);
        tv_count_text.setTextSize(16);

        ll_device_status_group.addView(ll_dynamic_count_item);

        ll_dynamic_count_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the entry up again at click time, so the current list is read; an entry
                // with no function text makes the click do nothing.
                int id = v.getId();
                JsDeviceCountMenu jsDeviceCountMenu = null;
                for (int i = 0; i < jsDeviceStatusDynamicCount.size(); i++) {
                    if (id == jsDeviceStatusDynamicCount.get(i).getId()) {
                        jsDeviceCountMenu = jsDeviceStatusDynamicCount.get(i);
                        break;
                    }
                }
                if (jsDeviceCountMenu != null && jsDeviceCountMenu.getFunction_text() != null)
                    JumpByFunction_Text(jsDeviceCountMenu);
            }
        });
    }

    /**
     * Fills the status row with fixed sample entries: four always, a fifth when count is above 4
     * and a sixth when it is above 5, so count 6 gives six items.
     */
    public void testSetDynamicStatusCount(int count) {
        ll_device_status_group.removeAllViews();
        jsDeviceStatusDynamicCount.clear();
        JsDeviceCountMenu item = new JsDeviceCountMenu();
        item.setId(1);
        item.setCount("63");
        item.setText("正常");
        item.setColor("#ff777d97");
        jsDeviceStatusDynamicCount.add(item);

        item = new JsDeviceCountMenu();
        item.setId(2);
        item.setCount("17");
        item.setText("故障");
        item.setColor("#ff41b617");
        jsDeviceStatusDynamicCount.add(item);

        item = new JsDeviceCountMenu();
        item.setId(3);
        item.setCount("14");
        item.setText("带病运行");
        item.setColor("#ffff0000");
        jsDeviceStatusDynamicCount.add(item);

        item = new JsDeviceCountMenu();
        item.setId(4);
        item.setCount("4");
        item.setText("test");
        item.setColor("#ff4e86ec");
        jsDeviceStatusDynamicCount.add(item);

        if (count > 4) {
            item = new JsDeviceCountMenu();
            item.setId(5);
            item.setCount("12");
            item.setText("test2");
            item.setColor("#ffE83672");
            jsDeviceStatusDynamicCount.add(item);
        }
        if (count > 5) {
            item = new JsDeviceCountMenu();
            item.setId(6);
            item.setCount("12");
            item.setText("test3");
            item.setColor("#ffE53473");
            jsDeviceStatusDynamicCount.add(item);
        }

        // Draws the samples through the same addOneDynamicStatusCount used for server data.
        if (jsDeviceStatusDynamicCount.size() > 0) {
            ll_group_dynamic_count.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsDeviceStatusDynamicCount.size(); i++) {
                addOneDynamicStatusCount(i, jsDeviceStatusDynamicCount.get(i));
            }
        }
    }

    /**
     * Redraws the dynamic count row from jsDeviceDynamicCount, following the same hide-flag, clear
     * and rebuild rules as setDeviceStatusDynamicCount.
     */
    public void setDynamicCount() {
        if (GlobalData.getInstance().getIs_hide_device_state()) {
            ll_group_dynamic_count.setVisibility(View.GONE);
            return;
        }

        ll_group_dynamic_count.removeAllViews();
        if (jsDeviceDynamicCount.size() > 0) {
            ll_group_dynamic_count.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsDeviceDynamicCount.size(); i++) {
                addOneDynamicCount(i, jsDeviceDynamicCount.get(i));
            }
        }
    }

    /**
     * Fills the count row with sample entries; the ids come out in the order 1, 2, 6, 3, 4, 5 when
     * count is 6, and 1, 2, 3, 4, 5 when count is 5.
     */
    public void testSetDynamicCount(int count) {
        ll_group_dynamic_count.removeAllViews();
        jsDeviceDynamicCount.clear();
        JsDeviceCountMenu item = new JsDeviceCountMenu();
        item.setId(1);
        item.setCount("0");
        item.setText("禁用");
        item.setColor("#ff777d97");
        jsDeviceDynamicCount.add(item);

        item = new JsDeviceCountMenu();
        item.setId(2);
        item.setCount("15");
        item.setText("闲置");
        item.setColor("#ff41b617");
        jsDeviceDynamicCount.add(item);
        // The id 6 sample is added before ids 3 to 5, so it appears third in the row.
        if (count > 5) {
            item = new JsDeviceCountMenu();
            item.setId(6);
            item.setCount("12");
            item.setText("第六个");
            item.setColor("#ffE53473");
            jsDeviceDynamicCount.add(item);
        }

        item = new JsDeviceCountMenu();
        item.setId(3);
        item.setCount("10");
        item.setText("报废");
        item.setColor("#ffff0000");
        jsDeviceDynamicCount.add(item);

        item = new JsDeviceCountMenu();
        item.setId(4);
        item.setCount("4");
        item.setText("变卖");
        item.setColor("#ff4e86ec");
        jsDeviceDynamicCount.add(item);

        if (count > 4) {
            item = new JsDeviceCountMenu();
            item.setId(5);
            item.setCount("12");
            item.setText("其他");
            item.setColor("#ffE83672");
            jsDeviceDynamicCount.add(item);
        }

        // Samples are drawn through the same addOneDynamicCount used for server data.
        if (jsDeviceDynamicCount.size() > 0) {
            ll_group_dynamic_count.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsDeviceDynamicCount.size(); i++) {
                addOneDynamicCount(i, jsDeviceDynamicCount.get(i));
            }
        }
    }

    /**
     * Like addOneDynamicStatusCount, but separators take the grey color resource and the count
     * text takes the entry's own color.
     */
    private void addOneDynamicCount(int index, JsDeviceCountMenu item) {
        if (index > 0) {
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    2,
                    58);    //新建一布局参数
            lp.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(lp);
            tv.setBackgroundColor(getResources().getColor(R.color.grey));
            ll_group_dynamic_count.addView(tv);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout ll_dynamic_count_item = (LinearLayout) inflater.inflate(R.layout.device_dynamic_count, null);
        ll_dynamic_count_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        ll_dynamic_count_item.setId(item.getId());

        TextView tv_count = ll_dynamic_count_item.findViewById(R.id.tv_dynamic_count);
        TextView tv_count_text = ll_dynamic_count_item.findViewById(R.id.tv_dynamic_text);
        tv_count.setText(item.getCount());
        // Color.parseColor needs a string it accepts, such as #ff41b617, or it throws
        // IllegalArgumentException.
        tv_count.setTextColor(Color.parseColor(item.getColor()));
        tv_count_text.setText(item.getText());
        ll_group_dynamic_count.addView(ll_dynamic_count_item);

        // Resolves the clicked view's id against the current list, then uses the server function
        // text if there is one, or else builds a device list query here.
        ll_dynamic_count_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                RenbetoLoger.e("DeviceFragment", "view click id : " + id);
                JsDeviceCountMenu jsDeviceCountMenu = null;
                // key starts empty, so when no entry matches the id neither the scrapped nor the
                // sold branch below applies.
                String key = "";
                for (int i = 0; i < jsDeviceDynamicCount.size(); i++) {
                    if (id == jsDeviceDynamicCount.get(i).getId()) {
                        key = jsDeviceDynamicCount.get(i).getKey();
                        jsDeviceCountMenu = jsDeviceDynamicCount.get(i);
                        break;
                    }
                }
                if (jsDeviceCountMenu != null && jsDeviceCountMenu.getFunction_text() != null)
                    JumpByFunction_Text(jsDeviceCountMenu);
                else {
                    String query_condition = "";
                    int tab_jump = -1;
                    // Id -1 means every state except in-use and the other listed ids: with
                    // state_i_inuse 1 and entry ids -1, 2 and 3 the condition is
                    // {"state_not_in":"1,2,3"}.
                    if (id == -1) {
                        query_condition = "{\"state_not_in\":\"" + state_i_inuse;
                        for (int i = 0; i < jsDeviceDynamicCount.size(); i++) {
                            int id_sub = jsDeviceDynamicCount.get(i).getId();
                            // The -1 entry itself is left out of the excluded list.
                            if (id_sub == -1) continue;
                            query_condition += "," + id_sub;
                        }
                        query_condition += "\"}";
                    } else
                        query_condition = "{\"state\":" + id + "}";
                    // 报废/变卖跳转到对应页签, 不带查询条件
                    if (key.equals(baofei_key)) {
                        // These two keys open the device list on a fixed tab with no condition,
                        // and their state_to_jump is the same 4444444 used by the normal-state and
                        // total clicks.
                        query_condition = "";
                        tab_jump = 1;
                        id = 4444444;
                    } else if (key.equals(bianmai_key)) {
                        query_condition = "";
                        tab_jump = 2;
                        id = 4444444;
                    }
                    // Non-matching keys keep tab_jump -1 and the clicked id as state_to_jump.
                    JumpToDevice(query_condition, tab_jump, id);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaching this fragment goes to the host's listener unfiltered,
        // with the same codes and Intent.
        scanResult.OnScanResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes counts whenever the fragment resumes, so figures are current after returning
        // from a screen opened here; the reply goes to the handler under tag 74.
        ApiHelper.getDeviceCounts(handler, 74);    //刷新设备统计数据
    }

    /**
     * Opens the device list screen with ID 32 and the ledger title string; the caller supplies the
     * JSON condition, a tab index where -1 means no tab change, and state_to_jump.
     */
    private void JumpToDevice(String query_condition, int tab_jump, int id_jump) {
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("title", getString(R.string.shebeitaizhang));
        intent.putExtra("ID", 32);
        intent.putExtra("query_condition", query_condition);
        intent.putExtra("tab_to_jump", tab_jump);
        intent.putExtra("state_to_jump", id_jump);
        startActivity(intent);
    }

    /**
     * Opens the list screen from a server function text; it differs from the non-web branch of
     * ClickModelMenu in using the count entry's id and a fixed title.
     */
    private void JumpByFunction_Text(JsDeviceCountMenu jsDeviceCountMenu) {
        JsFunctionText functionText = jsDeviceCountMenu.getFunction_text();
        // Callers already check for a function text, but this guard keeps the method from building
        // an intent with no query.
        if (functionText == null) return;
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("ID", jsDeviceCountMenu.getId());
        intent.putExtra("title", getString(R.string.shebeitaizhang));
        intent.putExtra("secondary_type", 5);
        intent.putExtra("query_addr", functionText.getQuery_addr());
        intent.putExtra("query_condition", functionText.getCondition());
        intent.putExtra("isNoTab", true);

        Gson gson = new Gson();
        intent.putExtra("menu_operation", gson.toJson(functionText.getOperations()));
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement WDScanResultListener,
        // so the fragment can only live in such activities.
        scanResult = (WDScanResultListener) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
