/*
 * greenDAO session that exposes the single VideoBeanDao. The constructor clones the master's
 * VideoBeanDao config, so this session gets its own identity scope of the requested type. clear
 * empties that cache without touching the database.
 */
package com.seldato.book.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig videoBeanDaoConfig;

    private final VideoBeanDao videoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps scope changes out of the shared config map that DaoMaster hands to every
        // session.
        videoBeanDaoConfig = daoConfigMap.get(VideoBeanDao.class).clone();
        videoBeanDaoConfig.initIdentityScope(type);

        videoBeanDao = new VideoBeanDao(videoBeanDaoConfig, this);

        registerDao(VideoBean.class, videoBeanDao);
    }

    public void clear() {
        videoBeanDaoConfig.clearIdentityScope();
    }

    public VideoBeanDao getVideoBeanDao() {
        return videoBeanDao;
    }

}
