/*
 * Receives the stages of a GATT connection, each with its GATT: connected, failed with a
 * BleException2 and status, services discovered, and disconnected.
 */
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGatt;

import com.midera.tqlpencomm.BleException2;

public interface ConnectListener {
    void onConnectSuccess(BluetoothGatt gatt, int status, int newState);

    void onConnectFailure(BluetoothGatt gatt, BleException2 exception, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onDisconnected(BluetoothGatt gatt, int status, int newState);
}
