/*
 * Maps TagEntity objects to the TAG_ENTITY table through greenDAO's AbstractDao. The bind methods
 * fill insert and update statements, the readEntity methods rebuild or refresh tags from cursor
 * columns, and updateKeyAfterInsert copies the generated row id back onto the tag. Every column
 * besides id is nullable and unindexed. Each field is therefore bound only when non-null and read
 * back behind an isNull check.
 */
package cn.valnolor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valnolor.model.entity.TagEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TagEntityDao extends AbstractDao<TagEntity, Long> {

    public static final String TABLENAME = "TAG_ENTITY";

    /**
     * Properties of entity TagEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals equal the column positions used by createTable, the bind methods and
         * readEntity; the key column is the lowercase "id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Tag = new Property(1, String.class, "tag", false, "Tag");
        /**
         * The createTime field is stored in a column named CreatedTime, so queries built from this
         * Property use that name.
         */
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CreatedTime");
        public final static Property Flag = new Property(3, Integer.class, "flag", false, "Flag");
    }

    ;


    public TagEntityDao(DaoConfig config) {
        super(config);
    }

    public TagEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /* * Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The statement is built from TABLENAME, so the constant and the created table share one
        // name; id is AUTOINCREMENT, so an insert with parameter 1 unbound lets SQLite choose the
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                        "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                        "\"Tag\" TEXT," + // 1: tag
                        "\"CreatedTime\" INTEGER," + // 2: createTime
                        "\"Flag\" INTEGER);" // 3: flag
        );

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    protected final Long setTagIdAfterInsert(TagEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    protected final void bindTagStatement(SQLiteStatement stmt, TagEntity tagEntity) {
        // Clearing bindings first means every null field left unbound below becomes SQL NULL,
        // instead of a value kept from an earlier tag.
        stmt.clearBindings();

        Long id = tagEntity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String tag = tagEntity.getTag();
        if (tag != null) {
            stmt.bindString(2, tag);
        }
        Long createTime = tagEntity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
        Integer flag = tagEntity.getFlag();
        if (flag != null) {
            // The Integer flag is unboxed and widened to long for bindLong; readEntity reads it
            // back with getInt.
            stmt.bindLong(4, flag);
        }
    }

    /**
     * Mirror of bindTagStatement for greenDAO's DatabaseStatement; the parameter numbers must
     * match in both.
     */
    protected final void bindTagDatabaseStatement(DatabaseStatement stmt, TagEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(2, tag);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(4, flag);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TagEntity tagEntity) {
        bindTagStatement(stmt, tagEntity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TagEntity tagEntity) {
        bindTagDatabaseStatement(stmt, tagEntity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TagEntity readEntity(Cursor cursor, int offset) {
        TagEntity entity = new TagEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tag
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),  // createTime
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // flag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TagEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlag(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(TagEntity tagEntity, long rowId) {
        return setTagIdAfterInsert(tagEntity, rowId);
    }

    @Override
    public Long getKey(TagEntity tagEntity) {
        if (tagEntity != null) {
            return tagEntity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TagEntity tagEntity) {
        return tagEntity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
