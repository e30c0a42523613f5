/*
 * Keeps the greenDAO development open helper for note.db, but overrides its upgrade step: a
 * version change only logs both versions and migrates the VideoBean table through MigrationHelper.
 */
package com.seldato.book.d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.log.util.LogUtils;
import com.seldato.book.bean.DaoMaster;
import com.seldato.book.bean.VideoBeanDao;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.DevOpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtils.debug("数据库升级   oldVersion："+oldVersion+" newVersion："+newVersion);
        MigrationHelper.getInstance().migrate(db, VideoBeanDao.class);
    }
}
