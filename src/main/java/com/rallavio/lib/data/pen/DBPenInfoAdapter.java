/*
 * Adapter for the pen_info table; columns follows the order DatabaseHelper.onCreate declares,
 * ending with Pen_Maxforce.
 */
package com.rallavio.lib.data.pen;

import android.content.Context;

import com.rallavio.lib.data.document.DBCursorDataAdapter;

public class DBPenInfoAdapter extends DBCursorDataAdapter {
	public static final String[] columns = new String[] {
			"Idx",
			"Pen_Name",
			"Pen_Serial",
			"Pen_Serial64",
			"Device_Name",
			"Device_Address",
			"State",
			"Create_Date",
			"Modify_Date",
			"Pen_Maxforce"
	};
	
	public DBPenInfoAdapter(Context context) {
		super(context);
	}
}
