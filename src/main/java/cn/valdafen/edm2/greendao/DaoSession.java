/*
 * Builds one DAO for each of the four patrol entities over a single database, each from its own
 * copy of the shared configuration. Each DAO is registered under its entity class so the base
 * session can route generic entity calls to it. The identity scope type passed in applies to all
 * four DAOs, and clear() empties those scopes together.
 */
package cn.valdafen.edm2.greendao;

import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs. They hold the identity scopes that clear() empties.
     */
    private final DaoConfig patrolItemDaoConfig;
    private final DaoConfig patrolLinesDaoConfig;
    private final DaoConfig patrolSkipReasonsDaoConfig;
    private final DaoConfig patrolTaskDaoConfig;
    private final PatrolItemDao patrolItemDao;
    private final PatrolLinesDao patrolLinesDao;
    private final PatrolSkipReasonsDao patrolSkipReasonsDao;
    private final PatrolTaskDao patrolTaskDao;

    /**
     * The map must hold an entry for each of the four DAO classes. If one is missing, get returns
     * null and the clone call that follows throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope gives this session its own config. The scope belongs to
        // the copy, not to the map entry that other sessions may also clone.
        patrolItemDaoConfig = daoConfigMap.get(PatrolItemDao.class).clone();
        patrolItemDaoConfig.initIdentityScope(type);

        patrolLinesDaoConfig = daoConfigMap.get(PatrolLinesDao.class).clone();
        patrolLinesDaoConfig.initIdentityScope(type);

        patrolSkipReasonsDaoConfig = daoConfigMap.get(PatrolSkipReasonsDao.class).clone();
        patrolSkipReasonsDaoConfig.initIdentityScope(type);

        patrolTaskDaoConfig = daoConfigMap.get(PatrolTaskDao.class).clone();
        patrolTaskDaoConfig.initIdentityScope(type);

        // Passing this session lets each DAO reach its owning session.
        patrolItemDao = new PatrolItemDao(patrolItemDaoConfig, this);
        patrolLinesDao = new PatrolLinesDao(patrolLinesDaoConfig, this);
        patrolSkipReasonsDao = new PatrolSkipReasonsDao(patrolSkipReasonsDaoConfig, this);
        patrolTaskDao = new PatrolTaskDao(patrolTaskDaoConfig, this);

        // Registration links each entity class to its DAO. Generic session calls that take only an
        // entity or an entity class then find the right DAO.
        registerDao(PatrolItem.class, patrolItemDao);
        registerDao(PatrolLines.class, patrolLinesDao);
        registerDao(PatrolSkipReasons.class, patrolSkipReasonsDao);
        registerDao(PatrolTask.class, patrolTaskDao);
    }
    
    /**
     * After this, loads build fresh instances from the database instead of returning cached ones.
     * Instances already handed out are not touched.
     */
    public void clear() {
        patrolItemDaoConfig.clearIdentityScope();
        patrolLinesDaoConfig.clearIdentityScope();
        patrolSkipReasonsDaoConfig.clearIdentityScope();
        patrolTaskDaoConfig.clearIdentityScope();
    }

    public PatrolItemDao getPatrolItemDao() {
        return patrolItemDao;
    }

    public PatrolLinesDao getPatrolLinesDao() {
        return patrolLinesDao;
    }

    public PatrolSkipReasonsDao getPatrolSkipReasonsDao() {
        return patrolSkipReasonsDao;
    }

    public PatrolTaskDao getPatrolTaskDao() {
        return patrolTaskDao;
    }

}
