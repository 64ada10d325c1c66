/*
 * Holds only the callback interface for a two-option menu, one method per option.
 */
package cn.valdafen.edm2.view;

/**
 * 两项选择弹窗的回调
 */
public class ConfirmPopWindow {
    public interface OnMenuSelectListener {
        void onMenuSelectOfOne();

        void onMenuSelectOfTwo();
    }
}
