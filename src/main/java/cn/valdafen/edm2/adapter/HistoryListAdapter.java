/*
 * Shows a list of history strings, each row with a close icon. Tapping the icon deletes that entry
 * from stored history, under the type given at construction, then removes it from the list and
 * refreshes. The list is the caller's own object, so removals are visible there too, and getView
 * inflates a new row on every call.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.SharedPreUtil;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> mHistoryList;
    private TextView tv_history;
    private ImageView iv_close;
    /**
     * Passed to SharedPreUtil.delOneHistory to pick which stored history the deleted string
     * belongs to.
     */
    private String type;

    public HistoryListAdapter(Context context, ArrayList<String> mHistoryList, String type) {
        this.context = context;
        this.mHistoryList = mHistoryList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryList.get(position);
    }

    public void removeItem(int position) {
        if (mHistoryList != null) {
            // Storage is updated before the list because the entry to delete is looked up by the
            // string still at this position.
            SharedPreUtil.delOneHistory(context, type, mHistoryList.get(position));
            mHistoryList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_history, null);

        tv_history = (TextView) view.findViewById(R.id.tv_history);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);


        if (mHistoryList != null) {
            String history = mHistoryList.get(position);
            tv_history.setText(history);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound; notifyDataSetChanged rebinds
                // every row, so later taps see the shifted positions.
                removeItem(position);
            }
        });

        return view;
    }
}
