/*
 * Scan listener reporting each found device plus scan start and stop.
 */
package com.ixreno.support.callback;

import com.ixreno.support.device.BleDevice2;

public interface ScanCallback2 {
    void onDeviceFound(BleDevice2 bleDevice2);

    void onScanStarted();

    void onScanStopped();
}
