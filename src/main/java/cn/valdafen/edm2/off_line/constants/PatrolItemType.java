/*
 * Item value type codes matching MaintainItem.type: number, options, text and inspection (6).
 */
package cn.valdafen.edm2.off_line.constants;

public class PatrolItemType {
    /** 数值类型 */
    public static final int NUMBER = 1;
    /** 选项*/
    public static final int OPTIONS = 2;
    /** 文本*/
    public static final int TEXT = 3;
    /** 检查类型*/
    public static final int INSPECTION = 6;
}
