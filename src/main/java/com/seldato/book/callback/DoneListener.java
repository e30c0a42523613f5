/*
 * Single-method callback that signals completion and carries no result.
 */
package com.seldato.book.callback;

public interface DoneListener{
    void onDone();
}
