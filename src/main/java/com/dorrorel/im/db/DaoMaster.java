package com.dorrorel.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema: registers every DAO class that DaoSession looks up, and creates or drops
 * all of their tables together.
 */
public class DaoMaster extends AbstractDaoMaster
{
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FriendHolderDao.createTable(db, ifNotExists);
        NiceEntityDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        TestDaoDao.createTable(db, ifNotExists);
        CommentEntityDao.createTable(db, ifNotExists);
        FriendMyHolderDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FriendHolderDao.dropTable(db, ifExists);
        NiceEntityDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        TestDaoDao.dropTable(db, ifExists);
        CommentEntityDao.dropTable(db, ifExists);
        FriendMyHolderDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession reads each of these configs from daoConfigMap, so all six must be here.
        registerDaoClass(FriendHolderDao.class);
        registerDaoClass(NiceEntityDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(TestDaoDao.class);
        registerDaoClass(CommentEntityDao.class);
        registerDaoClass(FriendMyHolderDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
