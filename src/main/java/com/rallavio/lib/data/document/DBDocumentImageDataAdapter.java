/*
 * Adapter for Document_Image_Data; columns names its eleven columns in declared order, so a query
 * projecting this array returns them in that order.
 */
package com.rallavio.lib.data.document;

import android.content.Context;

public class DBDocumentImageDataAdapter extends DBCursorDataAdapter {

	public static final String[] columns = new String[] {				
			"Idx",
			"Document_Info_Idx",
			"Page_Address",
			"Page_Address64",
			"Image_width",
			"Image_Height",
			"Page_Number",
			"Display_Number",
			"File_Path",
			"Thumb_File_Path",
			"Create_Date"
	};
	
	public DBDocumentImageDataAdapter(Context context) {
		super(context);
	}
}
