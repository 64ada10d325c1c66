/*
 * Adapter over scanned BleDeviceInfo devices. Each row shows name and address, a bind button
 * labelled by the current bind state, and an add_dev view. Clicks on either control go to one
 * optional OnItemClickListener, with the row position and the clicked view's resource id.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.sensor.BleDeviceInfo;

import java.util.ArrayList;

/**
 * 点检仪列表：名称、地址、绑定按钮和测试按钮；按钮点击经 myItemClickListener 回报，id 为被点控件的资源 id
 */
public class SensorScanAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BleDeviceInfo> devList;
    /**
     * Optional. While it is null, button clicks do nothing.
     */
    private AdapterView.OnItemClickListener myItemClickListener;

    public SensorScanAdapter(Context context, ArrayList<BleDeviceInfo> devList) {
        this.context = context;
        this.devList = devList;
    }

    /**
     * Checked at click time, so a listener set after the rows are built still receives clicks.
     */
    public void setMyItemClickListener(AdapterView.OnItemClickListener listener) {
        this.myItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return devList.size();
    }

    @Override
    public Object getItem(int position) {
        return devList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position and parent are final because the click lambda captures them.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sensor_scan, parent, false);
        }
        BleDeviceInfo info = devList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_dev_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_dev_address)).setText(info.getAddress());
        Button btn_connect = convertView.findViewById(R.id.btn_connect);
        // getBind returns a Boolean. Boolean.TRUE.equals treats null as false, so an unknown state
        // gets the bind label and only true gets the unbind label.
        btn_connect.setText(Boolean.TRUE.equals(info.getBind()) ? "解绑" : "绑定");
        // A new listener is made on every getView so that it captures the current position. A
        // recycled button would otherwise report the row it was first built for.
        View.OnClickListener click = v -> {
            if (myItemClickListener != null) {
                // The fourth argument is v.getId(), so the receiver tells btn_connect from add_dev
                // by comparing it with R.id values. parent is passed only when it is an
                // AdapterView, otherwise null.
                myItemClickListener.onItemClick(parent instanceof AdapterView ? (AdapterView<?>) parent : null, v, position, v.getId());
            }
        };
        btn_connect.setOnClickListener(click);
        convertView.findViewById(R.id.add_dev).setOnClickListener(click);
        return convertView;
    }
}
