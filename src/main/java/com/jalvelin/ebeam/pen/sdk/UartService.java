/*
 * Bound Android service that owns a single GATT link to the pen and reports each step as a local
 * broadcast. connect opens the link, and discovery is then announced. The client must call
 * enableTXNotification before data arrives as ACTION_DATA_AVAILABLE, and outgoing bytes go through
 * writeRXCharacteristic. connect returns false until initialize has succeeded.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * The Nordic UART link to the pen: connects over GATT and broadcasts (locally)
 * com.pnf.bt.lib.nrfUART.* actions; received bytes come as ACTION_DATA_AVAILABLE with EXTRA_DATA.
 */
public class UartService extends Service {
    static final String PREFIX = "com.pnf.bt.lib.nrfUART.";
    /**
     * RX is the characteristic the phone writes and TX the one the pen notifies on; CCC is the
     * standard descriptor that enables those notifications.
     */
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by initialize; while it is null, connect returns false.
     */
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt gatt;

    /**
     * Returned by onBind so that clients in the same process can reach the service object
     * directly.
     */
    class LocalBinder extends Binder {
        UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Any earlier link is dropped first, so only one GATT connection is kept.
        close();
        gatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, callback);
        // True means the attempt started, not that the pen is connected; ACTION_GATT_CONNECTED
        // signals that.
        return gatt != null;
    }

    void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    void enableTXNotification() {
        // Must follow ACTION_GATT_SERVICES_DISCOVERED, since getService finds nothing before
        // discovery; otherwise DEVICE_DOES_NOT_SUPPORT_UART is broadcast.
        BluetoothGattService s = gatt == null ? null : gatt.getService(SERVICE);
        if (s == null || s.getCharacteristic(TX) == null) {
            send(new Intent(PREFIX + "DEVICE_DOES_NOT_SUPPORT_UART"));
            return;
        }
        BluetoothGattCharacteristic tx = s.getCharacteristic(TX);
        gatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor d = tx.getDescriptor(CCC);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Nothing is broadcast when this write completes, because the callback has no
            // onDescriptorWrite.
            gatt.writeDescriptor(d);
        }
    }

    void writeRXCharacteristic(byte[] value) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(SERVICE);
        // Dropped silently before discovery or when not connected.
        if (s == null || s.getCharacteristic(RX) == null) {
            return;
        }
        BluetoothGattCharacteristic rx = s.getCharacteristic(RX);
        rx.setValue(value);
        gatt.writeCharacteristic(rx);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // CONNECTED is broadcast before discovery starts, so clients must wait for
                // SERVICES_DISCOVERED before enabling notifications.
                send(new Intent(PREFIX + "ACTION_GATT_CONNECTED"));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                send(new Intent(PREFIX + "ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Broadcast whatever the status, so a failed discovery surfaces later when
            // enableTXNotification reports the missing service.
            send(new Intent(PREFIX + "ACTION_GATT_SERVICES_DISCOVERED"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Only TX notifications are forwarded, with the value array stored in the intent extra
            // under PREFIX + "EXTRA_DATA".
            if (TX.equals(c.getUuid())) {
                send(new Intent(PREFIX + "ACTION_DATA_AVAILABLE").putExtra(PREFIX + "EXTRA_DATA", c.getValue()));
            }
        }
    };
}
