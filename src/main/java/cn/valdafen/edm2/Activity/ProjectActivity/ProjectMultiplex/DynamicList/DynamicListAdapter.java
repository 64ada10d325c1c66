/*
 * Builds one list item per JsProjct by inflating a layout with numbered row slots, then reading
 * the item's "dynamiclist" JSON array. For each entry it makes one row slot visible and fills its
 * left or right text, icon or separator according to the entry's row, pos and type fields. View
 * ids are not fixed: names such as "tv_left_content" plus the row number are resolved with
 * getIdentifier at run time. Selection is kept in each JsProjct, where the checkbox reads and
 * writes it, while setSelectMode only shows or hides the checkbox and redraws the list.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.PublicBaseAdapter;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/*
Type说明:
0/3 文字 被 layout 包围 ll_right_layout + tv_right_content
1 文字 tv_state
4 文字之间分隔线

fsize  在默认字号上增加的字号
fweight 1加粗 0默认
icon 0 没有图标
*/

public class DynamicListAdapter extends PublicBaseAdapter {
    /**
     * Adapter-wide flag that decides whether every item's checkbox is shown; it does not change
     * which items are selected.
     */
    private Boolean selectMode = false;

    public DynamicListAdapter(Context contexts, List<JsProjct> listData, int layoutId, int mListViewType) {
        super(contexts, listData, layoutId, mListViewType);
    }


    /**
     * Because getView reads selectMode on each call, notifying the data set change makes every
     * visible item redraw with the checkbox shown or hidden.
     */
    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh item_dynamic_list is inflated on every call and convertView is ignored, so no
        // row visibility, colour or typeface set for an earlier item can carry over. The view is
        // kept in the inherited cotentView field and returned at the end.
        cotentView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, null);
        JsProjct jsp = jsProjctList.get(position);
        JSONObject jsonObject = jsp.getObject();

        CheckBox checkbox = cotentView.findViewById(R.id.checkbox);
        // The checked state comes from the data object, and the listener below writes changes back
        // into the same JsProjct, so selection survives the view being discarded.
        checkbox.setChecked(jsp.getSelect());
        checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                jsp.setSelect(b);
            }
        });

        try {
            // Objects without a "dynamiclist" key get the layout exactly as inflated, apart from
            // the checkbox.
            if (jsonObject.containsKey("dynamiclist")) {
                JSONArray json = jsonObject.getJSONArray("dynamiclist");
                for (int i = 0; i < json.size(); i++) {
                    JSONObject jo = json.getJSONObject(i);
                    // The row number is appended to resource names, so row 3 resolves
                    // "ll_dynamic_list3", "tv_left_content3" and so on; entries with a row above
                    // 11 are skipped entirely.
                    int row = JsonAnalysisUtil.getInt(jo, "row");
                    //最高动态11
                    if (row <= 11) {
                        String strval = JsonAnalysisUtil.getString(jo, "val");

                        int mId = cotentView.getResources().getIdentifier("ll_dynamic_list" + row, "id", context.getPackageName());
                        LinearLayout linearlist = (LinearLayout) cotentView.findViewById(mId);
                        // A row slot becomes visible as soon as any entry targets it, even if the
                        // entry's type later draws nothing into it.
                        linearlist.setBackgroundColor(Color.WHITE);
                        linearlist.setVisibility(View.VISIBLE);

                        int pos = JsonAnalysisUtil.getInt(jo, "pos");
                        int type = JsonAnalysisUtil.getInt(jo, "type");
                        int ticon = JsonAnalysisUtil.getInt(jo, "icon");
                        int fsize = JsonAnalysisUtil.getInt(jo, "fsize");
                        int fweight = JsonAnalysisUtil.getInt(jo, "fweight");
                        String strfcolor = JsonAnalysisUtil.getString(jo, "fcolor");
                        String strbcolor = JsonAnalysisUtil.getString(jo, "bcolor");

                        // Types above 4 are dropped, but the row was already made visible above,
                        // so it still shows as an empty white slot.
                        if (type > 4)
                            continue;

                        // Zero means "no view": getIdentifier returns 0 for an unknown name, and
                        // the checks below only touch views whose id is above 0.
                        int txtId = 0;
                        int tIcon = 0;
                        int llId = 0;

                        // Type 4 turns the whole row slot into a 1-pixel-high separator with 5dp
                        // above and 2dp below, regardless of pos, and skips all text handling.
                        if (type == 4) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearlist.getLayoutParams();
                            params.height = 1;
                            params.topMargin = DensityUtil.dip2px(context, 5);
                            params.bottomMargin = DensityUtil.dip2px(context, 2);
                            linearlist.setLayoutParams(params);
                            linearlist.setBackgroundColor(Color.parseColor("#ced2d9"));
                            continue;
                        }
                        else if (pos == 0) {
                            if (ticon > 0) {
                                tIcon = cotentView.getResources().getIdentifier("iv_left_icon" + row, "id", context.getPackageName());
                            }
                            txtId = cotentView.getResources().getIdentifier("tv_left_content" + row, "id", context.getPackageName());
                        }
                        else if (pos == 1) {
                            if (ticon > 0) {
                                tIcon = cotentView.getResources().getIdentifier("iv_right_icon" + row, "id", context.getPackageName());
                            }
                            if (type == 0 || type == 3) {
                                txtId = cotentView.getResources().getIdentifier("tv_right_content" + row, "id", context.getPackageName());
                                llId = cotentView.getResources().getIdentifier("ll_right_layout" + row, "id", context.getPackageName());
                            }
                            else if (type == 1) {
                                txtId = cotentView.getResources().getIdentifier("tv_state" + row, "id", context.getPackageName());
                            }
                        }

                        if (tIcon > 0) {
                            ImageView iv = (ImageView) cotentView.findViewById(tIcon);
                            // The icon number selects a mipmap named "c" plus that number; for
                            // example, icon 7 loads c7.
                            int rImageId = cotentView.getResources().getIdentifier("c" + ticon, "mipmap", context.getPackageName());
                            iv.setImageResource(rImageId);
                            iv.setVisibility(View.VISIBLE);
                        }

                        if (txtId > 0) {
                            if (llId > 0) {
                                LinearLayout llLayout = (LinearLayout) cotentView.findViewById(llId);
                                llLayout.setVisibility(View.VISIBLE);
                            }
                            TextView tv = (TextView) cotentView.findViewById(txtId);
                            tv.setVisibility(View.VISIBLE);

                            tv.setText(strval);
                            // Colours are applied only when the string is non-empty. A string that
                            // Color.parseColor rejects throws, and the catch below then abandons
                            // all remaining entries.
                            if (!StringUtils.isEmpty(strfcolor)) {
                                tv.setTextColor(Color.parseColor(strfcolor));
                            }
                            if (!StringUtils.isEmpty(strbcolor)) {
                                tv.setBackgroundColor(Color.parseColor(strbcolor));
                            }

                            // getTextSize reports pixels, so the value is converted to sp with
                            // DensityUtil.px2sp before fsize is added, because setTextSize(float)
                            // takes sp. For example, a 14sp default with fsize 2 becomes 16sp.
                            if (fsize > 0) {
                                float defaultSize = tv.getTextSize();
                                float size = DensityUtil.px2sp(context, defaultSize);
                                tv.setTextSize(size + fsize);
                            }

                            // A fweight of 0 leaves the typeface from the freshly inflated layout
                            // unchanged.
                            if(fweight > 0) tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 关于Json解析存在异常的情况，可以直接处理异常
            System.out.println(e.getMessage());
        }

        // The view is returned even after an exception, with whatever rows were filled before the
        // failure.
        return cotentView;
    }
}
