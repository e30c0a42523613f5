/*
 * Counts whole seconds on a java.util.Timer thread and calls the listener once when the count is
 * reached, then cancels itself; stop needs a prior startCountdown and leaves the Timer unable to
 * schedule again.
 */
package com.seldato.book.utils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private OnFinishListener listener;
    private TimerTask fetchTimerTask;
    private Timer fetchTimer;
    private boolean cancelTimer;

    public CountdownTimer(OnFinishListener listener) {
        fetchTimer = new Timer();
        this.listener = listener;
    }

    /**
     * The first tick comes after 1 s, then one each second, so with current = 3 onFinish runs near
     * 3 s; a value of zero or less never matches.
     */
    public void startCountdown(final int current) {
        fetchTimerTask = new TimerTask() {
            int index;

            @Override
            public void run() {
                if (cancelTimer) {
                    return;
                }
                index++;
                if (index == current) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    stop();
                }
            }
        };
        fetchTimer.schedule(fetchTimerTask, 1000, 1000);
    }

    public void stop() {
        cancelTimer = true;
        fetchTimer.cancel();
        fetchTimerTask.cancel();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
