/*
 * Manages the inventory_device_info rows that link devices to patrol tasks. insertData writes a
 * link, queryInvInfoData lists the links of one task by orderid, and updateInventoryState sets a
 * link's inventory flag to 1. deleteInfo removes all links of a task; DeviceInvDBUtils.deleteData
 * calls it before deleting the task itself.
 */
package cn.valdafen.edm2.off_line.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.util.ArrayList;
import java.util.List;

public class DeviceInvInfoDBUtils extends BaseDBUtils{
    public final static String TAG = "DeviceInvInfoDBUtils";

    /**
     * 写入巡检点位信息
     */
    public boolean insertData(SQLiteDatabase database, InventoryDeviceInfo.DataBean.ListBean listBean) {
        ContentValues contentValues = new ContentValues();

        // Null beans are rejected before logging.
        if (listBean == null) return false;

        RenbetoLoger.e(TAG, "insertData id:"+listBean.getId()+", devid:"+listBean.getDevid()+", orderid:"+listBean.getOrderid());
        // Values are put directly instead of through putContentValues, so they keep the types the
        // getters return rather than becoming strings.
        contentValues.put(DBHelper.id, listBean.getId());
        contentValues.put(DBHelper.devid, listBean.getDevid());
        contentValues.put(DBHelper.orderid, listBean.getOrderid());
        contentValues.put(DBHelper.inventory, listBean.getInventory());

        try {
            // The insert result is not checked, so a duplicate id, which makes insert return -1,
            // still yields true.
            database.insert(DBHelper.TABLE_NAME_INVENTORY_DEVICE, null, contentValues);
            return true;
        } catch (Exception e) {
            RenbetoLoger.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * The argument is matched against the id column, not devid, and inventory is set to 1. Returns
     * the number of rows changed, 0 or 1.
     */
    public int updateInventoryState(SQLiteDatabase database, int devid) {
        RenbetoLoger.e(TAG, "updateInventoryState id:"+devid);
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.inventory, 1);
        int itemCount = database.update(DBHelper.TABLE_NAME_INVENTORY_DEVICE, contentValues, DBHelper.id + " = ?", new String[]{String.valueOf(devid)});
        return itemCount;
    }

    /**
     * Deletes every link of the task and returns how many were removed, 0 if the task had none.
     */
    public int deleteInfo(SQLiteDatabase database, int orderid) {
        RenbetoLoger.e(TAG, "deleteInfo orderid:"+orderid);
        int itemCount = database.delete(DBHelper.TABLE_NAME_INVENTORY_DEVICE, DBHelper.orderid + " = ?", new String[]{String.valueOf(orderid)});
        return itemCount;
    }

    /**
     * Only id, devid and inventory are read; orderid is filled in from the argument, since every
     * matching row has it. Returns an empty list when the task has no links.
     */
    public List<InventoryDeviceInfo.DataBean.ListBean> queryInvInfoData(SQLiteDatabase database, int orderid) {
        String columns[] = new String[]{DBHelper.id,DBHelper.devid, DBHelper.inventory};

        Cursor cursor = database.query(DBHelper.TABLE_NAME_INVENTORY_DEVICE, columns, DBHelper.orderid + " = ? ", new String[]{String.valueOf(orderid)}, null, null, null);

        List<InventoryDeviceInfo.DataBean.ListBean> listBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(getColumnIndexByName(cursor, DBHelper.id));
            int devid = cursor.getInt(getColumnIndexByName(cursor,DBHelper.devid));
            int inventory = cursor.getInt(getColumnIndexByName(cursor,DBHelper.inventory));

            InventoryDeviceInfo.DataBean.ListBean listBean = new InventoryDeviceInfo.DataBean.ListBean();
            listBean.setId(id);
            listBean.setOrderid(orderid);
            listBean.setDevid(devid);
            listBean.setInventory(inventory);

            listBeans.add(listBean);
        }
        cursor.close();

        return listBeans;
    }
}
