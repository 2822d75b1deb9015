/*
 * Holds, for one database, one DAO object per entity type, each built from its own copy of the
 * master's configuration. The constructor clones each DaoConfig from the map DaoMaster filled and
 * initialises that copy's identity scope with the requested type. It then creates the DAO from the
 * copy and this session, and registers the DAO under its entity class so the base session's
 * generic entity operations can find it. clear empties every identity scope. The getters hand out
 * the same DAO instances for the whole life of the session.
 */
package com.midelix.ydyl.greendao.gen;

import com.dalmeno.newsapp.dao.CacheNewsListEntity;
import com.dalmeno.newsapp.dao.CacheNewsSectionEntity;
import com.dalmeno.newsapp.dao.CacheVideoListEntity;
import com.dalmeno.newsapp.dao.CacheVideoSectionEntity;
import com.dalmeno.newsapp.dao.MineCollectEntity;
import com.dalmeno.newsapp.dao.MineCommentEntity;
import com.dalmeno.newsapp.dao.MineFollowEntity;
import com.dalmeno.newsapp.dao.MinePublishEntity;
import com.dalmeno.newsapp.dao.TalkDetailEntity;
import com.dalmeno.newsapp.dao.TalkListEntity;
import com.dalmeno.newsapp.dao.UserEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session (schema version 12): manages all available entity DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned configuration per entity. They are kept as fields so that clear can reach each
     * identity scope after construction.
     */
    private final DaoConfig cacheVideoListEntityDaoConfig;
    private final DaoConfig minePublishEntityDaoConfig;
    private final DaoConfig userEntityDaoConfig;
    private final DaoConfig talkDetailEntityDaoConfig;
    private final DaoConfig cacheNewsListEntityDaoConfig;
    private final DaoConfig cacheNewsSectionEntityDaoConfig;
    private final DaoConfig mineFollowEntityDaoConfig;
    private final DaoConfig mineCollectEntityDaoConfig;
    private final DaoConfig cacheVideoSectionEntityDaoConfig;
    private final DaoConfig talkListEntityDaoConfig;
    private final DaoConfig mineCommentEntityDaoConfig;

    /**
     * Created once in the constructor and never reassigned, so every caller of a getter receives
     * the same DAO object.
     */
    private final CacheVideoListEntityDao cacheVideoListEntityDao;
    private final MinePublishEntityDao minePublishEntityDao;
    private final UserEntityDao userEntityDao;
    private final TalkDetailEntityDao talkDetailEntityDao;
    private final CacheNewsListEntityDao cacheNewsListEntityDao;
    private final CacheNewsSectionEntityDao cacheNewsSectionEntityDao;
    private final MineFollowEntityDao mineFollowEntityDao;
    private final MineCollectEntityDao mineCollectEntityDao;
    private final CacheVideoSectionEntityDao cacheVideoSectionEntityDao;
    private final TalkListEntityDao talkListEntityDao;
    private final MineCommentEntityDao mineCommentEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database that all DAOs of this session read and write.
        super(db);

        // The clone matters because initIdentityScope changes the config it is called on; without
        // it, sessions made from one master would share a single identity cache. If DaoMaster did
        // not register the class, get returns null and clone throws NullPointerException.
        cacheVideoListEntityDaoConfig = daoConfigMap.get(CacheVideoListEntityDao.class).clone();
        // The type chosen by the caller decides whether, and how, loaded entities are cached per
        // key for this session.
        cacheVideoListEntityDaoConfig.initIdentityScope(type);

        minePublishEntityDaoConfig = daoConfigMap.get(MinePublishEntityDao.class).clone();
        minePublishEntityDaoConfig.initIdentityScope(type);

        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        talkDetailEntityDaoConfig = daoConfigMap.get(TalkDetailEntityDao.class).clone();
        talkDetailEntityDaoConfig.initIdentityScope(type);

        cacheNewsListEntityDaoConfig = daoConfigMap.get(CacheNewsListEntityDao.class).clone();
        cacheNewsListEntityDaoConfig.initIdentityScope(type);

        cacheNewsSectionEntityDaoConfig = daoConfigMap.get(CacheNewsSectionEntityDao.class).clone();
        cacheNewsSectionEntityDaoConfig.initIdentityScope(type);

        mineFollowEntityDaoConfig = daoConfigMap.get(MineFollowEntityDao.class).clone();
        mineFollowEntityDaoConfig.initIdentityScope(type);

        mineCollectEntityDaoConfig = daoConfigMap.get(MineCollectEntityDao.class).clone();
        mineCollectEntityDaoConfig.initIdentityScope(type);

        cacheVideoSectionEntityDaoConfig = daoConfigMap.get(CacheVideoSectionEntityDao.class).clone();
        cacheVideoSectionEntityDaoConfig.initIdentityScope(type);

        talkListEntityDaoConfig = daoConfigMap.get(TalkListEntityDao.class).clone();
        talkListEntityDaoConfig.initIdentityScope(type);

        mineCommentEntityDaoConfig = daoConfigMap.get(MineCommentEntityDao.class).clone();
        mineCommentEntityDaoConfig.initIdentityScope(type);

        // Every config must have its identity scope initialised before this point, because each
        // DAO takes its identity scope from the config it receives.
        cacheVideoListEntityDao = new CacheVideoListEntityDao(cacheVideoListEntityDaoConfig, this);
        minePublishEntityDao = new MinePublishEntityDao(minePublishEntityDaoConfig, this);
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);
        talkDetailEntityDao = new TalkDetailEntityDao(talkDetailEntityDaoConfig, this);
        cacheNewsListEntityDao = new CacheNewsListEntityDao(cacheNewsListEntityDaoConfig, this);
        cacheNewsSectionEntityDao = new CacheNewsSectionEntityDao(cacheNewsSectionEntityDaoConfig, this);
        mineFollowEntityDao = new MineFollowEntityDao(mineFollowEntityDaoConfig, this);
        mineCollectEntityDao = new MineCollectEntityDao(mineCollectEntityDaoConfig, this);
        cacheVideoSectionEntityDao = new CacheVideoSectionEntityDao(cacheVideoSectionEntityDaoConfig, this);
        talkListEntityDao = new TalkListEntityDao(talkListEntityDaoConfig, this);
        mineCommentEntityDao = new MineCommentEntityDao(mineCommentEntityDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic methods, such as
        // inserting an entity or loading by class and key, dispatch to the right DAO. An entity
        // class missing here cannot be handled through those methods.
        registerDao(CacheVideoListEntity.class, cacheVideoListEntityDao);
        registerDao(MinePublishEntity.class, minePublishEntityDao);
        registerDao(UserEntity.class, userEntityDao);
        registerDao(TalkDetailEntity.class, talkDetailEntityDao);
        registerDao(CacheNewsListEntity.class, cacheNewsListEntityDao);
        registerDao(CacheNewsSectionEntity.class, cacheNewsSectionEntityDao);
        registerDao(MineFollowEntity.class, mineFollowEntityDao);
        registerDao(MineCollectEntity.class, mineCollectEntityDao);
        registerDao(CacheVideoSectionEntity.class, cacheVideoSectionEntityDao);
        registerDao(TalkListEntity.class, talkListEntityDao);
        registerDao(MineCommentEntity.class, mineCommentEntityDao);
    }
    
    /**
     * Empties only the in-memory identity caches, never database rows. After it, loads read fresh
     * from the database, and objects returned earlier are no longer the cached instances.
     */
    public void clear() {
        cacheVideoListEntityDaoConfig.clearIdentityScope();
        minePublishEntityDaoConfig.clearIdentityScope();
        userEntityDaoConfig.clearIdentityScope();
        talkDetailEntityDaoConfig.clearIdentityScope();
        cacheNewsListEntityDaoConfig.clearIdentityScope();
        cacheNewsSectionEntityDaoConfig.clearIdentityScope();
        mineFollowEntityDaoConfig.clearIdentityScope();
        mineCollectEntityDaoConfig.clearIdentityScope();
        cacheVideoSectionEntityDaoConfig.clearIdentityScope();
        talkListEntityDaoConfig.clearIdentityScope();
        mineCommentEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Like every getter below, this returns the instance built in the constructor; no DAO is
     * created lazily.
     */
    public CacheVideoListEntityDao getCacheVideoListEntityDao() {
        return cacheVideoListEntityDao;
    }

    public MinePublishEntityDao getMinePublishEntityDao() {
        return minePublishEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public TalkDetailEntityDao getTalkDetailEntityDao() {
        return talkDetailEntityDao;
    }

    public CacheNewsListEntityDao getCacheNewsListEntityDao() {
        return cacheNewsListEntityDao;
    }

    public CacheNewsSectionEntityDao getCacheNewsSectionEntityDao() {
        return cacheNewsSectionEntityDao;
    }

    public MineFollowEntityDao getMineFollowEntityDao() {
        return mineFollowEntityDao;
    }

    public MineCollectEntityDao getMineCollectEntityDao() {
        return mineCollectEntityDao;
    }

    public CacheVideoSectionEntityDao getCacheVideoSectionEntityDao() {
        return cacheVideoSectionEntityDao;
    }

    public TalkListEntityDao getTalkListEntityDao() {
        return talkListEntityDao;
    }

    public MineCommentEntityDao getMineCommentEntityDao() {
        return mineCommentEntityDao;
    }

}
