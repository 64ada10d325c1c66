/*
 * Manages patrol task rows in the inventory table. insertData writes a downloaded task and marks
 * it with downloadState 1, and queryInvData reads every stored task back into beans.
 * updateInventoryState overwrites a task's invnum count, and deleteData removes a task together
 * with its point rows, calling DeviceInvInfoDBUtils so that point rows keyed by orderid do not
 * outlive their task. All methods work on a database passed in by the caller.
 */
package cn.valdafen.edm2.off_line.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.valdafen.edm2.off_line.entity.DeviceInventoryTask;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.util.ArrayList;
import java.util.List;

public class DeviceInvDBUtils extends BaseDBUtils{
    public final static String TAG = "DeviceInvDBUtils";

    /**
     * 写入巡检任务信息
     */
    public boolean insertData(SQLiteDatabase db, DeviceInventoryTask.DataBean.ListBean listBean) {
        ContentValues values = new ContentValues();

        // A null bean is rejected before anything is logged or written.
        if (listBean == null) return false;
        RenbetoLoger.e(TAG, "insertData id:"+listBean.getId()+", sn:"+listBean.getSn());
        // The task id from the bean becomes the primary key. It is stored as text and converted to
        // an integer by the column's affinity.
        putContentValues(values, DBHelper.id, listBean.getId());
        putContentValues(values, DBHelper.sn, listBean.getSn());
        putContentValues(values, DBHelper.creator_name, listBean.getCreator_name());
        putContentValues(values, DBHelper.create_time, listBean.getCreate_time());
        putContentValues(values, DBHelper.scope, listBean.getScope());
        putContentValues(values, DBHelper.plan_time_start, listBean.getPlan_time_start());
        putContentValues(values, DBHelper.plan_time_end, listBean.getPlan_time_end());
        putContentValues(values, DBHelper.operator_name, listBean.getOperator_name());
        putContentValues(values, DBHelper.totalnum, listBean.getTotalnum());
        putContentValues(values, DBHelper.invnum, listBean.getInvnum());
        putContentValues(values, DBHelper.scope_name, listBean.getScope_name());
        putContentValues(values, DBHelper.state, listBean.getState());
        putContentValues(values, DBHelper.time_to_run, listBean.getTime_to_run());
        putContentValues(values, DBHelper.is_operator, listBean.getIs_operator());
        // Every task written here gets downloadState 1, whatever the bean holds; queryInvData
        // reads the flag back through setDownlodState.
        putContentValues(values, DBHelper.downloadState, 1);

        try {
            // Unlike DeviceDBUtils, a duplicate id is not updated. insert returns -1 on the key
            // conflict, the method returns false, and the stored row stays as it was.
            long result = db.insert(DBHelper.TABLE_NAME_DEVICE_INVENTORY, null, values);
            if (result == -1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            RenbetoLoger.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Only the invnum column changes; the state column stays as stored. Returns 1 when a task with
     * this id exists and 0 otherwise.
     */
    public int updateInventoryState(SQLiteDatabase database, int id, int invnum) {
        RenbetoLoger.e(TAG, "updateInventoryState id:"+id);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.invnum, invnum);
        int itemCount = database.update(DBHelper.TABLE_NAME_DEVICE_INVENTORY, contentValues, DBHelper.id + " = ?", new String[]{String.valueOf(id)});

        return itemCount;
    }

    /**
     * Deletes the point rows whose orderid equals deletePar first, then the task whose id equals
     * deletePar, as two separate statements. Only the task row count is returned; the point count
     * is just logged.
     */
    public static int deleteData(SQLiteDatabase db, int deletePar) {

        // A new DeviceInvInfoDBUtils instance is created because this method is static and has no
        // instance to use.
        int deleteItem = new DeviceInvInfoDBUtils().deleteInfo(db, deletePar);
        int itemCount = db.delete(DBHelper.TABLE_NAME_DEVICE_INVENTORY, DBHelper.id + " = ?", new String[]{String.valueOf(deletePar)});
        RenbetoLoger.e(TAG, "deleteData id:"+deletePar+", count:"+itemCount+", itemCount:"+deleteItem);
        return itemCount;
    }

    /**
     * Returns every task in the table with no filter and no ordering, or an empty list when the
     * table is empty.
     */
    public List<DeviceInventoryTask.DataBean.ListBean> queryInvData(SQLiteDatabase database) {


        String columns[] = new String[]{
                DBHelper.id,
                DBHelper.sn,
                DBHelper.creator_name,
                DBHelper.create_time,
                DBHelper.scope,
                DBHelper.plan_time_start,
                DBHelper.plan_time_end,
                DBHelper.operator_name,
                DBHelper.totalnum,
                DBHelper.invnum,
                DBHelper.scope_name,
                DBHelper.state,
                DBHelper.time_to_run,
                DBHelper.is_operator,
                DBHelper.downloadState,};

        Cursor cursor = database.query(DBHelper.TABLE_NAME_DEVICE_INVENTORY, columns, null, null, null, null, null);

        List<DeviceInventoryTask.DataBean.ListBean> listBeans = new ArrayList<>();
        // Columns are looked up by name for every row. Integer fields stored as empty strings come
        // back as 0, and varchar fields stored empty come back as empty strings.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(getColumnIndexByName(cursor, DBHelper.id));
            String sn = cursor.getString(getColumnIndexByName(cursor,DBHelper.sn));
            String creator_name = cursor.getString(getColumnIndexByName(cursor,DBHelper.creator_name));
            String create_time = cursor.getString(getColumnIndexByName(cursor,DBHelper.create_time));
            int scope = cursor.getInt(getColumnIndexByName(cursor,DBHelper.scope));
            String plan_time_start = cursor.getString(getColumnIndexByName(cursor,DBHelper.plan_time_start));
            String plan_time_end = cursor.getString(getColumnIndexByName(cursor,DBHelper.plan_time_end));
            String operator_name = cursor.getString(getColumnIndexByName(cursor,DBHelper.operator_name));
            int totalnum = cursor.getInt(getColumnIndexByName(cursor,DBHelper.totalnum));
            int invnum = cursor.getInt(getColumnIndexByName(cursor,DBHelper.invnum));
            String scope_name = cursor.getString(getColumnIndexByName(cursor,DBHelper.scope_name));
            int state = cursor.getInt(getColumnIndexByName(cursor,DBHelper.state));
            int time_to_run = cursor.getInt(getColumnIndexByName(cursor,DBHelper.time_to_run));
            int is_operator = cursor.getInt(getColumnIndexByName(cursor,DBHelper.is_operator));
            int downloadState = cursor.getInt(getColumnIndexByName(cursor,DBHelper.downloadState));

            DeviceInventoryTask.DataBean.ListBean listItem = new DeviceInventoryTask.DataBean.ListBean();
            listItem.setId(id);
            listItem.setSn(sn);
            listItem.setCreator_name(creator_name);
            listItem.setCreate_time(create_time);
            listItem.setScope(scope);
            listItem.setPlan_time_start(plan_time_start);
            listItem.setPlan_time_end(plan_time_end);
            listItem.setOperator_name(operator_name);
            listItem.setTotalnum(totalnum);
            listItem.setInvnum(invnum);
            listItem.setScope_name(scope_name);
            listItem.setState(state);
            listItem.setTime_to_run(time_to_run);
            listItem.setIs_operator(is_operator);
            listItem.setDownlodState(downloadState);
            listBeans.add(listItem);
        }

        cursor.close();
        RenbetoLoger.e("queryInvData", "size:"+listBeans.size());
        return listBeans;
    }
}
