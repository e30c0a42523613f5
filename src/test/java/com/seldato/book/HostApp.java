package com.seldato.book;

import android.content.ComponentName;

import com.jalvelin.ebeam.pen.sdk.UartService;
import com.seldato.book.mgr.UbApp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app's own UbApp with what Robolectric's host lacks: there bindService hands a connection no
 * binder, so UartService's own binder is handed over, as a phone's system does.
 */
public class HostApp extends UbApp {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, UartService.class), Robolectric.setupService(UartService.class).onBind(null));
        super.onCreate();
    }
}
