/*
 * Events of a pen bind flow: not found, device found, bound, status.
 */
package com.seldato.book.callback;

import com.seldato.book.bean.UbDevice;

public interface BindListener {

    void onNotFound();

    void onDeviceFound(UbDevice device);

    void onBindSuccess(UbDevice device);

    void onStatus(int status);
}
