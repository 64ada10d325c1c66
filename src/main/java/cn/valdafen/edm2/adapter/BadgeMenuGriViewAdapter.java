/*
 * Fills grid cells from JsBadgeMenu items, with BaseQuickAdapter inflating item_grid_menu and
 * holding the views. Each cell shows the menu name and bitmap, and gets a badge when the item's
 * count is positive.
 */
package cn.valdafen.edm2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.menu.JsBadgeMenu;
import cn.valdafen.edm2.utils.UIHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BadgeMenuGriViewAdapter extends BaseQuickAdapter<JsBadgeMenu, BaseViewHolder> {

    public BadgeMenuGriViewAdapter() {
        super(R.layout.item_grid_menu);
    }

    @Override
    protected void convert(BaseViewHolder holder, JsBadgeMenu jsBadgeMenu) {

        ImageView iv_menu = holder.getView(R.id.iv_menu);
        TextView tv_menu = holder.getView(R.id.tv_menu);
        tv_menu.setText(jsBadgeMenu.getMenuname());
        iv_menu.setImageBitmap(jsBadgeMenu.getBitmap());

        int count = jsBadgeMenu.getCount();
        // A badge is bound only for a positive count, passing 14 and the count to
        // UIHelper.bindBadgeView; zero or negative counts add nothing.
        if (count > 0) {
            UIHelper.bindBadgeView(mContext, iv_menu, 14, count, true);
        }

    }


}
