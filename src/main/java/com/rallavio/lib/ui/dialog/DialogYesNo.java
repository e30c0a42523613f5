/*
 * Builds a yes/no alert dialog from a bundle's "title" and "message" strings and passes this
 * fragment to the yes and no click listeners.
 */
package com.rallavio.lib.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogYesNo extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Bundle args = g();
    	
    	// A missing key gives an empty string rather than null.
    	String title = args.getString("title", "");
    	String message = args.getString("message", "");
    	
    	return new AlertDialog.Builder(m()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.yes,
                        new YesClickListener(this)).setNegativeButton(android.R.string.no,
                        new NoClickListener(this)).create();
    }
}
