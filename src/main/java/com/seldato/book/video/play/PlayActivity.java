/*
 * Hosts the playback screen, keeping it awake and forwarding lifecycle, touch and finish events to
 * a PlayPresenter. Download mode that cannot resume runs full screen in landscape; anything else
 * runs in portrait. The layout is inflated once: right away in onCreate when the device is already
 * in the wanted orientation, otherwise in the first onConfigurationChanged after the rotation
 * request.
 */
package com.seldato.book.video.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.seldato.book.R;
import com.seldato.book.base.PlayBaseActivity;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.utils.ViewUtil;

public class PlayActivity extends PlayBaseActivity {

    private PlayPresenter presenter;

    private boolean layoutInited;
    private boolean screenFull;

    /**
     * Only the query key goes into the intent; down adds the download state, the from-play flag
     * and the slide animation that finish repeats in download mode.
     */
    public static void play(Activity act, VideoBean videoBean) {
        Intent intent = new Intent(act, PlayActivity.class);
        intent.putExtra("extra_key_video_queryKey", videoBean.getQueryKey());
        act.startActivity(intent);
    }

    public static void down(Activity act, VideoBean videoBean, int downState, boolean isFromPlay) {
        Intent intent = new Intent(act, PlayActivity.class);
        intent.putExtra("extra_key_video_queryKey", videoBean.getQueryKey());
        intent.putExtra("extra_key_video_down", downState);
        intent.putExtra("extra_key_video_formPlay", isFromPlay);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.down_act_open, R.anim.down_act_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The presenter must exist before setupOrientation, which asks it about download mode.
        presenter = new PlayPresenter(activity);
        setupOrientation();
    }

    @Override
    protected boolean isFullscreen() {
        return screenFull;
    }

    private void setupOrientation() {
        if (presenter.isDownloadMode() && !presenter.canResumeDownload()) {
            screenFull = true;
        } else {
            screenFull = false;
        }

        // If the current orientation already matches the requested one, views are built now;
        // otherwise the rotation request leads to a configuration change and building waits for
        // it. An orientation that is neither landscape nor portrait requests nothing and builds
        // nothing.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!screenFull) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                initViews();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenFull) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                initViews();
            }

        }
    }

    public void initViews() {
        // The fullscreen window flag is applied only in landscape; panel size is applied before
        // inflating, and the presenter attaches only after setContentView.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 面板尺寸
        ViewUtil.applyPanelSize(activity, screenFull, presenter.canResumeDownload());
        final View rootView = LayoutInflater.from(activity).inflate(R.layout.play_video_act, null);
        setContentView(rootView);
        presenter.attachView(rootView);
        layoutInited = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity declares it handles itself; other
        // changes recreate the activity and run onCreate again.
        super.onConfigurationChanged(newConfig);
        // The layout is built only once, so later rotations do not inflate
        // it or attach the presenter again.
        if (layoutInited) {
            return;
        }
        layoutInited = true;
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so each touch sequence reports one tap; returning
        // true keeps the rest of the gesture coming here.
        if (event.getAction() == 0) {
            presenter.onScreenTap();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.refreshPlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        if (presenter.isDownloadMode()) {
            overridePendingTransition(R.anim.down_act_open, R.anim.down_act_close);
        }
    }

}
