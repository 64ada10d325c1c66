/*
 * Shows a task's dynamic label/value pairs, either in two separate text views or, with show_right
 * off, merged into the left view as "label: value". For type-1 entries the stored value is a
 * number that is swapped for its option text. The lookup finds the option group in OfflineSaveFile
 * whose name equals the label.
 */
package cn.valdafen.edm2.off_line.UI.adapter;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOption;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOptions;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PatrolDynamicTextAdapter extends BaseQuickAdapter<PatrolDynamicText, BaseViewHolder> {
    private boolean show_right;//是否显示右边的值
    public PatrolDynamicTextAdapter(int layoutResId) {
        super(layoutResId);
        this.show_right = true;//默认右边界面是显示的
    }

    public void setShow_right(boolean show_right) {
        this.show_right = show_right;
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrolDynamicText item) {
        try {
            String right_text="";
            if (item.getRight_text() != null) {
                right_text = item.getRight_text();
            }
            //如果是选择框的话，得到选择项
            if (item.getType() == 1) {//type=1时，对应选择，从数据库中查询名字
                // A non-numeric or empty right_text is shown as it is.
                try {
                    // Example: label "Level" with value "2" looks up the group named "Level" and,
                    // if one of its options has value 2, shows that option's text. With no group,
                    // no label or no matching value, "2" is shown as it is.
                    int val = Integer.parseInt(right_text);
                    if (item.getLeft_text() != null) {
                        PatrolOptions options =  OfflineSaveFile.getInstance().queryOptionsByName(item.getLeft_text());//查询实体类
                        if (options != null) {
                            for(PatrolOption option : options.getOptions()) {
                                if (val == option.getValue()) {//找到对应的value就完事儿了
                                    right_text = option.getText();//获取文本值
                                    break;
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {//不是数字时原样显示
                }
            }

            String left_text="";
            if (item.getLeft_text() != null) {
                left_text = item.getLeft_text();
            }

            helper.setGone(R.id.tv_dynamic_right, show_right);//控制右边的显示
            // Merged form: label "Level" and value "High" become "Level: High", a null label gives
            // ": High", and the right view is hidden.
            if (!show_right) {
                left_text += ": ";
                helper.setText(R.id.tv_dynamic_left, left_text + right_text);//设置left_text
            }
            else {
                // A null label is shown as empty text; both views are set on every bind so a
                // recycled row shows only this item.
                helper.setText(R.id.tv_dynamic_left, item.getLeft_text() == null ? "" : item.getLeft_text()).setText(R.id.tv_dynamic_right, right_text);
            }
        } catch (Exception e) {//不影响其它内容了
        }
    }
}
