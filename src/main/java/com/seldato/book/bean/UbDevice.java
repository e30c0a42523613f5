/*
 * Wraps a scanned BluetoothDevice together with its rssi, battery, version and manufacturer data,
 * and derives display strings from them. Every name and address call goes to bleDevice, so that
 * field must be set before any of them, toString included. compareTo orders by rssi alone.
 */
package com.seldato.book.bean;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

public class UbDevice implements Comparable<UbDevice> {
    public BluetoothDevice bleDevice;
    public int rssi;
    public int verMajor;
    public int battery;
    public String ubName;
    public String fwVersion;
    public String manufacturer;
    public byte[] manufacturerData;

    public UbDevice() {
    }

    public int getStrength() {
        // signal strength clamped to 1..100
        int h = rssi + 120;
        // Example: rssi -70 gives 50; rssi -130 gives -10, which is raised to 1; rssi -10 gives
        // 110, which is cut to 100.
        if (h < 1) {
            h = 1;
        } else if (h > 100) {
            h = 100;
        }
        return h;
    }

    public String getPenMac() {
        // Only null falls back to the address; an empty manufacturer string is returned as it is.
        return manufacturer == null ? getAddress() : manufacturer;
    }

    public String getDName() {
        return String.format("%s:%s", getUbName(), getAddress());
    }

    public String getUbName() {
        // Uses isEmpty, so both a null and an empty ubName fall back to the Bluetooth device name.
        if (TextUtils.isEmpty(ubName)) {
            return getName();
        } else {
            return ubName;
        }
    }

    public String getAddress() {
        return bleDevice.getAddress();
    }

    public String getName() {
        return bleDevice.getName();
    }

    @Override
    public String toString() {
        return "UbDevice{" +
                "name='" + getName() + '\'' +
                ", address='" + getAddress() + '\'' +
                ", ubName=" + ubName +
                ", manufacturer=" + manufacturer +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public int compareTo(UbDevice device) {
        // Higher rssi sorts first.
        if (rssi > device.rssi) {
            return -1;
        }
        return rssi < device.rssi ? 1 : 0;
    }
}
