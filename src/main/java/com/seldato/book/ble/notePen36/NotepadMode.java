/*
 * The ordinal is the byte sent with command 0x03, so Common is 0 and Sync is 1.
 */
package com.seldato.book.ble.notePen36;

/**
 * Sync streams points live; Common stores them on the pen.
 */
public enum NotepadMode {
    Common, Sync
}
