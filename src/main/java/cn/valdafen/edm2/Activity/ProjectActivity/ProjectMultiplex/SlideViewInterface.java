/*
 * Declares showing or hiding a layout by position, and clearing data.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

public interface SlideViewInterface {

    public void layoutManage(int pos, int what, boolean show);

    public void clearData();
}
