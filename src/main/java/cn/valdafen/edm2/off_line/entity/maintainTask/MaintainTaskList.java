/*
 * Wraps a list of maintenance tasks that starts empty and is exposed only through getData.
 */
package cn.valdafen.edm2.off_line.entity.maintainTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaintainTaskList implements Serializable{
    public List<MaintainTask> getData() {
        return data;
    }

    private List<MaintainTask> data = new ArrayList<>();
}
