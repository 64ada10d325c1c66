/*
 * Binds spot-check records into list rows: device number and name, inspection strategy, check
 * person, shift, belonging, start and end times, state, skip marker and upload state. Checkbox
 * visibility and enabling follow the same three mode flags and the same rules as the patrol task
 * list. Selection is kept on each PatrolSpotCheck, so select-all reads and writes the items
 * directly. Checkbox changes are forwarded to the registered listener with the row's adapter
 * position.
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

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.off_line.helper.ViewSetup;
import cn.valdafen.edm2.utils.UIHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PatrolSpotCheckAdapter extends BaseQuickAdapter<PatrolSpotCheck, BaseViewHolder> {//提供泛型列表
    private Context mContext = null;
    private boolean isDownload = false;
    private boolean isDelete = false;
    private boolean isShowCheckbox = false;

    public PatrolSpotCheckAdapter(Context context) {
        super(R.layout.item_patrol_spot_check);
        mContext = context;
    }

    /**
     * In download mode, checkboxes of records whose download_state is 1 are disabled; every row is
     * redrawn.
     */
    public void setDownload(boolean isDownload) {//设置下载完成
        this.isDownload = isDownload;
        notifyDataSetChanged();
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Delete mode enables every checkbox regardless of the record's state.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Hiding the checkboxes clears every record's selection before the redraw, so they reappear
     * unticked.
     */
    public void showOrHideCheckbox(boolean isShow) {
        isShowCheckbox = isShow;
        if (!isShow) {
            setIsSelectAll(false);//不显示checkbox之后，就变成不选
        }
        notifyDataSetChanged();
    }

    /**
     * Only the records' flags are changed; no redraw happens here.
     */
    public void setIsSelectAll(boolean isSelectAll) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null) {
                getItem(i).setSelect(isSelectAll);
            }
        }
    }

    /**
     * Returns true only if there is at least one non-null record and every non-null record is
     * selected; an empty list gives false.
     */
    public Boolean getIsSelectAll() {
        Boolean isSelectAll = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null) {
                if (!getItem(i).isSelect()) {//只要遇到第一个，结果就是false
                    return false;
                } else {//还需要看看后面的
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
     * The first argument passed by this adapter is the holder's adapter position.
     */
    public interface OnAdapterCheckedChangeListener {
        /**
         * checkbox改变时调用
         */
        void onChanged(int id, boolean isChecked);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrolSpotCheck item) {//填充数据
        Resources res = mContext.getResources();
        TextView tv_sn = (TextView) helper.getView(R.id.tv_sn); //编号
        TextView d_name = (TextView) helper.getView(R.id.tv_device_name); //巡查点名字
        TextView check_rule = (TextView) helper.getView(R.id.tv_check_rule); //巡检策略
        TextView check_person = (TextView) helper.getView(R.id.tv_check_person); //考勤人
        TextView check_classes = (TextView) helper.getView(R.id.tv_classes); //班次名称
        TextView belong_time = (TextView) helper.getView(R.id.tv_belong_time); //巡检所属时间
        TextView tv_starttime = (TextView) helper.getView(R.id.tv_starttime); //开始时间
        TextView tv_endtime = (TextView) helper.getView(R.id.tv_endtime); //结束时间
        TextView tv_state = (TextView) helper.getView(R.id.tv_state); //状态
        TextView tvUploadState = (TextView) helper.getView(R.id.tv_upload_state);
        LinearLayout llUploadState = (LinearLayout) helper.getView(R.id.ll_group_upload_state);
        llUploadState.setVisibility(View.VISIBLE);//固定显示
        CheckBox checkbox = helper.getView(R.id.checkbox);
        checkbox.setChecked(item.isSelect());//设置check值
        Boolean isSelect = false;
        if (isDownload) {
            isSelect = item.getDownload_state() != null && item.getDownload_state() == 1;
        }
        // The checkbox is shown only while isShowCheckbox is set.
        helper.setGone(R.id.checkbox, isShowCheckbox);
        // A nonzero skip_reason shows the skip marker and 0 hides it, so a recycled row never
        // keeps a previous record's marker.
        if (item.getSkip_reason() != 0L) {//有跳过理由
            helper.setGone(R.id.tv_skip_state, true);
        }
        else {
            helper.setGone(R.id.tv_skip_state, false);
        }
        // A fresh listener on each bind makes a tap report this holder's current position; the
        // listener field is read only when the tap happens.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onChanged(helper.getAdapterPosition(), isChecked);
                }
            }
        });
        //处理在任务下载时的状态
        if (isDownload) {
            // Only records already downloaded (download_state 1) are locked; a null download_state
            // leaves the box enabled.
            if (item.getDownload_state() != null && item.getDownload_state() == 1) {
                checkbox.setEnabled(false);
                checkbox.setBackgroundResource(R.drawable.radio_enable_false);
            } else {
                checkbox.setEnabled(true);
                checkbox.setBackgroundResource(R.drawable.chenkbox_style);
            }
        } else {//任务列表里，类似于最开始：全部任务下载了才显示全部删除，没下载的就不能删除
            // This reads isDelete || (download_state != null && (state 1 or 3)), since && binds
            // tighter than ||.
            if (isDelete || item.getDownload_state() != null && (item.getState() == 1 || item.getState() == 3)) {
                //在删除状态的时候，所有的checkbox都能勾选
                checkbox.setEnabled(true);
                checkbox.setBackgroundResource(R.drawable.chenkbox_style);
            } else {//不能删除的情况使用
                checkbox.setEnabled(false);
                checkbox.setBackgroundResource(R.drawable.radio_enable_false);
            }
        }
        // A failure while filling any of these texts is printed and swallowed, and the rest of the
        // row keeps its previous contents.
        try {
            //设置数据
            UIHelper.setTextToView(tv_sn, item.getDevsn());
            UIHelper.setTextToView(d_name, res.getString(R.string.device_name) + "：", item.getDevname());
            UIHelper.setTextToView(check_rule, res.getString(R.string.inspection_strategy) + "：", item.getPolicy_name());
            UIHelper.setTextToView(check_person, res.getString(R.string.check_person) + "：", item.getPatrol_manager_name());
            UIHelper.setTextToView(check_classes, res.getString(R.string.check_classes) + "：", item.getTime_name());

            // The time fields have their own catch, so a failure there still lets the state and
            // upload lines below be filled.
            try {
                UIHelper.setTextToView(belong_time, res.getString(R.string.plan_belong_time) + "：", item.getBelong_time()); //时间
                UIHelper.setTextToView(tv_starttime, res.getString(R.string.plan_start_time) + "：", item.getStarttime());
                UIHelper.setTextToView(tv_endtime, res.getString(R.string.plan_end_time) + "：", item.getEndtime());
            } catch (Exception e) {

            }

            //根据任务状态设置状态显示
            ViewSetup.setPartrolState(item.getState(), tv_state, true);
            //设置数据
            if (item.getUpload_state() == 0) {
                llUploadState.setVisibility(View.GONE);
            } else {
                // Values 1, 2 and 3 each set a label and colour; another nonzero value shows the
                // group with its text and colour unchanged.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
