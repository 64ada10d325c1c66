/*
 * Wraps the greenDAO session from DaoManager to store, delete and read PatrolLines rows, including
 * a lookup by Taskid. Write methods other than single insert catch exceptions and return a success
 * flag; the single insert and the queries let exceptions reach the caller. The batch insert runs
 * in one transaction, so a failure leaves none of the batch stored. The constructor initialises
 * the manager first, since each call fetches the session from it.
 */
package cn.valdafen.edm2.off_line.dao;

import android.content.Context;
import android.util.Log;

import cn.valdafen.edm2.greendao.PatrolLinesDao;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PatrolLinesDaoUtil {
    private static final String TAG = PatrolLinesDaoUtil.class.getSimpleName();
    private DaoManager manager;

    /**
     * Initialises the manager with the context before any method asks it for a session.
     */
    public PatrolLinesDaoUtil(Context context) {
        manager = DaoManager.getInstance();
        manager.init(context);
    }

    /**
     * 插入一条记录
     *
     * @param data
     * @return
     */
    public boolean insert(PatrolLines data) {
        // Plain insert with no try block: a key that already exists throws to the caller, and a
        // returned id of -1 gives false.
        boolean flag = manager.getDaoSession().getPatrolLinesDao().insert(data) != -1;
        Log.i(TAG, "insert :" + flag + "-->" + data.toString());
        return flag;
    }

    /**
     * 在一个事务中插入多条数据
     *
     * @param dataList
     * @return
     */
    public boolean insertMult(final List<PatrolLines> dataList) {
        boolean flag = false;
        try {
            // One transaction for the whole list; an exception rolls back every insert and returns
            // false, and existing keys are overwritten.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (PatrolLines data : dataList) {
                        manager.getDaoSession().insertOrReplace(data);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 修改一条数据
     *
     * @param data
     * @return
     */
    public boolean update(PatrolLines data) {
        boolean flag = false;
        try {
            // True means only that no exception was thrown; the row is matched by key.
            manager.getDaoSession().update(data);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除单条记录
     *
     * @param data
     * @return
     */
    public boolean delete(PatrolLines data) {
        boolean flag = false;
        try {
            //按照id删除
            manager.getDaoSession().delete(data);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 删除所有记录
     *
     * @return
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            manager.getDaoSession().deleteAll(PatrolLines.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     *
     * @return
     */
    public List<PatrolLines> queryAll() {
        // Loads every PatrolLines row; an empty table gives an empty list.
        return manager.getDaoSession().loadAll(PatrolLines.class);
    }

    /**
     * 根据主键id查询记录
     *
     * @param key
     * @return
     */
    public PatrolLines queryById(long key) {
        // load returns null when no row has this key.
        return manager.getDaoSession().load(PatrolLines.class, key);
    }

    /**
     * 使用native sql进行查询操作
     */
    public List<PatrolLines> queryByNativeSql(String sql, String[] conditions) {
        // sql follows greenDAO's own SELECT of the PatrolLines columns, typically a WHERE clause
        // whose ? placeholders conditions fills in order.
        return manager.getDaoSession().queryRaw(PatrolLines.class, sql, conditions);
    }

    /**
     * 使用queryBuilder进行查询
     *
     * @return
     */
    public List<PatrolLines> queryByTaskId(long id) {
        QueryBuilder<PatrolLines> queryBuilder = null;
        try {
            queryBuilder = manager.getDaoSession().queryBuilder(PatrolLines.class);
        } catch (Exception e) {

        }
        // Returns the lines whose Taskid equals id, or an empty list when none match.
        return queryBuilder.where(PatrolLinesDao.Properties.Taskid.eq(id)).list();
    }
}
