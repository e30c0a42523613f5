/*
 * Serializable scan result holding name, address, RSSI and raw scan record, ordered so stronger
 * signals come first.
 */
package com.ixreno.support.device;

import java.io.Serializable;

public class BleDevice2 implements Serializable, Comparable {

    public String name;
    public String address;
    public int rssi;
    public byte[] scanRecord;

    /**
     * Descending by RSSI: -50 against -70 returns -1, so -50 sorts first.
     */
    public int compareRssi(BleDevice2 another) {
        if (this.rssi > another.rssi) {
            return -1;
        } else if (this.rssi < another.rssi) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        // Raw Comparable: passing a non-BleDevice2 throws ClassCastException.
        return compareRssi((BleDevice2) another);
    }

}
