/*
 * Ties the six entity DAOs into one greenDAO schema. The constructor registers each DAO class, and
 * newSession builds a DaoSession from the resulting config map. createAllTables and dropAllTables
 * call each DAO's static table method in the same fixed order. OpenHelper creates all tables when
 * a database file is first made. DevOpenHelper handles a version change by dropping every table
 * and recreating it, which loses all stored rows.
 */
package cn.valnolor.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to both the master and the open helpers; raising it makes the open helper call
	 * onUpgrade on existing databases, which in DevOpenHelper wipes all data.
	 */
	public static final int SCHEMA_VERSION = 9;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		BlockEntityDao.createTable(db, ifNotExists);
		NoteEntityDao.createTable(db, ifNotExists);
		TrailsEntityDao.createTable(db, ifNotExists);
		TagEntityDao.createTable(db, ifNotExists);
		UserEntityDao.createTable(db, ifNotExists);
		VideoEntityDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(Database db, boolean ifExists) {
		BlockEntityDao.dropTable(db, ifExists);
		NoteEntityDao.dropTable(db, ifExists);
		TrailsEntityDao.dropTable(db, ifExists);
		TagEntityDao.dropTable(db, ifExists);
		UserEntityDao.dropTable(db, ifExists);
		VideoEntityDao.dropTable(db, ifExists);
	}

	/**
	 * WARNING: Drops all table on Upgrade! Use only during development.
	 * Convenience method using a {@link DevOpenHelper}.
	 */
	public static DaoSession newDevSession(Context context, String name) {
		// Opens or creates the database called name through DevOpenHelper, so a schema version
		// mismatch drops all tables before the session is returned.
		DevOpenHelper dev = new DevOpenHelper(context, name);
		Database db = dev.getWritableDb();
		DaoMaster daoMaster = new DaoMaster(db);
		return daoMaster.newSession();
	}

	public DaoMaster(SQLiteDatabase db) {
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		// Every DAO class must be registered here before newSession runs, because the DaoSession
		// constructor looks up the config of each of the six classes in daoConfigMap.
		registerDaoClass(BlockEntityDao.class);
		registerDaoClass(NoteEntityDao.class);
		registerDaoClass(TrailsEntityDao.class);
		registerDaoClass(TagEntityDao.class);
		registerDaoClass(UserEntityDao.class);
		registerDaoClass(VideoEntityDao.class);
	}

	@Override
	public DaoSession newSession() {
		// A session opened without an explicit type uses the Session identity scope.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	public static abstract class OpenHelper extends DatabaseOpenHelper {

		public OpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);

		}

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passes false because onCreate runs only for a new database file, where none of the
			// tables exist yet.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			dropAllTables(db, true);
			onCreate(db);
		}
	}
}
