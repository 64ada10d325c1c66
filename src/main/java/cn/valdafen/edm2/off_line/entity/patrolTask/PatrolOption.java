/*
 * Read-only text and int value pair; an unset value reads 0.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

/**
 * 选项组中的一项：显示文字与取值。
 */
public class PatrolOption {
    private String text;
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
