/*
 * Shows a statistics menu screen with a title bar whose left icon opens MineActivity. Tapping a
 * row maps the menu id to a statistics URL from ApiUtil. The login token is appended, and the
 * result opens in DetailsActivity. Rows come from jsStockMenus, which the adapter shares, so click
 * positions index that list directly.
 */
package cn.valdafen.edm2.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.MineActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.MenuListViewAdapter;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment {
    /**
     * Despite its name, this view is bound to R.id.list_statistics.
     */
    private MyListView list_spare_part;

    //得到ListView适配器
    private MenuListViewAdapter mStatisticsListViewAdapter;

    private GlobalData globalData = GlobalData.getInstance();
    //一级项目菜单
    private List<JsMenu> jsStockMenus = new ArrayList<>();
    //返回图标
    private ImageView iv_back_title;
    /**
     * Title text is filled in by BaseTools.setTitle during initViews.
     */
    private TextView tv_title;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // 获取fragment的布局
        View view = inflater.inflate(R.layout.fragment_statistics,
                container, false);
        // initViews must come before initClicks, because the click listener is set on the view it
        // finds.
        initViews(view);
        initClicks();
        initMenuList();
        mStatisticsListViewAdapter = new MenuListViewAdapter(getContext(),jsStockMenus);

        list_spare_part.setAdapter(mStatisticsListViewAdapter);

        return view;
    }

    private void initViews(View view) {
        list_spare_part = (MyListView) view.findViewById(R.id.list_statistics);

        // The back slot is reused: it is made visible, shows the user icon and opens MineActivity
        // instead of going back.
        iv_back_title = (ImageView) view.findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setImageResource(R.mipmap.user_white);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineActivity.class);
                startActivity(intent);
            }
        });

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        BaseTools.setTitle(getActivity(), tv_title);
    }

    private void initClicks() {
        list_spare_part.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids 92 to 95 select a title and URL. Any other id leaves both empty, so the URL
                // becomes just "?token=…".
                JsMenu model = jsStockMenus.get(position);
                int model_id = model.getId();
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                DetailEntity entity = new DetailEntity();
                String url = "";
                String title = "";
                if(model_id==92){
                    title = getString(R.string.baoyangtongji);
                    url = ApiUtil.getMaintainStatistUrl();
                }else if(model_id==93){
                    title = getString(R.string.shebeitongji);
                    url = ApiUtil.getDevicesSatistUrl();
                }else if(model_id==94){
                    title = getString(R.string.weixiutongji);
                    url = ApiUtil.getReparingStatistUrl();
                }else if(model_id==95){
                    title = getString(R.string.kucuntongji);
                    url = ApiUtil.getStockStatistUrl();
                }
                UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
                // The token is always joined with "?", so these statistics URLs are expected to
                // carry no query string of their own.
                url += "?token="+userLogonInfo.getToken();
                entity.setDetailTitle(title);
                entity.setDetailUrl(url);
                intent.putExtra("detail", entity);
                startActivity(intent);
            }
        });
    }

    private void initMenuList()
    {
    }

    /**
     * Builds an entry and adds it to jsStockMenus only when GlobalData confirms it exists.
     * GlobalData may rename the entry in the same call.
     */
    private void addMenu(int id, String title, Bitmap bitmap){
        JsMenu item = new JsMenu();
        item.setId(id);
        item.setMenuname(title);
        item.setBitmap(bitmap);

        if(globalData.checkMenuExistAndChangeName(item,true))
            jsStockMenus.add(item);
    }
}
