/*
 * Receives every pen position as one call, so implementations branch on func.
 */
package com.jalvelin.ebeam.pen.sdk.listener;

/**
 * Pen events: func (1 hover, 2 contact, 3 up), raw x, raw y, and a PenDataClass when there is one.
 */
public interface PenEventListener {
    void onPenEvent(int func, int rawX, int rawY, Object penData);
}
