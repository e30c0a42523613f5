/*
 * Adds an upload-progress callback to the success and failure responses.
 */
package com.seldato.book.callback;

public interface ResultListener extends ResponseCallback {
    /**
     * Upload progress, 0–100.
     */
    void onUploadProgress(int percent);
}
