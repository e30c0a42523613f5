package com.seldato.book.callback;

public interface ResultListener extends ResponseCallback {
    /**
     * Adds a separate error code path to the response callbacks.
     */
    void onErrorCode(int code);
}
