/*
 * Callback for playback range changes, with a drag flag, and for stopping.
 */
package com.seldato.book.video.callback;

/**
 * 播放状态改变的监听
 */

public interface PlayStateListener {
    void onRangeChanged(boolean drag, long min, long max);
    void onStop();
}
