/*
 * Adapts a pen SDK controller singleton to the app's point and device callbacks. The constructor
 * registers this object for both pen events and pen messages, and connectPen starts a connection
 * by name and address. init must run before events arrive, because onPenEvent uses the listener
 * and the tablet window that init sets. Raw coordinates inside that window are scaled linearly to
 * the screen, and messages become progress codes and a one-time battery update.
 */
package com.seldato.book.ble;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.jalvelin.ebeam.pen.sdk.EBeamSPController;
import com.jalvelin.ebeam.pen.sdk.PenDataClass;
import com.jalvelin.ebeam.pen.sdk.listener.PenEventListener;
import com.jalvelin.ebeam.pen.sdk.listener.PenMessageListener;

public class EBPen implements PenEventListener, PenMessageListener {
    private EBeamSPController penController;
    private DeviceListener statusListener;
    private PointListener pointListener;
    private int minX, minY, maxX, maxY;
    private int screenWidth, screenHeight;
    private UbDevice device;
    private boolean batteryReported = false;
    private Context context;
    /**
     * Picks the raw tablet window by orientation, and a square screen counts as landscape. Both
     * windows have a non-zero width and height, so the divisions in onPenEvent never divide by
     * zero.
     */
    public void init(PointListener listener, int width, int height) {
        pointListener = listener;
        screenWidth = width;
        screenHeight = height;
        if(width >= height) {
            minX = 1100;
            minY = 450;
            maxX = 6100;
            maxY = 3400;
        }
        else {
            minX = 1900;
            minY = 550;
            maxX = 5350;
            maxY = 5000;
        }
    }

    public void disconnectPen() {
        penController.disconnect();
    }

    public void release() {
        disconnectPen();
    }

    @Override
    public void onPenEvent(int func, int rawX, int rawY, Object penData) {
        // Points outside the window are dropped, so the window edges map to 0 and to the full
        // screen size. Example at 1920x1080: 1920/5000 = 0.384 per unit, so rawX 3600 maps to
        // (3600-1100)*0.384 = 960.
        if(rawX > maxX || rawX < minX || rawY > maxY || rawY < minY) {
            return;
        }
        float tabletXPer = (float)screenWidth / (maxX - minX);
        float tabletYPer = (float)screenHeight / (maxY - minY);
        float screenX = (rawX - minX) * tabletXPer;
        float screenY = (rawY - minY) * tabletYPer;
        // Stays -1 when the event carries no PenDataClass.
        int pressure = -1;
        if(penData instanceof PenDataClass) {
            pressure = ((PenDataClass) penData).Pen_Pressure;
        }

        // The last argument is true only when func is 2.
        pointListener.pointChange(screenX, screenY, pressure, func == 2);
    }

    public EBPen(Context context) {
        this.context = context;
        penController = EBeamSPController.getInstance();
        penController.setPenEventListener(this);
        penController.setPenMessageListener(this);
    }

    public void connectPen(UbDevice device, DeviceListener statusListener) {
        this.device = device;
        this.statusListener = statusListener;
        penController.connect(device.getName(), device.getAddress());
    }

    @Override
    public void onPenMessage(int type, int param0, int param1, Object param2) {
        LogUtils.debug(type);
        switch (type) {
            case 2:
                statusListener.onProgress(12);
                break;
            case 3:
                statusListener.onProgress(11);
                break;
            case 6:
                break;
            case 13:
                LogUtils.debug(JSON.toJSONString(param2));
                if(param2 instanceof PenDataClass) {
                    // Only the first type-13 message after construction updates the device,
                    // because the flag is never reset, even across reconnects.
                    if (!batteryReported) {
                        batteryReported = true;
                        PenDataClass pdc = (PenDataClass) param2;
                        device.battery = pdc.Pen_Pressure;
                        statusListener.onDeviceChanged(device);
                    }
                }
                break;
        }
    }
}
