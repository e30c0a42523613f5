package com.seldato.book.mgr;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTicker {
    /**
     * One flag decides both pause and resume.
     */
    private Timer v_timer;
    private TimerTask v_timertask;
    private int progress = 0;
    private boolean v_MediaPlayerStop = false;
    private long step = 1000 / 20;
    private ProgressListener listener;

    public ProgressTicker() {

    }


    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void reset() {
        progress = 0;
    }

    public boolean isAtStart() {
        return progress == 0;
    }

    public void setStep(float speed) {
        // A speed of 1.0 gives 50 ms per tick, which matches the 50 ms timer period, so progress
        // follows real time. Speed 2.0 adds 100 per tick.
        this.step = (long) (speed * 50);
    }

    public void start(ProgressListener listener) {
        this.listener = listener;
        startTimer();
    }

    public void pause() {
        v_MediaPlayerStop = false;
    }

    public void resume() {
        // The flag is true while running, so resume sets it and pause clears it. Ticks do nothing
        // until resume is called.
        v_MediaPlayerStop = true;
    }

    private void startTimer() {
        // Cancels any earlier timer so a second start never runs two tickers.
        cancelTimer();

        v_timer = new Timer();
        v_timertask = new TimerTask() {
            @Override
            public void run() {
                if (!v_MediaPlayerStop) {
                    return;
                }

                progress += step;
                // Called on the Timer thread, not the UI thread.
                listener.onTick(progress);
            }
        };

        v_timer.schedule(v_timertask, 0, 1000 / 20);
    }

    private void cancelTimer() {
        if (v_timertask != null) {
            v_timertask.cancel();
            v_timertask = null;
        }
        if (v_timer != null) {
            v_timer.cancel();
            v_timer = null;
        }
    }

    public void stop() {
        pause();
        cancelTimer();
    }

    public interface ProgressListener {
        void onTick(int elapseTime);
    }

}
