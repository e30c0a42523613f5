/*
 * Shows a non-cancellable prompt asking the user to bind, built from an inflated layout over a
 * transparent window so the layout's own background forms the visible shape. The close icon
 * dismisses it. The bind button starts the flow through BindActivity.to and closes the prompt only
 * when that call returns true; otherwise the prompt stays up.
 */
package com.seldato.book.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.seldato.book.R;
import com.seldato.book.act.BindActivity;
import com.seldato.book.act.WebActivity;

public class BindTipDialog {
    private AlertDialog dialog;

    public BindTipDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.d_nopen_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BindActivity.to(activity)) {
                    dialog.dismiss();
                }
            }
        });
        // Hidden at build time, so the listener below only matters if the button is made visible
        // again.
        view.findViewById(R.id.tvBuy).setVisibility(View.GONE);
        view.findViewById(R.id.tvBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.togoTb(activity, "https://shop.example/item.htm?id=1");
            }
        });
    }

    public void show() {
        dialog.show();
    }

}
