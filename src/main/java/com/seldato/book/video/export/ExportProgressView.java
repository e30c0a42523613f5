/*
 * Shows export progress for a VideoCaptureManager built from the mode, play control and handler,
 * and lets the user cancel it. The progress bar runs from 0 to 10000 and is fed in two halves:
 * updateProgress fills 0 to 5000 and setProgressSecondHalf fills 5000 to 10000. Each update also
 * refreshes the percent and remaining-time texts, which are based on duration. setDuration stores
 * the duration and starts the task, so it has to come before any progress update. showComplete
 * releases the task, after which updateProgress is ignored, while mode 100 can make the title
 * blink until that release.
 */
package com.seldato.book.video.export;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.c.StateHolder;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.VideoCaptureManager;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.video.play.PlayControlNew;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 导出视频相关的进度显示更新
 */

public class ExportProgressView {
    private Activity activity;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView timeView;
    private TextView titleView;
    private TextView cancelView;
    private int mode;
    private VideoCaptureManager exportTask;
    private long duration;
    private ValueAnimator animator;

    public ExportProgressView(Activity activity, View rootView, int mode, PlayControlNew playControl, Handler handler) {
        this.activity = activity;
        this.mode = mode;
        exportTask = new VideoCaptureManager(mode, activity, playControl, handler);
        initViews(rootView);
    }

    /**
     * Every mode that initViews gives a title (100 to 102) is positive, so all of them show the
     * save layout.
     */
    private boolean isSaveMode() {
        return mode > 0;
    }

    private void initViews(View view) {
        LinearLayout saveLayout = view.findViewById(R.id.save_layout);
        if (isSaveMode()) {
            saveLayout.setVisibility(View.VISIBLE);
        }
        titleView = view.findViewById(R.id.tv_title);
        percentView = view.findViewById(R.id.tv_pro);
        // The percent text stays hidden until the first updateProgress call.
        percentView.setVisibility(View.GONE);
        timeView = view.findViewById(R.id.tv_time);
        progressBar = view.findViewById(R.id.progressBar);
        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportTask.cleanUp();
                activity.finish();
            }
        });
        progressBar.setProgress(0);
        switch (mode) {
            case 101:
                titleView.setText(R.string.create_pic_ing);
                break;
            case 100:
                titleView.setText(R.string.create_video_ing);
                break;
            case 102:
                titleView.setText(R.string.create_pdf_ing);
                break;
        }
    }

    /**
     * Only the animator last stored is cancelled; animate replaces the field on every fade, so
     * that is the one currently running.
     */
    public void stop() {
        exportTask.stopCapture();
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * dispatchMode is called only after duration is stored, because the time text computed on each
     * progress update reads it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        exportTask.dispatchMode();
    }

    private void showDoneState(ArrayList<String> images) {
        // Targets 1000 to 1003 hide cancel, post the image list on the EventBus and close the
        // screen. 1004 only changes the title. Any other value keeps the album title that
        // showComplete set.
        switch (StateHolder.shareTarget) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                cancelView.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.down_ok_to_share);
                EventBus.getDefault().post(new NamedValue("eventbus_note_download", images));
                activity.finish();
                break;
            case 1004:
                titleView.setText(R.string.down_ok_to_phone);
                break;
        }
    }

    /**
     * Only mode 100 starts the title blink, and it begins with a fade out.
     */
    public void onCancelClick() {
        if (mode == 100) {
            animate(false);
        }
    }

    /**
     * Fades the title over 2000 ms through fixed keyframes. At the end of a fade it starts the
     * opposite one while the task is not released, so the title keeps blinking; once the task is
     * released it restores full alpha and stops.
     */
    private void animate(final boolean in) {
        if (in) {
            animator = ValueAnimator.ofFloat(0, 0.2f, 0.4f, 0.6f, 0.7f, 1);
        } else {
            animator = ValueAnimator.ofFloat(1, 0.7f, 0.6f, 0.4f, 0.2f, 0);
        }
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                titleView.setAlpha(progress);
                if ((in && progress == 1) || (!in && progress == 0)) {
                    if (!exportTask.isReleased()) {
                        animate(!in);
                    } else {
                        titleView.setAlpha(1);
                        animation.cancel();
                    }
                    // At the bottom of each fade out, while the title is invisible, its text
                    // toggles between create_video_ing and create_ing_no_out; any other title text
                    // is left alone.
                    if (progress == 0) {
                        String text = titleView.getText().toString();
                        if (TextUtils.equals(text, activity.getString(R.string.create_video_ing))) {
                            titleView.setText(R.string.create_ing_no_out);
                        } else if (TextUtils.equals(text, activity.getString(R.string.create_ing_no_out))) {
                            titleView.setText(R.string.create_video_ing);
                        }
                    }
                }
            }
        });
        animator.start();
    }

    private void updateTimeText() {
        // The estimate takes twice the duration as the total time. Example: duration 60000 and bar
        // 2500 give 25% and 90000 ms left.
        final long totalTime = duration * 2;
        float progress = progressBar.getProgress() / 10000.0f;
        percentView.setText(((int) (progress * 100)) + "%");
        timeView.setText(activity.getString(R.string.create_video_restime)
                + TimeUtils.formatClockTime((long) (totalTime - totalTime * progress)));
    }

    public void showComplete(ArrayList<String> images) {
        // Releasing first makes later updateProgress calls return early, so they cannot overwrite
        // the 100% state.
        exportTask.release();
        titleView.setText(R.string.down_ok_to_album);
        titleView.clearAnimation();
        cancelView.setText(R.string.complete);
        timeView.setVisibility(View.INVISIBLE);
        percentView.setText("100%");
        progressBar.setProgress(10000);
        showDoneState(images);
    }

    public void showFailure() {
        titleView.setText(R.string.video_upload_down_fail);
        cancelView.setText(R.string.ok);
        timeView.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    public void updateProgress(int progress) {
        if (exportTask.isReleased()) {
            return;
        }
        percentView.setVisibility(View.VISIBLE);
        // Incoming progress on the 0 to 10000 scale fills only the first half of the bar; for
        // example 6000 shows as 3000.
        progressBar.setProgress(progress / 2);
        updateTimeText();
    }

    public void setProgressSecondHalf(int progress) {
        // Maps the second stage onto 5000 to 10000, capped at 10000; for example 4000 becomes
        // 7000.
        progress = progress / 2 + 5000;
        progress = progress > 10000 ? 10000 : progress;
        progressBar.setProgress(progress);
        updateTimeText();
    }

    public void setProgressValue(int progressValue) {
        progressBar.setProgress(progressValue);
    }
}
