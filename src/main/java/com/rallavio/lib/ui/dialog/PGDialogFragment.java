/*
 * Builds one of four dialogs, chosen by the static dialogType string. The OK and Cancel buttons
 * use listeners held in static fields, so all instances share them. An unrecognised type makes
 * onCreateDialog return null.
 */
package com.rallavio.lib.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PGDialogFragment extends DialogFragment {
	
	private static String dialogType;
	private static DialogInterface.OnClickListener positiveListener;
	private static DialogInterface.OnClickListener negativeListener;
	
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private Dialog dialog = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		
		// dialogType must be set before the framework calls this method; if it is null, equals
		// throws a NullPointerException.
		if(dialogType.equals("DLG_PROGRESS_NOTEXT")) {
			// The plain progress dialog is built once per fragment and reused, and it cannot be
			// cancelled.
			if(dialog == null) {
				dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				ProgressBar bar = new ProgressBar(getActivity());		
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.addContentView(bar, params);
				dialog.setCancelable(false);
			}
			dialog.show();
			return dialog;
		}
		
		if(dialogType.equals("DLG_PROGRESS_TEXT")) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Retaining the instance keeps the fragment across configuration changes, so the
			// spinner survives a rotation.
			setCancelable(true);
			setRetainInstance(true);
			return progressDialog;
		}
		
		if(dialogType.equals("DLG_CONFIRM")) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    
		    // title is optional, and without it the dialog has no title bar text.
		    if(title != null) builder.setTitle(title);
		    builder.setMessage(message)
		    	.setPositiveButton(android.R.string.ok, positiveListener)
		    	.setNegativeButton(android.R.string.cancel, negativeListener);
		    alertDialog = builder.create();
		    return alertDialog;
		}
		
		if(dialogType.equals("DLG_ALERT")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			if(title != null) builder.setTitle(title);
		    builder.setMessage(message)
		    	.setPositiveButton(android.R.string.ok, positiveListener);
		    alertDialog = builder.create();
		    return alertDialog;
		}
		
		return null;
	};
}
