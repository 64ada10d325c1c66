/*
 * Binds each task-device record to one row of the inventory list, showing its name, serial in
 * parentheses, category, manager, department, location and a state label.
 */
package cn.valdafen.edm2.off_line.UI;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * name: DeviceInventoryDetailsAdapter
 */
public class DeviceInventoryDetailsAdapter extends BaseQuickAdapter<InventoryDeviceInfo.DataBean.ListBean, BaseViewHolder> {

    /**
     * The list given here is the activity's dataList, which is refilled in place and then
     * refreshed with notifyDataSetChanged.
     */
    public DeviceInventoryDetailsAdapter(List<InventoryDeviceInfo.DataBean.ListBean> dataList) {
        super(R.layout.item_inventory_details, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, InventoryDeviceInfo.DataBean.ListBean item) {
        // The label reads "盘存" only when inventory equals 1; every other value shows "未盘存".
        helper.setText(R.id.tv_device_name, item.getName())
                .setText(R.id.tv_device_sn, "(" + item.getSn() + ")")
                .setText(R.id.tv_inventory_state, item.getInventory() == 1 ? "盘存" : "未盘存")
                .setText(R.id.tv_cate_cn, item.getCate_cn())
                .setText(R.id.tv_manager_name, item.getManager_name())
                .setText(R.id.tv_departname, item.getDepartname())
                .setText(R.id.tv_location_name, item.getLocation_name());

    }
}
