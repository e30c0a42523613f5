/*
 * Registers at most one broadcast receiver, chosen by the constructor's type, and turns system
 * events into EventBus posts or BleManager calls. Type 100 watches connectivity and posts a
 * NamedValue when the network is up. Type 101 watches the Bluetooth adapter state: it resets
 * BleManager on off and dismisses its enable dialog on on, then posts a ParamHolder event in both
 * cases. Type 102 listens for device-found and ACL-disconnect actions. Each type has its own
 * unregister method, and the caller must use the one that matches the type given to the
 * constructor.
 */
package com.seldato.book.mgr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.seldato.book.ble.BleManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.holder.ParamHolder;
import com.seldato.book.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 根据 type 对应监控 network 和 bluetooth 的变化<br>
 *
 */

public class PenConnectionMonitor {

    private BroadcastReceiver netReceiver, bluetoothStateReceiver, bluetoothDeviceReceiver;

    /**
     * Any type other than 100, 101 or 102 registers nothing and leaves all three receiver fields
     * null.
     */
    public PenConnectionMonitor(Context context, int type) {
        switch (type) {
            case 100:
                registerNetReceiver(context);
                break;
            case 101:
                registerBluetoothStateReceiver(context);
                break;
            case 102:
                registerBluetoothDeviceReceiver(context);
                break;
        }
    }

    private void registerNetReceiver(Context context) {
        netReceiver = new ConnectivityReceiver();
        context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void registerBluetoothStateReceiver(Context context) {
        bluetoothStateReceiver = new BluetoothStateReceiver();
        context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private void registerBluetoothDeviceReceiver(Context context) {
        IntentFilter bluetoothDeviceFilter = new IntentFilter();
        bluetoothDeviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
        bluetoothDeviceFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        bluetoothDeviceFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothDeviceReceiver = new BluetoothDeviceReceiver();
        context.registerReceiver(bluetoothDeviceReceiver, bluetoothDeviceFilter);
    }

    /**
     * 注销
     */
    public void release(Context context) {
        // Pairs only with type 100; for other types netReceiver was never registered.
        context.unregisterReceiver(netReceiver);
    }

    public void unregister(Context context) {
        // Pairs only with type 101 and releases the adapter-state receiver.
        context.unregisterReceiver(bluetoothStateReceiver);
    }

    public void unregisterBluetoothDeviceReceiver(Context context) {
        // Pairs only with type 102.
        context.unregisterReceiver(bluetoothDeviceReceiver);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Connectivity broadcasts also fire when the network is lost, but the event is
                    // posted only when NetworkUtils reports a connection. Subscribers therefore
                    // hear about reconnects but not disconnects.
                    if (NetworkUtils.isConnected(context)) {
                        EventBus.getDefault().post(new NamedValue("eventbus_net_connected"));
                    }
                    break;
            }
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default means a missing extra matches neither case, and intermediate states
            // such as turning on or turning off are ignored as well.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                case BluetoothAdapter.STATE_OFF:
                    // 重置蓝牙为初始化状态
                    BleManager.getInstance().reset();
                    // The reset runs before the event is posted, so subscribers already see
                    // BleManager in its initial state.
                    EventBus.getDefault().post(new ParamHolder("eventbus_ble_change_close"));

                    break;
                case BluetoothAdapter.STATE_ON:
                    BleManager.getInstance().dismissEnableDialog();
                    EventBus.getDefault().post(new ParamHolder("eventbus_ble_change_open"));
                    break;
            }
        }
    }

    private class BluetoothDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    break;
            }
        }
    }
}
