/*
 * Adds a badge count and a secondary type to JsMenu. Both are plain mutable ints that start at 0,
 * which is none of the listed subtypes.
 */
package cn.valdafen.edm2.bean.menu;

/**
 * 带角标数量的菜单；secondaryType 为报修单类待处理入口的子类型（2 分派、3 维修、4 验收）。
 */
public class JsBadgeMenu extends JsMenu {
    private int count;
    private int secondaryType;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSecondaryType() {
        return secondaryType;
    }

    public void setSecondaryType(int secondaryType) {
        this.secondaryType = secondaryType;
    }
}
