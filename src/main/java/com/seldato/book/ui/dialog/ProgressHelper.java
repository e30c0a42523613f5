/*
 * Process-wide helper around one ProgressDialog, tied to whichever activity was last passed to
 * with. with must be called before showLoading or showDialog, because both read the stored
 * activity; with also resets cancelable to true. A positive max gives a horizontal bar that
 * setProgress can advance; zero or less keeps the spinner style, and setProgress then has no
 * effect.
 */
package com.seldato.book.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.seldato.book.R;

public class ProgressHelper {
    static volatile ProgressHelper instance = new ProgressHelper();
    ProgressDialog progressDialog;
    Activity activity;
    boolean loading;
    boolean cancelable;

    public static ProgressHelper getInstance() {
        return instance;
    }

    public boolean isLoading() {
        return loading;
    }

    public ProgressHelper with(Activity activity) {
        this.activity = activity;
        cancelable = true;
        return this;
    }

    /**
     * Sets loading to true even when no dialog exists; only hide resets it.
     */
    public void setProgress(int progress) {
        loading = true;
        if (progressDialog != null) {
            if (progressDialog.getMax() > 0) {
                progressDialog.setProgress(progress);
            }
        }
    }

    public void showLoading(int max) {
        showDialog(activity.getString(R.string.loading), max);
    }

    /**
     * Does nothing while the activity is finishing. Each call creates a new dialog and overwrites
     * the field, so hide dismisses only the most recent one.
     */
    public ProgressHelper showDialog(String dialogText, int max) {
        if (activity.isFinishing())
            return this;
        progressDialog = new ProgressDialog(activity);
        if (max > 0) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(max);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(dialogText);
        progressDialog.show();
        return this;
    }

    public void hide() {
        loading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
