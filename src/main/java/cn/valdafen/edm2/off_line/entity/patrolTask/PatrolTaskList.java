/*
 * Wraps a patrol payload of shared params and a task list, both non-null from construction, and
 * getSkipReasons forwards to the params' reasons list.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatrolTaskList implements Serializable {

    private PatrolParams params = new PatrolParams();
    private List<PatrolTask> data = new ArrayList<>();

    public PatrolParams getParams() {
        return params;
    }

    public List<PatrolSkipReasons> getSkipReasons() {

        return params.getReasons();
    }

    public List<PatrolTask> getData() {
        return data;
    }
}
