/*
 * Maps a patrol task state code to a Chinese status label and a color on a TextView, painting
 * either the background or the text depending on isBack. The labels are 0 未执行 (not executed), 1
 * 执行中 (in progress), 2 待执行 (pending), 3 已完成 (completed), 5 已作废 (voided) and 9 已过期 (expired).
 * Colors come from app color resources resolved through the application context, so callers pass
 * no Context.
 */
package cn.valdafen.edm2.off_line.helper;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.UIHelper;

public class ViewSetup {

    /**
     * state is unboxed for each comparison, so a null state throws NullPointerException. Codes
     * other than 0, 1, 2, 3, 5 and 9 leave both the text and the color as they were; for example,
     * 4 sets nothing.
     */
    public static void setPartrolState(Integer state, TextView tview, boolean isBack){
        // The application context is used only to resolve color resources, so no Activity has to
        // be passed in.
        Context context = MyApplication.getApplication().getApplicationContext();

        if (state == 0){

            UIHelper.setTextToView(tview, "未执行");
            // Only one of the two colors changes. The background or text color that is not chosen
            // keeps whatever the view already had.
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context,R.color.state_red));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context,R.color.state_red));
            }
        } else if (state == 1){
            UIHelper.setTextToView(tview, "执行中");
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context, R.color.state_blue));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context, R.color.state_blue));
            }
        } else if (state == 2){
            UIHelper.setTextToView(tview, "待执行");
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context, R.color.state_gold));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context, R.color.state_gold));
            }
        } else if (state == 3){
            UIHelper.setTextToView(tview, "已完成");
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context, R.color.state_green));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context, R.color.state_green));
            }
        } else if (state == 9){
            // Code 9, not 4, marks the task expired (已过期) and paints it purple.
            UIHelper.setTextToView(tview, "已过期");
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context, R.color.state_purple));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context, R.color.state_purple));
            }
        } else if (state == 5){
            // Code 5 marks the task voided (已作废) and paints it pink.
            UIHelper.setTextToView(tview, "已作废");
            if (isBack) {
                //设置TextView的背景颜色
                tview.setBackgroundColor(ContextCompat.getColor(context, R.color.state_pink));
            } else {
                //设置TextView的颜色
                tview.setTextColor(ContextCompat.getColor(context, R.color.state_pink));
            }
        }
    }
}
