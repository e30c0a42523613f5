/*
 * Gives apps one entry point to the pen: create(context) builds a PenController and wires it to an
 * event handler, a message handler and a packet router, and every other method delegates to that
 * controller or to those handlers. The router passes only callbacks with code 13 on to the message
 * handler, and only while PenFeatures reports message forwarding as enabled. The object lives in a
 * static field, so create must run before getInstance returns anything but null.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Message;

import com.jalvelin.ebeam.pen.sdk.listener.CalibrationResultCallback;
import com.jalvelin.ebeam.pen.sdk.listener.PenEventListener;
import com.jalvelin.ebeam.pen.sdk.listener.PenMessageListener;

public final class EBeamSPController {

    private PenController mController;
    private CallbackHandler packetRouter;
    private PenEventHandler eventDispatcher;
    private PenMessageHandler messageDispatcher;

    /**
     * Volatile so that a getInstance call, which takes no lock, sees the object that create last
     * stored.
     */
    private static volatile EBeamSPController instance;

    private EBeamSPController(Context context) {
        messageDispatcher = new PenMessageHandler();
        eventDispatcher = new PenEventHandler();

        mController = new PenController(context);
        mController.setStatusHandler(eventDispatcher);
        mController.setMessageHandler(messageDispatcher);

        packetRouter = new CallbackHandler();
        // Every other code is dropped, and arg1 and arg2 are never used; only the code and the
        // data object reach the message listener.
        packetRouter.setCallback(new MessageCallback() {
            @Override
            public void onMessage(int code, int arg1, int arg2, Object data) {
                if (code == 13
                        && PenFeatures.isMessageForwardingEnabled()) {
                    Message message = new Message();
                    message.what = code;
                    message.obj = data;
                    // handleMessage is called directly, so the listener runs on the thread that
                    // delivered the callback rather than through a message queue.
                    messageDispatcher.handleMessage(message);
                }
            }
        });
        mController.setDataHandler(packetRouter);
    }

    /**
     * Returns null until create has run, and afterwards the object from the most recent create
     * call.
     */
    public static EBeamSPController getInstance() {
        return instance;
    }

    /**
     * Each call builds a new controller and handlers and replaces the stored instance; references
     * obtained earlier keep pointing to the old object and its listeners.
     */
    public static EBeamSPController create(Context context) {
        synchronized (EBeamSPController.class) {
            instance = new EBeamSPController(context);
        }
        return instance;
    }

    /**
     * The id is passed with the address to authenticate, which is how a connection is started
     * here.
     */
    public void connect(String address, String id) {
        mController.authenticate(address, id);
    }

    public void disconnect() {
        mController.disconnect();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mController.getBluetoothAdapter();
    }


    public PointF[] getCalibrationPoint() {
        return mController.getCorners();
    }

    public RectF getCalibrationRect() {
        return mController.getBounds();
    }

    public int getConnectionState() {
        return mController.getState();
    }

    public PointF getCoordinatePosition(float rawX, float rawY, boolean doScaling) {
        return mController.convertPoint(rawX, rawY, doScaling);
    }

    public String getDeviceAddress() {
        return mController.getDeviceAddress();
    }

    public String getDeviceName() {
        return mController.getDeviceName();
    }

    /**
     * The model code comes from the controller's getSettingValue.
     */
    public int getModelCode() {
        return mController.getSettingValue();
    }

    public PenEventListener getPenEventListener() {
        return eventDispatcher.getListener();
    }

    public PenMessageListener getPenMessageListener() {
        return messageDispatcher.getListener();
    }

    public boolean isBluetoothEnabled() {
        return mController.isAvailable();
    }

    public boolean isHoveringAvailable() {
        return PenFeatures.isHoveringAvailable();
    }

    public boolean isPenMode() {
        return mController.isReady();
    }

    /**
     * Expands two opposite corners into four, in the order start, (end.x, start.y), end, (start.x,
     * end.y); for example start (10, 20) and end (110, 220) give (10, 20), (110, 20), (110, 220),
     * (10, 220). The start and end objects themselves go into the array.
     */
    public void requestCalibrationChanging(PointF start, PointF end, CalibrationResultCallback callback) {
        PointF corner1 = start;
        PointF corner2 = new PointF(end.x, start.y);
        PointF corner3 = end;
        PointF corner4 = new PointF(start.x, end.y);
        PointF[] points = new PointF[]{corner1, corner2, corner3, corner4};
        CalibrationTask calibration = new CalibrationTask(mController, points);
        calibration.setCallback(callback);
        calibration.start();
    }

    @Deprecated
    public void requestCalibrationChanging(final PointF[] vertex, final CalibrationResultCallback callback) {
        CalibrationTask calibration = new CalibrationTask(mController, vertex);
        calibration.setCallback(callback);
        calibration.start();
    }

    public void setCalibrationData(PointF[] vertex, int param, PointF[] d1) {
        mController.convertPoints(vertex, param, d1);
    }

    public void setDeviceName(String name) {
        mController.write(name);
    }

    public void setPenEventListener(PenEventListener listener) {
        eventDispatcher.setListener(listener);
    }

    public void setPenMessageListener(PenMessageListener listener) {
        messageDispatcher.setListener(listener);
    }

    /**
     * The level is handed to setMode with no range check here.
     */
    public void setProjectiveLevel(int level) {
        mController.setMode(level);
    }
}
