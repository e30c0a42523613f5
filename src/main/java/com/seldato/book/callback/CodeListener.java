/*
 * Single-method callback that delivers one integer code to the listener.
 */
package com.seldato.book.callback;

public interface CodeListener {
    void onCode(int code);
}
