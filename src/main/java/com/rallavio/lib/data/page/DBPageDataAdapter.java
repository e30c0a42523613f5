/*
 * Adapter for Page_Data, listing its columns in declared order; the table rejects a second row
 * with equal Document_Data_Idx, Page_Address64 and UserId, though rows with a NULL
 * Document_Data_Idx never clash.
 */
package com.rallavio.lib.data.page;

import android.content.Context;

import com.rallavio.lib.data.document.DBCursorDataAdapter;

public class DBPageDataAdapter extends DBCursorDataAdapter {

	public static final String[] columns = new String[] {				
			"Idx",
			"Pen_Info_Idx",
			"Document_Data_Idx",
			"Page_Guid",
			"Page_Address",
			"Page_Address64",
			"Page_Num",
			"File_Path",
			"File_Image_Path",
			"Bg_File_Path",
			"Page_Width",
			"Page_Height",
			"Evernote_Note_Guid",
			"Evernote_Sync_Date",
			"State",
			"UserId",
			"Create_Date",
			"Modify_Date"
	};

	public DBPageDataAdapter(Context context) {
		super(context);
	}
}
