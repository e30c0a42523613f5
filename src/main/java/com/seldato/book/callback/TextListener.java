/*
 * Single-method callback that delivers a string to the listener.
 */
package com.seldato.book.callback;

public interface TextListener{
    void onText(String text);
}
