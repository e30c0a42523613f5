package com.seldato.book.callback;

/**
 * Adds failure and progress events on top of the final file delivery.
 */
public interface FileProgressListener extends FileListener {

    void onFail();

    void onFileProgress(long fileSize, long downSize);
}
