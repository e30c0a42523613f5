/*
 * Maps BlockEntity objects to rows of the BLOCK_ENTITY table through greenDAO's AbstractDao. The
 * static methods build the table and its two indexes, bindValues copies an entity's fields into
 * statement parameters 1 to 7, and readKey and readEntity read them back from a cursor starting at
 * a given column offset. The Properties ordinals, the CREATE TABLE column order, the bind indices
 * and the cursor offsets must all agree. After an insert, updateKeyAfterInsert writes the new row
 * id into blockId, and getKey and hasKey read that id back.
 */
package cn.valnolor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valnolor.model.entity.note.BlockEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOCK_ENTITY".
*/
public class BlockEntityDao extends AbstractDao {

    public static final String TABLENAME = "BLOCK_ENTITY";

    /**
     * Properties of entity BlockEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, equal to the bind index minus one and to the
         * cursor offset; the last argument is the column name used by queries.
         */
        public final static Property BlockId = new Property(0, Long.class, "blockId", true, "BlockId");
        public final static Property NoteKey = new Property(1, String.class, "noteKey", false, "NoteKey");
        public final static Property BlockKey = new Property(2, String.class, "blockKey", false, "BlockKey");
        /**
         * The field nextBlock is stored in the column "NextKey", so queries built from this
         * property use that column name.
         */
        public final static Property NextBlock = new Property(3, String.class, "nextBlock", false, "NextKey");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CreateTime");
        public final static Property UpdateTime = new Property(5, Long.class, "updateTime", false, "UpdateTime");
        public final static Property PageNumber = new Property(6, Long.class, "pageNumber", false, "PageNumber");
    }


    public BlockEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, passing a config whose identity scope it has already set up.
     */
    public BlockEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the same prefix goes on the table and on both indexes, so running
        // this again on an existing schema does not fail; OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BlockId is an AUTOINCREMENT INTEGER key, so a row inserted with a NULL id gets its id
        // from SQLite; NoteKey and BlockKey are NOT NULL, and the other columns accept NULL.
        db.a("CREATE TABLE " + constraint + "\"BLOCK_ENTITY\" (" +
                "\"BlockId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: blockId
                "\"NoteKey\" TEXT NOT NULL ," + // 1: noteKey
                "\"BlockKey\" TEXT NOT NULL ," + // 2: blockKey
                "\"NextKey\" TEXT," + // 3: nextBlock
                "\"CreateTime\" INTEGER," + // 4: createTime
                "\"UpdateTime\" INTEGER," + // 5: updateTime
                "\"PageNumber\" INTEGER);"); // 6: pageNumber
        // Add Indexes
        db.a("CREATE INDEX " + constraint + "Index_NoteKey ON \"BLOCK_ENTITY\" (\"NoteKey\" ASC);");
        // Both lookup keys get ascending indexes named Index_NoteKey and Index_BlockKey.
        db.a("CREATE INDEX " + constraint + "Index_BlockKey ON \"BLOCK_ENTITY\" (\"BlockKey\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper.onUpgrade reaches this through dropAllTables with ifExists true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_ENTITY\"";
        db.a(sql);
    }

    protected final void bindValues(SQLiteStatement stmt, BlockEntity entity) {
        // Clearing first means every parameter skipped below for a null field binds as NULL
        // instead of keeping a value from an earlier use of the same statement.
        stmt.clearBindings();
 
        Long blockId = entity.getBlockId();
        if (blockId != null) {
            // A null blockId leaves parameter 1 NULL, so the AUTOINCREMENT column assigns the id
            // on insert.
            stmt.bindLong(1, blockId);
        }
        // noteKey and blockKey are bound with no null check; Android's bindString throws
        // IllegalArgumentException on null, so both fields must be set before an entity is saved.
        stmt.bindString(2, entity.getNoteKey());
        stmt.bindString(3, entity.getBlockKey());
 
        String nextBlock = entity.getNextBlock();
        if (nextBlock != null) {
            stmt.bindString(4, nextBlock);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }
 
        Long pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(7, pageNumber);
        }
    }

    /**
     * Performs the same binding as the SQLiteStatement overload through greenDAO's
     * DatabaseStatement; its indices 1 to 7 must stay in step with that overload.
     */
    protected final void bindValues(DatabaseStatement stmt, BlockEntity entity) {
        stmt.d();
 
        Long blockId = entity.getBlockId();
        if (blockId != null) {
            stmt.bindLong(1, blockId);
        }
        stmt.bindString(2, entity.getNoteKey());
        stmt.bindString(3, entity.getBlockKey());
 
        String nextBlock = entity.getNextBlock();
        if (nextBlock != null) {
            stmt.bindString(4, nextBlock);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }
 
        Long pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(7, pageNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column offset+0; the isNull check returns null for a NULL id, because
        // getLong alone cannot signal NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BlockEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row. For example, with offset 3,
        // blockId comes from column 3, noteKey from column 4 and pageNumber from column 9. noteKey
        // and blockKey skip the null check because their columns are NOT NULL.
        BlockEntity entity = new BlockEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // blockId
            cursor.getString(offset + 1), // noteKey
            cursor.getString(offset + 2), // blockKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nextBlock
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // pageNumber
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same offsets as the constructing form, so a
     * held instance can be refreshed without creating a new object.
     */
    public void readEntity(Cursor cursor, BlockEntity entity, int offset) {
        entity.setBlockId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteKey(cursor.getString(offset + 1));
        entity.setBlockKey(cursor.getString(offset + 2));
        entity.setNextBlock(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPageNumber(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /**
     * The rowId from the insert becomes blockId and is also returned as the key; for example,
     * rowId 42 makes getBlockId() return 42.
     */
    protected final Long updateKeyAfterInsert(BlockEntity entity, long rowId) {
        entity.setBlockId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    public Long getKey(BlockEntity entity) {
        if(entity != null) {
            return entity.getBlockId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * These Object overrides cast and forward to the typed methods, so passing anything but a
     * BlockEntity fails with ClassCastException.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((BlockEntity) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((BlockEntity)entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (BlockEntity) entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (BlockEntity) entity);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (BlockEntity) entity, offset);
    }

    /**
     * Unlike getKey, this throws NullPointerException when entity is null.
     */
    public boolean hasKey(BlockEntity entity) {
        return null != entity.getBlockId();
    }
    
    @Override
    public boolean hasKey(Object entity) {
        return hasKey((BlockEntity) entity);
    }

}
