/*
 * Maps PatrolTask objects to and from rows of the PATROL_TASK SQLite table through greenDAO's
 * AbstractDao. Properties gives each column a fixed ordinal, and createTable and dropTable manage
 * the table itself. On writes, the two bindValues overloads copy entity fields into a prepared
 * statement's 1-based parameters. On reads, readKey and both readEntity forms take them back from
 * a cursor at 0-based positions counted from a caller-supplied offset. The column order must stay
 * identical across Properties, the CREATE statement, every bind index and every cursor offset,
 * since each is hard-coded separately.
 */
package cn.valdafen.edm2.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO whose primary key type is Long, taken from the entity's id field; a null id means the row
 * has not been stored yet.
 */
public class PatrolTaskDao extends AbstractDao<PatrolTask, Long> {

    /**
     * Same table name that createTable and dropTable write out as a quoted literal, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "PATROL_TASK";

    /**
     * Properties of entity PatrolTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is the column ordinal, which equals the cursor
         * offset read in readEntity and is one less than the parameter index used in bindValues;
         * only Id passes true as the primary-key flag, and it maps to the column named _id rather
         * than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * State is the only field declared as primitive int, which is why its column is NOT NULL
         * and why it is bound and read without any null check.
         */
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property Plan_sn = new Property(3, String.class, "plan_sn", false, "PLAN_SN");
        public final static Property Task_responser_name = new Property(4, String.class, "task_responser_name", false, "TASK_RESPONSER_NAME");
        public final static Property Plan_name = new Property(5, String.class, "plan_name", false, "PLAN_NAME");
        public final static Property Start_time = new Property(6, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(7, String.class, "end_time", false, "END_TIME");
        public final static Property Exec_stime = new Property(8, String.class, "exec_stime", false, "EXEC_STIME");
        public final static Property Exec_etime = new Property(9, String.class, "exec_etime", false, "EXEC_ETIME");
        /**
         * The four count fields and delay_day are held as Strings and stored in TEXT columns, so
         * any numeric comparison or sorting on them in SQL is textual, e.g. "10" sorts before "9".
         */
        public final static Property Item_count = new Property(10, String.class, "item_count", false, "ITEM_COUNT");
        public final static Property Patrol_count = new Property(11, String.class, "patrol_count", false, "PATROL_COUNT");
        public final static Property Lost_count = new Property(12, String.class, "lost_count", false, "LOST_COUNT");
        public final static Property Abnormal_count = new Property(13, String.class, "abnormal_count", false, "ABNORMAL_COUNT");
        public final static Property Delay_day = new Property(14, String.class, "delay_day", false, "DELAY_DAY");
        public final static Property Plan_scope = new Property(15, String.class, "plan_scope", false, "PLAN_SCOPE");
        public final static Property Remark = new Property(16, String.class, "remark", false, "REMARK");
        /**
         * From here to the end the fields use the Integer wrapper, so each may be null and maps to
         * a nullable INTEGER column rather than defaulting to zero.
         */
        public final static Property Setting_no_scan = new Property(17, Integer.class, "setting_no_scan", false, "SETTING_NO_SCAN");
        public final static Property Setting_scan_one = new Property(18, Integer.class, "setting_scan_one", false, "SETTING_SCAN_ONE");
        public final static Property Setting_write_fail = new Property(19, Integer.class, "setting_write_fail", false, "SETTING_WRITE_FAIL");
        public final static Property Is_scaned_one = new Property(20, Integer.class, "is_scaned_one", false, "IS_SCANED_ONE");
        public final static Property Allow_choose_photo = new Property(21, Integer.class, "allow_choose_photo", false, "ALLOW_CHOOSE_PHOTO");
        public final static Property Upload_state = new Property(22, Integer.class, "upload_state", false, "UPLOAD_STATE");
        public final static Property Download_state = new Property(23, Integer.class, "download_state", false, "DOWNLOAD_STATE");
    }


    /**
     * Builds the DAO from a configuration alone, with no owning session.
     */
    public PatrolTaskDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also keeps a reference to the DaoSession that created it.
     */
    public PatrolTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, a second call on a database that already has the table makes
        // execSQL fail; with true the statement becomes a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert that
        // leaves it NULL gets a generated value, which updateKeyAfterInsert then copies back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"PATROL_TASK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATE\" INTEGER NOT NULL ," + // 1: state
                "\"SN\" TEXT," + // 2: sn
                "\"PLAN_SN\" TEXT," + // 3: plan_sn
                "\"TASK_RESPONSER_NAME\" TEXT," + // 4: task_responser_name
                "\"PLAN_NAME\" TEXT," + // 5: plan_name
                "\"START_TIME\" TEXT," + // 6: start_time
                "\"END_TIME\" TEXT," + // 7: end_time
                "\"EXEC_STIME\" TEXT," + // 8: exec_stime
                "\"EXEC_ETIME\" TEXT," + // 9: exec_etime
                "\"ITEM_COUNT\" TEXT," + // 10: item_count
                "\"PATROL_COUNT\" TEXT," + // 11: patrol_count
                "\"LOST_COUNT\" TEXT," + // 12: lost_count
                "\"ABNORMAL_COUNT\" TEXT," + // 13: abnormal_count
                "\"DELAY_DAY\" TEXT," + // 14: delay_day
                "\"PLAN_SCOPE\" TEXT," + // 15: plan_scope
                "\"REMARK\" TEXT," + // 16: remark
                "\"SETTING_NO_SCAN\" INTEGER," + // 17: setting_no_scan
                "\"SETTING_SCAN_ONE\" INTEGER," + // 18: setting_scan_one
                "\"SETTING_WRITE_FAIL\" INTEGER," + // 19: setting_write_fail
                "\"IS_SCANED_ONE\" INTEGER," + // 20: is_scaned_one
                "\"ALLOW_CHOOSE_PHOTO\" INTEGER," + // 21: allow_choose_photo
                "\"UPLOAD_STATE\" INTEGER," + // 22: upload_state
                "\"DOWNLOAD_STATE\" INTEGER);"); // 23: download_state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement reads DROP TABLE IF EXISTS "PATROL_TASK" and succeeds
        // even when the table is absent; with false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATROL_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatrolTask entity) {
        // The prepared statement is reused across entities, and null fields below are skipped
        // rather than bound. Clearing first makes every skipped parameter NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL), letting SQLite assign the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check because the getter returns a primitive; parameter 2 corresponds
        // to ordinal 1.
        stmt.bindLong(2, entity.getState());
 
        // Each nullable String follows the same pattern: bind at ordinal plus one when present,
        // otherwise leave the cleared NULL in place.
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }
 
        String plan_sn = entity.getPlan_sn();
        if (plan_sn != null) {
            stmt.bindString(4, plan_sn);
        }
 
        String task_responser_name = entity.getTask_responser_name();
        if (task_responser_name != null) {
            stmt.bindString(5, task_responser_name);
        }
 
        String plan_name = entity.getPlan_name();
        if (plan_name != null) {
            stmt.bindString(6, plan_name);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(7, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(8, end_time);
        }
 
        String exec_stime = entity.getExec_stime();
        if (exec_stime != null) {
            stmt.bindString(9, exec_stime);
        }
 
        String exec_etime = entity.getExec_etime();
        if (exec_etime != null) {
            stmt.bindString(10, exec_etime);
        }
 
        String item_count = entity.getItem_count();
        if (item_count != null) {
            stmt.bindString(11, item_count);
        }
 
        String patrol_count = entity.getPatrol_count();
        if (patrol_count != null) {
            stmt.bindString(12, patrol_count);
        }
 
        String lost_count = entity.getLost_count();
        if (lost_count != null) {
            stmt.bindString(13, lost_count);
        }
 
        String abnormal_count = entity.getAbnormal_count();
        if (abnormal_count != null) {
            stmt.bindString(14, abnormal_count);
        }
 
        String delay_day = entity.getDelay_day();
        if (delay_day != null) {
            stmt.bindString(15, delay_day);
        }
 
        String plan_scope = entity.getPlan_scope();
        if (plan_scope != null) {
            stmt.bindString(16, plan_scope);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }
 
        // The Integer is unboxed and widened to long for bindLong; unboxing happens only after the
        // null check, so a null value never reaches it.
        Integer setting_no_scan = entity.getSetting_no_scan();
        if (setting_no_scan != null) {
            stmt.bindLong(18, setting_no_scan);
        }
 
        Integer setting_scan_one = entity.getSetting_scan_one();
        if (setting_scan_one != null) {
            stmt.bindLong(19, setting_scan_one);
        }
 
        Integer setting_write_fail = entity.getSetting_write_fail();
        if (setting_write_fail != null) {
            stmt.bindLong(20, setting_write_fail);
        }
 
        Integer is_scaned_one = entity.getIs_scaned_one();
        if (is_scaned_one != null) {
            stmt.bindLong(21, is_scaned_one);
        }
 
        Integer allow_choose_photo = entity.getAllow_choose_photo();
        if (allow_choose_photo != null) {
            stmt.bindLong(22, allow_choose_photo);
        }
 
        Integer upload_state = entity.getUpload_state();
        if (upload_state != null) {
            stmt.bindLong(23, upload_state);
        }
 
        Integer download_state = entity.getDownload_state();
        if (download_state != null) {
            // Index 24 is the last parameter, matching the 24 columns in createTable; adding a
            // column means extending this list and the matching offsets in readEntity.
            stmt.bindLong(24, download_state);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; the two
     * bodies must be changed together or inserts through the two paths will store different
     * columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PatrolTask entity) {
        // Cleared for the same reason as in the other overload, so skipped null fields become NULL
        // rather than stale values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // State is again bound unconditionally at parameter 2, as in the other overload.
        stmt.bindLong(2, entity.getState());
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }
 
        String plan_sn = entity.getPlan_sn();
        if (plan_sn != null) {
            stmt.bindString(4, plan_sn);
        }
 
        String task_responser_name = entity.getTask_responser_name();
        if (task_responser_name != null) {
            stmt.bindString(5, task_responser_name);
        }
 
        String plan_name = entity.getPlan_name();
        if (plan_name != null) {
            stmt.bindString(6, plan_name);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(7, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(8, end_time);
        }
 
        String exec_stime = entity.getExec_stime();
        if (exec_stime != null) {
            stmt.bindString(9, exec_stime);
        }
 
        String exec_etime = entity.getExec_etime();
        if (exec_etime != null) {
            stmt.bindString(10, exec_etime);
        }
 
        String item_count = entity.getItem_count();
        if (item_count != null) {
            stmt.bindString(11, item_count);
        }
 
        String patrol_count = entity.getPatrol_count();
        if (patrol_count != null) {
            stmt.bindString(12, patrol_count);
        }
 
        String lost_count = entity.getLost_count();
        if (lost_count != null) {
            stmt.bindString(13, lost_count);
        }
 
        String abnormal_count = entity.getAbnormal_count();
        if (abnormal_count != null) {
            stmt.bindString(14, abnormal_count);
        }
 
        String delay_day = entity.getDelay_day();
        if (delay_day != null) {
            stmt.bindString(15, delay_day);
        }
 
        String plan_scope = entity.getPlan_scope();
        if (plan_scope != null) {
            stmt.bindString(16, plan_scope);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }
 
        Integer setting_no_scan = entity.getSetting_no_scan();
        if (setting_no_scan != null) {
            stmt.bindLong(18, setting_no_scan);
        }
 
        Integer setting_scan_one = entity.getSetting_scan_one();
        if (setting_scan_one != null) {
            stmt.bindLong(19, setting_scan_one);
        }
 
        Integer setting_write_fail = entity.getSetting_write_fail();
        if (setting_write_fail != null) {
            stmt.bindLong(20, setting_write_fail);
        }
 
        Integer is_scaned_one = entity.getIs_scaned_one();
        if (is_scaned_one != null) {
            stmt.bindLong(21, is_scaned_one);
        }
 
        Integer allow_choose_photo = entity.getAllow_choose_photo();
        if (allow_choose_photo != null) {
            stmt.bindLong(22, allow_choose_photo);
        }
 
        Integer upload_state = entity.getUpload_state();
        if (upload_state != null) {
            stmt.bindLong(23, upload_state);
        }
 
        Integer download_state = entity.getDownload_state();
        if (download_state != null) {
            stmt.bindLong(24, download_state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block; for example, with offset 5 it
        // is read from cursor column 5, and an SQL NULL gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PatrolTask entity, long rowId) {
        // rowId is the value SQLite assigned or kept for _id during the insert; storing it back
        // means later update or delete calls find the row, e.g. the first insert into an empty
        // table with a null id yields 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PatrolTask entity) {
        // A null entity yields a null key here instead of throwing, unlike hasKey below, which
        // dereferences the entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PatrolTask entity) {
        // An entity counts as persisted exactly when its id is non-null, which is the state that
        // updateKeyAfterInsert produces.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing PatrolTask instances to be refreshed in place through the
        // three-argument readEntity instead of only being rebuilt.
        return true;
    }
    
    @Override
    public PatrolTask readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's 24 columns start partway through a wider result row; with
        // offset 3, id comes from column 3, state from column 4 and download_state from column 26.
        // Constructor arguments must stay in the order the PatrolTask constructor declares them,
        // and every nullable column is checked with isNull first so a missing value becomes null
        // rather than 0 or an empty string.
        PatrolTask entity = new PatrolTask(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // state
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // plan_sn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // task_responser_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // plan_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // start_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // end_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // exec_stime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // exec_etime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // item_count
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // patrol_count
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lost_count
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // abnormal_count
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // delay_day
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // plan_scope
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // remark
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // setting_no_scan
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // setting_scan_one
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // setting_write_fail
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // is_scaned_one
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // allow_choose_photo
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // upload_state
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) // download_state
        );
        // Returns a newly built instance on every call; nothing is cached here.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PatrolTask entity, int offset) {
        // Overwrites every field of the given instance using the same offsets as the constructor
        // form, so a refreshed entity ends up equal to one freshly read from the same row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check because the column is NOT NULL and the setter takes a
        // primitive int.
        entity.setState(cursor.getInt(offset + 1));
        // Each nullable column is tested with isNull before reading, so SQL NULL stays null in the
        // entity rather than turning into a default.
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlan_sn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTask_responser_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlan_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStart_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEnd_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExec_stime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExec_etime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setItem_count(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPatrol_count(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLost_count(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAbnormal_count(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDelay_day(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPlan_scope(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // For the Integer fields the check keeps an unset setting distinct from a stored 0,
        // mirroring how bindValues leaves null settings unbound.
        entity.setSetting_no_scan(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSetting_scan_one(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSetting_write_fail(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setIs_scaned_one(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setAllow_choose_photo(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setUpload_state(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        // The last offset, 23, is the 24th column, matching parameter 24 in bindValues and ordinal
        // 23 in Properties.
        entity.setDownload_state(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
}
