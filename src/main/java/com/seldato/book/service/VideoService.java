/*
 * Subclasses inherit a null onBind, so bindService gets no binder and they run only through
 * startService.
 */
package com.seldato.book.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the video play and record background services; no binding is offered.
 */
public abstract class VideoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
