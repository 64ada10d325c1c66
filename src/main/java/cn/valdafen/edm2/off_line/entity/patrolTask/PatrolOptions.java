/*
 * A named list of PatrolOption plus the selected index, which is the only field with a setter.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个命名的选项组；sel 为界面上选中的位置，-1 表示未选。
 */
public class PatrolOptions {
    private String name;
    private List<PatrolOption> options = new ArrayList<>();
    /**
     * Starts at -1, so a group reads as unselected until setSel is called.
     */
    private int sel = -1;

    public String getName() {
        return name;
    }

    public List<PatrolOption> getOptions() {
        return options;
    }

    public int getSel() {
        return sel;
    }

    public void setSel(int sel) {
        this.sel = sel;
    }
}
