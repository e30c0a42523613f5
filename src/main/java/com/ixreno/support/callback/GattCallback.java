/*
 * Listener for GATT connection events: connect, service discovery, ready, characteristic changes,
 * RSSI reads and disconnect.
 */
package com.ixreno.support.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattCallback {
    void onConnected();

    void onReady();

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onDisconnected();

    void onServicesDiscovered();

    void onReadRemoteRssi(int rssi, int status);
}
