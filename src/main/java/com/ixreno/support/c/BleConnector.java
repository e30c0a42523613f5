/*
 * Starts an Android LE scan and builds a BleDevice2 from each result. BleManager.onScanned filters
 * the results by name, and only matches reach the ScanCallback2. start registers this connector
 * with the BleManager singleton, so that BleManager.stopScan can end the scan through stop.
 */
package com.ixreno.support.c;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.ixreno.support.callback.ScanCallback2;
import com.ixreno.support.device.BleDevice2;

/**
 * Runs the LE scan for UGEE pens and hands each found pen to the BleManager (and callback, if any).
 */
public class BleConnector {
    private BluetoothAdapter adapter;
    private ScanCallback2 callback;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice2 d = new BleDevice2();
            d.address = result.getDevice().getAddress();
            // The advertised name from the scan record is preferred over the device's cached name;
            // either may be null, and onScanned rejects a null name.
            d.name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : result.getDevice().getName();
            d.rssi = result.getRssi();
            d.scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            // Nothing here removes repeats, so a pen advertising across several scan results can
            // reach the callback more than once.
            if (BleManager.getInstance().onScanned(result.getDevice(), d) && callback != null) {
                callback.onDeviceFound(d);
            }
        }
    };

    public void start(Context context, Activity activity, ScanCallback2 callback) {
        this.callback = callback;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Returns silently when Bluetooth is off or there is no LE scanner; then onScanStarted is
        // not called and this connector is not registered.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        BleManager.getInstance().setConnector(this);
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        if (callback != null) {
            callback.onScanStarted();
        }
    }

    void stop() {
        // Repeats the checks in start, so if Bluetooth was turned off meanwhile, nothing is
        // stopped and onScanStopped is not sent.
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
            if (callback != null) {
                callback.onScanStopped();
            }
        }
    }
}
