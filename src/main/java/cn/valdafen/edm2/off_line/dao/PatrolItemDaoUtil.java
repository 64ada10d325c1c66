/*
 * Wraps the greenDAO session from DaoManager to write, delete and read PatrolItem rows, including
 * a lookup by Recordid. Most write methods catch exceptions and return a success flag, but single
 * insert and the queries let exceptions reach the caller. The batch insert runs in one
 * transaction, so it stores all items or none.
 */
package cn.valdafen.edm2.off_line.dao;

import android.content.Context;
import android.util.Log;

import cn.valdafen.edm2.greendao.PatrolItemDao;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PatrolItemDaoUtil {
    private static final String TAG = PatrolItemDaoUtil.class.getSimpleName();
    private DaoManager manager;

    /**
     * Initialises the manager with the context before any method asks it for a session.
     */
    public PatrolItemDaoUtil(Context context) {
        manager = DaoManager.getInstance();
        manager.init(context);
    }

    /**
     * 插入一条记录
     *
     * @param data
     * @return
     */
    public boolean insert(PatrolItem data) {
        // Uses plain insert and no try block, so a row whose key already exists throws to the
        // caller instead of giving false; a returned id of -1 gives false.
        boolean flag = manager.getDaoSession().getPatrolItemDao().insert(data) != -1;
        Log.i(TAG, "insert :" + flag + "-->" + data.toString());
        return flag;
    }

    /**
     * 在一个事务中插入多条数据
     *
     * @param dataList
     * @return
     */
    public boolean insertMult(final List<PatrolItem> dataList) {
        boolean flag = false;
        try {
            // All inserts share one transaction: any failure rolls the batch back and returns
            // false, and here an existing key is replaced rather than rejected.
            manager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (PatrolItem data : dataList) {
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
    public boolean update(PatrolItem data) {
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
    public boolean delete(PatrolItem data) {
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
            manager.getDaoSession().deleteAll(PatrolItem.class);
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
    public PatrolItem queryById(long key) {
        // load returns null when no row has this key.
        return manager.getDaoSession().load(PatrolItem.class, key);
    }
    /**
     * 使用native sql进行查询操作
     */
    public List<PatrolItem> queryByNativeSql(String sql, String[] conditions) {
        // sql follows greenDAO's own SELECT of the PatrolItem columns, typically a WHERE clause
        // with ? placeholders filled from conditions in order.
        return manager.getDaoSession().queryRaw(PatrolItem.class, sql, conditions);
    }

    /**
     * 使用queryBuilder进行查询
     *
     * @return
     */
    public List<PatrolItem> queryByRecordId(long id) {
        QueryBuilder<PatrolItem> queryBuilder = manager.getDaoSession().queryBuilder(PatrolItem.class);
        // Returns every item whose Recordid equals id, or an empty list.
        return queryBuilder.where(PatrolItemDao.Properties.Recordid.eq(id)).list();
    }
}
