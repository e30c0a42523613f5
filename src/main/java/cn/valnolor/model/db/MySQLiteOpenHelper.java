/*
 * Opens the database through DaoMaster.OpenHelper, so a new file gets all tables, but handles a
 * schema version change by passing the database and the DAO classes to MigrationHelper.migrate
 * rather than calling dropAllTables.
 */
package cn.valnolor.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper
{

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion)
    {
        MigrationHelper.migrate(db,
                BlockEntityDao.class,NoteEntityDao.class,
                TrailsEntityDao.class,TagEntityDao.class,
                TagEntityDao.class,
                UserEntityDao.class,VideoEntityDao.class);
    }

}
