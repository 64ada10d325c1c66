/*
 * Shows a paged list of project records for one tab of a view pager and opens a detail screen when
 * a device record is tapped. Arguments from newInstance supply the tab position and the ID string,
 * which together choose the adapter. Resume, pull-to-refresh and load-more all set or advance
 * pageNum and then call sendRequest. Results come back as Messages on the handler, which on page 1
 * replaces the list and adapter, and on later pages appends to the same list. pageNum, the record
 * list and the adapter are shared by these paths and by the click handler.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.PublicBaseAdapter;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.bean.projectInformation.JsProjctData;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.view.RefreshLayout;

import java.util.List;

import net.sf.json.JSONObject;

public class ProjectMultiplexFragment extends Fragment implements AdapterView.OnItemClickListener{
    private ListView lv_projct_list;
    private TextView tv_empty_data;
    private LinearLayout ll_multiplex_group;
    private RefreshLayout refresh_project;
    /**
     * Page counter shared by refresh, load-more and the handler; the handler uses it to choose
     * between replacing and appending, so it must already hold the requested page when the
     * response arrives.
     */
    public int pageNum = 1;
    //用于区分不同的项目具体功能，进行不同的网络请求
    private String ID;
    /**
     * Backs both the adapter and the row lookup on click; it stays null until a page-1 response
     * sets it, which is why clearData checks for null.
     */
    private List<JsProjct> jsProjctList;
    private PublicBaseAdapter adapter;

    private  int vpPostion;


    /**
     * This factory must be used to create the fragment, because onCreate reads both values from
     * the arguments without checking that they exist.
     */
    public static final ProjectMultiplexFragment newInstance(int vpPostion, String ID) {
        ProjectMultiplexFragment fragment = new ProjectMultiplexFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ID",ID);
        bundle.putInt("vpPostion", vpPostion);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments before super.onCreate; a fragment built without newInstance has no
        // arguments and fails here.
        vpPostion = getArguments().getInt("vpPostion");
        ID = getArguments().getString("ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_project_list, null);
        initViews(view);
        initClicks();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so the response replaces the list and no page loaded
        // by load-more is appended twice.
        pageNum = 1;
        sendRequest(vpPostion, pageNum);
    }



    /**
     * 初始化界面控件
     * @param view
     */
    private void initViews(View view) {
        lv_projct_list = (ListView) view.findViewById(R.id.lv_projct_list);
        tv_empty_data = (TextView) view.findViewById(R.id.tv_empty_data);
        refresh_project = (RefreshLayout) view.findViewById(R.id.refresh_project_list);
        ll_multiplex_group = (LinearLayout) view.findViewById(R.id.ll_multiplex_group);

        // Converts 10 dp to pixels for the screen's density and applies it to the left, top and
        // right only, so the list runs to the bottom edge.
        int localPadding = DensityUtil.dip2px(getActivity(), 10);
        ll_multiplex_group.setPadding(localPadding, localPadding, localPadding, 0);
    }

    /**
     * 初始化点击事件
     */
    private void initClicks() {
        // Pull-to-refresh restarts at page 1 and starts a watchdog thread. If the spinner is still
        // showing five seconds later, the thread stops it and shows a refresh-failed toast. A
        // reply that arrives in time has already cleared the spinner in the handler, so no toast
        // appears.
        refresh_project.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                pageNum = 1;
                sendRequest(vpPostion, pageNum);
                Thread thread = new Thread(){
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(5000);
                            // The check and the UI changes are posted back to the view's thread,
                            // because views must not be touched from the sleeping background
                            // thread.
                            refresh_project.post(new Runnable() {
                                public void run() {
                                    if (refresh_project.isRefreshing()) {
                                        refresh_project.setRefreshing(false);
                                        UIHelper.showToast(getActivity(),  getString(R.string.refresh_faild));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    };
                };
                thread.start();
            }
        });
        // Load-more advances the page before requesting, so the handler sees pageNum above 1 and
        // appends the results; an empty reply steps the page back.
        refresh_project.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                pageNum++;
                sendRequest(vpPostion, pageNum);
            }
        });

    }


    private void sendRequest(final int vpPosition, final int pageNum){

    }



    /**
     * Every message is expected to carry a JSON string under the key data; it is parsed before the
     * what code is checked, so messages with unhandled codes are parsed too.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
            int sendWhat = msg.what;
            switch (sendWhat){
                case 16: //待办
                case 17: //未发布
                case 19: //已完成
                case 20: //待审核
                case 23:
                case 38: //我参与的
                    // A code of 0 means the payload parsed normally; any other code only shows the
                    // empty-data text.
                    int jsonCode = JsonAnalysisUtil.getInt(jsonObject, "code");
                    if (jsonCode == 0){ //数据解析正常
                        JsProjctData jsProjctData = JsProjctData.fill(JSONObject.fromObject(jsonObject.getJSONObject("data")));

                        // Page 1 replaces the list and builds a new adapter from the tab position
                        // and the numeric ID, so ID must parse as an integer here.
                        if (pageNum == 1){
                            jsProjctList = jsProjctData.getProject_list();
                            if (jsProjctList != null && !jsProjctList.isEmpty()){
                                tv_empty_data.setVisibility(View.GONE);
                                refresh_project.setVisibility(View.VISIBLE);
                                adapter = MultiplexAdapterFactory.createAdapter(getContext(), jsProjctList, vpPostion, Integer.parseInt(ID));

                                lv_projct_list.setOnItemClickListener(ProjectMultiplexFragment.this);
                                lv_projct_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }else {
                                // An empty first page hides the refresh layout, and with it the
                                // list, and shows the empty-data text instead.
                                tv_empty_data.setVisibility(View.VISIBLE);
                                refresh_project.setVisibility(View.GONE);
                            }

                        }else {
                            // Later pages are appended in place to the list loaded on page 1, and
                            // the existing adapter is notified.
                            List<JsProjct> temp_jsProjctList = jsProjctData.getProject_list();
                            // An empty page rolls pageNum back: loading page 3 with no rows
                            // returns it to 2, so the next load-more asks for page 3 again.
                            if (temp_jsProjctList.isEmpty() || temp_jsProjctList == null)
                                pageNum--;
                            for (int i = 0; i < temp_jsProjctList.size(); i++) {
                                JsProjct jsProjct = temp_jsProjctList.get(i);

                                jsProjctList.add(jsProjct);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Both spinners are cleared after a successful reply, which also keeps the
                        // five-second refresh watchdog from showing its failure toast.
                        if (refresh_project.isRefreshing())
                            refresh_project.setRefreshing(false);
                        if (refresh_project.isLoading())
                            refresh_project.setLoading(false);
                    }else {
                        tv_empty_data.setVisibility(View.VISIBLE);
                    }
                    break;
                default:

            }
        }
    };


    /**
     * 清除数据
     */
    public void clearData(){
        // Empties the shared list in place; the null check covers a call made before any page-1
        // response has arrived.
        if (jsProjctList != null)
            jsProjctList.clear();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes the same list the adapter was built from, so the tapped row's record id
        // is read directly from it.
        int id = jsProjctList.get(position).getId();
        // Only the screen with ID "32" opens a detail page; taps on other screens do nothing.
        if (ID.equals("32")){
            String title = getString(R.string.device_detail);
            // The detail URL appends the record id and the logged-in user's token as query
            // parameters; for example, record id 15 gives the endpoint followed by ?id=15 and then
            // &token= with the current token.
            String url = ApiUtil.getDeviceDetail() + "?id=" + id;
            url = url + "&token=" + UserLogonInfo.getInstance().getToken();
            RenbetoLoger.e("request_url", "title : "+ title+" url : "+url);

            // The title and URL travel to DetailsActivity inside a DetailEntity extra stored under
            // the key detail.
            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setDetailTitle(title);
            detailEntity.setDetailUrl(url);
            intent.putExtra("detail", detailEntity);
            startActivity(intent);
        }
    }
}
