/*
 * Owns one shared SQLite database: getDatabase builds a single DatabaseHelper on first use, then
 * asks it for a readable database and stores that in a static field, and each DBCursorDataAdapter
 * constructor keeps the result. The first such call on a device without the database file makes
 * SQLiteOpenHelper run onCreate, which drops and re-creates each table and two indexes. The column
 * lists there must match the columns arrays of the adapter classes. onUpgrade passes version
 * changes to upgradeDatabase2.
 */
package com.rallavio.lib.data.document;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.rallavio.lib.log.Logger;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * initialize2 reassigns this on every getDatabase call with whatever getReadableDatabase
	 * returned.
	 */
	protected static SQLiteDatabase database = null;
	/**
	 * Created by the first getDatabase call and reused afterwards; nothing in this class clears
	 * it.
	 */
	protected static DatabaseHelper instance = null;
	/**
	 * Assigned in the constructor, so after initialize2 builds the helper it holds that first
	 * caller's context.
	 */
	protected static Context appContext = null;
	
	protected static final String dbDirPath = Environment
			.getDataDirectory()
			+ File.separator + "data" + File.separator
			+ "com.rallavio.sdk" + File.separator
			+ "database" + File.separator;

    // Database definition...
	protected static final String internalDataDir = Environment.getDataDirectory() + "/data/com.rallavio.sdk/database";
	protected static final String externalDataDir = Environment.getExternalStorageDirectory() + "/data/com.rallavio.sdk/database";
	protected static final String internalDbPath = internalDataDir + (File.pathSeparator+"pgsdkdemo.db");
	protected static final String externalDbPath = externalDataDir + (File.pathSeparator+"pgsdkdemo.db");

	public static boolean initialized = false;

	protected static final File externalDataDirFile = new File(externalDataDir);
	private static final File internalDbFile = new File(internalDbPath);
	private static final File externalDbFile = new File(externalDbPath);

	/**
	 * Fixes the file name and schema version 1; SQLiteOpenHelper runs onCreate when no database
	 * exists and onUpgrade only after this version is raised above the one stored in the file.
	 */
	public DatabaseHelper(Context context) {
		super(context, "pgsdkdemo.db", null, 1);
		appContext = context;
	}

	/**
	 * SQLiteOpenHelper hands back its cached database while that stays open, so repeated calls
	 * return the same object rather than reopening the file.
	 */
	public static SQLiteDatabase getDatabase(final Context context)
	{
		Logger.trace("DatabaseHelper", "[Database] GetDBInstance()");

		// Must run before the return because it is what assigns database; on the first call it
		// also triggers onCreate or onUpgrade.
		initialize2(context);
		return database;
	}

	/**
	 * Only logs: it changes no tables, so rows written under an older version are kept as they
	 * are.
	 */
	public static void upgradeDatabase2(SQLiteDatabase db, int iPreviousVersion, int iNewVersion) {
		Logger.debug("DatabaseHelper", "##### ..... upgradeDatabase() -- Old: " + iPreviousVersion + " New: " + iNewVersion);
		// For example, 2 to 1 or 1 to 1 take this branch and log the extra line; 1 to 2 skips it.
		if (iPreviousVersion >= iNewVersion) {
			Logger.debug("DatabaseHelper", "##### ..... version is invalid, just return");
		}
	}
	/**
	 * initialize
	 *
	 * Creates database access helper object
	 *
	 * @param ctx The current context
	 * @return none
	 */
	private static void initialize2(final Context ctx) {
		Logger.trace("DatabaseHelper", "[Database] initialize()");

		/*
		 * Create a database helper instance
		 */
		if (instance == null) {
			// The context passed on this first call is the one the helper keeps for its whole
			// life.
			instance = new DatabaseHelper(ctx);
		}

		/*
		 * Create database instance
		 */
		database = instance.getReadableDatabase();
		// The check only decides whether to log; database is stored and returned either way.
		if (database != null) {
			Logger.debug("DatabaseHelper", "[Database] ..... getReadableDatabase() is OK!");
		}
	}

	/**
	 * SQLiteOpenHelper calls this inside a transaction when the database file is first created, so
	 * the drop statements find nothing then; run on an existing database, each drop-and-create
	 * pair would discard that table's rows. OutBox_Data rejects a second row with the same
	 * File_Path.
	 */
	@Override
	public void onCreate(SQLiteDatabase battleshipDB) {
		// Document_Data and Document_Image_Data make Idx a plain INTEGER PRIMARY KEY, so SQLite
		// fills a null Idx with a rowid that can reuse a deleted row's value; the AUTOINCREMENT
		// tables never reuse one.
		Logger.trace("DatabaseHelper", "##### onCreate() is entered");

		/*
		 * All tables are created here...
		 */
		Logger.debug("DatabaseHelper", "##### createDBTable() entered");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS Document_Data");

		/*
		 * Re-create the Document_Data Table
		 * KEEP IN SYNC WITH DBDocumentDataAdapter!
		 */
		battleshipDB.execSQL("CREATE TABLE Document_Data " +
				"(" +
				"Idx INTEGER, " +
				"Pen_Info_Idx INTEGER, " +
				"Document_Info_Idx INTEGER, " +
				"Document_Name TEXT, " +
				"Evernote_Notebook_Guid TEXT, " +
				"State INTEGER, " +
				"Create_Date INTEGER, " +
				"Modify_Date INTEGER, " +
		 "PRIMARY KEY (Idx ASC)" + ")");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS Document_Image_Data");

		/*
		 * CREATE TABLE Document_Image_Data
		 * KEEP IN SYNC WITH DBDocumentImageDataAdapter!
		 */
		battleshipDB.execSQL("CREATE TABLE Document_Image_Data " +
				"(" +
				"Idx INTEGER PRIMARY KEY, " +
				"Document_Info_Idx INTEGER, " +
				"Page_Address TEXT, " +
				"Page_Address64 INTEGER," +
				"Image_Width INTEGER," +
				"Image_Height INTEGER," +
				"Page_Number INTEGER NOT NULL, " +
				"Display_Number INTEGER NOT NULL," +
				"File_Path TEXT NOT NULL, " +
				"Thumb_File_Path TEXT NOT NULL, " +
				"Create_Date INTEGER" +")");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS Document_Info");

		/*
		 * Create the table...
		 * KEEP IN SYNC WITH DBDocumentInfoAdapter!
		 */
		battleshipDB.execSQL("CREATE TABLE Document_Info " +
				"(" +
				"Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
				"BookCode TEXT NOT NULL, " +
				"Content_Name TEXT NOT NULL," +
				"File_Name TEXT NOT NULL," +
				"File_Guid TEXT NOT NULL," +
				"Version TEXT," +
				"Type TEXT," +
				"Page_Width INTEGER NOT NULL," +
				"Page_Height INTEGER NOT NULL," +
				"Page_Count INTEGER NOT NULL," +
				"Print_Margin_X INTEGER NOT NULL," +
				"Print_Margin_Y INTEGER NOT NULL," +
				"License_Address TEXT NOT NULL," +
				"Start_Address TEXT NOT NULL," +
				"Stop_Address TEXT NOT NULL," +
				"Start_Address64 INTEGER NOT NULL," +
				"Stop_Address64 INTEGER NOT NULL," +
				"Start_Offset INTEGER NOT NULL," +
				"Stop_Offset INTEGER NOT NULL," +
				"State INTEGER NOT NULL," +
				"Create_Date INTEGER NOT NULL" +")");

		/*
		 * Drop any existing tables that may exist 
		 * Maps page address to page number
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS Document_Page_Map");

		/*
		 * Create the table...
		 */
		battleshipDB.execSQL("CREATE TABLE Document_Page_Map " +
				"(" +
				"Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"Document_Info_Idx INTEGER NOT NULL," +
				"Page_Address TEXT NOT NULL," +
				"Page_Address64 INTEGER NOT NULL," +
				"Page_Number INTEGER NOT NULL," +
				"Page_Display_Number INTEGER NOT NULL" + ")");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS OutBox_Data");

		/*
		 * CREATE OutBox_Data table
		 */
		battleshipDB.execSQL("CREATE TABLE OutBox_Data (" +
				"Idx INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"File_Name TEXT NOT NULL, " +
				"File_Path TEXT NOT NULL CONSTRAINT 'unique_file_path' UNIQUE, " +
				"File_Size INTEGER NOT NULL, " +
				"Page_Count INTEGER NOT NULL, " +
				"First_Page_Address64 INTEGER, " +
				"Pen_Serial TEXT, " +
				"Pen_Serial64 INTEGER, " +
				"Has_Audio INTEGER, " +
				"Create_Date INTEGER NOT NULL, " +
				"Modify_Date INTEGER" + ")");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS Page_Data");

		/*
		 * Re-create the Page_Data Table
		 * KEEP IN SYNC WITH DBPageDataAdapter!
		 */
		battleshipDB.execSQL("CREATE TABLE Page_Data " +
				"(" +
				"Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"Pen_Info_Idx INTEGER NOT NULL," +
				"Document_Data_Idx INTEGER," +
				"Page_Guid TEXT NOT NULL," +
				"Page_Address TEXT NOT NULL," +
				"Page_Address64 INTEGER NOT NULL," +
				"Page_Num INTEGER NOT NULL," +
				"File_Path TEXT NOT NULL," +
				"File_Image_Path TEXT," +
				"Bg_File_Path TEXT NOT NULL," +
				"Page_Width INTEGER NOT NULL," +
				"Page_Height INTEGER NOT NULL," +
				"Evernote_Note_Guid TEXT," +
				"Evernote_Sync_Date INTEGER, " +
				"State INTEGER NOT NULL," +
				"UserId TEXT NOT NULL," +
				"Create_Date INTEGER NOT NULL," +
				"Modify_Date INTEGER, " +
				"CONSTRAINT unique_page UNIQUE(Document_Data_Idx, Page_Address64, UserId)" + ")");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS pen_info");

		/*
		 * CREATE pen_info table
		 * KEEP IN SYNC WITH DBPenInfoAdapter!
		 */
		battleshipDB.execSQL("CREATE TABLE pen_info( " +
				"Idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"Pen_Name INTEGER, " +
				"Pen_Serial INTEGER, " +
				"Pen_Serial64 INTEGER, " +
				"Device_Name INTEGER, " +
				"Device_Address INTEGER, " +
				"State INTEGER, " +
				"Create_Date INTEGER, " +
				"Modify_Date INTEGER, " +
				"Pen_Maxforce INTEGER )");

		/*
		 * Drop any existing tables that may exist
		 */
		battleshipDB.execSQL("DROP TABLE IF EXISTS android_metadata");

		/*
		 * create the internal "android_metadata" table
		 */
		battleshipDB.execSQL("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')");

		/*
		 * Create index on Document_Image_Data
		 */
		battleshipDB.execSQL("DROP INDEX IF EXISTS index_image_page");
		// Serves lookups on Document_Info_Idx alone or together with Page_Address64; a query on
		// Page_Address64 alone cannot use it.
		battleshipDB.execSQL("CREATE INDEX index_image_page ON Document_Image_Data (Document_Info_Idx, Page_Address64 COLLATE NOCASE)");

		/*
		 * Create an index on the address64 column in the Page_Data table
		 */
		battleshipDB.execSQL("DROP INDEX IF EXISTS index_page_address64");
		// Lets Page_Data queries that filter or sort by Page_Address64 alone use an index.
		battleshipDB.execSQL("CREATE INDEX index_page_address64 ON Page_Data (Page_Address64 COLLATE NOCASE ASC)");
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below the constructor's; delegating
	 * to upgradeDatabase2 means an upgrade only logs and keeps every table and row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
		Logger.trace("DatabaseHelper", "##### onUpgrade() entered");
		upgradeDatabase2(db, iOldVersion, iNewVersion);
	}
}
