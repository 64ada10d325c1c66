/*
 * Read-only label/value pair with two int flags: there are getters only, so unset strings read
 * null and unset flags read 0.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

/**
 * 巡检任务/点位的动态显示字段：left_text 为名称，right_text 为值；
 * type=1 时 right_text 是选项值，search=1 表示可作为筛选条件。
 */
public class PatrolDynamicText {
    private String left_text;
    private String right_text;
    private int search;
    private int type;

    public String getLeft_text() {
        return left_text;
    }

    public String getRight_text() {
        return right_text;
    }

    public int getSearch() {
        return search;
    }

    public int getType() {
        return type;
    }
}
