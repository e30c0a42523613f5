/*
 * Checked exception that carries only a message naming the BLE step that failed.
 */
package com.midera.tqlpencomm;

/** A failed BLE step (connect, write, descriptor write), with its description. */
public class BleException2 extends Exception {
    public BleException2(String message) {
        super(message);
    }
}
