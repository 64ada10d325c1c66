/*
 * Binds patrol tasks into list rows for the offline screens: task number, plan number and name,
 * device, estimated and actual times, state, upload state, person in charge, and a nested list of
 * the task's dynamic label/value pairs. Three mode flags set from outside (isDownload, isDelete,
 * isShowCheckbox) decide whether each row's checkbox is visible and enabled, and each setter
 * redraws the whole list. Selection is kept on the PatrolTask objects, so setIsSelectAll and
 * getIsSelectAll read and write the items directly. Checkbox taps are forwarded to the registered
 * listener together with the row position.
 */
package cn.valdafen.edm2.off_line.UI.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.off_line.helper.ViewSetup;
import cn.valdafen.edm2.utils.UIHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PatrolAdapter extends BaseQuickAdapter<PatrolTask, BaseViewHolder> {//提供泛型列表
    private   Context mContext = null;
    private boolean isDownload = false;
    private boolean isDelete = false;
    private boolean isShowCheckbox = false;
    /**
     * Both fields are reassigned on every bind that has dynamic data, so they point only at the
     * nested list of the most recently bound row, not at any particular task.
     */
    private RecyclerView dynamicRecyclerView;//动态数据
    PatrolDynamicTextAdapter dynamicTextAdapter;
    public PatrolAdapter(Context context) {
        super(R.layout.item_patrol_task);
        mContext = context;
    }

    /**
     * Download mode disables the checkbox of any task whose download_state is 1 and shows that
     * task's download marker; every row is redrawn.
     */
    public void setDownload(boolean isDownload) {//设置下载完成
        this.isDownload = isDownload;
        notifyDataSetChanged();
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Delete mode enables every checkbox whatever the task's state; outside it, only tasks that
     * meet the rule in convert can be ticked.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Hiding the checkboxes first clears every item's selection flag, so the redraw that follows
     * shows all boxes unticked.
     */
    public void showOrHideCheckbox(boolean isShow) {
        isShowCheckbox = isShow;
        if (!isShow) {
            setIsSelectAll(false);//不显示checkbox之后，就变成不选
        }
        notifyDataSetChanged();
    }

    /**
     * Only the items' flags change here; nothing is redrawn, so a caller must notify the adapter
     * (as showOrHideCheckbox does) for the boxes to follow.
     */
    public void setIsSelectAll(boolean isSelectAll) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null) {
                getItem(i).setSelect(isSelectAll);
            }
        }
    }

    /**
     * Returns true only when there is at least one non-null item and every non-null item is
     * selected. An empty list gives false, three selected items give true, and the first
     * unselected item returns false at once.
     */
    public Boolean getIsSelectAll() {
        Boolean isSelectAll = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null) {
                if (!getItem(i).isSelect()) {//只要遇到第一个，结果就是false
                    return false;
                }
                else {//还需要看看后面的
                    isSelectAll = true;
                }
            }
        }
        return isSelectAll;
    }

    private OnAdapterCheckedChangeListener listener;

    public void setCheckedChangeListener(OnAdapterCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The first argument this adapter passes is the holder's adapter position, not a value read
     * from the task.
     */
    public interface OnAdapterCheckedChangeListener {
        /**
         * checkbox改变时调用
         */
        void onChanged(int id, boolean isChecked);
    }

    /**
     * A new PatrolDynamicTextAdapter is built and attached to the row's nested RecyclerView with a
     * linear layout each time the row is bound. With show_right off, each pair is shown as a
     * single "label: value" line. A null or empty list hides the nested view, so a recycled row
     * does not keep another task's pairs.
     */
    private void putDynamicData(BaseViewHolder helper, PatrolTask item) {
        List<PatrolDynamicText> dynamic_texts = item.getDynamic_text();
        if(dynamic_texts != null && dynamic_texts.size() > 0) {
            dynamicRecyclerView = (RecyclerView) helper.getView(R.id.rv_patrol_task_dynamic);//找到动态的recyclerView
            dynamicTextAdapter =  new PatrolDynamicTextAdapter(R.layout.patrol_task_dynamic);
            dynamicTextAdapter.setShow_right(false);//不显示右边的值
            dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));//设置布局管理器
            dynamicTextAdapter.bindToRecyclerView(dynamicRecyclerView);//绑定数据与Adapter
            dynamicRecyclerView.setVisibility(View.VISIBLE);
            //设置数据
            dynamicTextAdapter.setNewData(dynamic_texts);
            dynamicTextAdapter.notifyDataSetChanged();
        } else {
            helper.getView(R.id.rv_patrol_task_dynamic).setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, PatrolTask item) {//填充数据
        Resources res = mContext.getResources();
        TextView sn = (TextView)holder.getView(R.id.persion_in_charghe); //负责人
        TextView sn_2 = (TextView)holder.getView(R.id.tv_sn); //单号
        TextView plan_name_sn = (TextView)holder.getView(R.id.tv_plan_sn); //计划号
        TextView plan_name = (TextView)holder.getView(R.id.tv_plan); //计划名称
        TextView s_name_sn = (TextView)holder.getView(R.id.tv_dev_name_sn); //巡查设备
        //加载动态数据
        putDynamicData(holder, item);
        TextView state = (TextView)holder.getView(R.id.tv_state); //状态
        TextView task_time = (TextView)holder.getView(R.id.tv_task_time); //任务执行时间
        TextView execute_time = (TextView)holder.getView(R.id.tv_execute_time); //实际执行时间
        TextView tvUploadState = (TextView) holder.getView(R.id.tv_upload_state);
        LinearLayout llUploadState = (LinearLayout) holder.getView(R.id.ll_group_upload_state);
        llUploadState.setVisibility(View.VISIBLE);//固定显示
        CheckBox checkbox = holder.getView(R.id.checkbox);
        checkbox.setChecked(item.isSelect());//设置check值
        // This isSelect is not the item's selection. It is true only in download mode for a task
        // whose download_state is 1, and it only controls the tv_download_state marker; the
        // checkbox is shown only while isShowCheckbox is set.
        Boolean isSelect = false;
        if (isDownload) {
            isSelect = item.getDownload_state() != null && item.getDownload_state() == 1;
        }
        holder.setGone(R.id.checkbox, isShowCheckbox).setGone(R.id.tv_download_state, isSelect);
        // A new listener is attached on every bind so that a tap reports this holder's current
        // position. The adapter's listener field is read at tap time, so a listener set later
        // still receives the change.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onChanged(holder.getAdapterPosition(), isChecked);
                }
            }
        });
        //处理在任务下载时的状态
        if (isDownload) {
            // In download mode only tasks with download_state 1 are locked; every other task,
            // including one with a null download_state, can be ticked.
            if (item.getDownload_state() != null && item.getDownload_state() == 1) {
                checkbox.setEnabled(false);
                checkbox.setBackgroundResource(R.drawable.radio_enable_false);
            } else {
                checkbox.setEnabled(true);
                checkbox.setBackgroundResource(R.drawable.chenkbox_style);
            }
        }
        else {//任务列表里，类似于最开始：全部任务下载了才显示全部删除，没下载的就不能删除
            // Because && binds tighter than ||, this reads isDelete || (download_state != null &&
            // (state 1 or 3)). A task in state 1 with a null download_state stays locked unless
            // delete mode is on.
            if (isDelete || item.getDownload_state() != null && (item.getState() == 1 || item.getState() == 3)) {
                //在删除状态的时候，所有的checkbox都能勾选
                checkbox.setEnabled(true);
                checkbox.setBackgroundResource(R.drawable.chenkbox_style);
            }
            else {//不能删除的情况使用
                checkbox.setEnabled(false);
                checkbox.setBackgroundResource(R.drawable.radio_enable_false);
            }
        }
        // Any exception while filling the texts is printed and swallowed, and the views after the
        // failing line keep whatever they showed before.
        try {
            //设置数据
            UIHelper.setTextToView(sn_2, item.getSn()); //编号
            UIHelper.setTextToView(plan_name_sn, res.getString(R.string.plan_no) + "：", item.getPlan_sn());
            UIHelper.setTextToView(plan_name, res.getString(R.string.plan_name) + "：", item.getPlan_name());

            // The device line is hidden when there is no device name, so a recycled row does not
            // keep a previous task's device.
            if (!StringUtils.isEmpty(item.getDevice_name())) {
                s_name_sn.setVisibility(View.VISIBLE);
                UIHelper.setTextToView(s_name_sn, res.getString(R.string.offline_device_name) + "：", item.getDevice_name());
            }
            else {
                s_name_sn.setVisibility(View.GONE);//巡查设备隐藏
            }

            String startTime = item.getStart_time();
            String endTime = item.getEnd_time();
            String exec_starttime = item.getExec_stime();
            String exec_endtime = item.getExec_etime();
            // A Java null and the literal text "null" both become empty. A task with start "08:00"
            // and no end therefore shows "08:00 - " rather than "08:00 - null".
            if(startTime == null || startTime.equals("null")) {
                startTime = "";
            }
            if(endTime == null || endTime.equals("null")) {
                endTime = "";
            }
            if(exec_starttime == null || exec_starttime.equals("null")) {
                exec_starttime = "";
            }
            if(exec_endtime == null || exec_endtime.equals("null")) {
                exec_endtime = "";
            }
            UIHelper.setTextToView(task_time, res.getString(R.string.estimate_time) + "：", startTime + " - " + endTime);
            //如果为空，就直接设置
            if (exec_starttime.equals("") && exec_endtime.equals("")) {
                // When neither actual time is known, only the label is written, not a lone " - ".
                UIHelper.setTextToView(execute_time, res.getString(R.string.actual_time) + "：");
            }
            else {
                UIHelper.setTextToView(execute_time, res.getString(R.string.actual_time) + "：", exec_starttime + " - " + exec_endtime);
            }
            //根据任务状态设置状态显示
            ViewSetup.setPartrolState(item.getState(), state, true);
            //设置数据
            if (item.getUpload_state() == 0) {
                llUploadState.setVisibility(View.GONE);
            } else {
                // Values 1, 2 and 3 each set their own label and colour; any other nonzero value
                // shows the group without changing its text or colour.
                llUploadState.setVisibility(View.VISIBLE);
                if (item.getUpload_state() == 0) {//未上传
                    UIHelper.setTextToView(tvUploadState, res.getString(R.string.pending_upload) + "：");
                    tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.actionsheet_gray));
                } else if (item.getUpload_state() == 1) {//已上传
                    UIHelper.setTextToView(tvUploadState, res.getString(R.string.uploaded) + "：");
                    tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.state_green));
                } else if (item.getUpload_state() == 2) {//上传失败
                    UIHelper.setTextToView(tvUploadState, res.getString(R.string.upload_failed) + "：");
                    tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.state_red));
                } else if (item.getUpload_state() == 3) {
                    UIHelper.setTextToView(tvUploadState, res.getString(R.string.image_upload_failed) + "：");
                    tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.state_purple));
                }
            }
            // The person-in-charge line is written last, so a failure anywhere earlier in the try
            // block leaves it unset.
            UIHelper.setTextToView(sn, "：" + item.getTask_responser_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
