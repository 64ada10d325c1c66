/*
 * Renders each JsProjct as a reusable list item by rebuilding a row container from the item's
 * "dynamiclist" data. getView recycles convertView, clears the container, and lets DynamicRows
 * turn the JSON into DynamicRow objects. Each row is then inflated by createRowLayout and filled
 * by setupViewProperties, which handles the left half and then the right half. Selection is kept
 * in each JsProjct through the checkbox listener. The inherited cotentView field, set when a view
 * is first inflated, supplies the resources used to look up icons.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.PublicBaseAdapter;
import cn.valdafen.edm2.bean.DynamicLayout;
import cn.valdafen.edm2.bean.DynamicRow;
import cn.valdafen.edm2.bean.DynamicRows;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;
import cn.valdafen.edm2.utils.DensityUtil;

import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/*
Type说明:
0/3 文字 被 layout 包围 ll_right_layout + tv_right_content
1 文字 tv_state
4 文字之间分隔线 线 ll_dynamic_line

fsize  在默认字号上增加的字号
fweight 1加粗 0默认
icon 0 没有图标
*/

public class DynamicListAdapter2 extends PublicBaseAdapter {

    /**
     * Adapter-wide flag read in every getView call to show or hide the checkbox; toggling it does
     * not change any item's selection.
     */
    private Boolean selectMode = false;

    public DynamicListAdapter2(Context contexts, List<JsProjct> listData, int layoutId, int mListViewType) {
        super(contexts, listData, layoutId, mListViewType);
    }

    /**
     * Notifying the data set change makes every visible item pass through getView again, so the
     * new mode appears at once.
     */
    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View cotentView, ViewGroup parent) {
        // Only inflates when no recycled view is offered. Passing parent with attachToRoot false
        // lets the root's layout attributes apply without adding it twice. The new view is also
        // stored in cotentView, which the icon lookups in setupViewProperties rely on for
        // resources.
        if (cotentView == null) {
            cotentView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list2, parent, false);
            this.cotentView = cotentView;
        }
        JsProjct jsp = jsProjctList.get(position);
        JSONObject jsonObject = jsp.getObject();

        CheckBox checkbox = cotentView.findViewById(R.id.checkbox);
        // 复用的视图可能仍挂着上一条数据的监听
        checkbox.setOnCheckedChangeListener(null);
        // Clearing the listener first matters because setChecked on a recycled view would
        // otherwise fire the previous item's listener and overwrite that item's selection with
        // this item's state.
        checkbox.setChecked(jsp.getSelect());
        checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        checkbox.setOnCheckedChangeListener((compoundButton, b) -> jsp.setSelect(b));

        LinearLayout container = cotentView.findViewById(R.id.container_dynamic_rows);
        // A recycled view still holds the previous item's rows; without clearing, rows from
        // several items would pile up in one list entry.
        container.removeAllViews();

        if (jsonObject.containsKey("dynamiclist")) {
            DynamicRows dynamicRows = new DynamicRows();
            // DynamicRows does the JSON parsing. Each resulting row is appended in list order, and
            // an empty list leaves the container empty.
            dynamicRows.parseJsonObj(jsonObject);
            List<DynamicRow> rows = dynamicRows.getRows();
            if(rows.size() > 0) {
                for (DynamicRow elem: rows) {
                    container.addView(createRowLayout(cotentView.getContext(), elem));
                }
            }
        }
        return cotentView;
    }

    /**
     * Every row gets a freshly inflated item_dynamic_row, so its hidden or visible defaults come
     * from the XML and need no resetting. With a null root, the XML root's layout attributes are
     * not applied, and addView gives the row the container's default parameters.
     */
    private ConstraintLayout createRowLayout(Context context, DynamicRow dynamicRow)   throws JSONException {
        LayoutInflater inflate = LayoutInflater.from(context);
        ConstraintLayout layout =(ConstraintLayout) inflate.inflate(R.layout.item_dynamic_row,null);
        setupViewProperties(layout, dynamicRow);

        return layout;
    }

    private void  setupImageViewProperties(ConstraintLayout layout, DynamicRow dynamicRow) {
        if (dynamicRow.getLeft() != null) {
            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.ll_dynamic_list);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_left_icon);
            TextView textView = (TextView) layout.findViewById(R.id.tv_left_content);

            DynamicLayout elem = dynamicRow.getLeft();
            linearLayout.setVisibility(View.VISIBLE);

            textView.setText(elem.getStrVal());
            textView.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(elem.getStrfcolor())) {
                textView.setTextColor(Color.parseColor(elem.getStrfcolor()));
            }

            if (!StringUtils.isEmpty(elem.getStrbcolor())) {
                textView.setBackgroundColor(Color.parseColor(elem.getStrbcolor()));
            }

            if (elem.getFsize() > 0) {
                float defaultSize = textView.getTextSize();
                float size = DensityUtil.px2sp(context, defaultSize);
                textView.setTextSize(size + elem.getFsize());
            }

            if(elem.getFweight() > 0) {
                // 加粗字体
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if (elem.getnIcon() > 0) {
                int iconID = cotentView.getResources().getIdentifier("c" + elem.getnIcon(), "mipmap", context.getPackageName());
                imageView.setImageResource(iconID);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        if (dynamicRow.getRight() != null) {
            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.ll_right_layout);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_right_icon);
            TextView textView = (TextView) layout.findViewById(R.id.tv_right_content);
            TextView stateView = layout.findViewById(R.id.tv_state);
            DynamicLayout elem = dynamicRow.getRight();
            if (elem.getnType() == 1) {
                linearLayout.setVisibility(View.GONE);  // 隐藏右侧内容布局
                stateView.setVisibility(View.VISIBLE); // 显示状态文字
                textView = stateView;
            } else {
                linearLayout.setVisibility(View.VISIBLE);  // 显示右侧内容布局
                textView.setVisibility(View.VISIBLE); // 显示右侧内容文字
            }

            if(textView != null) {
                textView.setText(elem.getStrVal());
                if (!StringUtils.isEmpty(elem.getStrfcolor())) {
                    textView.setTextColor(Color.parseColor(elem.getStrfcolor()));
                }
                if (!StringUtils.isEmpty(elem.getStrbcolor())) {
                    textView.setBackgroundColor(Color.parseColor(elem.getStrbcolor()));
                }
                if (elem.getFsize() > 0) {
                    float defaultSize = textView.getTextSize();
                    float size = DensityUtil.px2sp(context, defaultSize);
                    textView.setTextSize(size + elem.getFsize());
                }
                if(elem.getFweight() > 0) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (elem.getnIcon() > 0) {
                    int iconID = cotentView.getResources().getIdentifier("c" + elem.getnIcon(), "mipmap", context.getPackageName());
                    imageView.setImageResource(iconID);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ConstraintLayout createImageLayout(Context context, DynamicRow dynamicRow)   throws JSONException {
        LayoutInflater inflate = LayoutInflater.from(context);
        ConstraintLayout layout =(ConstraintLayout) inflate.inflate(R.layout.item_with_image,null);
        setupImageViewProperties(layout, dynamicRow);
        return layout;
    }

    /**
     * Fills the left half and then the right half of one row. A type-4 left element returns early,
     * so the right half of a separator row is never filled.
     */
    private void  setupViewProperties(ConstraintLayout layout, DynamicRow dynamicRow) {
            if (dynamicRow.getLeft() != null) {
                LinearLayout lineLayout = (LinearLayout) layout.findViewById(R.id.ll_dynamic_line);
                LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.ll_dynamic_list);
                ImageView imageView = (ImageView) layout.findViewById(R.id.iv_left_icon);
                TextView textView = (TextView) layout.findViewById(R.id.tv_left_content);

                DynamicLayout elem = dynamicRow.getLeft();
                // Type 4 on the left marks a separator row: only ll_dynamic_line is shown, and the
                // text slot stays as inflated.
                if (elem.getnType() == 4) {
                    lineLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }

                // Any non-separator left element shows its text, with colour, size, weight and
                // icon each applied only when set.
                textView.setText(elem.getStrVal());
                textView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(elem.getStrfcolor())) {
                    textView.setTextColor(Color.parseColor(elem.getStrfcolor()));
                }

                if (!StringUtils.isEmpty(elem.getStrbcolor())) {
                    textView.setBackgroundColor(Color.parseColor(elem.getStrbcolor()));
                }

                // The pixel size is converted to sp before adding fsize, because
                // setTextSize(float) takes sp; for example, 14sp with fsize 3 becomes 17sp.
                if (elem.getFsize() > 0) {
                    float defaultSize = textView.getTextSize();
                    float size = DensityUtil.px2sp(context, defaultSize);
                    textView.setTextSize(size + elem.getFsize());
                }

                if(elem.getFweight() > 0) {
                    // 加粗字体
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                if (elem.getnIcon() > 0) {
                    // The icon number becomes a mipmap name "c" plus the number, for example icon
                    // 5 gives c5. It is looked up through cotentView's resources, so getView must
                    // have inflated a view before rows are built.
                    int iconID = cotentView.getResources().getIdentifier("c" + elem.getnIcon(), "mipmap", context.getPackageName());
                    imageView.setImageResource(iconID);
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            // The right half picks its text view by type: type 1 hides ll_right_layout and shows
            // tv_state, while every other type shows tv_right_content inside ll_right_layout.
            if (dynamicRow.getRight() != null) {
                LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.ll_right_layout);
                ImageView imageView = (ImageView) layout.findViewById(R.id.iv_right_icon);
                TextView textView = (TextView) layout.findViewById(R.id.tv_right_content);
                TextView stateView = layout.findViewById(R.id.tv_state);
                DynamicLayout elem = dynamicRow.getRight();
                if (elem.getnType() == 1) {
                    linearLayout.setVisibility(View.GONE);  // 隐藏右侧内容布局
                    stateView.setVisibility(View.VISIBLE); // 显示状态文字
                    // From here on the styling code below targets tv_state instead of
                    // tv_right_content, so the same colour, size and weight rules apply to both.
                    textView = stateView;
                } else {
                    linearLayout.setVisibility(View.VISIBLE);  // 显示右侧内容布局
                    textView.setVisibility(View.VISIBLE); // 显示右侧内容文字
                }

                if(textView != null) {
                    textView.setText(elem.getStrVal());
                    if (!StringUtils.isEmpty(elem.getStrfcolor())) {
                        textView.setTextColor(Color.parseColor(elem.getStrfcolor()));
                    }
                    if (!StringUtils.isEmpty(elem.getStrbcolor())) {
                        textView.setBackgroundColor(Color.parseColor(elem.getStrbcolor()));
                    }
                    if (elem.getFsize() > 0) {
                        float defaultSize = textView.getTextSize();
                        float size = DensityUtil.px2sp(context, defaultSize);
                        textView.setTextSize(size + elem.getFsize());
                    }
                    if(elem.getFweight() > 0) {
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    // The right icon is set whichever of the two text views was chosen.
                    if (elem.getnIcon() > 0) {
                        int iconID = cotentView.getResources().getIdentifier("c" + elem.getnIcon(), "mipmap", context.getPackageName());
                        imageView.setImageResource(iconID);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
    }


}
