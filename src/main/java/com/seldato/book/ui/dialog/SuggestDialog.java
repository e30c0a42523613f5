/*
 * Builds a non-cancellable AlertDialog from a suggestion layout whose OK button dismisses it;
 * neither the back key nor an outside tap closes it.
 */
package com.seldato.book.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.seldato.book.R;

public class SuggestDialog {
    private AlertDialog dialog;

    public SuggestDialog(Context context) {
        View view = View.inflate(context, R.layout.d_suggest_dialog, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
