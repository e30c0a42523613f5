package com.zdhx.qcxt_lib;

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
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Stands in for the QC pen vendor's BLE manager: connects by address over GATT, broadcasts
 * "com.sample.ble.ACTION_GATT_CONNECTED"/"..._DISCONNECTED" locally, and after startReceiving hands
 * each notification to the DataCallback (byte 0 == 0x55 marks extra data, anything else points).
 */
public class BleManager {
    public interface DataCallback {
        void onPointData(byte[] bytes);

        void onExtraData(byte[] bytes);

        void onReady();
    }

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;
    private Context context;
    private DataCallback callback;
    private BluetoothGatt gatt;
    private boolean receiving;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        receiving = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Turns on the point notifications. */
    public void startReceiving() {
        if (gatt == null || gatt.getService(SERVICE) == null) {
            return;
        }
        BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor d = c.getDescriptor(CCC);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
        receiving = true;
        if (callback != null) {
            callback.onReady();
        }
    }

    private void send(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                send("com.sample.ble.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(SERVICE);
            send(s != null ? "com.sample.ble.ACTION_GATT_CONNECTED" : "com.sample.ble.ACTION_GATT_DISCONNECTED");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            if (!receiving || callback == null || v == null || v.length == 0) {
                return;
            }
            if (v[0] == 0x55) {
                callback.onExtraData(v);
            } else {
                callback.onPointData(v);
            }
        }
    };
}
