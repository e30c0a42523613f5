/*
 * Adapter for Document_Page_Map, which maps a document's page address to its page number; columns
 * follows that table's declared order.
 */
package com.rallavio.lib.data.page;

import android.content.Context;

import com.rallavio.lib.data.document.DBCursorDataAdapter;

public class DBPageInfoAdapter extends DBCursorDataAdapter {
	public static final String[] columns = new String[] {
			"Idx",
			"Document_Info_Idx",
			"Page_Address",
			"Page_Address64",
			"Page_Number",
			"Page_Display_Number"
	};
	
	public DBPageInfoAdapter(Context context) {
		super(context);
	}
}
