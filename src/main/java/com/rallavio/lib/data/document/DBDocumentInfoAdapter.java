/*
 * Adapter for Document_Info; columns follows that table's declared order, in which each start and
 * stop address appears twice, once as TEXT and once as an INTEGER column ending in 64.
 */
package com.rallavio.lib.data.document;

import android.content.Context;

public class DBDocumentInfoAdapter extends DBCursorDataAdapter {

	public static final String[] columns = new String[] {
			"Idx",
			"BookCode",
			"Content_Name",
			"File_Name",
			"File_Guid",
			"Version",
			"Type",
			"Page_Width",
			"Page_Height",
			"Page_Count",
			"Print_Margin_X",
			"Print_Margin_Y",
			"License_Address",
			"Start_Address",
			"Stop_Address",
			"Start_Address64",
			"Stop_Address64",
			"Start_Offset",
			"Stop_Offset",
			"State",
			"Create_Date"
	};
	
	public DBDocumentInfoAdapter(Context context) {
		super(context);
	}
}
