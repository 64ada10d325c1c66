/*
 * Adapter over a caller-supplied list of JsNoticeInfo. Each row is inflated from item_list_notice
 * or recycled from convertView, and then filled with the title, time and content.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.bean.notice.JsNoticeInfo;

import java.util.List;

/**
 * 系统公告列表: 标题、发布时间、内容
 */
public class NoticeListAdapter extends BaseAdapter {
    private Context context;
    private List<JsNoticeInfo> jsNoticeInfos;

    public NoticeListAdapter(Context context, List<JsNoticeInfo> jsNoticeInfos) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up once
        // notifyDataSetChanged is called.
        this.jsNoticeInfos = jsNoticeInfos;
    }

    @Override
    public int getCount() {
        return jsNoticeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return jsNoticeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with parent and false takes the layout params from the list without attaching
        // the row. A recycled view skips inflation.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_list_notice, parent, false);
        // All three text fields are set on every call, so a recycled row never keeps the text of
        // an earlier notice.
        JsNoticeInfo item = jsNoticeInfos.get(position);
        ((TextView) view.findViewById(R.id.tv_notice_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_notice_time)).setText(item.getTime());
        ((TextView) view.findViewById(R.id.tv_notice_content)).setText(item.getContent());
        return view;
    }
}
