/*
 * Substitutes for the platform's service lifecycle inside Robolectric. The started map keeps one
 * controller per component, from the first startService until stopService, which destroys the
 * controller and forgets it. The superclass calls still run, so the host records each start and
 * stop as usual.
 */
package com.seldato.book;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.seldato.book.mgr.UbApp;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own UbApp with what Robolectric's host lacks: there a service is never created, and
 * bindService hands a connection no binder. As a phone's system does, each service the app binds
 * is created from the manifest and hands over its own binder (Robolectric's
 * robolectric.bindRealServices), and a service the app starts runs until it is stopped. A new
 * app run also starts a fresh LocalBroadcastManager: the tests' shared sandbox keeps the last
 * run's, with its receivers.
 */
public class HostApp extends UbApp {
    private final Map<ComponentName, ServiceController<Service>> started = new HashMap<>();

    @Override
    public void onCreate() {
        // The property is set before super.onCreate, so services bound during the app's own
        // start-up are already real.
        System.setProperty("robolectric.bindRealServices", "true");
        // Clearing the singleton makes the next getInstance build a new manager with no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }

    @Override
    public ComponentName startService(Intent service) {
        ServiceController<Service> running = started.get(service.getComponent());
        if (running == null) {
            // The service is created from the intent's component class name, so the intent must
            // name a component explicitly.
            running = ServiceController.of((Service) Shadow.newInstanceOf(service.getComponent().getClassName()), service).create();
            started.put(service.getComponent(), running);
        }
        // A repeated start reaches the same instance again, as onStartCommand does on a device; it
        // passes flags 0 and start id 1 every time.
        running.startCommand(0, 1);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent service) {
        // Removing the controller before destroying it means the next start creates a new service.
        ServiceController<Service> running = started.remove(service.getComponent());
        if (running != null) {
            running.destroy();
        }
        return super.stopService(service);
    }
}
