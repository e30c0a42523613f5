/*
 * Processes the DAOs in the order given, one table at a time. Every table must already exist, or
 * the rename fails. Columns only in the new schema get their defaults, and columns only in the old
 * table are dropped. For example, old (A,B,C) and new (A,B,D) copies A and B, and D starts empty.
 */
package com.seldato.book.d;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades tables while keeping their rows: each table is renamed, created anew from its DAO, and
 * the columns both versions share are copied back.
 */
public class MigrationHelper {
    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the table name and the current column list that the copy is
            // matched against.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename, temp = table + "_TEMP";
            // A leftover _TEMP table would make the rename below fail on the name.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            try {
                // Each DAO class must declare a static createTable(Database, boolean). false means
                // no IF NOT EXISTS, which is fine because the name was just freed.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + table, e);
            }
            // Old column names are read from the renamed table before any copy.
            List<String> old = columns(db, temp);
            List<String> shared = new ArrayList<>();
            for (String column : config.allColumns) {
                if (old.contains(column)) shared.add("\"" + column + "\"");
            }
            if (!shared.isEmpty()) {
                String list = android.text.TextUtils.join(",", shared);
                // Quoted names keep columns that clash with SQL keywords working. The same list on
                // both sides lines up values by position.
                db.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows but still reports the table's column names.
        try (Cursor c = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(c.getColumnNames()));
        }
    }
}
