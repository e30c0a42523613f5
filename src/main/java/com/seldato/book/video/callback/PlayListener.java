/*
 * Callback notified when the undo count, redo count or note changes.
 */
package com.seldato.book.video.callback;

/**
 * 视频播放时各部分的动作监听
 */

public interface PlayListener {
    void onUndoCountChanged(int undoCount);
    void onRedoCountChanged(int redoCount);
    void onNoteChanged();
}
