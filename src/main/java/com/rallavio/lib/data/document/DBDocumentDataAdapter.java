/*
 * Adapter for Document_Data; columns lists that table's columns in the order
 * DatabaseHelper.onCreate declares them, and both must change together.
 */
package com.rallavio.lib.data.document;

import android.content.Context;

public class DBDocumentDataAdapter extends DBCursorDataAdapter {

	public static final String[] columns = new String[] {
			"Idx",
			"Pen_Info_Idx",
			"Document_Info_Idx",
			"Document_Name",
			"Evernote_Notebook_Guid",
			"State",
			"Create_Date",
			"Modify_Date"
	};
	
	public DBDocumentDataAdapter(Context context) {
		super(context);
	}
}
