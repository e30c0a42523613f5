/*
 * Maps VideoBean objects to rows of the VIDEO_BEAN SQLite table through greenDAO's AbstractDao,
 * keyed by the nullable Long vId stored in the _id column. createTable and dropTable manage the
 * schema. The base class calls bindValues to copy an entity into an insert or update statement,
 * readEntity and readKey to build or refill entities from a cursor, and updateKeyAfterInsert to
 * store the generated row id back into the entity. The CREATE TABLE text, the Properties ordinals,
 * the bind indexes and the cursor offsets all share one column order, so adding or moving a column
 * means changing all of them together.
 */
package com.seldato.book.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** DAO for table "VIDEO_BEAN". */
public class VideoBeanDao extends AbstractDao<VideoBean, Long> {

    /**
     * Table name constant; the create and drop SQL below spell the name out literally instead of
     * using it, so renaming one without the others would point them at different tables.
     */
    public static final String TABLENAME = "VIDEO_BEAN";

    /** Properties of entity VideoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the column's position in the row: it is read at cursor offset n and bound
         * at statement index n + 1. Only VId is flagged as primary key, mapped to "_id"; its boxed
         * Long type lets it be null before insert.
         */
        public final static Property VId = new Property(0, Long.class, "vId", true, "_id");
        public final static Property Created_at = new Property(1, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(2, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        /**
         * Primitive int and long properties map to NOT NULL columns, so they are bound and read
         * without null checks.
         */
        public final static Property Page_count = new Property(4, int.class, "page_count", false, "PAGE_COUNT");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        /**
         * Id here is an ordinary NOT NULL column named ID, separate from the _id key held in VId;
         * lookups by key go through VId.
         */
        public final static Property Id = new Property(6, long.class, "id", false, "ID");
        public final static Property OldId = new Property(7, long.class, "oldId", false, "OLD_ID");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
        public final static Property Cover_path = new Property(9, String.class, "cover_path", false, "COVER_PATH");
        public final static Property Screen_put = new Property(10, int.class, "screen_put", false, "SCREEN_PUT");
        public final static Property Read = new Property(11, int.class, "read", false, "READ");
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property Is_live = new Property(13, int.class, "is_live", false, "IS_LIVE");
        public final static Property Is_edit_other = new Property(14, int.class, "is_edit_other", false, "IS_EDIT_OTHER");
        public final static Property Is_edit_self = new Property(15, int.class, "is_edit_self", false, "IS_EDIT_SELF");
        public final static Property NeedUpload = new Property(16, int.class, "needUpload", false, "NEED_UPLOAD");
        public final static Property Data = new Property(17, String.class, "data", false, "DATA");
        public final static Property SaveFolder = new Property(18, String.class, "saveFolder", false, "SAVE_FOLDER");
        public final static Property IdMappingName = new Property(19, String.class, "idMappingName", false, "ID_MAPPING_NAME");
        public final static Property IdMappingNamePath = new Property(20, String.class, "idMappingNamePath", false, "ID_MAPPING_NAME_PATH");
        public final static Property Text = new Property(21, String.class, "text", false, "TEXT");
    }


    /**
     * Used without a session; the second constructor also hands the DaoSession to the base class.
     */
    public VideoBeanDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public VideoBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id: an insert with
        // no value bound there makes SQLite pick one, which updateKeyAfterInsert then copies into
        // the entity. Nullable Java types give plain columns; primitives give NOT NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: vId
                "\"CREATED_AT\" TEXT," + // 1: created_at
                "\"UPDATED_AT\" TEXT," + // 2: updated_at
                "\"USER_ID\" TEXT," + // 3: user_id
                "\"PAGE_COUNT\" INTEGER NOT NULL ," + // 4: page_count
                "\"TITLE\" TEXT," + // 5: title
                "\"ID\" INTEGER NOT NULL ," + // 6: id
                "\"OLD_ID\" INTEGER NOT NULL ," + // 7: oldId
                "\"TIME\" INTEGER NOT NULL ," + // 8: time
                "\"COVER_PATH\" TEXT," + // 9: cover_path
                "\"SCREEN_PUT\" INTEGER NOT NULL ," + // 10: screen_put
                "\"READ\" INTEGER NOT NULL ," + // 11: read
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"IS_LIVE\" INTEGER NOT NULL ," + // 13: is_live
                "\"IS_EDIT_OTHER\" INTEGER NOT NULL ," + // 14: is_edit_other
                "\"IS_EDIT_SELF\" INTEGER NOT NULL ," + // 15: is_edit_self
                "\"NEED_UPLOAD\" INTEGER NOT NULL ," + // 16: needUpload
                "\"DATA\" TEXT," + // 17: data
                "\"SAVE_FOLDER\" TEXT," + // 18: saveFolder
                "\"ID_MAPPING_NAME\" TEXT," + // 19: idMappingName
                "\"ID_MAPPING_NAME_PATH\" TEXT," + // 20: idMappingNamePath
                "\"TEXT\" TEXT);"); // 21: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping an absent table does not raise an error; a
        // successful drop discards every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoBean entity) {
        // Clearing first resets every parameter to NULL, so a null field left unbound below cannot
        // keep a value bound for an earlier entity when the statement is reused.
        stmt.clearBindings();
 
        // Parameters are 1-based, one above the property ordinal: vId (ordinal 0) goes to index 1
        // and text (ordinal 21) to index 22. A null vId stays NULL, letting SQLite assign the key
        // on insert.
        Long vId = entity.getVId();
        if (vId != null) {
            stmt.bindLong(1, vId);
        }
 
        // Null strings are skipped rather than bound, so they are stored as SQL NULL because of
        // the clearBindings call above.
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(2, created_at);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(3, updated_at);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
        // Primitive getters cannot return null, so these values are bound unconditionally,
        // matching the NOT NULL columns.
        stmt.bindLong(5, entity.getPage_count());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
        stmt.bindLong(7, entity.getId());
        stmt.bindLong(8, entity.getOldId());
        stmt.bindLong(9, entity.getTime());
 
        String cover_path = entity.getCover_path();
        if (cover_path != null) {
            stmt.bindString(10, cover_path);
        }
        // The int fields widen to long for bindLong; reading them back uses getInt, so stored
        // values stay within the int range they came from.
        stmt.bindLong(11, entity.getScreen_put());
        stmt.bindLong(12, entity.getRead());
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getIs_live());
        stmt.bindLong(15, entity.getIs_edit_other());
        stmt.bindLong(16, entity.getIs_edit_self());
        stmt.bindLong(17, entity.getNeedUpload());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(18, data);
        }
 
        String saveFolder = entity.getSaveFolder();
        if (saveFolder != null) {
            stmt.bindString(19, saveFolder);
        }
 
        String idMappingName = entity.getIdMappingName();
        if (idMappingName != null) {
            stmt.bindString(20, idMappingName);
        }
 
        String idMappingNamePath = entity.getIdMappingNamePath();
        if (idMappingNamePath != null) {
            stmt.bindString(21, idMappingNamePath);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(22, text);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoBean entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must be edited together or rows written through each path will differ.
        stmt.clearBindings();
 
        Long vId = entity.getVId();
        if (vId != null) {
            stmt.bindLong(1, vId);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(2, created_at);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(3, updated_at);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
        stmt.bindLong(5, entity.getPage_count());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
        stmt.bindLong(7, entity.getId());
        stmt.bindLong(8, entity.getOldId());
        stmt.bindLong(9, entity.getTime());
 
        String cover_path = entity.getCover_path();
        if (cover_path != null) {
            stmt.bindString(10, cover_path);
        }
        stmt.bindLong(11, entity.getScreen_put());
        stmt.bindLong(12, entity.getRead());
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getIs_live());
        stmt.bindLong(15, entity.getIs_edit_other());
        stmt.bindLong(16, entity.getIs_edit_self());
        stmt.bindLong(17, entity.getNeedUpload());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(18, data);
        }
 
        String saveFolder = entity.getSaveFolder();
        if (saveFolder != null) {
            stmt.bindString(19, saveFolder);
        }
 
        String idMappingName = entity.getIdMappingName();
        if (idMappingName != null) {
            stmt.bindString(20, idMappingName);
        }
 
        String idMappingNamePath = entity.getIdMappingNamePath();
        if (idMappingNamePath != null) {
            stmt.bindString(21, idMappingNamePath);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(22, text);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null when _id is NULL; the offset lets the
        // entity's columns start later in a wider result row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 22 columns to the constructor in ordinal order.
        // Nullable types check isNull first so SQL NULL becomes null rather than a default value,
        // while primitive columns are read directly. Example: with offset 3, title (ordinal 5) is
        // read from cursor column 8.
        VideoBean entity = new VideoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // vId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // created_at
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updated_at
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_id
            cursor.getInt(offset + 4), // page_count
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.getLong(offset + 6), // id
            cursor.getLong(offset + 7), // oldId
            cursor.getLong(offset + 8), // time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cover_path
            cursor.getInt(offset + 10), // screen_put
            cursor.getInt(offset + 11), // read
            cursor.getInt(offset + 12), // type
            cursor.getInt(offset + 13), // is_live
            cursor.getInt(offset + 14), // is_edit_other
            cursor.getInt(offset + 15), // is_edit_self
            cursor.getInt(offset + 16), // needUpload
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // data
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // saveFolder
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // idMappingName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // idMappingNamePath
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoBean entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructor-based readEntity and overwriting every field.
        entity.setVId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated_at(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated_at(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPage_count(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setId(cursor.getLong(offset + 6));
        entity.setOldId(cursor.getLong(offset + 7));
        entity.setTime(cursor.getLong(offset + 8));
        entity.setCover_path(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setScreen_put(cursor.getInt(offset + 10));
        entity.setRead(cursor.getInt(offset + 11));
        entity.setType(cursor.getInt(offset + 12));
        entity.setIs_live(cursor.getInt(offset + 13));
        entity.setIs_edit_other(cursor.getInt(offset + 14));
        entity.setIs_edit_self(cursor.getInt(offset + 15));
        entity.setNeedUpload(cursor.getInt(offset + 16));
        entity.setData(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSaveFolder(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIdMappingName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIdMappingNamePath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setText(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VideoBean entity, long rowId) {
        // Stores the row id returned for the insert as the entity's vId, so hasKey is true
        // afterwards; for example, rowId 42 sets vId to 42 and returns 42.
        entity.setVId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoBean entity) {
        // A null entity yields null instead of an exception; otherwise the key is whatever vId
        // holds, which may be null before insert.
        if(entity != null) {
            return entity.getVId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(VideoBean entity) {
        // True exactly when vId is set; unlike getKey, this calls getVId on the entity directly.
        return entity.getVId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Constant answer that does not depend on the entity's state.
        return true;
    }
    
}
