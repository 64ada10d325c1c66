/*
 * Top-level patrol answer: one PatrolParams plus the list of PatrolSpotCheck records, with
 * getSkipReasons reading through to the params' reason list.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡检应答数据：参数和巡检点列表
 */
public class PatrolSpotCheckList implements Serializable{

    private PatrolParams params;
    private List<PatrolSpotCheck> data;

    public PatrolSpotCheckList() {
        // Empty defaults keep getParams, getSkipReasons and getData from meeting null on a fresh
        // instance.
        params = new PatrolParams();
        data = new ArrayList<>();
    }

    public PatrolParams getParams() {
        return params;
    }

    public List<PatrolSkipReasons> getSkipReasons(){
        return params.getReasons();
    }

    public List<PatrolSpotCheck> getData() {
        return data;
    }

}
