/*
 * Holds one scan report as given. NotepadSdk.startScan reads only address, to look up the device.
 */
package com.seldato.book.ble.notePen36;

/**
 * An advertised notepad pen.
 */
public class NotepadScanResult {
    public final String name;
    public final String address;
    public final byte[] manufacturerData;
    public final int rssi;

    public NotepadScanResult(String name, String address, byte[] manufacturerData, int rssi) {
        this.name = name;
        this.address = address;
        this.manufacturerData = manufacturerData;
        this.rssi = rssi;
    }
}
