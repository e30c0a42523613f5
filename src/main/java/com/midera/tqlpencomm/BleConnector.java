/*
 * Looks up the remote device for a Bluetooth address on the default adapter and opens a GATT
 * client connection to it with the supplied callback. It returns the new BluetoothGatt, or logs an
 * error and returns null when either the device lookup or connectGatt yields null.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import com.midera.tqlpencomm.b.LogUtil;

public class BleConnector {

    public BluetoothGatt connect(Context context, String address, BluetoothGattCallback callback) {

        BluetoothDevice device
                = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        if (device == null) {
            LogUtil.error("BLEConnect", "Bluetooth connect getRemoteDevice failure");
            return null;
        }

        BluetoothGatt gatt =
                device.connectGatt(context, false, callback);
        if (gatt == null) {
            LogUtil.error("BLEConnect", "Bluetooth connect connectGatt failure");
            return null;
        }

        return gatt;

    }

}
