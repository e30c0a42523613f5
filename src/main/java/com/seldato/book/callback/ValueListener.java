/*
 * Single-method callback that delivers an integer value to the listener.
 */
package com.seldato.book.callback;

public interface ValueListener {
    void onValue(int value);
}
