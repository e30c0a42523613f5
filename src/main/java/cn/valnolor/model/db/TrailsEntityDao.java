/*
 * Stores TrailsEntity objects in the TRAILS_ENTITY table via greenDAO's AbstractDao; each holds
 * optional text fields, a color and type, a user id, start and end times and a binary Data
 * payload. createTable also indexes the Block column so that queries on Block can use it. Writes
 * go through the bind methods, which number parameters by column position; reads go through
 * readEntity at a cursor offset. updateKeyAfterInsert writes the generated TrailID back onto the
 * entity. The Properties ordinals mirror that column order, and the Java field trailType is stored
 * in a column called Type.
 */
package cn.valnolor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.valnolor.model.entity.note.TrailsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TrailsEntityDao extends AbstractDao<TrailsEntity, Long> {

    /**
     * createTable and dropTable spell the table name literally rather than using this constant, so
     * a rename has to touch all three.
     */
    public static final String TABLENAME = "TRAILS_ENTITY";

    public TrailsEntityDao(DaoConfig config) {
        super(config);
    }

    public TrailsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The optional prefix is shared by the table and the index, so a repeated call with
        // ifNotExists true succeeds.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only Color and Type are NOT NULL, matching the two primitive fields bound
        // unconditionally; TrailID is AUTOINCREMENT, so leaving its parameter unbound on insert
        // lets SQLite assign it.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAILS_ENTITY\" (" + //
                        "\"TrailID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: trailID
                        "\"ExtInfo\" TEXT," + // 1: extInfo
                        "\"Block\" TEXT," + // 2: block
                        "\"Color\" INTEGER NOT NULL ," + // 3: color
                        "\"Type\" INTEGER NOT NULL ," + // 4: trailType
                        "\"UserID\" INTEGER," + // 5: userId
                        "\"StartTime\" INTEGER," + // 6: startTime
                        "\"EndTime\" INTEGER," + // 7: endTime
                        "\"Data\" BLOB);"); // 8: data
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "Index_Block ON \"TRAILS_ENTITY\" (\"Block\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops only the table by name; SQLite removes Index_Block along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAILS_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Copies the row id from an insert into trailID and returns it as the key.
     */
    protected final Long setTrailIdAfterInsert(TrailsEntity trails, long rowId) {
        trails.setTrailID(rowId);
        return rowId;
    }

    protected final void bindTrailStatement(SQLiteStatement stmt, TrailsEntity trails) {
        // Reset so that each nullable field skipped below is bound as SQL NULL, rather than
        // keeping a value from a previously bound trail.
        stmt.clearBindings();

        Long trailID = trails.getTrailID();
        if (trailID != null) {
            stmt.bindLong(1, trailID);
        }

        String extInfo = trails.getExtInfo();
        if (extInfo != null) {
            stmt.bindString(2, extInfo);
        }

        String block = trails.getBlock();
        if (block != null) {
            stmt.bindString(3, block);
        }
        // Color and trail type are primitive ints and always bound, at parameters 4 and 5,
        // matching ordinals 3 and 4.
        stmt.bindLong(4, trails.getColor());
        stmt.bindLong(5, trails.getTrailType());

        Long userId = trails.getUserId();
        if (userId != null) {
            stmt.bindLong(6, userId);
        }

        Long startTime = trails.getStartTime();
        if (startTime != null) {
            stmt.bindLong(7, startTime);
        }

        Long endTime = trails.getEndTime();
        if (endTime != null) {
            stmt.bindLong(8, endTime);
        }

        // The payload is bound as a BLOB at parameter 9; a null array leaves Data NULL.
        byte[] data = trails.getData();
        if (data != null) {
            stmt.bindBlob(9, data);
        }
    }

    /**
     * Same binding as bindTrailStatement, but for greenDAO's DatabaseStatement; the two must keep
     * identical parameter numbering.
     */
    protected final void bindTrailDatabaseStatement(DatabaseStatement stmt, TrailsEntity entity) {
        stmt.clearBindings();

        Long trailID = entity.getTrailID();
        if (trailID != null) {
            stmt.bindLong(1, trailID);
        }

        String extInfo = entity.getExtInfo();
        if (extInfo != null) {
            stmt.bindString(2, extInfo);
        }

        String block = entity.getBlock();
        if (block != null) {
            stmt.bindString(3, block);
        }
        stmt.bindLong(4, entity.getColor());
        stmt.bindLong(5, entity.getTrailType());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(6, userId);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(7, startTime);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(8, endTime);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(9, data);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TrailsEntity entity) {
        bindTrailStatement(stmt, entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TrailsEntity entity) {
        bindTrailDatabaseStatement(stmt, entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrailsEntity readEntity(Cursor cursor, int offset) {
        TrailsEntity entity = new TrailsEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // trailID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // extInfo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // block
                cursor.getInt(offset + 3), // color
                cursor.getInt(offset + 4), // trailType
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // userId
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // startTime
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // endTime
                cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrailsEntity entity, int offset) {
        entity.setTrailID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExtInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBlock(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.getInt(offset + 3));
        entity.setTrailType(cursor.getInt(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setData(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(TrailsEntity entity, long rowId) {
        return setTrailIdAfterInsert(entity, rowId);
    }

    @Override
    public Long getKey(TrailsEntity entity) {
        if (entity != null) {
            return entity.getTrailID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrailsEntity entity) {
        return entity.getTrailID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity TrailsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property TrailID = new Property(0, Long.class, "trailID", true, "TrailID");
        public final static Property ExtInfo = new Property(1, String.class, "extInfo", false, "ExtInfo");
        public final static Property Block = new Property(2, String.class, "block", false, "Block");
        public final static Property Color = new Property(3, int.class, "color", false, "Color");
        /**
         * The Java name trailType maps to the column Type, so QueryBuilder conditions on this
         * Property target Type.
         */
        public final static Property TrailType = new Property(4, int.class, "trailType", false, "Type");
        public final static Property UserId = new Property(5, Long.class, "userId", false, "UserID");
        public final static Property StartTime = new Property(6, Long.class, "startTime", false, "StartTime");
        public final static Property EndTime = new Property(7, Long.class, "endTime", false, "EndTime");
        /**
         * Data is the only byte[] property; readEntity reads it with getBlob and the bind methods
         * write it with bindBlob.
         */
        public final static Property Data = new Property(8, byte[].class, "data", false, "Data");
    }
}
