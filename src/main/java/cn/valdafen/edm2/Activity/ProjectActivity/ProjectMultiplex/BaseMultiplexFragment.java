/*
 * Shows a paged list of project records with pull-to-refresh, load-more, server-driven tabs and a
 * tap-through to a detail screen. onCreate reads the list settings from the fragment arguments,
 * and onCreateView builds the views and calls the subclass's sendRequest for the first page. The
 * handler takes a Message whose bundle holds a JSON string under "data" and either replaces the
 * list (page 1) or appends to it. pageNum is shared state: refresh resets it to 1, load-more
 * increments it, and the handler rolls it back on an empty page or a failure. The host activity
 * must implement BaseListener and be a ProjectMultiplexActivity, since both casts are made without
 * checks.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListAdapter;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.PublicBaseAdapter;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.bean.projectInformation.JsProjctData;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public abstract class BaseMultiplexFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Callback to the host activity; onAttach casts the activity to this type, so a host that does
     * not implement it fails there with a ClassCastException.
     */
    public interface BaseListener{
        void ShowFloatButton(boolean isshow,String editPage);
        }
    private BaseListener ac;
    /**
     * Minimum gap in milliseconds between handled list taps.
     */
    public static final long TIME_INTERVAL = 1000L;

    //数据列表
    protected ListView lv_projct_list;
    protected SmartRefreshLayout refresh_project;
    protected TextView tv_empty_data;
    protected LinearLayout ll_multiplex_group;
    protected TabLayout tabLayout;

    protected List<JsProjct> jsProjctList;
    /**
     * 4444444 serves as the "no pending jump" sentinel: setupTab selects the tab whose tag
     * matches, then resets the field to 4444444 so the jump happens once.
     */
    protected int state_to_jump =  4444444;
    protected int listType;
    protected String query_condition = "";
    protected String query_url;
    protected String fromList;

    protected boolean isAssign = false;//是否是指派过来的查询


    public String getSearchPageURL() {
        return searchPage;
    }

    protected String searchPage;
    protected String detailTitle = "";
    protected String detailUrl = "";
    protected boolean isShowScanBtn = false;
    protected PublicBaseAdapter adapter;

    protected int ID;

    public JSONObject mJSONObject;

    /**
     * 1-based page index; the handler replaces the list when it is 1 and appends when it is above
     * 1.
     */
    public int pageNum = 1;

    protected int secondaryType; //二级类型
    /**
     * Position selected when tabs are added, updated by the tab listener, so tabs rebuilt after
     * removeAllTabs come back with the same position selected.
     */
    private int selectTabIndex = 0; // 当前选择的 tab

    /**
     * Every listed what code gets the same handling and any other code is ignored, but the "data"
     * string is parsed before the switch for all messages.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String jsonString = bundle.getString("data");
            JSONObject json = JSONObject.fromObject(jsonString);
            switch (msg.what){
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 29:
                case 30:
                case 37:
                case 38:
                case 39:
                case 49:
                case 55:
                case 61:
                case 62:
                case 63:
                case 71:
                case 72:
                case 80:
                case 81:
                case 82:
                case 85:
                case 88:
                case 89:
                case 98:
                case 99:
                    try {
                        int code = JsonAnalysisUtil.getInt(json, "code");
                        // A code of 0 means success; anything else goes to the failure branch
                        // below.
                        if(code == 0) {//操作成功
                            JsProjctData jsData = JsProjctData.fill(json);
                            if(jsData != null)
                                searchPage = jsData.getSearchURL();
                            // The first page replaces the list and gets a newly created adapter; a
                            // null or empty list shows the empty text and hides the refresh layout
                            // instead.
                            if(pageNum == 1){//首页数据
                                jsProjctList = jsData != null ? jsData.getProject_list() : null;
                                if(jsProjctList != null && !jsProjctList.isEmpty()){
                                    tv_empty_data.setVisibility(View.GONE);
                                    refresh_project.setVisibility(View.VISIBLE);
                                    adapter = MultiplexAdapterFactory.createAdapter(getContext(), jsProjctList, listType, ID);
                                    lv_projct_list.setOnItemClickListener(BaseMultiplexFragment.this);
                                    lv_projct_list.setAdapter(adapter);
                                    if(adapter != null)
                                        adapter.notifyDataSetChanged();
                                }else{
                                    tv_empty_data.setVisibility(View.VISIBLE);
                                    refresh_project.setVisibility(View.GONE);
                                }
                            }else{//分页数据
                                // A later page with no items rolls pageNum back, so the next
                                // load-more asks for the same page again: with pageNum 3 and an
                                // empty reply it becomes 2, and the next pull requests 3 again.
                                List<JsProjct> subProjctList = jsData != null ? jsData.getProject_list() : null;
                                if(subProjctList == null || subProjctList.isEmpty()){
                                    pageNum--;
                                }
                                for(int i = 0; subProjctList != null && i < subProjctList.size(); i++){
                                    JsProjct proJct = subProjctList.get(i);
                                    jsProjctList.add(proJct);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            //提交数据后，结束加载，刷新
                            refresh_project.finishRefresh();
                            refresh_project.finishLoadMore();
                            //加载tab
                            if (json.containsKey("data2")) {
                                JSONObject data2Object = JSONObject.fromObject(json.get("data2"));
                                if (data2Object.containsKey("has_apply_power") && listType != 1) {
                                    Boolean isShow = JsonAnalysisUtil.getInt(data2Object, "has_apply_power") == 1;
                                    //webView文件编辑页面
                                    String editPageUrl = "";
                                    if (isShow) {
                                        editPageUrl = JsonAnalysisUtil.getString(data2Object, "editPage");
                                    }
                                    //是否有权限取决于后台
                                    ac.ShowFloatButton(isShow,editPageUrl);
                                }

                                // The tab list is applied on every successful response, so
                                // setupTab updates existing tabs in place rather than adding
                                // duplicates.
                                if (data2Object.containsKey("tablist")) {
                                    JSONArray jsonArray = data2Object.getJSONArray("tablist");
                                    setupTab(JSONArray.fromObject(jsonArray));
                                }
                            }
                        }else{
                            // A non-zero code shows the empty-data text, undoes a load-more
                            // increment, ends the indicators and leaves the current list in place.
                            tv_empty_data.setVisibility(View.VISIBLE);
                            if(pageNum > 1)
                                pageNum--;
                            refresh_project.finishRefresh();
                            refresh_project.finishLoadMore();
                        }
                        // Runs after every response because the tab count, which decides the top
                        // padding, may have changed.
                        initPadding();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the fragment must be created with an
        // arguments Bundle.
        listType = getArguments().getInt("listType");
        ID = getArguments().getInt("ID");
        isAssign = getArguments().getBoolean("isAssign", false);
        fromList = getArguments().getString("fromList");
        query_condition = getArguments().getString("query_condition");
        secondaryType = getArguments().getInt("secondary_type");
        query_url = getArguments().getString("query_addr");
        // A missing state_to_jump argument makes Bundle.getInt return 0, not the 4444444 sentinel.
        state_to_jump = getArguments().getInt("state_to_jump");

        // A condition that is not valid JSON leaves mJSONObject null, and onCreateView then uses
        // an empty object.
        if(query_condition != null && !query_condition.isEmpty()){
            try {//如果不是json格式，则不设置，条件为空
                mJSONObject = JSONObject.fromObject(query_condition);
            }catch (Exception e){

            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_project_list, null);
        initViews(contentView);
        initClicks();

        if(mJSONObject == null)
            mJSONObject = new JSONObject();

        //请求数据
        sendRequest(mJSONObject, pageNum);

        // register broadcast receiver
        mDataChangedReceiver = new DataChangedReceiver();
        // Any broadcast with the FILTER_DATA_CHANGE action clears the tabs and reloads page 1; the
        // receiver is unregistered in onDestroy.
        getActivity().registerReceiver(mDataChangedReceiver, new IntentFilter(FILTER_DATA_CHANGE));

        return contentView;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and only logged.
            try {
                if (mDataChangedReceiver != null) {
                    getActivity().unregisterReceiver(mDataChangedReceiver);
                    mDataChangedReceiver = null;
                }
            } catch (Exception ex){
                RenbetoLoger.e("excption", ex.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ac = (BaseListener)getActivity();
    }
    /**
     * Subclasses build and send the request for the given query and page.
     */
    public abstract void sendRequest(JSONObject mJSONObject, int pageNum);
    private void initViews(View contentView){
        lv_projct_list = contentView.findViewById(R.id.lv_projct_list);
        tv_empty_data = contentView.findViewById(R.id.tv_empty_data);
        ll_multiplex_group = contentView.findViewById(R.id.ll_multiplex_group);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        initPadding();
        refresh_project = (SmartRefreshLayout)contentView.findViewById(R.id.refresh_project_list);//刷新控件
        refresh_project.setEnableRefresh(true); //是否开启下拉刷新功能
        refresh_project.setEnableLoadMore(true);//是否开启上拉加载功能
        refresh_project.setEnableOverScrollBounce(true);//弹性刷新
        refresh_project.setRefreshHeader(new ClassicsHeader(getContext()));//下拉刷新样式设置
        refresh_project.setRefreshFooter(new ClassicsFooter(getContext()));
    }

    /**
     * Keeps 10 dp of side padding; the top padding is 0 only when the activity shows search
     * without tabs and this fragment has no tabs, and 10 dp in all other cases.
     */
    private void initPadding() {
        int padding = DensityUtil.dip2px(getActivity(), 10);
        if (((ProjectMultiplexActivity) getActivity()).isShowSearch() && !((ProjectMultiplexActivity) getActivity()).isShowTab()) {
            if (tabLayout == null || tabLayout.getTabCount() == 0)
                ll_multiplex_group.setPadding(padding, 0, padding, 0);
            else
                ll_multiplex_group.setPadding(padding, padding, padding, 0);
        } else
            ll_multiplex_group.setPadding(padding, padding, padding, 0);
    }

    private void initClicks(){
        refresh_project.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        refresh_project.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request; the handler decrements it again if the page
                // comes back empty or with a non-zero code.
                pageNum ++;
                sendRequest(mJSONObject, pageNum);
            }
        });
    }

    /**
     * Joins the ids of the selected items with commas: if the items with ids 5 and 9 are selected
     * it returns "5,9", and if none are selected it returns "". jsProjctList must already be
     * loaded.
     */
    public String getSelectMode(){
        String select_ids = "";
        int size = jsProjctList.size();
        int selectNum = 0;
        for(int i = 0; i < size; i++){
            JsProjct pro = jsProjctList.get(i);
            if(pro.getSelect()){
                if(selectNum > 0)
                    select_ids += ",";
                select_ids += pro.getId();
                selectNum ++;
            }
        }

        return select_ids;
    }
    /**
     * The cast holds because MultiplexAdapterFactory only creates DynamicListAdapter; switching
     * the mode in either direction also clears every selection.
     */
    public void setSelectMode(Boolean isSelect){
        ((DynamicListAdapter)adapter).setSelectMode(isSelect);

        int size = jsProjctList.size();
        for(int i = 0; i < size; i++){
            JsProjct pro = jsProjctList.get(i);
            pro.setSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the list in place and does not notify the adapter.
     */
    public void clearData(){
        if(jsProjctList != null)
            jsProjctList.clear();//移除所有数据
    }

    private long mLastClickTime = 0;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        //不允许在短时间内连续点击两次列表
        long current = System.currentTimeMillis();
        // A tap within 1000 ms of the last accepted tap is dropped: with the last tap at 10000 ms,
        // a tap at 10800 is ignored and one at 11001 is accepted. Ignored taps do not move
        // mLastClickTime.
        if(current - mLastClickTime <= TIME_INTERVAL)
            return;
        mLastClickTime = current;

        // Subclass hook: it must fill detailTitle, detailUrl and isShowScanBtn and return true to
        // open the detail screen; the base version returns false, so nothing opens.
        if(!getDetailUrl(jsProjctList.get(position)))
            return;

        UserLogonInfo userInfo = UserLogonInfo.getInstance();
        // The token and unit id are appended with '&', so detailUrl must already carry a query
        // string, and getDetailUrl has to assign it afresh on each tap or these parameters pile
        // up.
        detailUrl += "&token=" + userInfo.getToken();
        if(UserLogonInfo.IsValidUnitNo())
            detailUrl += "&unit_id="+ UserLogonInfo.getUnitNo();

        RenbetoLoger.e("request_url", "title : " + detailTitle);

        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        DetailEntity detail = new DetailEntity();
        detail.setDetailTitle(detailTitle);
        detail.setDetailUrl(detailUrl);
        detail.setShowSacnBtn(isShowScanBtn);
        intent.putExtra("detail", detail);
        startActivity(intent);
    }

    protected boolean getDetailUrl(JsProjct jsProjct) {
        return false;
    }

    protected void resetAllData() {

    }
    public void resetPageIndex() {
        pageNum = 1;
    }
    /**
     * Copies every key of the original query_condition into json, overwriting keys that already
     * exist; a condition that is not valid JSON adds nothing.
     */
    public void addQueryCondition(JSONObject json){
        if(query_condition != null && !query_condition.isEmpty()) {
            try {
                JSONObject searchJson = JSONObject.fromObject(query_condition);
                Iterator iterator = searchJson.keys();
                while(iterator.hasNext()){
                    String key = (String) iterator.next();
                    Object value = searchJson.get(key);
                    json.put(key, value);
                }
            }catch (Exception e){
                //如果不是json格式，则不设置，条件为空
            }
        }
    }

    private void refreshData() {
        pageNum = 1;
        sendRequest(mJSONObject, pageNum);
    }
    /**
     * Re-requests the current page; when pageNum is above 1 the handler appends the reply to the
     * list instead of replacing it.
     */
    public void refreshCurrentData() {
        sendRequest(mJSONObject, pageNum);
    }
    /**
     * Returns null when the fragment is not attached to an activity.
     */
    public String getExpDate() {
        ProjectMultiplexActivity activity = (ProjectMultiplexActivity)getActivity();
        if (activity != null)
            return activity.getExpDate();
        return null;
    }

    /**
     * Returns the tag of the selected tab, which setupTab sets from the "state" string, or null
     * when there are no tabs.
     */
    public Object getSelectTabTag() {
        if(tabLayout != null && tabLayout.getTabCount() != 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab != null)
                return tab.getTag();
        }
        return null;
    }

    public void jumpToTabByTag(int tag) {
        if(tabLayout == null || tabLayout.getTabCount() == 0)
            return;

        int count = tabLayout.getTabCount();
        // Tags are compared as strings because setupTab stores them as strings; every matching tab
        // is selected, so the last match wins, and a selection seen by the listener triggers a
        // refresh.
        for (int i = 0; i < count; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (String.valueOf(tab.getTag()).equals(String.valueOf(tag))) {
                tab.select();
            }
        }
    }

    /**
     * Reuses existing tabs by index and only adds tabs past the current count. When tabs are first
     * built, the listener is attached after the loop and the pending jump, so neither the initial
     * selection nor the jump starts a refresh.
     */
    private void setupTab(JSONArray jsonArray) {
        // Computed before any tab is added, so it reflects whether the bar was empty on entry.
        boolean exists = tabLayout != null && tabLayout.getTabCount() > 0;
        if (jsonArray == null || jsonArray.size() <= 0)
            return;

        tabLayout.setVisibility(View.VISIBLE);
        for(int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            String name = obj.getString("name");
            Integer count = obj.getInt("count");

            String tag = obj.getString("state");
            TabLayout.Tab tab = null;
            if (exists)
                tab = tabLayout.getTabAt(i);

            if (tab == null) {
                tab = tabLayout.newTab();
                tabLayout.addTab(tab, i == selectTabIndex);
            }

            // A tab named "Open" with count 3 is labelled "Open(3)".
            if(count != null)
                tab.setText(name + "(" + count + ")");
            else
                tab.setText(name);

            tab.setTag(tag);
        }
        if (state_to_jump != 4444444){
            jumpToTabByTag(state_to_jump);
            state_to_jump = 4444444;
        }


        // The selection listener is attached only when the tab bar was empty on entry.
        if (!exists) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTabIndex = tab.getPosition();
                    // 刷新数据
                    refreshData();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RenbetoLoger.e("onActivityResult", "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request code 56 with RESULT_OK clears the tabs and reloads from page 1; the next
        // response rebuilds the tabs.
        if (requestCode == 56) {
            if (resultCode == Activity.RESULT_OK) {
                tabLayout.removeAllTabs();
                refreshData();
            }
        }
    }

    class DataChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenbetoLoger.e("DataChangedReceiver", "refreshData");

            tabLayout.removeAllTabs();
            refreshData();
        }
    }

    private DataChangedReceiver mDataChangedReceiver;
    /**
     * Action string that the receiver is registered for.
     */
    public static final String FILTER_DATA_CHANGE = "dataChange";
}
