package com.seldato.book.callback;

/**
 * Adds start and progress events on top of the final file delivery.
 */
public interface FileProgressListener extends FileListener {

    void onStart();

    void onFileProgress(long fileSize, long downSize);
}
