/*
 * Display labels for the four task kinds: patrol, maintenance, inventory and spot check.
 */
package cn.valdafen.edm2.off_line.constants;

public class PopupConstants {
    public final static String STRING_PATROL = "巡检";
    public final static String STRING_MAINTAIN = "保养";
    public final static String STRING_INVENTORY = "盘点";
    public final static String STRING_SPOT_CHECK = "点检";
}
