/*
 * Looks up the system Bluetooth adapter once, at construction, and keeps it with the context; gatt
 * starts null.
 */
package com.rallavio.lib.streaming.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class PGBTHandler {

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt = null;

    public PGBTHandler(Context context) {
        this.context = context;
        this.adapter = ((BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
