/*
 * Interface through which a changed Bluetooth GATT characteristic is handed to a listener.
 */
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGattCharacteristic;

/* 返回characteristic changed */
public interface CharacteristicCallback {

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

}
