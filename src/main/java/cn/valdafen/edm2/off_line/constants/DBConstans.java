/*
 * Shared constants for the offline store: the database file name and schema version, string keys
 * named EXTRA_, upload state codes kept per record, operation codes, item kinds and request codes
 * for the edit screens.
 */
package cn.valdafen.edm2.off_line.constants;

public class DBConstans {
    public static final String DB_NAME = "renbeto_off_line_data.db";

    public static final int DB_VERSION = 1;

    public static final String EXTRA_IS_SCANED = "is_scaned";

    public static final String EXTRA_RECORD_ID = "record_id";

    public static final String EXTRA_IS_ALLOW_CHOOSE_PHOTO = "is_allow_choose_photo";

    public static final String EXTRA_ITEM_ID = "item_id";

    public static final String EXTRA_ITEM_POSITION = "item_position";

    public static final String EXTRA_IS_LOGIN = "is_login";

    public static final String EXTRA_TASK_ID = "task_id";

    public static final String EXTRA_ITEM_TYPE = "item_type";


    /**
     * Upload state codes 0 to 3; UPLOAD_FAILD marks a record that has to be uploaded again.
     */
    public static final int UPLOAD_DEFAULT = 0;//默认
    public static final int UPLOAD_SUCCESS = 1;//上传成功
    public static final int UPLOAD_FAILD = 2;//上传失败（需要重新上传）
    public static final int UPLOAD_ATM_FAILED = 3;//上传atm失败

    /**
     * Shares the value 0 with UPLOAD_DEFAULT, so a stored 0 matches both names.
     */
    public static final int UPLOAD_UNKOWN = 0; //不需要上传

    /**
     * Operation codes 1 to 3 for upload, download and delete.
     */
    public static class OperationType{
        public static final int UPLOAD = 1; //上传
        public static final int DOWNLOAD = 2; //下载
        public static final int DELETE = 3; //删除
    }

    public static final int item_type_patrol = 1;//巡检任务项
    public static final int item_type_patrol_spot_check = 2;//巡检点检任务项

    /**
     * Request codes 1001 to 1003 for the three edit screens; each must stay distinct from the
     * others.
     */
    public static final int REQUEST_EDIT_PATROL_TASK = 1001; //编辑巡检任务
    public static final int REQUEST_EDIT_PATROL_LINE = 1002; //编辑巡检任线路
    public static final int REQUEST_EDIT_PATROL_ITEM = 1003; //编辑巡检任项
}
