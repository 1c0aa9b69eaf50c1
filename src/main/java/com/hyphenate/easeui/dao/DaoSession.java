/*
 * Builds the greenDAO session that owns the single DAO for contact entities. The constructor
 * clones the shared config for EaseContractEntityDao, gives the clone its own identity scope,
 * creates the DAO and registers it by entity class so generic session calls can reach it. clear
 * empties only that identity cache.
 */
package com.hyphenate.easeui.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig easeContractEntityDaoConfig;
    private final EaseContractEntityDao easeContractEntityDao;

    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);
        easeContractEntityDaoConfig = daoConfigMap.get(EaseContractEntityDao.class).clone();
        easeContractEntityDaoConfig.initIdentityScope(identityScopeType);
        easeContractEntityDao = new EaseContractEntityDao(easeContractEntityDaoConfig, this);
        registerDao(EaseContractEntity.class, easeContractEntityDao);
    }

    public void clear() {
        easeContractEntityDaoConfig.clearIdentityScope();
    }

    public EaseContractEntityDao getEaseContractEntityDao() {
        return easeContractEntityDao;
    }

}
