/*
 * Binds offline device-inventory tasks to list rows, filling in the task number, dates, scope,
 * counts and a coloured state tag for each. Per-item flags on the shared beans drive selection
 * mode: showOrHideCheckbox and setIsSelectAll write those flags and refresh, and getView reads
 * them back on redraw. Download state is re-read from the DataResources callback by task id every
 * time a row is bound. The isDownload flag chooses which rows may be selected, switching between a
 * download list and other lists.
 */
package cn.valdafen.edm2.off_line.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.callBack.DataResources;
import cn.valdafen.edm2.off_line.entity.DeviceInventoryTask;
import cn.valdafen.edm2.utils.DateUtil;
import cn.valdafen.edm2.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONException;

public class OfflineDeviceInventoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter mutates the
     * caller's beans (select flag, checkbox flag, download state).
     */
    private List<DeviceInventoryTask.DataBean.ListBean> dataList = new ArrayList<>();
    private DataResources dataResources;
    /**
     * Read only in getView; setDownload does not refresh, so rows already shown keep the old rule
     * until the list redraws.
     */
    private boolean isDownload = false;

    /**
     * Footer views are held in fields, not locals; initBottomView points them at the row being
     * bound, so they are only meaningful inside one getView call.
     */
    private TextView tv_left_content,tv_create,tv_right_content,tv_creat_time;
    private ImageView iv_left_bottom_icon,iv_right_bottom_icon;

    public OfflineDeviceInventoryAdapter(Context context, List<DeviceInventoryTask.DataBean.ListBean> dataList,DataResources dataResources) {
        this.context = context;
        this.dataList = dataList;
        this.dataResources = dataResources;
    }

    public void setDownload(boolean z){
        this.isDownload = z;
    }

    public boolean isDownload(){
        return isDownload;
    }

    /**
     * 是否显示删除的checkbox
     */
    public void showOrHideCheckbox(boolean isShowCheckbox){
        // Hiding the checkboxes first clears every selection, so nothing stays selected while
        // invisible; showing them keeps current selections.
        if (!isShowCheckbox){
            setIsSelectAll(false);
        }
        for (int i =0;i<dataList.size();i++){
            dataList.get(i).setShowCheckbox(isShowCheckbox);
        }
        notifyDataSetChanged();
    }

    /**
     * Writes the same flag into every bean and redraws; called with false, it also clears other
     * rows before a single row is selected.
     */
    public void setIsSelectAll(boolean z) {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelect(z);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceInventoryTask.DataBean.ListBean listBean = dataList.get(position);

        // A new row is inflated on every call and convertView is ignored, so each widget starts
        // from its layout defaults; that is why the code below only disables checkboxes or shows
        // the sync tag and never resets them.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_inventory, null);
        // Must run before the footer texts are written at the end of this method, since it points
        // the shared fields at this row's views.
        initBottomView(view);
        TextView tv_operator = view.findViewById(R.id.tv_sn);
        TextView opetime = view.findViewById(R.id.tv_inventory_time);
        TextView planOpetime = view.findViewById(R.id.tv_plan_inventory_time);
        TextView locScopeName = view.findViewById(R.id.tv_loc_scope_name);
        TextView tv_state = view.findViewById(R.id.tv_state);
        TextView tv_download_state = view.findViewById(R.id.tv_download_state);
        TextView tv_operator_name = view.findViewById(R.id.tv_operator_name);
        TextView tv_totalnum = view.findViewById(R.id.tv_totalnum);
        TextView tv_invnum = view.findViewById(R.id.tv_invnum);
        CheckBox checkbox = view.findViewById(R.id.checkbox);
        // The bean's download state is overwritten with the value DataResources holds for this
        // task id; the selection rules and the sync tag below both read it.
        listBean.setDownlodState(dataResources.getDownloadState(listBean.getId()));

        if (listBean.isShowCheckbox()){
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(listBean.isSelect());
            // A row tap gives single selection: an unselected row first clears all rows, then the
            // toggle marks it alone, while a selected row just toggles off. A tap on a row whose
            // checkbox is disabled does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkbox.isEnabled()) {
                        return;
                    }
                    if (!listBean.isSelect()) {
                        setIsSelectAll(false);
                    }
                    listBean.setSelect(!listBean.isSelect());
                    notifyDataSetChanged();
                }
            });

            //选择是否删除
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        setIsSelectAll(false);
                    }
                    listBean.setSelect(!listBean.isSelect());
                }
            });

            /**
             * 下载列表：未下载成功的数据不允许选择
             * 其它列表：已下载或任务状态不是执行中的数据不允许选择
             */
            if (isDownload){
                if (listBean.getDownlodState()==null || listBean.getDownlodState() != 1){
                    checkbox.setEnabled(false);
                    checkbox.setBackgroundResource(R.drawable.radio_enable_false);
                }
            }else {
                if ((listBean.getDownlodState()!=null && listBean.getDownlodState() == 1)||listBean.getState() != 2 ){
                    checkbox.setEnabled(false);
                    checkbox.setBackgroundResource(R.drawable.radio_enable_false);
                }
            }
        }

        /**
         * 已下载的数据显示已同步标签
         */
        if (listBean.getDownlodState()!=null && listBean.getDownlodState() == 1){
            tv_download_state.setVisibility(View.VISIBLE);
            tv_download_state.setText("已同步");
            tv_download_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_blue));
        }
        // Any exception while filling the texts is printed and swallowed; views after the failure
        // keep their layout defaults and the row is still returned.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String opt = "盘点单号："+listBean.getSn();
            String operatorname = "盘点人：";
            String create_name = "创建人：";
            String create_time = "创建时间：";
            UIHelper.setTextToView(tv_operator, opt);
            String stateTime = listBean.getOpetime();
            // A missing time may be empty or the literal text "null"; both show only the label.
            // Otherwise DateUtil parses it and the formatter keeps just year-month-day.
            if (StringUtils.isEmpty(stateTime) || stateTime.equals("null")) {
                UIHelper.setTextToView(opetime, "盘点时间：");
            } else {
                UIHelper.setTextToView(opetime, "盘点时间：", simpleDateFormat.format(DateUtil.StringToyMdHms(stateTime)));
            }

            String plan_time_start = listBean.getPlan_time_start();
            String plan_time_end = listBean.getPlan_time_end();
            // The plan range appears only when both ends are present; if either is empty or
            // "null", only the label is shown.
            if (StringUtils.isEmpty(plan_time_start) || plan_time_start.equals("null")||StringUtils.isEmpty(plan_time_end) || plan_time_end.equals("null")) {
                UIHelper.setTextToView(planOpetime, "计划时间：");
            } else {
                UIHelper.setTextToView(planOpetime, "计划时间：", simpleDateFormat.format(DateUtil.StringToyMdHms(plan_time_start))+" 至 "+simpleDateFormat.format(DateUtil.StringToyMdHms(plan_time_end)));
            }

            // A JSONException while reading the scope name is handled here, so the row shows the
            // bare label and the remaining fields are still filled.
            try {
                UIHelper.setTextToView(locScopeName, "盘点范围：", listBean.getScope_name());
            } catch (JSONException e) {
                UIHelper.setTextToView(locScopeName, "盘点范围：");
            }

            String operatorValue = listBean.getOperator_name();
            String totalnum = String.valueOf(listBean.getTotalnum());
            String invntum = String.valueOf(listBean.getInvnum());

            UIHelper.setTextToView(tv_operator_name, operatorname, operatorValue);
            UIHelper.setTextToView(tv_totalnum, "应盘数：", totalnum);
            UIHelper.setTextToView(tv_invnum, "盘存数：", invntum);

            String stateText = "";
            // States 0, 1, 2, 9 and 4 each get their own label and colour; any other value gives
            // empty text on the layout's background.
            String state = String.valueOf(listBean.getState());
            if (state != null || !state.equals("")) {
                if (state.equals("0")) {
                    tv_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_red));
                    stateText = "未开始";
                } else if (state.equals("1")) {
                    tv_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_green));
                    stateText = "已盘点";
                } else if (state.equals("2")) {
                    tv_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_gold));
                    stateText = "执行中";
                } else if (state.equals("9")) {
                    tv_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_purple));
                    stateText = "已过期";
                } else if (state.equals("4")) {
                    tv_state.setBackgroundColor(ContextCompat.getColor(context,R.color.state_blue));
                    stateText = "待执行";
                }
                UIHelper.setTextToView(tv_state, stateText);
            }

            UIHelper.setTextToView(tv_left_content, create_name);
            UIHelper.setTextToView(tv_right_content, create_time);
            UIHelper.setTextToView(tv_create, listBean.getCreator_name());
            String createTime = listBean.getCreate_time();
            // The creation time is written only when present; otherwise the view keeps its layout
            // text.
            if (!StringUtils.isEmpty(createTime) && !createTime.equals("null")) {
                UIHelper.setTextToView(tv_creat_time, simpleDateFormat.format(DateUtil.StringToyMdHms(createTime)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void initBottomView(View view) {
        tv_left_content = view.findViewById(R.id.tv_left_content);
        tv_create = view.findViewById(R.id.tv_create);
        iv_left_bottom_icon = view.findViewById(R.id.iv_left_bottom_icon);
        tv_right_content = view.findViewById(R.id.tv_right_content);
        tv_creat_time = view.findViewById(R.id.tv_creat_time);
        iv_right_bottom_icon = view.findViewById(R.id.iv_right_bottom_icon);
    }
}
