/*
 * Counts progress on a java.util.Timer thread, firing every 50 ms and adding step to progress
 * while running is true. start replaces any earlier timer, but ticks are skipped until resume sets
 * running. pause keeps the timer alive, and stop also cancels it. listener.onTick runs on the
 * timer thread, not the caller's.
 */
package com.seldato.book.mgr;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTicker {
    private Timer timer;
    private TimerTask tickTask;
    private int progress = 0;
    private boolean running = false;
    /**
     * Default of 50 per tick; at 20 ticks per second this advances progress by 1000 each second.
     */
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

    /**
     * Scales the per-tick increment; for example speed 1.5 gives step 75, or 1500 per second, and
     * speed 0 freezes progress.
     */
    public void setStep(float speed) {
        this.step = (long) (speed * 50);
    }

    public void start(ProgressListener listener) {
        this.listener = listener;
        startTimer();
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    private void startTimer() {
        // Cancelling first keeps a repeated start from leaving two timers ticking.
        cancelTimer();

        timer = new Timer();
        tickTask = new TimerTask() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }

                // The compound assignment narrows the long step to int without a cast.
                progress += step;
                listener.onTick(progress);
            }
        };

        // The period stays 50 ms whatever step is; speed changes only the increment.
        timer.schedule(tickTask, 0, 1000 / 20);
    }

    private void cancelTimer() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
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
