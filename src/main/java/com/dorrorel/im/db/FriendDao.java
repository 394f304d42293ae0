/*
 * Converts Friend objects to and from rows of the FRIEND table for greenDAO. The column order is
 * shared by createTable, Properties, both bindValues overloads and both readEntity methods.
 * Property ordinal n is cursor offset n and bind index n+1, with TAId as _id followed by eight
 * text columns. Writes go through bindValues, and reads go through readKey and readEntity.
 * updateKeyAfterInsert stores SQLite's new row id back into the object. attachEntity uses the
 * daoSession kept by the two-argument constructor.
 */
package com.dorrorel.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorel.im.model.Friend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapper for Friend rows in FRIEND, keyed by the server's TAId. The Nice and Comment
 * lists are not columns: they are NICE_ENTITY and COMMENT_ENTITY rows whose F_ID is the TAId
 * (DBManager.insertFriend), and attachEntity reads them back into a loaded Friend.
 */
public class FriendDao extends AbstractDao<Friend, Long>
{
    /**
     * The SQL below writes "FRIEND" out in full, so renaming the table means changing this
     * constant and both statements.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties
    {
        /**
         * TAId is the primary key stored in "_id". Ordinals 0 to 8 are also the cursor offsets
         * that readEntity uses.
         */
        public final static Property TAId = new Property(0, Long.class, "TAId", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
        public final static Property Talk = new Property(4, String.class, "Talk", false, "TALK");
        public final static Property IconPath = new Property(5, String.class, "IconPath", false, "ICON_PATH");
        public final static Property PicPath = new Property(6, String.class, "PicPath", false, "PIC_PATH");
        public final static Property Position = new Property(7, String.class, "Position", false, "POSITION");
        /**
         * The column name CREATE_TME comes from the field as it is spelled, so queries on the raw
         * table must use that spelling.
         */
        public final static Property CreateTme = new Property(8, String.class, "CreateTme", false, "CREATE_TME");
    };

    /**
     * This is null when the one-argument constructor is used, and attachEntity then skips loading
     * the lists.
     */
    private DaoSession daoSession;

    public FriendDao(DaoConfig config)
    {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists an existing table is left alone. Without it, an existing FRIEND table
        // makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, inserting a Friend with a null TAId lets SQLite
        // choose the id, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: TAId
                "\"PHONE\" TEXT," + // 1: phone
                "\"USERNAME\" TEXT," + // 2: username
                "\"PORTRAIT\" TEXT," + // 3: portrait
                "\"TALK\" TEXT," + // 4: Talk
                "\"ICON_PATH\" TEXT," + // 5: IconPath
                "\"PIC_PATH\" TEXT," + // 6: PicPath
                "\"POSITION\" TEXT," + // 7: Position
                "\"CREATE_TME\" TEXT);"); // 8: CreateTme
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // The statement is reused between entities. Clearing it first means a null field is left
        // unbound and stored as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long TAId = entity.TAId;
        if (TAId != null) {
            // Bind indexes 1 to 9 follow the column order of createTable, so 1 is _id and 9 is
            // CREATE_TME.
            stmt.bindLong(1, TAId);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String username = entity.username;
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String portrait = entity.portrait;
        if (portrait != null) {
            stmt.bindString(4, portrait);
        }
 
        String Talk = entity.Talk;
        if (Talk != null) {
            stmt.bindString(5, Talk);
        }
 
        String IconPath = entity.IconPath;
        if (IconPath != null) {
            stmt.bindString(6, IconPath);
        }
 
        String PicPath = entity.PicPath;
        if (PicPath != null) {
            stmt.bindString(7, PicPath);
        }
 
        String Position = entity.Position;
        if (Position != null) {
            stmt.bindString(8, Position);
        }
 
        String CreateTme = entity.CreateTme;
        if (CreateTme != null) {
            stmt.bindString(9, CreateTme);
        }
    }

    /**
     * Must bind the same fields at the same indexes as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        stmt.clearBindings();
 
        Long TAId = entity.TAId;
        if (TAId != null) {
            stmt.bindLong(1, TAId);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String username = entity.username;
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String portrait = entity.portrait;
        if (portrait != null) {
            stmt.bindString(4, portrait);
        }
 
        String Talk = entity.Talk;
        if (Talk != null) {
            stmt.bindString(5, Talk);
        }
 
        String IconPath = entity.IconPath;
        if (IconPath != null) {
            stmt.bindString(6, IconPath);
        }
 
        String PicPath = entity.PicPath;
        if (PicPath != null) {
            stmt.bindString(7, PicPath);
        }
 
        String Position = entity.Position;
        if (Position != null) {
            stmt.bindString(8, Position);
        }
 
        String CreateTme = entity.CreateTme;
        if (CreateTme != null) {
            stmt.bindString(9, CreateTme);
        }
    }

    /**
     * Called for each Friend read from the table (and after insert). A Friend read from the
     * table has no lists yet, so its likes and comments are loaded from their own tables by
     * F_ID = TAId; a Friend that already carries its lists is left as it is.
     */
    @Override
    protected final void attachEntity(Friend entity) {
        super.attachEntity(entity);
        // Without a session or a key there is nothing to query by, so the lists stay as they are.
        if (daoSession == null || entity.TAId == null) {
            return;
        }
        // Each list is checked on its own, so a Friend that already has Nice but not Comment only
        // has its comments queried.
        if (entity.Nice == null) {
            entity.Nice = daoSession.getNiceEntityDao()._queryFriend_Nice(entity.TAId);
        }
        if (entity.Comment == null) {
            entity.Comment = daoSession.getCommentEntityDao()._queryFriend_Comment(entity.TAId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the Friend's columns, and offset shifts every read when
        // those columns do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // The arguments follow the Properties order. The isNull checks keep a NULL column as null,
        // because Cursor.getLong would return 0 and getString would return null only by chance.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // TAId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portrait
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Talk
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // IconPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // PicPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Position
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)  // CreateTme
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing object in place in the same column order. Nice and Comment are not
        // touched.
        entity.TAId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.phone = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.username = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.portrait = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.Talk = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.IconPath = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.PicPath = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.Position = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.CreateTme = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Friend entity, long rowId) {
        // For this table the rowid is the _id, so the new id is stored in the entity and returned
        // as its key.
        entity.TAId = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.TAId;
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
