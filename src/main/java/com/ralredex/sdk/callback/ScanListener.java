package com.ralredex.sdk.callback;

import com.ralredex.sdk.entity.BleDevice;

/**
 * 蓝牙扫描回调
 *
 */
public interface ScanListener {
    /**
     * 发现设备
     *
     * @param bleDevice 设备对象
     */
    void onDeviceFound(BleDevice bleDevice);
}
