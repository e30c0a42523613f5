/*
 * Lazily opens the note.db database through DbOpenHelper and hands out one shared greenDAO
 * DaoMaster and DaoSession. setContext must be called before the first getDaoMaster or getSession,
 * because the helper is built from that context.
 */
package com.seldato.book.d;

import android.content.Context;

import com.seldato.book.bean.DaoMaster;
import com.seldato.book.bean.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbManager {
    private static volatile DbManager instance = new DbManager();
    private Context context;
    private DaoMaster daoMaster;//数据库
    private DbOpenHelper helper;//数据库帮组类
    private DaoSession session;//数据库回话控制

    public static DbManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The database is opened only on the first call. That call also turns off greenDAO's SQL and
     * value logging for the whole process.
     */
    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            helper = new DbOpenHelper(context, "note.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
            // 关闭开关 不显示log
            QueryBuilder.LOG_SQL = false;
            QueryBuilder.LOG_VALUES = false;
        }
        return daoMaster;
    }

    /**
     * The session is created once from the master and reused on every later call.
     */
    public DaoSession getSession() {
        if (session == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            session = daoMaster.newSession();
        }
        return session;
    }

}
