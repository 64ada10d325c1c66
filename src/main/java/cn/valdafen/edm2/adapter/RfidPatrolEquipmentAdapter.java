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
 * 感应到的标签列表：对应设备时显示设备名称和编号，否则显示标签号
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_uhf, parent, false);
        }
        RfidEpcEntity item = list.get(position);
        String text = item.getEpc();
        if (item instanceof RfidPatrolEqpEntity) {
            RfidPatrolEqpEntity eqp = (RfidPatrolEqpEntity) item;
            text = eqp.getDevName() + "（" + eqp.getDevSN() + "）";
        }
        ((TextView) convertView.findViewById(R.id.tv_tid)).setText(text);
        return convertView;
    }
}
