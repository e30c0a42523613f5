/*
 * Runs the playback control bar: play button, seek bar, time labels, title bar, and a speed menu
 * for video or a page browser otherwise. prepare loads the voice track into a MediaPlayer for
 * video (non-video takes its duration from the caller) and starts a ProgressTicker whose ticks are
 * posted through handler onto the seek bar. Seek bar changes, from ticks or drags, flow through
 * onProgressChanged into sendProgress, which reports the position to handler as message 10 and
 * ends playback with message 11 once duration is reached. Audio and ticking happen only after
 * prepare, and release stops both.
 */
package com.seldato.book.video.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.mgr.ProgressTicker;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.seldato.book.ui.pop.PagePop;
import com.seldato.book.ui.pop.PlayMorePop;
import com.seldato.book.ui.pop.SpeedPop;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.ui.LNoteGroup;

import java.io.IOException;
import java.util.Map;

public class PlayControlNew implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.control_layout)
    RelativeLayout controlLayout;
    @BindView(R.id.im_note_pic)
    ImageView im_note_pic;
    @BindView(R.id.noteGroup)
    LNoteGroup noteGroup;
    @BindView(R.id.play_iv)
    ImageView playImg;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.speed_tv)
    TextView speedTv;
    @BindView(R.id.sumTime_tv)
    TextView sumTimeTv;
    @BindView(R.id.topTitleLayout)
    TopTitleLayout topTitleLayout;
    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;

    /**
     * Seek bar maximum and end-of-play threshold; for video it is MediaPlayer.getDuration
     * (milliseconds), otherwise the value given to prepare.
     */
    public int duration;

    private PlayMorePop moreMenuPop;
    private SpeedPop speedPop;
    private PagePop pagePop;

    private BaseActivity activity;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private ProgressTicker progressTimer;

    public String voicePath;

    /**
     * Last seek bar value; used to seek the player after a drag and when speed returns to 1.
     */
    private int curProgress;
    private VideoPlayLoader playInfo;

    /**
     * True from the start of a drag until endSeek, not onStopTrackingTouch; nothing else in this
     * class clears it, and while set togglePlayback does nothing.
     */
    private boolean tracking;
    /**
     * Playing state captured when a drag starts, so endSeek can restart playback.
     */
    private boolean wasPlaying;
    private boolean controlShown;
    /**
     * Whether the controls are shown; animateControls checks it so a show or hide animation never
     * runs twice in a row.
     */
    private boolean controlsVisible;
    /**
     * Set only while the finger is on the seek bar, so sendProgress stays silent during a drag.
     */
    private boolean userSeeking;

    private Bitmap notePic;
    /**
     * Page shown in the page browser popup, kept apart from playback position.
     */
    private int pageIndex;
    private int pageTotal;
    /**
     * In image mode taps and showControls are ignored, audio never starts, and sendProgress also
     * reports a percentage.
     */
    private boolean imageMode;
    private NoteOperator cmdProvider;

    /**
     * Audio plays only at 1.0; any other value pauses the MediaPlayer and lets only the ticker
     * advance, with a step equal to speed.
     */
    public float speed = 1.0f;
    public boolean playing;

    public PlayControlNew(BaseActivity act, View parent, VideoPlayLoader playInfo, Handler handler) {
        tracking = false;
        wasPlaying = false;
        controlsVisible = true;
        controlShown = true;
        userSeeking = false;
        imageMode = false;
        playing = false;
        // Views must be bound before the title bar and labels below are touched.
        ButterKnife.bind(this, parent);
        this.activity = act;
        this.playInfo = playInfo;
        this.handler = handler;
        topTitleLayout.setLeftBt(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Screen-put mode styles the title bar as a translucent overlay, and only in that mode
        // does animateControls animate it.
        if (this.playInfo.isScreenPut()) {
            topTitleLayout.setBottomGone();
            topTitleLayout.setLeftBt(R.drawable.icon_back_g);
            topTitleLayout.setRightBt(R.drawable.icon_play_more);
            topTitleLayout.setBgColor(Color.parseColor("#90000000"));
        } else {
            topTitleLayout.setRightBt(R.drawable.icon_play_more_b);
            activity.setStatusBar(topTitleLayout.getLayout());
        }

        if (!this.playInfo.isVideo()) {
            speedTv.setBackgroundResource(R.drawable.icon_play_note_page_bg);
        }
        controlLayout.setVisibility(View.VISIBLE);
        initListeners();
    }

    private void initListeners() {
        playImg.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(this);
        // Touches on the control bar are consumed so they do not reach views or the activity
        // behind it.
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        seekbar.setOnSeekBarChangeListener(this);
        // 更多按钮
        topTitleLayout.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popups are created on first use and reused afterwards.
                if (moreMenuPop == null) {
                    moreMenuPop = new PlayMorePop(activity, playInfo.getVideoBean());
                    moreMenuPop.init();
                }
                showControls(true);
                moreMenuPop.show(v, 2,
                        0, 0, activity.getResources().getDimensionPixelSize(R.dimen.dp14));
            }
        });

        // 弹出速度菜单
        speedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same label opens a speed menu for video and a page browser otherwise,
                // matching setPageText, which shows a page number only for non-video.
                if (playInfo.isVideo()) {
                    // 播放视频
                    if (speedPop == null) {
                        speedPop = new SpeedPop(activity, speedTv);
                        speedPop.setSpeedListener(new SpeedPop.SpeedListener() {
                            @Override
                            public void onSpeedSelected(float speedIndex) {
                                setSpeed(speedIndex);
                            }
                        });
                        speedPop.init();
                    }
                    speedPop.show(controlLayout);
                } else {
                    if (pagePop == null) {
                        pagePop = new PagePop(activity);
                        pagePop.setOnPageSwitchListener(new PagePop.OnPageSwitchListener() {
                            @Override
                            public void onPageSwitch(boolean isNext) {
                                if (isNext) {
                                    // Page switching stops at the first and last page instead of
                                    // wrapping.
                                    if (pageIndex >= pageTotal - 1) {
                                        return;
                                    }
                                    pageIndex++;
                                } else {
                                    if (pageIndex <= 0) {
                                        return;
                                    }
                                    pageIndex--;
                                }
                                showNotePage();
                            }
                        });
                        pagePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                hideNotePage();
                            }
                        });
                        pagePop.init();
                    }
                    // The snapshot image appears only when there is more than one page; the popup
                    // itself opens either way.
                    if (pageTotal > 1) {
                        showNotePage();
                        pagePop.updatePageText(pageIndex, pageTotal);
                    }
                    pagePop.show(controlLayout);
                }
                showControls(true);
            }
        });

    }

    public Map<Integer, String> getPageSnapshots() {
        // cmdProvider is set by prepare, so this needs prepare to have run.
        return cmdProvider.getPageSnapshots();
    }

    public void setPageCount(int pageTotal) {
        this.pageTotal = pageTotal;
        setPageText(pageIndex);
    }

    public void setPageText(int page) {
        if (playInfo.isVideo()) {
            return;
        }
        // Shown 1-based: page index 0 displays as 1.
        speedTv.setText(String.valueOf(page + 1));
    }

    private void showNotePage() {
        String notePath = getPageSnapshots().get(pageIndex);
        // The previous page bitmap is recycled before the next file is decoded.
        if (notePic != null) {
            notePic.recycle();
        }
        notePic = BitmapFactory.decodeFile(notePath);
        im_note_pic.setImageBitmap(notePic);
        im_note_pic.setVisibility(View.VISIBLE);
        pagePop.updatePageText(pageIndex, pageTotal);
        // Playback pauses while a snapshot covers the screen.
        if (playing) {
            pausePlayback();
        }
    }

    private void hideNotePage() {
        if (notePic != null) {
            notePic.recycle();
        }
        im_note_pic.setVisibility(View.GONE);
    }

    
    public LNoteGroup getNoteGroup() {
        return noteGroup;
    }

    public String getSaveFolder() {
        return playInfo.getVideoBean().getSaveFolder();
    }


    /**
     * Example: choosing 1.5 sets the ticker step to 1.5 and pauses the audio; choosing 1 again
     * while playing seeks the audio to curProgress and restarts it, so it rejoins the ticker's
     * position.
     */
    public void setSpeed(float speedIndex) {
        this.speed = speedIndex;
        if (progressTimer != null) {
            progressTimer.setStep(speedIndex);
        }
        if (speedIndex == 1f) {
            if (playing && mediaPlayer != null) {
                mediaPlayer.seekTo(curProgress);
                mediaPlayer.start();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }

    public void resumePlaying() {
        // With playing true this goes through togglePlayback, which takes its pause branch; with
        // playing false it does nothing.
        if (playing) {
            togglePlayback();
        }
    }

    public void release() {
        // Errors from stopping or releasing the player are only logged; the ticker is stopped
        // afterwards either way so no more ticks are posted.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            com.log.util.LogUtils.d(e.getMessage());
        }
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    public long prepare(NoteOperator cmdProvider, long duration) {
        this.cmdProvider = cmdProvider;
        if (playInfo.isVideo()) {
            voicePath = playInfo.getVideoBean().voicePath;
            // If loading the voice file throws IOException the player is released and set to null,
            // duration keeps its earlier value, and later calls run without audio because they
            // check for null.
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(voicePath);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                this.duration = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            // Non-video duration comes from the caller and is narrowed from long to int.
            this.duration = (int) duration;
        }
        // duration must be set first because showMediaInfo uses it as the seek bar maximum.
        showMediaInfo();
        initProgressTimer();
        return this.duration;
    }

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    private void showMediaInfo() {
        topTitleLayout.setTopTitle(playInfo.getVideoBean().getTitle());
        seekbar.setMax(duration);
        com.log.util.LogUtils.d("sumTime:" + duration);
        sumTimeTv.setText(TimeUtils.formatClockTime(duration));
        playImg.setImageResource(R.drawable.icon_play_w);
        if (!playInfo.isVideo()) {
            timeTv.setVisibility(View.INVISIBLE);
            sumTimeTv.setVisibility(View.INVISIBLE);
        }
    }

    private void initProgressTimer() {
        // Any earlier ticker is stopped so two tickers do not both drive the seek bar.
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        progressTimer = new ProgressTicker();
        progressTimer.start(new ProgressTicker.ProgressListener() {
            @Override
            public void onTick(final int progress) {
                // Ticks are posted through handler so the seek bar is set on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }
        });
    }

    public void setProgress(int progress) {
        // Changing the seek bar value triggers onProgressChanged, which is how ticks become
        // progress messages.
        seekbar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        togglePlayback();
    }

    public void togglePlayback() {
        // Ignored during a drag until endSeek clears tracking.
        if (tracking) {
            return;
        }
        if (playing) {
            pausePlayback();
        } else {
            // When the ticker reports it is at its start, the seek bar is put back to 0 before
            // playing.
            if (progressTimer != null && progressTimer.isAtStart()) {
                setProgress(0);
            }
            startPlayback();
        }
    }

    private void onPlayFinished() {
        pausePlayback();
        showControls(false);
        if (progressTimer != null) {
            progressTimer.reset();
        }
        // Message 11 tells the handler that playback reached the end.
        handler.sendEmptyMessage(11);
    }

    public void pausePlayback() {
        playing = false;
        playImg.setImageResource(R.drawable.icon_play_w);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (progressTimer != null) {
            progressTimer.pause();
        }
        // showControls(false) cancels any pending auto-hide, so controls stay up while paused.
        showControls(false);
    }

    public void startPlayback() {
        playing = true;
        playImg.setImageResource(R.drawable.icon_pause_w);
        // The ticker resumes in every case; audio starts only at speed 1, outside image mode, with
        // a loaded player.
        if (speed == 1f && !imageMode && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (progressTimer != null) {
            progressTimer.resume();
        }
        // Because playing is now true, this schedules the controls to hide after five seconds.
        showControls(true);
    }

    public void endSeek() {
        tracking = false;
        if (wasPlaying) {
            startPlayback();
        }
    }

    public void onScreenTap() {
        if (imageMode) {
            return;
        }
        if (controlsVisible) {
            hideControls();
        } else {
            showControls(true);
        }
    }

    /**
     * Showing cancels any pending hide; a new one is scheduled 5000 ms later only when animate is
     * true and playback is running.
     */
    private void showControls(boolean animate) {
        if (imageMode) {
            return;
        }
        animateControls(true);
        handler.removeCallbacks(hideControlsTask);
        if (animate && playing) {
            handler.postDelayed(hideControlsTask, 5000L);
        }
    }

    private void hideControls() {
        handler.removeCallbacks(hideControlsTask);
        animateControls(false);
    }

    /**
     * The title bar is animated only in screen-put mode; controlShown is set when showing and
     * checked when hiding.
     */
    private void animateControls(boolean show) {
        if (show) {
            if (controlsVisible) {
                return;
            }
            controlsVisible = true;
            if (playInfo.isScreenPut()) {
                topTitleLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_title_show));
            }
            controlShown = true;
            controlLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_control_show));
        } else {
            if (!controlsVisible) {
                return;
            }
            controlsVisible = false;
            if (playInfo.isScreenPut()) {
                topTitleLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_title_hide));
            }
            if (controlShown) {
                controlLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_control_hide));
            }
        }
    }

    /**
     * Runs five seconds after controls are shown during playback, hiding them and closing any open
     * popup.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
            // 隐藏菜单和弹窗
            if (moreMenuPop != null) {
                moreMenuPop.dismiss();
            }
            if (speedPop != null) {
                speedPop.dismiss();
            }
            if (pagePop != null) {
                pagePop.dismiss();
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Called for ticks and drags alike; the time label always updates, but sendProgress
        // reports nothing while userSeeking is set.
        curProgress = i;
        timeTv.setText(TimeUtils.formatClockTime(i));
        sendProgress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A second start without endSeek in between is ignored, keeping the wasPlaying captured by
        // the first.
        if (tracking) {
            return;
        }
        tracking = true;
        wasPlaying = playing;
        userSeeking = true;
        // The ticker is paused so it does not move the thumb under the finger, and
        // showControls(false) keeps the controls up without an auto-hide.
        if (progressTimer != null) {
            progressTimer.pause();
        }
        showControls(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // userSeeking is cleared first so the sendProgress at the end reports the drop position.
        userSeeking = false;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(curProgress);
        }
        if (progressTimer != null) {
            // Player and ticker jump to the drop point; the ticker resumes only if playback was
            // running.
            progressTimer.setProgress(curProgress);
            if (playing) {
                progressTimer.resume();
            }
        }
        sendProgress();
    }

    private void sendProgress() {
        if (userSeeking) {
            return;
        }
        // Message 10 carries the position in arg1; at or past duration, playback finishes.
        Message message = handler.obtainMessage(10, curProgress, 0, null);
        handler.sendMessage(message);
        if (curProgress >= duration) {
            onPlayFinished();
        }

        if (imageMode) {
            // 当前百分比
            float progress = ((float) curProgress / (float) duration);
            // The percentage is sent in hundredths, boxed into obj rather than arg1: curProgress
            // 1500 of duration 6000 gives 0.25 and sends 2500 as message 1002.
            Message percentMessage = handler.obtainMessage(1002, (int) (progress * 10000f));
            handler.sendMessage(percentMessage);
        }
    }

}
