/*
 * Immutable values decoded by NotepadClient from a 0x10 frame. Each is an unsigned 16-bit field,
 * from 0 to 65535.
 */
package com.seldato.book.ble.notePen36;

/**
 * A raw notepad point: x, y and pressure (0 = lifted).
 */
public class PenPoint {
    private final int x;
    private final int y;
    private final int pressure;

    public PenPoint(int x, int y, int pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }
}
