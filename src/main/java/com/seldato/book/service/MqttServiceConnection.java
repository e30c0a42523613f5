/*
 * Binds to MQTTService and hands it the text listener once the binder arrives. setListener must be
 * called before binding completes, because the listener is passed on only in onServiceConnected;
 * getService returns null until then.
 */
package com.seldato.book.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.seldato.book.callback.TextListener;

public class MqttServiceConnection implements ServiceConnection {
    private MQTTService service;
    private TextListener listener;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        MQTTService.MqttBinder binder = (MQTTService.MqttBinder) iBinder;
        service = binder.getService();
        service.setMessageListener(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    public MQTTService getService() {
        return service;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }
}
