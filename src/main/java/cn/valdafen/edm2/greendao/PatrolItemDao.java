/*
 * Maps PatrolItem objects to rows of the PATROL_ITEM table, which has 22 columns, and back.
 * Properties fixes each field's ordinal, and the same ordinal is used everywhere. It is the
 * column's position in createTable, the cursor column at offset plus ordinal in readEntity, and
 * the statement parameter at ordinal plus one in bindValues. The four primitive fields (id,
 * recordid, itemid, type) are NOT NULL columns that are always written and read directly. Every
 * wrapper or String field is nullable: it is bound only when non-null and read back as null when
 * the column is NULL. Adding or reordering a column means changing Properties, createTable, both
 * bindValues and both readEntity methods in step.
 */
package cn.valdafen.edm2.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PATROL_ITEM".
*/
public class PatrolItemDao extends AbstractDao<PatrolItem, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PATROL_ITEM";

    /**
     * Properties of entity PatrolItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Id is the only property with the flag true and maps to the "_id" column. Fields with
         * primitive types (long, int) match NOT NULL columns, while wrapper and String types match
         * nullable ones.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Taskid = new Property(1, Long.class, "taskid", false, "TASKID");
        public final static Property Devid = new Property(2, Integer.class, "devid", false, "DEVID");
        public final static Property Recordid = new Property(3, long.class, "recordid", false, "RECORDID");
        public final static Property Device_sn = new Property(4, String.class, "device_sn", false, "DEVICE_SN");
        public final static Property Correct_option = new Property(5, String.class, "correct_option", false, "CORRECT_OPTION");
        public final static Property Is_abnormal = new Property(6, Integer.class, "is_abnormal", false, "IS_ABNORMAL");
        public final static Property Is_erases = new Property(7, Integer.class, "is_erases", false, "IS_ERASES");
        public final static Property Is_has_deal = new Property(8, Integer.class, "is_has_deal", false, "IS_HAS_DEAL");
        public final static Property Item_remark = new Property(9, String.class, "item_remark", false, "ITEM_REMARK");
        public final static Property Itemid = new Property(10, int.class, "itemid", false, "ITEMID");
        public final static Property Lower_limit = new Property(11, String.class, "lower_limit", false, "LOWER_LIMIT");
        public final static Property Name = new Property(12, String.class, "name", false, "NAME");
        public final static Property Reference_value = new Property(13, String.class, "reference_value", false, "REFERENCE_VALUE");
        public final static Property Remark = new Property(14, String.class, "remark", false, "REMARK");
        public final static Property Time = new Property(15, String.class, "time", false, "TIME");
        public final static Property Treating_record = new Property(16, String.class, "treating_record", false, "TREATING_RECORD");
        public final static Property Type = new Property(17, int.class, "type", false, "TYPE");
        public final static Property Upper_limit = new Property(18, String.class, "upper_limit", false, "UPPER_LIMIT");
        public final static Property Value = new Property(19, String.class, "value", false, "VALUE");
        public final static Property Attachments_path = new Property(20, String.class, "attachments_path", false, "ATTACHMENTS_PATH");
        public final static Property Attachments_ids = new Property(21, String.class, "attachments_ids", false, "ATTACHMENTS_IDS");
    }


    /**
     * Builds the DAO from a config alone, without an owning session.
     */
    public PatrolItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The form DaoSession uses, so the DAO is tied to that session.
     */
    public PatrolItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as is. With false, SQLite reports an
        // error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals, as shown by the trailing index
        // comments. Because "_id" is INTEGER PRIMARY KEY, SQLite treats it as the rowid, which is
        // what lets updateKeyAfterInsert store the insert's rowId as the id.
        db.execSQL("CREATE TABLE " + constraint + "\"PATROL_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TASKID\" INTEGER," + // 1: taskid
                "\"DEVID\" INTEGER," + // 2: devid
                "\"RECORDID\" INTEGER NOT NULL ," + // 3: recordid
                "\"DEVICE_SN\" TEXT," + // 4: device_sn
                "\"CORRECT_OPTION\" TEXT," + // 5: correct_option
                "\"IS_ABNORMAL\" INTEGER," + // 6: is_abnormal
                "\"IS_ERASES\" INTEGER," + // 7: is_erases
                "\"IS_HAS_DEAL\" INTEGER," + // 8: is_has_deal
                "\"ITEM_REMARK\" TEXT," + // 9: item_remark
                "\"ITEMID\" INTEGER NOT NULL ," + // 10: itemid
                "\"LOWER_LIMIT\" TEXT," + // 11: lower_limit
                "\"NAME\" TEXT," + // 12: name
                "\"REFERENCE_VALUE\" TEXT," + // 13: reference_value
                "\"REMARK\" TEXT," + // 14: remark
                "\"TIME\" TEXT," + // 15: time
                "\"TREATING_RECORD\" TEXT," + // 16: treating_record
                "\"TYPE\" INTEGER NOT NULL ," + // 17: type
                "\"UPPER_LIMIT\" TEXT," + // 18: upper_limit
                "\"VALUE\" TEXT," + // 19: value
                "\"ATTACHMENTS_PATH\" TEXT," + // 20: attachments_path
                "\"ATTACHMENTS_IDS\" TEXT);"); // 21: attachments_ids
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATROL_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PatrolItem entity) {
        // Clearing first resets every parameter to NULL. A reused statement then cannot keep a
        // previous entity's value in a slot that is skipped below because the field is null.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so each index is the ordinal plus one. For example,
        // Taskid has ordinal 1 and binds at index 2. The primitive id has no null case and is
        // always bound.
        stmt.bindLong(1, entity.getId());
 
        // A null taskid is not bound, so the column gets NULL from the earlier clearBindings.
        Long taskid = entity.getTaskid();
        if (taskid != null) {
            stmt.bindLong(2, taskid);
        }
 
        // Integer values are bound with bindLong by widening to long. SQLite stores both as
        // INTEGER.
        Integer devid = entity.getDevid();
        if (devid != null) {
            stmt.bindLong(3, devid);
        }
        // The primitive recordid is always bound, which satisfies the NOT NULL column; a Java
        // default of 0 is written as 0.
        stmt.bindLong(4, entity.getRecordid());
 
        String device_sn = entity.getDevice_sn();
        if (device_sn != null) {
            stmt.bindString(5, device_sn);
        }
 
        String correct_option = entity.getCorrect_option();
        if (correct_option != null) {
            stmt.bindString(6, correct_option);
        }
 
        Integer is_abnormal = entity.getIs_abnormal();
        if (is_abnormal != null) {
            stmt.bindLong(7, is_abnormal);
        }
 
        Integer is_erases = entity.getIs_erases();
        if (is_erases != null) {
            stmt.bindLong(8, is_erases);
        }
 
        Integer is_has_deal = entity.getIs_has_deal();
        if (is_has_deal != null) {
            stmt.bindLong(9, is_has_deal);
        }
 
        String item_remark = entity.getItem_remark();
        if (item_remark != null) {
            stmt.bindString(10, item_remark);
        }
        // itemid is primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(11, entity.getItemid());
 
        String lower_limit = entity.getLower_limit();
        if (lower_limit != null) {
            stmt.bindString(12, lower_limit);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
 
        String reference_value = entity.getReference_value();
        if (reference_value != null) {
            stmt.bindString(14, reference_value);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(16, time);
        }
 
        String treating_record = entity.getTreating_record();
        if (treating_record != null) {
            stmt.bindString(17, treating_record);
        }
        // type is primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(18, entity.getType());
 
        String upper_limit = entity.getUpper_limit();
        if (upper_limit != null) {
            stmt.bindString(19, upper_limit);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(20, value);
        }
 
        String attachments_path = entity.getAttachments_path();
        if (attachments_path != null) {
            stmt.bindString(21, attachments_path);
        }
 
        String attachments_ids = entity.getAttachments_ids();
        if (attachments_ids != null) {
            // The last parameter, index 22, corresponds to ordinal 21, the last column in
            // createTable.
            stmt.bindString(22, attachments_ids);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PatrolItem entity) {
        // Mirrors the DatabaseStatement overload exactly, with the same indexes, null checks and
        // order, for Android's SQLiteStatement. A column change must be made in both methods.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Long taskid = entity.getTaskid();
        if (taskid != null) {
            stmt.bindLong(2, taskid);
        }
 
        Integer devid = entity.getDevid();
        if (devid != null) {
            stmt.bindLong(3, devid);
        }
        stmt.bindLong(4, entity.getRecordid());
 
        String device_sn = entity.getDevice_sn();
        if (device_sn != null) {
            stmt.bindString(5, device_sn);
        }
 
        String correct_option = entity.getCorrect_option();
        if (correct_option != null) {
            stmt.bindString(6, correct_option);
        }
 
        Integer is_abnormal = entity.getIs_abnormal();
        if (is_abnormal != null) {
            stmt.bindLong(7, is_abnormal);
        }
 
        Integer is_erases = entity.getIs_erases();
        if (is_erases != null) {
            stmt.bindLong(8, is_erases);
        }
 
        Integer is_has_deal = entity.getIs_has_deal();
        if (is_has_deal != null) {
            stmt.bindLong(9, is_has_deal);
        }
 
        String item_remark = entity.getItem_remark();
        if (item_remark != null) {
            stmt.bindString(10, item_remark);
        }
        stmt.bindLong(11, entity.getItemid());
 
        String lower_limit = entity.getLower_limit();
        if (lower_limit != null) {
            stmt.bindString(12, lower_limit);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
 
        String reference_value = entity.getReference_value();
        if (reference_value != null) {
            stmt.bindString(14, reference_value);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(16, time);
        }
 
        String treating_record = entity.getTreating_record();
        if (treating_record != null) {
            stmt.bindString(17, treating_record);
        }
        stmt.bindLong(18, entity.getType());
 
        String upper_limit = entity.getUpper_limit();
        if (upper_limit != null) {
            stmt.bindString(19, upper_limit);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(20, value);
        }
 
        String attachments_path = entity.getAttachments_path();
        if (attachments_path != null) {
            stmt.bindString(21, attachments_path);
        }
 
        String attachments_ids = entity.getAttachments_ids();
        if (attachments_ids != null) {
            stmt.bindString(22, attachments_ids);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key sits at offset plus
        // 0. For example, with offset 5 the id is read from column 5.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PatrolItem readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position and must follow the Properties order. The isNull checks
        // turn SQL NULL into Java null instead of relying on what getLong, getInt or getString
        // return for a NULL column. The four primitive columns (offsets 0, 3, 10 and 17) are read
        // without a check, which relies on their NOT NULL constraints.
        PatrolItem entity = new PatrolItem( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // taskid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // devid
            cursor.getLong(offset + 3), // recordid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device_sn
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // correct_option
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // is_abnormal
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // is_erases
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // is_has_deal
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // item_remark
            cursor.getInt(offset + 10), // itemid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lower_limit
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // reference_value
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // remark
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // time
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // treating_record
            cursor.getInt(offset + 17), // type
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // upper_limit
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // value
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // attachments_path
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // attachments_ids
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PatrolItem entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting null where a
        // nullable column is NULL. No value from the instance's earlier state survives.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTaskid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDevid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRecordid(cursor.getLong(offset + 3));
        entity.setDevice_sn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCorrect_option(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_abnormal(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIs_erases(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIs_has_deal(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setItem_remark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setItemid(cursor.getInt(offset + 10));
        entity.setLower_limit(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReference_value(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTreating_record(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setType(cursor.getInt(offset + 17));
        entity.setUpper_limit(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setValue(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAttachments_path(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAttachments_ids(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PatrolItem entity, long rowId) {
        // With "_id" as INTEGER PRIMARY KEY, the rowId is the new row's _id. Writing it into the
        // entity and returning it as the key keeps the object and the row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PatrolItem entity) {
        // A null entity yields a null key. Otherwise the primitive id is boxed, so a non-null
        // entity never gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PatrolItem entity) {
        // Every call throws UnsupportedOperationException, whatever the entity. Any base-class
        // path that calls hasKey therefore cannot be used with this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the base class that PatrolItem instances may be changed in place by the DAO.
        return true;
    }
    
}
