/*
 * Maps NiceEntity objects to a six-column SQLite table for greenDAO and answers the per-friend
 * lookup. createTable and dropTable manage the table, the two bindValues overloads copy an entity
 * into insert or update statements, and readKey and readEntity rebuild objects from a cursor.
 * _queryFriend_Nice returns every row whose F_ID equals a given value, using one query object that
 * is created lazily and then shared under this DAO's monitor.
 */
package com.dorrorel.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorel.im.model.NiceEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * greenDAO mapper for NiceEntity rows in NICE_ENTITY, keyed by nId. fId is the owning friend's
 * TAId, set by DBManager.insertFriend. Ordinals, columns, bind indexes and cursor offsets follow
 * the same order, as in CommentEntityDao.
 */
public class NiceEntityDao extends AbstractDao<NiceEntity, Long>
{
    public static final String TABLENAME = "NICE_ENTITY";

    /**
     * Properties of entity NiceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties
    {
        public final static Property NId = new Property(0, Long.class, "nId", true, "_id");
        /**
         * fId is a primitive long, so its column is NOT NULL, it is bound on every insert and it
         * is read without a null check.
         */
        public final static Property FId = new Property(1, long.class, "fId", false, "F_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        /**
         * The creation time is stored as TEXT, so SQLite compares and sorts it as a string, not as
         * a number.
         */
        public final static Property CreateTime = new Property(3, String.class, "CreateTime", false, "CREATE_TIME");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Portrait = new Property(5, String.class, "portrait", false, "PORTRAIT");
    };

    /**
     * Null until the first call to _queryFriend_Nice, which builds it; later calls reuse it.
     */
    private Query<NiceEntity> friend_NiceQuery;

    public NiceEntityDao(DaoConfig config)
    {
        super(config);
    }
    
    public NiceEntityDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never gives out a freed _id again, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"NICE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nId
                "\"F_ID\" INTEGER NOT NULL ," + // 1: fId
                "\"USERNAME\" TEXT," + // 2: username
                "\"CREATE_TIME\" TEXT," + // 3: CreateTime
                "\"PHONE\" TEXT," + // 4: phone
                "\"PORTRAIT\" TEXT);"); // 5: portrait
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NiceEntity entity) {
        // Clearing first keeps values from the previously bound entity out of columns that are
        // null now; unbound parameters reach SQLite as NULL.
        stmt.clearBindings();
 
        Long nId = entity.getNId();
        // A null nId leaves parameter 1 unbound, so SQLite picks the next key and
        // updateKeyAfterInsert stores it in the entity.
        if (nId != null) {
            stmt.bindLong(1, nId);
        }
        // Bound unconditionally because the getter returns a primitive, which matches the NOT NULL
        // F_ID column.
        stmt.bindLong(2, entity.getFId());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(4, CreateTime);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
    }

    /**
     * Must bind the same fields at the same indexes as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NiceEntity entity) {
        stmt.clearBindings();
 
        Long nId = entity.getNId();
        if (nId != null) {
            stmt.bindLong(1, nId);
        }
        stmt.bindLong(2, entity.getFId());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(4, CreateTime);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0. The offset lets the same code read this
        // entity's columns when they start partway through a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NiceEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Position 1, F_ID, is read without a null
        // check because the column is NOT NULL.
        NiceEntity entity = new NiceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // nId
            cursor.getLong(offset + 1), // fId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CreateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)  // portrait
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NiceEntity entity, int offset) {
        // Refreshes an existing object from the row, using the same offsets as the constructor
        // form.
        entity.setNId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFId(cursor.getLong(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NiceEntity entity, long rowId) {
        // Stores the generated rowid in nId, so later update, delete or getKey calls address the
        // new row.
        entity.setNId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NiceEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getNId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the one-to-many association Friend.Nice. */
    public List<NiceEntity> _queryFriend_Nice(long fId) {
        // Built once, as in CommentEntityDao._queryFriend_Comment; each call sets parameter 0 on
        // its own thread's copy.
        synchronized (this) {
            // Checking and assigning inside the lock keeps two threads from each building and
            // storing a query at the same time.
            if (friend_NiceQuery == null) {
                QueryBuilder<NiceEntity> queryBuilder = queryBuilder();
                // eq(null) only creates parameter 0 as a placeholder; setParameter fills in the
                // real friend id before each list call.
                queryBuilder.where(Properties.FId.eq(null));
                friend_NiceQuery = queryBuilder.build();
            }
        }
        Query<NiceEntity> query = friend_NiceQuery.forCurrentThread();
        query.setParameter(0, fId);
        // Example: fId 7 returns every NICE_ENTITY row whose F_ID is 7, in no defined order, or an
        // empty list when there are none.
        return query.list();
    }
    
}
