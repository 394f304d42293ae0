/*
 * Maps CommentEntity objects to rows of the COMMENT_ENTITY SQLite table for greenDAO. Properties
 * fixes each field's ordinal and column name, and createTable and dropTable manage the schema. The
 * bindValues overloads write an entity into a statement, and the readEntity overloads rebuild one
 * from a cursor. All of these share one column order, with statement index equal to column index
 * plus one, so a new column must go in the same position everywhere. _queryFriend_Comment lists
 * the comments whose F_ID equals a given value, using one lazily built query.
 */
package com.dorrorel.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorel.im.model.CommentEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The Long key is cId; it is a boxed type so that it can be null before insert.
 */
public class CommentEntityDao extends AbstractDao<CommentEntity, Long>
{
    public static final String TABLENAME = "COMMENT_ENTITY";

    /**
     * Properties of entity CommentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties
    {
        /**
         * Ordinal 0 is the primary key (the true flag), stored in _id; ordinals match the cursor
         * offsets used in readEntity.
         */
        public final static Property CId = new Property(0, Long.class, "cId", true, "_id");
        /**
         * fId is a primitive long, so F_ID is NOT NULL and is always bound; DBManager fills it
         * with the owning friend's TAId.
         */
        public final static Property FId = new Property(1, long.class, "fId", false, "F_ID");
        public final static Property UserName = new Property(2, String.class, "UserName", false, "USER_NAME");
        public final static Property ToUserName = new Property(3, String.class, "ToUserName", false, "TO_USER_NAME");
        public final static Property Comment = new Property(4, String.class, "Comment", false, "COMMENT");
        public final static Property CreateTime = new Property(5, String.class, "CreateTime", false, "CREATE_TIME");
        public final static Property Phone = new Property(6, String.class, "Phone", false, "PHONE");
        public final static Property ToPhone = new Property(7, String.class, "ToPhone", false, "TO_PHONE");
        public final static Property Portrait = new Property(8, String.class, "portrait", false, "PORTRAIT");
        public final static Property ToUserportrait = new Property(9, String.class, "ToUserportrait", false, "TO_USERPORTRAIT");
    };

    /**
     * Built on first use in _queryFriend_Comment and reused afterwards; creation is guarded by
     * this DAO's monitor.
     */
    private Query<CommentEntity> friend_CommentQuery;

    public CommentEntityDao(DaoConfig config)
    {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor and passes itself, tying the DAO to that session.
     */
    public CommentEntityDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, creation does nothing if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals and the bind and read indices
        // below.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: cId
                "\"F_ID\" INTEGER NOT NULL ," + // 1: fId
                "\"USER_NAME\" TEXT," + // 2: UserName
                "\"TO_USER_NAME\" TEXT," + // 3: ToUserName
                "\"COMMENT\" TEXT," + // 4: Comment
                "\"CREATE_TIME\" TEXT," + // 5: CreateTime
                "\"PHONE\" TEXT," + // 6: Phone
                "\"TO_PHONE\" TEXT," + // 7: ToPhone
                "\"PORTRAIT\" TEXT," + // 8: portrait
                "\"TO_USERPORTRAIT\" TEXT);"); // 9: ToUserportrait
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_ENTITY\"";
        db.execSQL(sql);
    }
    
	@Override
	protected final void bindValues(DatabaseStatement stmt, CommentEntity entity) {
		// Null fields are skipped rather than bound, so clearing first leaves them NULL; without
		// it a reused statement would keep the previous entity's values.
		stmt.clearBindings();
		Long cId = entity.getCId();
		// A null cId leaves parameter 1 NULL, so the AUTOINCREMENT column assigns a new id; a set
		// cId inserts with that id.
		if (cId != null) {
			stmt.bindLong(1, cId);
		}
		// Statement parameters are 1-based: parameter n holds column n-1, for example fId in
		// column 1 is parameter 2.
		stmt.bindLong(2, entity.getFId());
		
		String UserName = entity.getUserName();
		if (UserName != null) {
			stmt.bindString(3, UserName);
		}
		
		String ToUserName = entity.getToUserName();
		if (ToUserName != null) {
			stmt.bindString(4, ToUserName);
		}
		
		String Comment = entity.getComment();
		if (Comment != null) {
			stmt.bindString(5, Comment);
		}
		
		String CreateTime = entity.getCreateTime();
		if (CreateTime != null) {
			stmt.bindString(6, CreateTime);
		}
		
		String Phone = entity.getPhone();
		if (Phone != null) {
			stmt.bindString(7, Phone);
		}
		
		String ToPhone = entity.getToPhone();
		if (ToPhone != null) {
			stmt.bindString(8, ToPhone);
		}
		
		String portrait = entity.getPortrait();
		if (portrait != null) {
			stmt.bindString(9, portrait);
		}
		
		String ToUserportrait = entity.getToUserportrait();
		if (ToUserportrait != null) {
			stmt.bindString(10, ToUserportrait);
		}
	}
	/**
	 * Same bindings as the DatabaseStatement overload, but for the raw Android SQLiteStatement;
	 * both overloads must change together.
	 */
	@Override
    protected final void bindValues(SQLiteStatement stmt, CommentEntity entity) {
        stmt.clearBindings();
 
        Long cId = entity.getCId();
        if (cId != null) {
            stmt.bindLong(1, cId);
        }
        stmt.bindLong(2, entity.getFId());
 
        String UserName = entity.getUserName();
        if (UserName != null) {
            stmt.bindString(3, UserName);
        }
 
        String ToUserName = entity.getToUserName();
        if (ToUserName != null) {
            stmt.bindString(4, ToUserName);
        }
 
        String Comment = entity.getComment();
        if (Comment != null) {
            stmt.bindString(5, Comment);
        }
 
        String CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindString(6, CreateTime);
        }
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(7, Phone);
        }
 
        String ToPhone = entity.getToPhone();
        if (ToPhone != null) {
            stmt.bindString(8, ToPhone);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(9, portrait);
        }
 
        String ToUserportrait = entity.getToUserportrait();
        if (ToUserportrait != null) {
            stmt.bindString(10, ToUserportrait);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public CommentEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches column order. Only fId
        // is read without a null check, since its column is NOT NULL.
        CommentEntity entity = new CommentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cId
            cursor.getLong(offset + 1), // fId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // UserName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ToUserName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Comment
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CreateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Phone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ToPhone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // portrait
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)  // ToUserportrait
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommentEntity entity, int offset) {
    	// Fills an existing entity in place instead of creating one, with the same null handling
    	// as the constructor form.
    	entity.setCId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    	entity.setFId(cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPortrait(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToUserportrait(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CommentEntity entity, long rowId) {
    	// For an INTEGER PRIMARY KEY column the rowid is the column's value, so storing it makes
    	// the entity and its row agree after insert.
    	entity.setCId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CommentEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getCId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the one-to-many association. */
    public List<CommentEntity> _queryFriend_Comment(long fId) {
        // The lock only guards lazy creation of the shared query; eq(null) is a placeholder
        // parameter that each call fills in.
        synchronized (this) {
            if (friend_CommentQuery == null) {
                QueryBuilder<CommentEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FId.eq(null));
                friend_CommentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread query instance, so setting the parameter here does
        // not disturb other threads using the same query.
        Query<CommentEntity> query = friend_CommentQuery.forCurrentThread();
        // Parameter 0 is the F_ID value in the where clause; for example, fId 7 lists every
        // comment row whose F_ID is 7, or an empty list if there is none.
        query.setParameter(0, fId);
        return query.list();
    }
    
}
