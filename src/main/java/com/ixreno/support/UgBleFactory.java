/*
 * Singleton facade over the BleManager singleton. Connecting registers the data listener first,
 * then connects by the device's MAC address. Writes and state queries are passed straight through.
 * startScanAndTime stores the scan callback and duration in BleManager, stops any running scan,
 * starts a BleConnector against the caller's Activity, and posts a timed stop on a Handler. Errors
 * in connect, disconnect, scanning and naming are caught and printed, not passed to the caller.
 */
package com.ixreno.support;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ixreno.support.c.BleConnector;
import com.ixreno.support.c.BleManager;
import com.ugee.pentabletinterfacelibrary.BleScanCallback;
import com.ugee.pentabletinterfacelibrary.IBleUsbDataReturnInterface;

public class UgBleFactory {

    /**
     * Created lazily on the first getInstance call and reused afterwards; getInstance uses no
     * locking.
     */
    private static UgBleFactory mUgBleFactory;
    /**
     * Created on the first scan and reused for every later scan.
     */
    private BleConnector mBluetoothConnect;
    /**
     * Created on the first scan. new Handler() binds to the calling thread's Looper, so that first
     * call must run on a Looper thread or the constructor throws, which is caught and printed.
     */
    private Handler mHandler;

    private UgBleFactory() {

    }

    public static UgBleFactory getInstance() {
        if (mUgBleFactory == null) {
            mUgBleFactory = new UgBleFactory();
        }
        return mUgBleFactory;
    }

    public void connect(Context context, final BluetoothDevice device, IBleUsbDataReturnInterface listener) {
        try {
            // All three arguments are required. Otherwise the exception thrown below is caught at
            // once and only printed, so the caller gets no error and nothing is connected.
            if (device != null && listener != null && context != null) {
                // 同步IBleUsbDataReturnInterface变量
                BleManager.setUsbDataReturnInterface(listener);
                // 连接设备
                BleManager.getInstance().connect(context, device.getAddress());
            } else {
                throw new Exception("UgBleFactory IBleUsbDataReturnInterface : null " +
                        " or  BluetoothDevice : null or  context : null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void disConnect() {
        try {
            // 断开蓝牙
            BleManager.getInstance().disConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnDevice(Context context, String macAddress) {
        return BleManager.getInstance().isConnDevice(context, macAddress);
    }


    public boolean isBluetoothOpen() {
        return BleManager.getInstance().isBluetoothOpen();
    }

    /**
     * 蓝牙写数据
     *
     * @param data 需要写的数据
     * @return 是否成功写
     */
    public boolean sendOrder(String data) {
        // Both sendOrder overloads delegate to writeBleOrder and return its boolean unchanged.
        return BleManager.getInstance().writeBleOrder(data);
    }

    public boolean sendOrder(byte[] data) {
        return BleManager.getInstance().writeBleOrder(data);
    }

    /**
     * 开始扫描
     */
    public void startScanAndTime(Context context, BleScanCallback scanCallback, long startScanDeviceTime) {
        try {
            if (context == null || scanCallback == null) {
                throw new Exception("UgBleFactory context : null");
            }
            // 同步scanCallback
            BleManager.getInstance().setScanCallback(scanCallback, startScanDeviceTime);
            // 先停止扫描
            stopScanDevice();
            // 判断是否需要连接初始化
            if (mBluetoothConnect == null) {
                mBluetoothConnect = new BleConnector();
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // The context must be an Activity. The cast when starting the connector throws
            // ClassCastException otherwise, and that is caught only after the callback is stored
            // and the timed stop is posted.
            Runnable scanRun = new Runnable() {
                @Override
                public void run() {
                    // 停止扫描
                    stopScanDevice();
                }
            };
            // Clears any stop still pending from an earlier scan, so only this call's duration
            // applies. For example, calling again 5 s into a 15000 ms scan gives a fresh 15000 ms
            // window.
            mHandler.removeCallbacksAndMessages(null);
            // postDelayed takes milliseconds: a startScanDeviceTime of 15000 stops the scan 15 s
            // after this line.
            mHandler.postDelayed(scanRun, startScanDeviceTime);
            new View(context);
            // start
            mBluetoothConnect.start(context.getApplicationContext(), (Activity) context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置蓝牙名字
     *
     * @param name 需要连接的设备的名字
     */
    public void setBluetoothDeviceName(String name) {
        try {
            BleManager.getInstance().setBluetoothDeviceName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止扫描
     */
    private void stopScanDevice() {
        try {
            // 停止扫描
            BleManager.getInstance().stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
