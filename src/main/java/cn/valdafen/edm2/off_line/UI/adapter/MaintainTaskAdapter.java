/*
 * Binds maintenance tasks to rows through a BaseQuickAdapter, showing device, type, leader,
 * location, start and end times, task state and upload state. Three adapter-wide flags steer
 * selection: isShowCheckbox shows the checkbox, while isDownload and isDelete decide which rows
 * are enabled; the setters for isDownload and isDelete refresh the list. The adapter does not
 * store checkbox changes itself; it forwards position and checked state to
 * OnAdapterCheckedChangeListener. setIsSelectAll and getIsSelectAll write and read the items'
 * select flags.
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
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.helper.ViewSetup;
import cn.valdafen.edm2.utils.UIHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MaintainTaskAdapter extends BaseQuickAdapter<MaintainTask, BaseViewHolder> {

    private Context mContext;
    private boolean isDownload = false;
    private boolean isDelete = false;
    private OnAdapterCheckedChangeListener listener;
    private boolean isShowCheckbox = false;

    public MaintainTaskAdapter(Context context) {
        super(R.layout.item_maintaintask);
        mContext = context;
    }

    public void setCheckedChangeListener(OnAdapterCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setDownload(boolean z){
        this.isDownload = z;
        notifyDataSetChanged();
    }

    public boolean isDownload(){
        return isDownload;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * 是否显示删除的checkbox
     */
    public void showOrHideCheckbox(boolean isShowCheckbox){
        this.isShowCheckbox = isShowCheckbox;
        // When hiding, selection is cleared on every item first; setIsSelectAll does not refresh,
        // so the notify below is what redraws the rows.
        if (!isShowCheckbox){
            setIsSelectAll(false);
        }
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, MaintainTask item) {
        Resources resources = mContext.getResources();
        // 设备编号
        TextView tv_sn = helper.getView(R.id.tv_sn);
        TextView tv_device_name = helper.getView(R.id.tv_device_name);
        TextView tv_type = helper.getView(R.id.tv_type);
        TextView tv_check_person = helper.getView(R.id.tv_check_person);
        TextView tv_location = helper.getView(R.id.tv_location);
        TextView tv_endtime = helper.getView(R.id.tv_endtime);
        TextView tv_starttime = helper.getView(R.id.tv_starttime);
        TextView tv_state = helper.getView(R.id.tv_state);
        TextView tv_upload_state = helper.getView(R.id.tv_upload_state);
        LinearLayout ll_group_upload_state = helper.getView(R.id.ll_group_upload_state);
        //默认显示
        ll_group_upload_state.setVisibility(View.VISIBLE);

        // Holders are recycled, so the checked state is set from the item on each bind rather than
        // left over from the previous row.
        CheckBox checkBox = helper.getView(R.id.checkbox);
        try {
            checkBox.setChecked(item.isSelect());
        }catch (Exception e){

        }
        Boolean isDownloaded = false;
        if (isDownload){
            isDownloaded = item.getDownload_state()!=null && item.getDownload_state() == 1;
        }

        // In BaseViewHolder.setGone, true means visible, so the checkbox shows only in selection
        // mode and the skip label only for a nonzero skip reason.
        helper.setGone(R.id.checkbox, this.isShowCheckbox);
        if (item.getSkip_reason()!=0){
            helper.setGone(R.id.tv_skip_state,true);
        }else {
            helper.setGone(R.id.tv_skip_state,false);
        }
        // Only reports the change; the item's select flag is updated by whoever handles the
        // callback. The position is read when the event fires, so it matches the row the holder
        // shows at that moment.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onChanged(helper.getAdapterPosition(), b);
                }
            }
        });

        /**
         * 下载列表：已下载的条目不可选
         * 其它列表：非删除模式下，未下载或状态不是1、3的条目不可选
         */
        if (isDownload){
            if (item.getDownload_state()!=null && item.getDownload_state() == 1){
                checkBox.setEnabled(false);
                checkBox.setBackgroundResource(R.drawable.radio_enable_false);
            }else {
                checkBox.setEnabled(true);
                checkBox.setBackgroundResource(R.drawable.chenkbox_style);
            }
        }else {
            if (!isDelete && ((item.getDownload_state() == null) || (item.getState() != 1 && item.getState() != 3))){
                checkBox.setEnabled(false);
                checkBox.setBackgroundResource(R.drawable.radio_enable_false);
            }else {
                checkBox.setEnabled(true);
                checkBox.setBackgroundResource(R.drawable.chenkbox_style);
            }
        }


        try {
            UIHelper.setTextToView(tv_sn, item.getSn());
            UIHelper.setTextToView(tv_device_name, item.getDeviceName());
            UIHelper.setTextToView(tv_type, resources.getString(R.string.maintenance_type)+ "：" + item.getTypeName());
            UIHelper.setTextToView(tv_check_person, resources.getString(R.string.leader)+ "：" + item.getNickname());
            UIHelper.setTextToView(tv_location, resources.getString(R.string.location)+ "：", item.getLocation());
            UIHelper.setTextToView(tv_starttime, resources.getString(R.string.start_time)+ "：", item.getStart_time());
            UIHelper.setTextToView(tv_endtime, resources.getString(R.string.dead_time)+ "：", item.getEnd_time());

            ViewSetup.setPartrolState(item.getState(),tv_state,true);
            /**
             *可能会出现空指针异常
             */
            if ( item.getUpload_state()==0){
                ll_group_upload_state.setVisibility(View.GONE);
            }else {
                ll_group_upload_state.setVisibility(View.VISIBLE);
                if (item.getUpload_state() == 0) {
                    UIHelper.setTextToView(tv_upload_state, resources.getString(R.string.pending_upload)+ "：");
                    tv_upload_state.setTextColor(ContextCompat.getColor(mContext, R.color.actionsheet_gray));
                } else if (item.getUpload_state() == 1) {
                    UIHelper.setTextToView(tv_upload_state, resources.getString(R.string.uploaded)+ "：");
                    tv_upload_state.setTextColor(ContextCompat.getColor(mContext,R.color.state_green));
                } else if (item.getUpload_state() == 2) {
                    UIHelper.setTextToView(tv_upload_state, resources.getString(R.string.upload_failed)+ "：");
                    tv_upload_state.setTextColor(ContextCompat.getColor(mContext,R.color.state_red));
                }else if (item.getUpload_state() == 3) {
                    UIHelper.setTextToView(tv_upload_state, resources.getString(R.string.image_upload_failed)+ "：");
                    tv_upload_state.setTextColor(ContextCompat.getColor(mContext,R.color.state_purple));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to track selection; checked is the checkbox's new state.
     */
    public interface OnAdapterCheckedChangeListener {
        void onChanged(int position, boolean checked);
    }

    /**
     * Sets the flag on every non-null item without refreshing; callers must call
     * notifyDataSetChanged to show it, as showOrHideCheckbox does.
     */
    public void setIsSelectAll(boolean z) {
        for (int i = 0; i < this.getItemCount(); i++) {
            if (this.getItem(i) != null) {
                this.getItem(i).setSelect(z);
            }
        }
    }

    /**
     * True only when there is at least one non-null item and every non-null item is selected; it
     * returns false at the first unselected item, and an empty list also gives false. Example:
     * selected, selected gives true; selected, unselected gives false.
     */
    public Boolean getIsSelectAll() {
        boolean isContinue = false;
        for (int i = 0; i < this.getItemCount(); i++) {
            if (this.getItem(i) != null) {
                if (getItem(i).isSelect()) {
                    isContinue = true;
                } else {
                    return false;
                }
            }
        }
        return isContinue;
    }
}
