/*
 * Adapter over the RFID tags that have been read. Each row shows device name, serial and model
 * when the item is a RfidPatrolEqpEntity, and always shows the tag's epc. Rows are inflated from
 * item_rfid_patrol_equipment or recycled.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;
import cn.valdafen.edm2.bean.RFID.RfidPatrolEqpEntity;

import java.util.ArrayList;

/**
 * 读到的标签列表：标签对应设备时显示设备名称、编号和型号，下面是标签号。
 */
public class RfidPatrolEquipmentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RfidEpcEntity> list;

    public RfidPatrolEquipmentAdapter(Context context, ArrayList<RfidEpcEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as-is, so every field below must be set on each call.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_rfid_patrol_equipment, parent, false);
        RfidEpcEntity item = list.get(position);
        TextView tv_dev_name = view.findViewById(R.id.tv_dev_name);
        TextView tv_dev_sn = view.findViewById(R.id.tv_dev_sn);
        // Only items of the device subtype carry device data. Any other item blanks both device
        // lines, so a recycled row does not keep an earlier device's text.
        if (item instanceof RfidPatrolEqpEntity) {
            RfidPatrolEqpEntity eqp = (RfidPatrolEqpEntity) item;
            tv_dev_name.setText(eqp.getDevName());
            String sn = eqp.getDevSN() == null ? "" : eqp.getDevSN();
            // The serial and model are joined by two spaces: serial "A1" with model "M2" shows "A1
            // M2". A null model shows "A1" alone, and a null serial shows as "".
            tv_dev_sn.setText(eqp.getDevModel() == null ? sn : sn + "  " + eqp.getDevModel());
        } else {
            tv_dev_name.setText("");
            tv_dev_sn.setText("");
        }
        ((TextView) view.findViewById(R.id.tv_epc)).setText(item.getEpc());
        return view;
    }
}
