/*
 * Maps NoteEntity objects to rows of the NOTE_ENTITY table through greenDAO's AbstractDao.
 * createTable builds the table and its NoteKey and UpdateTime indexes. The bind methods copy
 * fields into statement parameters, and the readEntity methods copy cursor columns back in the
 * same order, which the Properties ordinals mirror. After an insert the base class passes the row
 * id to updateKeyAfterInsert, which stores it on the entity so that getKey and hasKey then see it.
 */
package cn.valnolor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valnolor.model.entity.note.NoteEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NoteEntityDao extends AbstractDao<NoteEntity, Long> {

    public static final String TABLENAME = "NOTE_ENTITY";

    public NoteEntityDao(DaoConfig config) {
        super(config);
    }

    public NoteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the same prefix guards the table and both indexes, so calling
        // this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NoteID is AUTOINCREMENT, so an insert that leaves its parameter unbound lets SQLite
        // assign the key; the five NOT NULL columns match the fields the bind methods always bind.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_ENTITY\" (" +
                "\"NoteID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: noteID
                "\"NoteKey\" TEXT NOT NULL ," + // 1: noteKey
                "\"UserId\" INTEGER," + // 2: userId
                "\"Title\" TEXT," + // 3: title
                "\"DeviceType\" INTEGER NOT NULL ," + // 4: deviceType
                "\"IsHorizontal\" INTEGER NOT NULL ," + // 5: isHorizontal
                "\"CreateTime\" INTEGER NOT NULL ," + // 6: createTime
                "\"UpdateTime\" INTEGER NOT NULL );"); // 7: updateTime
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "NoteKey ON \"NOTE_ENTITY\" (\"NoteKey\" ASC);");
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "UpdateTime ON \"NOTE_ENTITY\" (\"UpdateTime\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Passes the row id from an insert to setNoteID and returns it as the key.
     */
    protected final Long setNoteIdAfterInsert(NoteEntity entity, long rowId) {
        entity.setNoteID(rowId);
        return rowId;
    }

    protected final void bindNoteStatement(SQLiteStatement stmt, NoteEntity note) {
        // Clearing first matters when the statement is reused: a parameter skipped below for a
        // null noteID, userId or title then reads as SQL NULL, not as the previous note's value.
        stmt.clearBindings();

        Long noteID = note.getNoteID();
        if (noteID != null) {
            // Parameter numbers are the Property ordinal plus one, e.g. Title, with ordinal 3,
            // binds at parameter 4.
            stmt.bindLong(1, noteID);
        }
        // Android's bindString throws IllegalArgumentException on null, so noteKey must be set
        // before saving; the column is NOT NULL as well.
        stmt.bindString(2, note.getNoteKey());

        Long userId = note.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String title = note.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, note.getDeviceType());
        stmt.bindLong(6, note.getIsHorizontal());
        stmt.bindLong(7, note.getCreateTime());
        stmt.bindLong(8, note.getUpdateTime());
    }

    /**
     * Same binding as bindNoteStatement, but for greenDAO's DatabaseStatement; the parameter
     * numbers must stay identical in both.
     */
    protected final void bindNoteDatabaseStatement(DatabaseStatement stmt, NoteEntity entity) {
        stmt.clearBindings();

        Long noteID = entity.getNoteID();
        if (noteID != null) {
            stmt.bindLong(1, noteID);
        }
        stmt.bindString(2, entity.getNoteKey());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getIsHorizontal());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NoteEntity entity) {
        bindNoteStatement(stmt, entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, NoteEntity entity) {
        bindNoteDatabaseStatement(stmt, entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoteEntity readEntity(Cursor cursor, int offset) {
        NoteEntity entity = new NoteEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // noteID
                cursor.getString(offset + 1), // noteKey
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.getInt(offset + 4), // deviceType
                cursor.getInt(offset + 5), // isHorizontal
                cursor.getInt(offset + 6), // createTime
                cursor.getInt(offset + 7) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteEntity entity, int offset) {
        entity.setNoteID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteKey(cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceType(cursor.getInt(offset + 4));
        entity.setIsHorizontal(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.getInt(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(NoteEntity entity, long rowId) {
        return setNoteIdAfterInsert(entity, rowId);
    }

    @Override
    public Long getKey(NoteEntity entity) {
        if (entity != null) {
            return entity.getNoteID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteEntity entity) {
        return entity.getNoteID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity NoteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Each Property holds an ordinal, Java type, field name, primary-key flag and column name;
         * ordinals equal column positions in createTable and readEntity, and only NoteID is
         * flagged as the key.
         */
        public final static Property NoteID = new Property(0, Long.class, "noteID", true,
                "NoteID");
        public final static Property NoteKey = new Property(1, String.class,
                "noteKey", false, "NoteKey");
        public final static Property UserId = new Property(2, Long.class,
                "userId", false, "UserId");
        public final static Property Title = new Property(3, String.class,
                "title", false, "Title");
        public final static Property DeviceType = new Property(4, int.class,
                "deviceType", false, "DeviceType");
        public final static Property IsHorizontal = new Property(5, int.class,
                "isHorizontal", false, "IsHorizontal");
        public final static Property CreateTime = new Property(6, int.class,
                "createTime", false, "CreateTime");
        public final static Property UpdateTime = new Property(7, int.class,
                "updateTime", false, "UpdateTime");
    }
}
