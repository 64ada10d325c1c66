/*
 * Task status codes as stored: executing 1, waiting 2, finished 3, obsolete 5, overdue 9, accepted
 * 10, accept failed 11; the TASK_STATE values 0 and -1 are search filters, not statuses.
 */
package cn.valdafen.edm2.off_line.constants;

public class PatrolStatus {
    /** 待执行 */
    public static final int WAIT_FOR_EXECUTE = 2;
    /** 已完成 */
    public static final int FINISHED = 3;
    /** 已作废 */
    public static final int OBSOLETE = 5;
    /** 执行中 */
    public static final int IMPLEMENTATION = 1;
    /** 执行未接受 */
    public static final int ACCEPT_FAILED = 11;
    /** 逾期 */
    public static final int OUT_OF_DATE = 9;
    /** 已接受 */
    public static final int ACCEPT = 10;


    /**
     * 任务状态检索   0  未执行
     */
    public static final int TASK_STATE_UNEXECUTED =  0;
    /**
     * 任务状态检索   -1 所有
     */
    public static final int TASK_STATE_ALL =  -1;
}
