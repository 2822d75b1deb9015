/*
 * Defines the version-12 schema for eleven entity tables and is the entry point to it. The static
 * helpers create or drop every table. OpenHelper builds all of them when the database file is
 * first created, and DevOpenHelper rebuilds them on any version change by dropping and recreating.
 * The DaoMaster constructor registers each DAO class, so that newSession can hand their
 * configurations to a DaoSession bound to the same database.
 */
package com.midelix.ydyl.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to DatabaseOpenHelper and to AbstractDaoMaster. Raising it makes the helper call
     * onUpgrade on devices that hold an older version, and with DevOpenHelper that wipes every
     * cached row.
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists lets the same call run against a database where some tables already exist.
        // onCreate passes false because there the database is new.
        CacheVideoListEntityDao.createTable(db, ifNotExists);
        MinePublishEntityDao.createTable(db, ifNotExists);
        UserEntityDao.createTable(db, ifNotExists);
        TalkDetailEntityDao.createTable(db, ifNotExists);
        CacheNewsListEntityDao.createTable(db, ifNotExists);
        CacheNewsSectionEntityDao.createTable(db, ifNotExists);
        MineFollowEntityDao.createTable(db, ifNotExists);
        MineCollectEntityDao.createTable(db, ifNotExists);
        CacheVideoSectionEntityDao.createTable(db, ifNotExists);
        TalkListEntityDao.createTable(db, ifNotExists);
        MineCommentEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, as onUpgrade passes it, tables absent from the older schema are
        // skipped instead of making the statement fail.
        CacheVideoListEntityDao.dropTable(db, ifExists);
        MinePublishEntityDao.dropTable(db, ifExists);
        UserEntityDao.dropTable(db, ifExists);
        TalkDetailEntityDao.dropTable(db, ifExists);
        CacheNewsListEntityDao.dropTable(db, ifExists);
        CacheNewsSectionEntityDao.dropTable(db, ifExists);
        MineFollowEntityDao.dropTable(db, ifExists);
        MineCollectEntityDao.dropTable(db, ifExists);
        CacheVideoSectionEntityDao.dropTable(db, ifExists);
        TalkListEntityDao.dropTable(db, ifExists);
        MineCommentEntityDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Only existing tables are dropped; onCreate then rebuilds the full schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /** Opens the database with the current schema version and creates all tables on first open. */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The platform compares this version with the one stored in the file to decide between
            // onCreate and onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps a platform SQLiteDatabase in greenDAO's Database interface and defers to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap. DaoSession looks every one up by
        // class, so a DAO left out here would give a null config in the session constructor.
        registerDaoClass(CacheVideoListEntityDao.class);
        registerDaoClass(MinePublishEntityDao.class);
        registerDaoClass(UserEntityDao.class);
        registerDaoClass(TalkDetailEntityDao.class);
        registerDaoClass(CacheNewsListEntityDao.class);
        registerDaoClass(CacheNewsSectionEntityDao.class);
        registerDaoClass(MineFollowEntityDao.class);
        registerDaoClass(MineCollectEntityDao.class);
        registerDaoClass(CacheVideoSectionEntityDao.class);
        registerDaoClass(TalkListEntityDao.class);
        registerDaoClass(MineCommentEntityDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one in-memory object per key for the life of the session, so
        // repeated loads of the same row return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Opens a writable database through DevOpenHelper, so any schema version change drops existing
     * data. Each call creates a new helper, master and session.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
}
