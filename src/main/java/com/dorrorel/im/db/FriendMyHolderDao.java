/*
 * Maps FriendMyHolder objects to a three-column SQLite table for greenDAO. createTable and
 * dropTable manage the table, and bindValues copies an entity's fields into insert or update
 * statements. readKey and the readEntity overloads turn cursor rows back into objects. Property
 * ordinals, CREATE TABLE column order, statement bind indexes and cursor offsets all follow one
 * order, so a column that is added or moved must change in all four places.
 */
package com.dorrorel.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorel.im.model.FriendMyHolder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapper for FriendMyHolder rows in FRIEND_MY_HOLDER: the cached first page of my posts
 * (GetUserTalkInfo) as raw JSON text with the time it was stored. Callers always save it under
 * id 1, so insertOrReplace keeps a single row.
 */
public class FriendMyHolderDao extends AbstractDao<FriendMyHolder, Long>
{
    public static final String TABLENAME = "FRIEND_MY_HOLDER";

    /**
     * Properties of entity FriendMyHolder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties
    {
        /**
         * Ordinal 0 is _id, which SQLite treats as the rowid. FerindStr, at ordinal 1, is bound at
         * index 2 and read at cursor offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FerindStr = new Property(1, String.class, "ferindStr", false, "FERIND_STR");
        public final static Property Createtime = new Property(2, Long.class, "createtime", false, "CREATETIME");
    };

    public FriendMyHolderDao(DaoConfig config)
    {
        super(config);
    }
    
    public FriendMyHolderDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // If ifNotExists is false and the table already exists, execSQL fails; if it is true, a
        // repeat call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_MY_HOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FERIND_STR\" TEXT," + // 1: ferindStr
                "\"CREATETIME\" INTEGER);"); // 2: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_MY_HOLDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendMyHolder entity) {
        // The statement is reused, so it must be cleared first: a field that is null now must not
        // keep the value bound for the previous entity, and an unbound parameter reaches SQLite as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the rowid and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ferindStr = entity.getFerindStr();
        if (ferindStr != null) {
            stmt.bindString(2, ferindStr);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(3, createtime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendMyHolder entity) {
        // This is the same binding for the plain SQLiteStatement path; both overloads must bind
        // the same fields at the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ferindStr = entity.getFerindStr();
        if (ferindStr != null) {
            stmt.bindString(2, ferindStr);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(3, createtime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is at offset + 0;
        // a NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendMyHolder readEntity(Cursor cursor, int offset) {
        FriendMyHolder entity = new FriendMyHolder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ferindStr
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // createtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendMyHolder entity, int offset) {
        // Refills an existing object from the row, with the same offsets and null checks as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFerindStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatetime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FriendMyHolder entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FriendMyHolder entity) {
        // A null entity yields a null key instead of throwing.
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
