/*
 * Callback pair for a descriptor write: the GATT result with its status, or a BleException2 when
 * the write fails.
 */
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.midera.tqlpencomm.BleException2;

public interface DescriptorListener {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWriteFailure(BleException2 exception);
}
