/*
 * Maps TestDao objects, which hold nothing but a key, to a one-column SQLite table for greenDAO.
 * Inserts, reads and key write-back all go through the single _id column: ordinal 0, bind index 1,
 * cursor offset + 0.
 */
package com.dorrorel.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorel.im.model.TestDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapper for TestDao rows in TEST_DAO, which hold only their key.
 */
public class TestDaoDao extends AbstractDao<TestDao, Long>
{
    public static final String TABLENAME = "TEST_DAO";

    /**
     * Properties of entity TestDao.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public TestDaoDao(DaoConfig config)
    {
        super(config);
    }
    
    public TestDaoDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // If ifNotExists is false and the table already exists, execSQL fails; if it is true, a
        // repeat call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted without an id gets the
        // next free number.
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_DAO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_DAO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestDao entity) {
        // Clearing first means an entity with a null id sends NULL, not the id bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestDao entity) {
        // This is the same binding for the plain SQLiteStatement path; both overloads must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's column starts in the cursor; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TestDao readEntity(Cursor cursor, int offset) {
        TestDao entity = new TestDao( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TestDao entity, int offset) {
        // Refills an existing object from the row instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TestDao entity, long rowId) {
        // Example: inserting new TestDao(null) binds nothing, SQLite assigns rowid 1 in an empty
        // table, and this sets id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TestDao entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
