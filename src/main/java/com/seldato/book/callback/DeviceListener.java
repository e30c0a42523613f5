/*
 * Reports a changed device and an integer progress percentage.
 */
package com.seldato.book.callback;

import com.seldato.book.bean.UbDevice;

public interface DeviceListener {

    void onDeviceChanged(UbDevice device);

    void onProgress(int percent);
}
