/*
 * Creates and opens the offline SQLite database through SQLiteOpenHelper, which calls onCreate
 * once, when the file does not exist yet, to build the task, point and device ledger tables. The
 * public column-name constants are shared by the DB utility classes. Those classes use them both
 * as ContentValues keys and in query selections, so a rename here changes the create statements
 * and every read and write together.
 */
package cn.valdafen.edm2.off_line.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

/**
 * Opens renbeto_off_line_data.db with three offline tables: tasks, device ledger entries, and the
 * points that tie tasks to devices.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "renbeto_off_line_data.db";//数据库名称
    /**
     * onUpgrade does nothing, so raising this number on an installed app leaves the existing
     * tables unchanged. Schema changes reach only databases created fresh.
     */
    private static final int VERSION = 1;//数据库版本号
    public static final String TABLE_NAME_DEVICE_INVENTORY = "inventory";//巡检任务表
    public static final String TABLE_NAME_DEVICE_INFO = "device_info";//台账信息表
    public static final String TABLE_NAME_INVENTORY_DEVICE = "inventory_device_info";//巡检点位信息表

    //字段
    public static final String id = "id";
    public static final String devid = "devid";
    public static final String orderid = "orderid";
    public static final String name = "name";
    public static final String sn = "sn";
    public static final String remark = "remark";
    public static final String location_id = "location_id";
    public static final String dept = "dept";
    public static final String location_name = "location_name";
    public static final String departname = "departname";
    public static final String manager_name = "manager_name";
    public static final String cate_cn = "cate_cn";
    public static final String brand_cn = "brand_cn";
    public static final String tid = "tid";
    public static final String inventory = "inventory";
    public static final String creator_name = "creator_name";
    public static final String create_time = "create_time";
    public static final String scope = "scope";
    public static final String plan_time_start = "plan_time_start";
    public static final String plan_time_end = "plan_time_end";
    public static final String operator_name = "operator_name";
    public static final String totalnum = "totalnum";
    public static final String invnum = "invnum";
    public static final String scope_name = "scope_name";
    public static final String state = "state";
    public static final String time_to_run = "time_to_run";
    public static final String is_operator = "is_operator";
    public static final String type = "type";
    public static final String value = "value";
    public static final String content = "content";
    public static final String nickname = "nickname";
    public static final String downloadState = "downloadState";

    /**
     * The database file is not opened or created here; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database file. The three tables have no foreign keys between them,
        // so the order of creation does not matter.
        creatInventoryTable(db);
        creatInventoryDeviceTable(db);
        creatDeviceInfoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 创建巡检任务表
     */
    private void creatInventoryTable(SQLiteDatabase db) {
        // id is an integer primary key, so inserting a task whose id already exists fails. Values
        // that putContentValues writes as strings, such as "3", are stored as integers in integer
        // columns through SQLite type affinity, while empty strings stay text.
        String sql = "create table " + TABLE_NAME_DEVICE_INVENTORY + "("
                + id + " integer PRIMARY KEY, "
                + sn + " varchar, "
                + creator_name + " varchar, "
                + create_time + " varchar, "
                + scope + " integer, "
                + plan_time_start + " varchar, "
                + plan_time_end + " varchar, "
                + operator_name + " varchar, "
                + totalnum + " integer, "
                + invnum + " integer, "
                + scope_name + " varchar, "
                + state + " integer, "
                + time_to_run + " integer, "
                + is_operator + " integer, "
                + downloadState + " integer )";
        // The statement is logged at error level only so it shows in the log; the log line does
        // not mean the statement failed.
        RenbetoLoger.e("creatInventoryTable", "execSQL sql:"+sql);
        db.execSQL(sql);
    }

    /**
     * 创建巡检点位信息表
     */
    private void creatInventoryDeviceTable(SQLiteDatabase db) {
        // Each row links one device (devid) to one task (orderid).
        // DeviceInvInfoDBUtils.updateInventoryState sets inventory to 1.
        String sql = "create table " + TABLE_NAME_INVENTORY_DEVICE + "("
                + id + " integer PRIMARY KEY, "
                + orderid + " integer, "
                + devid + " integer, "
                + inventory + " integer )";
        RenbetoLoger.e("creatInventoryTable", "execSQL sql:"+sql);
        db.execSQL(sql);
    }

    /**
     * 创建点位台账信息表
     */
    private void creatDeviceInfoTable(SQLiteDatabase db) {
        // devid is the primary key here, so there is at most one row per device.
        // DeviceDBUtils.insertData relies on the resulting insert failure to switch to an update.
        // tid is declared varchar, unlike the integer ids.
        String sql = "create table " + TABLE_NAME_DEVICE_INFO + "("
                + devid + " integer PRIMARY KEY , "
                + name + " varchar, "
                + sn + " varchar, "
                + remark + " varchar, "
                + location_id + " integer, "
                + dept + " integer, "
                + location_name + " varchar, "
                + departname + " varchar, "
                + manager_name + " varchar, "
                + cate_cn + " varchar, "
                + brand_cn + " varchar, "
                + tid + " varchar )";
        RenbetoLoger.e("creatDeviceInfoTable", "execSQL sql:"+sql);
        db.execSQL(sql);
    }

}
