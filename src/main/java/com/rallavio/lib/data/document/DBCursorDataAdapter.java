/*
 * Base for the table adapters: the constructor fetches the shared SQLite database from
 * DatabaseHelper and keeps it for subclasses.
 */
package com.rallavio.lib.data.document;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBCursorDataAdapter {

	/**
	 * sqlite database instance
	 */
	protected SQLiteDatabase database;
	
	public DBCursorDataAdapter(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}
}
