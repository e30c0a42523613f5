/*
 * Single-method callback that delivers an integer index to the listener.
 */
package com.seldato.book.callback;

public interface IndexListener{
    void onIndex(int index);
}
