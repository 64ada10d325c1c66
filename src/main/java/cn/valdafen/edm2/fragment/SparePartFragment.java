/*
 * Builds the spare-part tab as four menu lists: spare parts, stock, inventory and allocation. Each
 * list is filled with fixed entries that GlobalData accepts, plus server-configured entries routed
 * by their position value. onCreateView fills all four lists before it creates the adapters, and
 * the adapters share those same List objects. A tap in any list goes through ClickModelMenu. That
 * method either opens ProjectMultiplexActivity with a tab flag chosen by menu id, or opens
 * DetailsActivity with a tokenised URL, depending on the entry's function type.
 */
package cn.valdafen.edm2.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplexActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.MenuListViewAdapter;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsFunctionText;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.view.MyListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 备件标签页
 *     <p>
 * </pre>
 */

public class SparePartFragment extends BaseFragment {
    /**
     * list_sparepart_change is bound to R.id.list_inventory and shows jsInventoryMenus, so its
     * name does not match its layout id or its data.
     */
    private MyListView list_spare_part,list_stock,list_sparepart_change,list_Allocation;

    //得到ListView适配器
    private MenuListViewAdapter mSparePartListViewAdapter,mStockListViewAdapter,mInventoryListViewAdapter,mAllocationListViewAdapter;

    /**
     * Shared singleton; its menu list and feature flags decide which entries appear and whether
     * they are renamed.
     */
    private GlobalData globalData = GlobalData.getInstance();
    //一级项目菜单
    private List<JsMenu> jsSparePartMenus = new ArrayList<>();
    /**
     * Each list is handed straight to its adapter, so the click handlers index these same lists by
     * row position.
     */
    private List<JsMenu> jsStockMenus = new ArrayList<>();
    private List<JsMenu> jsInventoryMenus = new ArrayList<>();
    private List<JsMenu> jsAllocationMenus = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // 获取fragment的布局
        View view = inflater.inflate(R.layout.fragment_spare_part,
                container, false);
        // initViews must run first, because both initClicks and initMenuList (which hides empty
        // lists) dereference the list views.
        initViews(view);
        initClicks();
        initMenuList();
        // Adapters are created only after initMenuList, so they see the finished lists and need no
        // notifyDataSetChanged here.
        mSparePartListViewAdapter = new MenuListViewAdapter(getContext(),jsSparePartMenus);
        list_spare_part.setAdapter(mSparePartListViewAdapter);
        mStockListViewAdapter = new MenuListViewAdapter(getContext(),jsStockMenus);
        list_stock.setAdapter(mStockListViewAdapter);
        mInventoryListViewAdapter = new MenuListViewAdapter(getContext(),jsInventoryMenus);
        list_sparepart_change.setAdapter(mInventoryListViewAdapter);
        mAllocationListViewAdapter = new MenuListViewAdapter(getContext(),jsAllocationMenus);
        list_Allocation.setAdapter(mAllocationListViewAdapter);

        return view;
    }

    private void initViews(View view) {
        list_spare_part = (MyListView) view.findViewById(R.id.list_spare_part);
        list_stock = (MyListView)view.findViewById(R.id.list_stock);
        list_sparepart_change = (MyListView)view.findViewById(R.id.list_inventory);
        list_Allocation = (MyListView) view.findViewById(R.id.list_allocation);
    }

    private void initClicks() {
        list_spare_part.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the backing list directly, which holds only while the
                // adapter shows the list in the same order.
                JsMenu model = jsSparePartMenus.get(position);
                ClickModelMenu(model);
            }
        });
        list_stock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu model = jsStockMenus.get(position);
                ClickModelMenu(model);
            }
        });
        list_sparepart_change.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsMenu model = jsInventoryMenus.get(position);
                ClickModelMenu(model);
            }

        });
        list_Allocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JsMenu model = jsAllocationMenus.get(i);
                ClickModelMenu(model);
            }
        });
    }

    /**
     * Launches the screen for a tapped entry. It starts with ProjectMultiplexActivity and extras
     * ID, title and isNoTab=false, then adjusts isNoTab by id. Ids not listed fall through to the
     * function-type branch. For example, id 75 opens the multiplex screen with isNoTab=true, while
     * id 77 keeps the default false.
     */
    private void ClickModelMenu(JsMenu model)
    {
        int id = model.getId();
        Intent intent = new Intent(getActivity(), ProjectMultiplexActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("title",model.getMenuname());
        intent.putExtra("isNoTab", false);
        // Ids 77, 108, 109 and 110 leave isNoTab at false, so the target keeps its tabs.
        if(id==77){
            //保留标签页
        }else  if(id==75)
            intent.putExtra("isNoTab", true);
        else  if(id==80)
            intent.putExtra("isNoTab", true);
        else  if(id==73)
            intent.putExtra("isNoTab", true);
        else  if(id==72)
            intent.putExtra("isNoTab", true);
        else if(id==74){
            // Id 74 shows tabs only when the inventory-tabs flag is enabled. With the flag on,
            // isNoTab becomes false.
            intent.putExtra("isNoTab", !GlobalData.getInstance().isStk_inventory_tabs_enable());
        }
        else  if(id==711)
            intent.putExtra("isNoTab", true);
        else  if(id==712)
            intent.putExtra("isNoTab", true);
        else if(id==110
                ||id==108
                ||id==109){
            //保留标签页
        }else if(id==79){
            intent.putExtra("isNoTab", true);
        }else{
            //二级菜单 若含有Text信息 则跳转到详细信息页面或者列表页面
            if(model.getFunction_type() != 0){
                // Type 2 replaces the intent entirely, so the ID, title and isNoTab extras set
                // above are discarded for DetailsActivity.
                if(model.getFunction_type() == 2){
                    UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
                    intent = new Intent(getActivity(), DetailsActivity.class);
                    String url = ApiUtil.getServerUrl()+model.getFunction_text().getQuery_addr();
                    // Picks the separator before the token. For example, "/q?a=1" becomes
                    // "/q?a=1&token=…", while "/q" becomes "/q?token=…".
                    url = url.contains("?")?url+"&":url+"?";
                    url += "token=" + userLogonInfo.getToken();
                    DetailEntity entity = new DetailEntity();
                    entity.setDetailUrl(url);
                    intent.putExtra("detail", entity);
                }else {
                    // Any other non-zero type opens the multiplex screen as a secondary list with
                    // the query address, condition and operations. The operations are serialised
                    // to a JSON string with Gson so they travel as one extra.
                    intent.putExtra("secondary_type", 5);
                    intent.putExtra("query_addr", model.getFunction_text().getQuery_addr());
                    intent.putExtra("query_condition", model.getFunction_text().getCondition());
                    intent.putExtra("isNoTab", true);
                    Gson gson = new Gson();
                    intent.putExtra("menu_operation", gson.toJson(model.getFunction_text().getOperations()));
                }
            }
        }
        // An entry with function type 0 and an unlisted id still launches, carrying only ID, title
        // and isNoTab=false.
        startActivity(intent);
    }

    /**
     * 动态添加变化菜单
     */
    private void InitDynamicMenu() {
        // Walks every server menu and skips those with function type 0 or no function_text.
        // Entries with position 9, 10 or 11 get an icon from the mipmap resource named "c" plus
        // the icon value and are then placed into a list by position.
        for (int i = 0; i < globalData.getJsMenus().size(); i++) {
            JsMenu tempFather = globalData.getJsMenus().get(i);
            if(tempFather.getFunction_type() == 0)
                continue;
            JsFunctionText textTemp = tempFather.getFunction_text();
            if(textTemp!=null){
                if(textTemp.getPosition()==9 || textTemp.getPosition()==10
                        || textTemp.getPosition()==11){
                    // The icon is looked up by resource name at runtime, so the name must match a
                    // packaged mipmap.
                    tempFather.setBitmap(BitmapFactory.decodeResource(getContext()
                            .getResources(), getResources().getIdentifier("c"+textTemp.getIcon(), "mipmap", getActivity().getPackageName())));

                    //获取配置文件的顺序  -1 代表无需在原循序中添加
                    int insertIndex = tempFather.getSerialno();

                    // Position 10 goes to the spare-part list, 9 to stock and 11 to inventory. A
                    // serialno of -1, or one at or past the list size, appends. Otherwise the
                    // entry is inserted and later rows shift down: serialno 1 in a 3-item list
                    // lands at index 1 and the list grows to 4.
                    if(textTemp.getPosition()==10){
                        if(insertIndex!=-1 && insertIndex<jsSparePartMenus.size())
                            jsSparePartMenus.add(insertIndex, tempFather);
                        else
                            jsSparePartMenus.add(tempFather);
                    }else if(textTemp.getPosition()==9){
                        if(insertIndex!=-1 && insertIndex<jsStockMenus.size())
                            jsStockMenus.add(insertIndex, tempFather);
                        else
                            jsStockMenus.add(tempFather);
                    }else if(textTemp.getPosition()==11){
                        if(insertIndex!=-1 && insertIndex<jsInventoryMenus.size())
                            jsInventoryMenus.add(insertIndex, tempFather);
                        else
                            jsInventoryMenus.add(tempFather);
                    }else if(textTemp.getPosition()==13){
                        if(insertIndex!=-1 && insertIndex<jsAllocationMenus.size())
                            jsAllocationMenus.add(insertIndex,tempFather);
                        else
                            jsAllocationMenus.add(tempFather);
                    }
                }else
                    continue;
            }
        }
    }

    /**
     * Clearing first means a repeated onCreateView rebuilds the lists instead of appending
     * duplicate entries.
     */
    private void initMenuList()
    {
        jsSparePartMenus.clear();
        jsStockMenus.clear();
        jsInventoryMenus.clear();
        jsAllocationMenus.clear();
        // Each fixed entry goes through checkMenuExistAndChangeName and is kept only when that
        // returns true; the call may also rename it.
        addSparePartMenu(109,getString(R.string.liaohaoshenqing), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.liaohaoshenqing));
        // Id 79 is offered only when the materials-bill flag is set.
        if(GlobalData.getInstance().isMaterials_bill()){
            addSparePartMenu(79,getString(R.string.materialsbill), BitmapFactory.decodeResource(getContext()
                    .getResources(), R.mipmap.wlqd));
        }

        addStockMenu(75,getString(R.string.kucuntaizhang), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.kucuntaizhang));
        addStockMenu(80,getString(R.string.kucunyujing), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.kucunyujing));
        addStockMenu(72,getString(R.string.rukuguanli), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.rukuguanli));
        addStockMenu(73,getString(R.string.chukuguanli), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.chukuguanli));
        addStockMenu(74,getString(R.string.kucunpandian), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.kucun_pandian));

        addInventoryMenu(77,getString(R.string.lingliaoshenqing), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.lingliaoshenqing));
        addInventoryMenu(108,getString(R.string.kucundiaobo), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.kucundiaobo));
        addInventoryMenu(110,getString(R.string.partscrap), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.part_scrap));

        addAllocationMenu(711,getString(R.string.zaiyongbeijian), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.beijian_zaiyongbeijian));
        addAllocationMenu(712,getString(R.string.genghuanyujing), BitmapFactory.decodeResource(getContext()
                .getResources(), R.mipmap.beijian_genghuanyujing));

        // Dynamic entries are added after the fixed ones, so a serialno counts positions among the
        // fixed entries already present.
        InitDynamicMenu();

        // A list left empty after both passes is hidden so its section takes no space.
        if(jsSparePartMenus!=null && jsSparePartMenus.isEmpty())
            list_spare_part.setVisibility(View.GONE);

        if(jsStockMenus!=null && jsStockMenus.isEmpty())
            list_stock.setVisibility(View.GONE);

        if(jsInventoryMenus!=null && jsInventoryMenus.isEmpty())
            list_sparepart_change.setVisibility(View.GONE);
    }

    /**
     * Builds an entry and adds it to the spare-part list only if GlobalData accepts it. The add
     * helpers below differ only in their target list.
     */
    private void addSparePartMenu(int id, String title, Bitmap bitmap){
        JsMenu item = new JsMenu();
        item.setId(id);
        item.setMenuname(title);
        item.setBitmap(bitmap);

        if(globalData.checkMenuExistAndChangeName(item,true))
            jsSparePartMenus.add(item);
    }

    private void addStockMenu(int id, String title, Bitmap bitmap){
        JsMenu item = new JsMenu();
        item.setId(id);
        item.setMenuname(title);
        item.setBitmap(bitmap);

        if(globalData.checkMenuExistAndChangeName(item,true))
            jsStockMenus.add(item);
    }

    private void addInventoryMenu(int id, String title, Bitmap bitmap){
        JsMenu item = new JsMenu();
        item.setId(id);
        item.setMenuname(title);
        item.setBitmap(bitmap);

        if(globalData.checkMenuExistAndChangeName(item,true))
            jsInventoryMenus.add(item);
    }
    private void addAllocationMenu(int id, String title, Bitmap bitmap){
        JsMenu item = new JsMenu();
        item.setId(id);
        item.setMenuname(title);
        item.setBitmap(bitmap);

        if(globalData.checkMenuExistAndChangeName(item,true))
            jsAllocationMenus.add(item);
    }
}
