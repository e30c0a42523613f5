/*
 * One callback carries every pen event; the int type selects which, and the three params carry its
 * data.
 */
package com.jalvelin.ebeam.pen.sdk.listener;

/**
 * Pen messages: 2 disconnected, 3 connect failed, 6 handshake done, 13 battery (PenDataClass).
 */
public interface PenMessageListener {
    void onPenMessage(int type, int param0, int param1, Object param2);
}
