/*
 * Adapter that shows a list of JsMenu items as list rows. Each call to getView inflates a fresh
 * item_list_menu view and fills in the menu name and bitmap. The list is shared with the caller,
 * and removeItem changes it without refreshing the view.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.menu.JsMenu;

import java.util.List;

public class MenuListViewAdapter extends BaseAdapter {
    private Context context;
    private List<JsMenu> jsMenus;
    private ImageView iv_menu;
    private TextView tv_menu;

    public MenuListViewAdapter(Context context, List<JsMenu> jsMenus) {
        this.context = context;
        this.jsMenus = jsMenus;
    }

    @Override
    public int getCount() {
        return jsMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return jsMenus.get(position);
    }

    /**
     * No notifyDataSetChanged here, so the caller must refresh the view after removing an item.
     */
    public void removeItem(int position) {
        if (jsMenus != null) {
            jsMenus.remove(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each row is inflated anew and the iv_menu and tv_menu fields
        // only hold the most recent row's views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_menu, null);

        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        tv_menu = (TextView) view.findViewById(R.id.tv_menu);

        if (jsMenus != null) {
            JsMenu jsMenu = jsMenus.get(position);
            tv_menu.setText(jsMenu.getMenuname());
            iv_menu.setImageBitmap(jsMenu.getBitmap());
        }
        return view;
    }
}
