/*
 * Stores and reads device ledger rows in the device_info table, keyed by devid. insertData
 * flattens a ListBean into string ContentValues through putContentValues and falls back to
 * updateData when the insert fails, which gives insert-or-update behaviour. queryDeviceData reads
 * one device back into a new ListBean or returns null. Each method works on a SQLiteDatabase
 * passed in by the caller and does not close it.
 */
package cn.valdafen.edm2.off_line.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

public class DeviceDBUtils extends BaseDBUtils{
    public final static String TAG = "DeviceDBUtils";

    /**
     * Returns true when a row was inserted, or when an existing row with the same devid was
     * updated. Returns false when neither happened or an exception was thrown.
     */
    public boolean insertData(SQLiteDatabase database, InventoryDeviceInfo.DataBean.ListBean listBean) {
        ContentValues contentValues = new ContentValues();
        // devid goes in as text, for example "12", and is stored as the integer 12 through the
        // column's integer affinity. That is what lets the primary-key conflict and the later
        // devid = ? lookups match.
        putContentValues(contentValues, DBHelper.devid, listBean.getDevid());
        putContentValues(contentValues, DBHelper.name, listBean.getName());
        putContentValues(contentValues, DBHelper.sn, listBean.getSn());
        putContentValues(contentValues, DBHelper.remark, listBean.getRemark());
        putContentValues(contentValues, DBHelper.location_id, listBean.getLocation_id());
        putContentValues(contentValues, DBHelper.dept, listBean.getDept());
        putContentValues(contentValues, DBHelper.location_name, listBean.getLocation_name());
        putContentValues(contentValues, DBHelper.departname, listBean.getDepartname());
        putContentValues(contentValues, DBHelper.manager_name, listBean.getManager_name());
        putContentValues(contentValues, DBHelper.cate_cn, listBean.getCate_cn());
        putContentValues(contentValues, DBHelper.brand_cn, listBean.getBrand_cn());
        putContentValues(contentValues, DBHelper.tid, listBean.getTid());

        try {
            // SQLiteDatabase.insert returns -1 on a constraint failure such as a duplicate devid
            // instead of throwing, so the catch below handles only other errors.
            long sqlResult = database.insert(DBHelper.TABLE_NAME_DEVICE_INFO, null, contentValues);
            // The logged id comes from the bean; this table has no id column and does not store
            // it.
            RenbetoLoger.e(TAG, "insertData id:"+listBean.getId()+", name:"+listBean.getName()+", result:"+sqlResult);
            if (sqlResult == -1) {
                // 已存在则更新
                int itemCount = updateData(database, contentValues, listBean.getDevid());
                return itemCount > 0;
            }

            return true;
        } catch (Exception e) {
            RenbetoLoger.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Static, so it can be called without an instance. It rewrites every column in contentValues
     * on the row whose devid equals identify and returns the count, which is 0 or 1 because devid
     * is the primary key.
     */
    public static int updateData(SQLiteDatabase database, ContentValues contentValues, int identify) {

        // The device table has no id column, so any id key is dropped before the update.
        contentValues.remove(DBHelper.id);

        int itemCount = database.update(DBHelper.TABLE_NAME_DEVICE_INFO, contentValues, DBHelper.devid + " = ?", new String[]{String.valueOf(identify)});

        RenbetoLoger.e(TAG, "updateData id:"+identify+", count:"+itemCount);
        return itemCount;
    }

    /**
     * Returns null when no row has this devid. Otherwise it returns a fresh ListBean filled with
     * the twelve stored columns; fields such as id and orderid keep the bean's defaults.
     */
    public InventoryDeviceInfo.DataBean.ListBean queryDeviceData(SQLiteDatabase database, int devid) {
        String columns[] = new String[]{DBHelper.devid,DBHelper.name,DBHelper.sn,DBHelper.remark, DBHelper.location_id, DBHelper.dept, DBHelper.location_name, DBHelper.departname, DBHelper.manager_name, DBHelper.cate_cn, DBHelper.brand_cn, DBHelper.tid};

        Cursor cursor = database.query(DBHelper.TABLE_NAME_DEVICE_INFO, columns, DBHelper.devid + " = ? ", new String[]{String.valueOf(devid)}, null, null, null);

        InventoryDeviceInfo.DataBean.ListBean listBean = new InventoryDeviceInfo.DataBean.ListBean();
        // The primary key allows at most one matching row, so a single moveToNext is enough.
        if (cursor.moveToNext()) {
            int devid1 = cursor.getInt(getColumnIndexByName(cursor,DBHelper.devid));
            String name = cursor.getString(getColumnIndexByName(cursor,DBHelper.name));
            String sn = cursor.getString(getColumnIndexByName(cursor,DBHelper.sn));
            String remark = cursor.getString(getColumnIndexByName(cursor,DBHelper.remark));
            // Integer columns that were stored as an empty string read back as 0.
            int location_id = cursor.getInt(getColumnIndexByName(cursor,DBHelper.location_id));
            int dept = cursor.getInt(getColumnIndexByName(cursor,DBHelper.dept));
            String location_name = cursor.getString(getColumnIndexByName(cursor,DBHelper.location_name));
            String departname = cursor.getString(getColumnIndexByName(cursor,DBHelper.departname));
            String manager_name = cursor.getString(getColumnIndexByName(cursor,DBHelper.manager_name));
            String cate_cn = cursor.getString(getColumnIndexByName(cursor,DBHelper.cate_cn));
            String brand_cn = cursor.getString(getColumnIndexByName(cursor,DBHelper.brand_cn));
            String tid = cursor.getString(getColumnIndexByName(cursor,DBHelper.tid));
            // The cursor is closed on both branches: here, after the values are copied out, and in
            // the else branch before returning null.
            cursor.close();

            listBean.setDevid(devid1);
            listBean.setName(name);
            listBean.setSn(sn);
            listBean.setRemark(remark);
            listBean.setLocation_id(location_id);
            listBean.setDept(dept);
            listBean.setLocation_name(location_name);
            listBean.setDepartname(departname);
            listBean.setManager_name(manager_name);
            listBean.setCate_cn(cate_cn);
            listBean.setBrand_cn(brand_cn);
            listBean.setTid(tid);

        } else {
            cursor.close();
            return null;
        }

        return listBean;
    }
}
