/*
 * Every construction overwrites a single static context that all instances share.
 */
package com.rallavio.lib.ui.dialog;

import android.content.Context;

public class PGShowDialogFragment {

    private static Context appContext;
    
	private static Thread dialogThread = null;

	public PGShowDialogFragment(Context appContext) {
        PGShowDialogFragment.appContext = appContext;
    }
}
