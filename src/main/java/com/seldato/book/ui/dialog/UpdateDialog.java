/*
 * Shows an app-update prompt for a VersionBean, downloads the APK to the StoragePaths APK path and
 * offers to install it. The field state holds a string resource id that both labels the main
 * button and picks what a click does: start the download, dismiss while the download continues in
 * the background, or install. Download callbacks move state forward. Every dismissal runs the
 * DoneListener passed to the constructor.
 */
package com.seldato.book.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.bean.VersionBean;
import com.seldato.book.callback.DoneListener;
import com.seldato.book.callback.FileProgressListener;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.net.HttpApi;
import com.seldato.book.utils.AppUtils;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback;

public class UpdateDialog extends Dialog {
    private TextView titleView;
    private TextView versionView;
    private TextView contentView;
    private TextView updateButton;
    private TextView indexView;
    private ProgressBar progressBar;
    private VersionBean versionBean;
    /**
     * Stays 0 until onCreate sets it to R.string.update, so no click case matches before the
     * layout exists.
     */
    private int state = 0;
    private Callback.Cancelable downloadTask;
    private DecimalFormat percentFormat = new DecimalFormat("0.00");

    /**
     * callback may be null; when set, onDone runs on every dismissal, including after the close
     * button cancels a download.
     */
    public UpdateDialog(Context context, final VersionBean bean, final DoneListener callback) {
        super(context);
        this.versionBean = bean;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_update_dialog);
        titleView = findViewById(R.id.tv_title);
        versionView = findViewById(R.id.version_num);
        contentView = findViewById(R.id.content_tv);
        updateButton = findViewById(R.id.update_tv);
        indexView = findViewById(R.id.index_tv);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        titleView.setText(R.string.version_has);
        state = R.string.update;
        // setText(int) reads state as a resource id, so the button label always names the action
        // the switch below performs.
        updateButton.setText(state);
        if (versionBean != null) {
            versionView.setText(getContext().getString(R.string.version_num) + "：" + versionBean.call);
            contentView.setText(versionBean.synopsis);
        }
        ((ImageButton) findViewById(R.id.close_ib)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling before dismiss stops the transfer; the background button dismisses
                // without this, so the download continues.
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                dismiss();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (state) {
                    case R.string.update:
                        startDownload();
                        break;
                    case R.string.install:
                        AppUtils.installApk(getContext(), StoragePaths.getApkPath());
                        break;
                    // Dismissing here leaves downloadTask running; onFile then sees the dialog is
                    // not showing and installs directly.
                    case R.string.update_bg:
                        dismiss();
                        break;
                }
            }
        });
    }

    private void startDownload() {
        // With no bean there is no URL, so the button stays on its update label and nothing
        // starts.
        if (versionBean == null) {
            return;
        }
        downloadTask = HttpApi.downloadFile(versionBean.url, StoragePaths.getApkPath(), new FileProgressListener() {
            @Override
            public void onFileProgress(long totalSize, long curSize) {
                // Multiplying before dividing keeps the integer percent from truncating to zero,
                // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                int value = (int) (curSize * 100 / totalSize);
                // The first progress report switches the button to background mode and replaces
                // the version line with the counter and bar.
                state = R.string.update_bg;
                updateButton.setText(state);
                versionView.setVisibility(View.GONE);
                indexView.setVisibility(View.VISIBLE);
                indexView.setText(value + "/100");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(value);
            }

            @Override
            public void onFile(File file) {
                state = R.string.install;
                updateButton.setText(state);
                // While the dialog is still showing, the user starts installation with the install
                // button instead.
                if (!isShowing()) {
                    AppUtils.installApk(getContext(), StoragePaths.getApkPath());
                }
            }

            @Override
            public void onFail() {
                // Only a toast is shown; state keeps whatever value the last progress report set.
                MessageDispatcher.showToast(R.string.video_upload_down_fail);
            }
        });
    }
}
