/*
 * Holds the greenDAO session for the Speaking entity. The constructor gives a copy of the
 * SpeakingDao config an identity scope of the requested type, builds SpeakingDao on it and
 * registers it. clear empties that scope, so later loads rebuild entities instead of reusing
 * cached instances.
 */
package com.alsatia.toefl.dao;

import com.alsatia.toefl.dao.model.Speaking;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig speakingDaoConfig;

    private final SpeakingDao speakingDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for SpeakingDao.class, and cloning keeps this session's scope
        // apart from others built from the same map.
        speakingDaoConfig = daoConfigMap.get(SpeakingDao.class).clone();
        speakingDaoConfig.initIdentityScope(type);

        speakingDao = new SpeakingDao(speakingDaoConfig, this);

        registerDao(Speaking.class, speakingDao);
    }

    public void clear() {
        speakingDaoConfig.clearIdentityScope();
    }

    public SpeakingDao getSpeakingDao() {
        return speakingDao;
    }

}
