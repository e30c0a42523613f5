/*
 * Plain Dialog that shows a loading layout and fills its text view from a fixed default string
 * when the dialog is first created.
 */
package com.seldato.book.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.seldato.book.R;

public class LoadingDialog extends Dialog {

    private String loadingText = "加载中...";

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        // A theme id of 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_loading);
        TextView textView = findViewById(R.id.tvText);
        textView.setText(loadingText);
    }
}
