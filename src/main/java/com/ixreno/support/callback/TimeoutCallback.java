/*
 * Single-method callback invoked when an operation times out.
 */
package com.ixreno.support.callback;

public interface TimeoutCallback {
    void onTimeout();
}
