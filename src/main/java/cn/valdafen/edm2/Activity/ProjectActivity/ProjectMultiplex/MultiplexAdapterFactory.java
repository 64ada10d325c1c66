/*
 * Builds the adapter for the project list; every list type gets a DynamicListAdapter, which the
 * fragment's setSelectMode relies on when it casts the adapter.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.content.Context;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListAdapter;
import cn.valdafen.edm2.adapter.PublicBaseAdapter;
import cn.valdafen.edm2.bean.projectInformation.JsProjct;

import java.util.List;

public class MultiplexAdapterFactory {
    public static PublicBaseAdapter createAdapter(Context context,List<JsProjct> jsProjctList,int listType, int num){
        return new DynamicListAdapter(context, jsProjctList, listType, num);
    }
}
