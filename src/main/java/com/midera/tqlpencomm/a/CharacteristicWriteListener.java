/*
 * Callback pair for one characteristic write: the GATT result with its status when the write
 * completes, or a BleException2 when the write step fails.
 */
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midera.tqlpencomm.BleException2;

public interface CharacteristicWriteListener {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onWriteFailure(BleException2 exception);
}
