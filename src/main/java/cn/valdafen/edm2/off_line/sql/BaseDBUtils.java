/*
 * Shared helpers for the offline table classes: they write values into ContentValues as strings
 * and look up cursor column indexes.
 */
package cn.valdafen.edm2.off_line.sql;

import android.content.ContentValues;
import android.database.Cursor;

public class BaseDBUtils {

    public void putContentValues(ContentValues contentValues,String key,Object value){
        // Null and the literal string "null" both become an empty string. Anything else goes
        // through String.valueOf, so Integer 12 becomes "12".
        if (value != null && !value.equals("null")){
            contentValues.put(key, String.valueOf(value));
        }else {
            contentValues.put(key,"");
        }
    }

    /**
     * Returns -1 when the cursor has no column with this name.
     */
    public int getColumnIndexByName(Cursor cursor,String name){
        int columnIndex = cursor.getColumnIndex(name);
        return columnIndex;
    }
}
