/*
 * Renders each option group as its name followed by a single-choice row of labels, one label per
 * PatrolOption text. Selection changes are not stored here. Each one is passed straight to the
 * DynamicSelectInterface given through setOptionSelListener, with the group name, the option value
 * as a string, the label position and whether the label is now selected.
 */
package cn.valdafen.edm2.off_line.UI.adapter;

import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.callBack.DynamicSelectInterface;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOption;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.labels.LabelsView;

public class PatrolDynamicOptionAdapter extends BaseQuickAdapter<PatrolOptions, BaseViewHolder> {//配置标签的界面
    private DynamicSelectInterface selListener;//选择界面的动作监听器

    public PatrolDynamicOptionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setOptionSelListener(DynamicSelectInterface listener) {//设置选择项监听器
        selListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrolOptions item) {
        try {
            helper.setText(R.id.tv_labels_name, item.getName());//设置选项名称
            LabelsView optionLabelsView = helper.getView(R.id.labels_search_dynamic);//选择框
            optionLabelsView.setSelectType(LabelsView.SelectType.SINGLE);//单选
            optionLabelsView.setLabels(item.getOptions(), new LabelsView.LabelTextProvider<PatrolOption>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, PatrolOption dataObject) {
                    return dataObject.getText();//文字显示
                }
            });
            //设置选择框的监听器
            optionLabelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
                @Override
                public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                    PatrolOption option = (PatrolOption)data;
                    // The value is turned into a string by concatenation, so an option value of 2
                    // reaches the listener as "2".
                    selListener.selectedOption(item.getName(), option.getValue() + "", position, isSelect);//通知监听器
                }
            });
            // A sel of -1 leaves the group with nothing selected; any other value is the label
            // position to pre-select, which needs the labels set above to exist.
            if (item.getSel() != -1) {
                optionLabelsView.setSelects(item.getSel());//设置选中的位置
            }
        }
        catch (Exception e)
        {
            //不影响其它内容了
        }
    }
}
