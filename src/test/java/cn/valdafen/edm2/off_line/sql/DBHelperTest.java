package cn.valdafen.edm2.off_line.sql;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline stock-taking job keeps its plans and devices in the database DBHelper creates. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void createsTheOfflineTablesAndStoresRows() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{DBHelper.TABLE_NAME_DEVICE_INVENTORY, DBHelper.TABLE_NAME_DEVICE_INFO,
                DBHelper.TABLE_NAME_INVENTORY_DEVICE}) {
            try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name=?", new String[]{table})) {
                c.moveToFirst();
                assertEquals(table, 1, c.getInt(0));
            }
        }
        ContentValues v = new ContentValues();
        v.put(DBHelper.devid, 7);
        v.put(DBHelper.sn, "SN-7");
        db.insert(DBHelper.TABLE_NAME_DEVICE_INFO, null, v);
        try (Cursor c = db.rawQuery("SELECT sn FROM " + DBHelper.TABLE_NAME_DEVICE_INFO + " WHERE devid=?", new String[]{"7"})) {
            c.moveToFirst();
            assertEquals("SN-7", c.getString(0));
        }
    }
}
