/*
 * Wraps the greenDAO session from DaoManager to store and read PatrolTask rows and to keep the
 * PatrolSkipReasons table. Write methods catch any exception, print it and report success as a
 * boolean, while queries let exceptions reach the caller. Batch writes run in one session
 * transaction, so one failing element undoes the whole batch. The constructor must run first,
 * because it initialises the manager that every method asks for a session.
 */
package cn.valdafen.edm2.off_line.dao;

import android.content.Context;
import android.util.Log;

import cn.valdafen.edm2.greendao.PatrolTaskDao;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PatrolDaoUtil {
    private static final String TAG = PatrolDaoUtil.class.getSimpleName();
    /**
     * Every method fetches the session from this manager on each call rather than keeping one.
     */
    private DaoManager manager;

    /**
     * Calls init with the context before any method asks the manager for a session.
     */
    public PatrolDaoUtil(Context context) {
        manager = DaoManager.getInstance();
        manager.init(context);
    }

    /**
     * 插入一条记录
     *
     * @param task
     * @return
     */
    public boolean insert(PatrolTask task) {
        boolean flag = false;
        try {
            // insertOrReplace returns the row id, so flag is true unless that id is -1; an
            // existing key overwrites the row instead of failing, and an exception leaves flag
            // false.
            flag = manager.getDaoSession().getPatrolTaskDao().insertOrReplace(task) != -1;
            Log.i(TAG, "insert :" + flag + "-->" + task.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 在一个事务中插入多条数据
     *
     * @param dataList
     * @return
     */
    public boolean insertMult(final List<PatrolTask> dataList) {
        boolean flag = false;
        try {
            // runInTx commits only after the loop ends; if any insertOrReplace throws, the
            // transaction rolls back, the catch prints it and false is returned. An empty list
            // commits nothing and returns true.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (PatrolTask task : dataList) {
                        manager.getDaoSession().insertOrReplace(task);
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
     * @param task
     * @return
     */
    public boolean update(PatrolTask task) {
        boolean flag = false;
        try {
            // True means only that no exception was thrown; the row is chosen by the entity's key.
            manager.getDaoSession().update(task);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除单条记录
     *
     * @param task
     * @return
     */
    public boolean delete(PatrolTask task) {
        boolean flag = false;
        try {
            //按照id删除
            manager.getDaoSession().delete(task);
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
            manager.getDaoSession().deleteAll(PatrolTask.class);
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
    public List<PatrolTask> queryAll() {
        return manager.getDaoSession().loadAll(PatrolTask.class);
    }

    /**
     * 根据主键id查询记录
     *
     * @param key
     * @return
     */
    public PatrolTask queryById(long key) {
        // load returns null when no row has this key.
        return manager.getDaoSession().load(PatrolTask.class, key);
    }

    /**
     * 使用native sql进行查询操作
     */
    public List<PatrolTask> queryByNativeSql(String sql, String[] conditions) {
        // sql is the part greenDAO appends after its own SELECT of the PatrolTask columns,
        // normally a WHERE clause whose ? placeholders conditions fills in order; exceptions are
        // not caught.
        return manager.getDaoSession().queryRaw(PatrolTask.class, sql, conditions);
    }

    /**
     * 使用queryBuilder进行查询
     *
     * @return
     */
    public List<PatrolTask> queryByQueryBuilder(long id) {
        QueryBuilder<PatrolTask> queryBuilder = manager.getDaoSession().queryBuilder(PatrolTask.class);
        // Returns rows whose Id equals id, or an empty list when none match.
        return queryBuilder.where(PatrolTaskDao.Properties.Id.eq(id)).list();
    }

    /**
     * 保存全部跳过原因
     *
     * @param dataList
     * @return
     */
    public boolean insertMultSkipReasons(final List<PatrolSkipReasons> dataList) {
        boolean flag = false;
        try {
            // Clearing and refilling inside one transaction leaves exactly dataList stored: a
            // failure midway also rolls back the deleteAll, keeping the old reasons, while an
            // empty list just empties the table.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    manager.getDaoSession().getPatrolSkipReasonsDao().deleteAll();
                    for (PatrolSkipReasons data : dataList) {
                        manager.getDaoSession().getPatrolSkipReasonsDao().insertOrReplace(data);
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
     * 根据主键id查询记录
     *
     * @param key
     * @return
     */
    public PatrolSkipReasons querySeasonById(long key) {
        return manager.getDaoSession().getPatrolSkipReasonsDao().load(key);
    }

    /**
     * 查询所有记录
     *
     * @return
     */
    public List<PatrolSkipReasons> queryAllSeasons() {
        return manager.getDaoSession().getPatrolSkipReasonsDao().loadAll();
    }
}
