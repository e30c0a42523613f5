package com.ugee.pentabletinterfacelibrary;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for the UGEE tablet library's scan callback.
 */
public interface BleScanCallback {
    void onScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
}
