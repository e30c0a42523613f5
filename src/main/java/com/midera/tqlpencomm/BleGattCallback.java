/*
 * Turns Android GATT events into calls on four listeners, one per event kind, each set through its
 * own setter and replaceable at any time. Service discovery, characteristic writes, notifications
 * and descriptor writes are passed straight on, with failed writes converted into a BleException2
 * instead of a status. Connection state changes also drive a retry policy: a non-success status
 * calls gatt.connect() on the same object until disconnectCount reaches 2, then resets the count
 * and reports onConnectFailure. The connected flag records whether a connect success was reported,
 * so a live connection that drops is announced as disconnected once before retrying.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.a.CharacteristicCallback;
import com.midera.tqlpencomm.a.CharacteristicWriteListener;
import com.midera.tqlpencomm.a.ConnectListener;
import com.midera.tqlpencomm.a.DescriptorListener;
import com.midera.tqlpencomm.b.LogUtil;

public class BleGattCallback extends BluetoothGattCallback {

    private ConnectListener connectionListener;
    private DescriptorListener descriptorWriteListener;
    private CharacteristicWriteListener characteristicWriteListener;
    private CharacteristicCallback characteristicChangedListener;

    /**
     * Consecutive reconnect attempts; it returns to 0 only when a disconnect or failure is finally
     * reported, not on a successful connect.
     */
    private int disconnectCount = 0;

    /**
     * True after onConnectSuccess was reported and false once a disconnect or failure has been
     * reported; it decides whether a dropped link is announced before reconnecting.
     */
    private boolean connected = false;

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Non-success statuses skip the newState checks and go to the retry branch below.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.info("BLEGattCallback", "onConnectionStateChange STATE_CONNECTED:" + gatt.getDevice().getAddress());

                if (this.connectionListener != null) {
                    this.connectionListener.onConnectSuccess(gatt, status, newState);
                }
                connected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if ((status != 133 && status != 62) || disconnectCount >= 2) {
                    LogUtil.info("BLEGattCallback", "onConnectionStateChange STATE_DISCONNECTED 111 status=" + status + ",mac=" + gatt.getDevice().getAddress() + ",disconnectCount=" + disconnectCount);
                    // Clearing the counter here gives the next run of failures a fresh retry
                    // budget.
                    this.disconnectCount = 0;
                    connected = false;
                    if (this.connectionListener != null) {
                        this.connectionListener.onDisconnected(gatt, status, newState);
                    }


                } else {
                    LogUtil.info("BLEGattCallback", "onConnectionStateChange STATE_DISCONNECTED 222:" + gatt.getDevice().getAddress() + ",disconnectCount=" + disconnectCount);
                    disconnectCount++;
                    if (connected) {
                        this.connectionListener.onDisconnected(gatt, status, newState);
                    }
                    gatt.connect();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                LogUtil.info("BLEGattCallback", "onConnectionStateChange STATE_CONNECTING:" + gatt.getDevice().getAddress());
            } else {
                LogUtil.error("BLEGattCallback", "onConnectionStateChange error newState:" + newState + ",mac= " + gatt.getDevice().getAddress());
            }
        } else {
            LogUtil.error("BLEGattCallback", "onConnectionStateChange error status:" + status + ",mac= " + gatt.getDevice().getAddress());

            // Retry the connection before reporting the failure
            if (disconnectCount >= 2) {
                // Worked run: first failure sees 0, reconnects and counts 1; second sees 1,
                // reconnects and counts 2; third sees 2 and lands here, so the listener hears of
                // the failure after two reconnect attempts.
                this.disconnectCount = 0;
                connected = false;
                if (this.connectionListener != null) {
                    this.connectionListener.onConnectFailure(gatt, new BleException2("连接状态改变"), status);
                }
            } else {
                disconnectCount++;
                // Clearing the flag before notifying means a further failed retry will not report
                // the same disconnect a second time.
                if (connected) {
                    connected = false;
                    this.connectionListener.onDisconnected(gatt, status, newState);
                }
                // Reconnecting on the same BluetoothGatt makes the outcome come back through this
                // same callback, where the counter is checked again.
                gatt.connect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Forwarded whatever the status, so the listener must check status itself.
        if (this.connectionListener != null) {
            this.connectionListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.info("BLEGattCallback", "onCharacteristicWrite GATT_SUCCESS status:" + status);
            if (this.characteristicWriteListener != null) {
                this.characteristicWriteListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        } else {
            LogUtil.error("BLEGattCallback", "onCharacteristicWrite error status:" + status);
            if (this.characteristicWriteListener != null) {
                // The failure path hands over only an exception; the characteristic and status are
                // not passed on.
                this.characteristicWriteListener.onWriteFailure(new BleException2("写数据失败"));
            }

        }

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read results are only logged and reach no listener.
        LogUtil.info("BLEGattCallback", "onCharacteristicRead");
    }



    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.characteristicChangedListener != null) {
            // Only the characteristic is forwarded; its current value is what the listener reads.
            this.characteristicChangedListener.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (this.descriptorWriteListener != null) {
                this.descriptorWriteListener.onDescriptorWrite(gatt, descriptor, status);
            }

        } else {
            if (this.descriptorWriteListener != null) {
                // As with characteristic writes, a failed descriptor write is reported without its
                // descriptor or status.
                this.descriptorWriteListener.onDescriptorWriteFailure(new BleException2("写特征失败"));
            }
        }

    }

    /**
     * Each setter replaces any listener set earlier for that event kind.
     */
    public void setConnectionListener(ConnectListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setDescriptorWriteListener(DescriptorListener descriptorWriteListener) {
        this.descriptorWriteListener = descriptorWriteListener;
    }

    public void setCharacteristicWriteListener(CharacteristicWriteListener characteristicWriteListener) {
        this.characteristicWriteListener = characteristicWriteListener;
    }

    public void setCharacteristicChangedListener(CharacteristicCallback characteristicChangedListener) {
        this.characteristicChangedListener = characteristicChangedListener;
    }


}
