/*
 * Base for project-list adapters. It stores the context, the JsProjct list, a layout id and a list
 * type for subclasses, and supplies count, item and id, leaving getView abstract.
 */
package cn.valdafen.edm2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import cn.valdafen.edm2.bean.projectInformation.JsProjct;

import java.util.List;

/**
 * 项目列表适配器的基类: 子类只实现 getView
 */
public abstract class PublicBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<JsProjct> jsProjctList;
    protected int layoutId;
    /**
     * Stored only for subclasses. This class never reads it.
     */
    protected int listViewType;
    protected View cotentView;

    public PublicBaseAdapter(Context context, List<JsProjct> jsProjctList, int layoutId, int listViewType) {
        this.context = context;
        this.jsProjctList = jsProjctList;
        this.layoutId = layoutId;
        this.listViewType = listViewType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return jsProjctList == null ? 0 : jsProjctList.size();
    }

    @Override
    public Object getItem(int position) {
        return jsProjctList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }
}
