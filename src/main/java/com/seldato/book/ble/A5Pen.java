/*
 * Bridges a pen tablet reached through UgBleFactory to the app's PointListener and DeviceListener.
 * The constructor initializes Fitpolo, connect registers this object as the data callback, and
 * init fixes the screen size and per-axis scales. The interface callbacks then deliver raw points,
 * button reports, device ranges and connection status. The point callback scales, optionally
 * rotates and forwards each sample. The range callback overwrites the default ranges and reruns
 * init, so init should have run first to supply the listener and screen size.
 */
package com.seldato.book.ble;

import android.content.Context;

import com.log.util.LogUtils;
import com.ixreno.support.Fitpolo;
import com.ixreno.support.UgBleFactory;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;

public class A5Pen implements com.ugee.pentabletinterfacelibrary.IBleUsbDataReturnInterface {
    private Context context;
    private UbDevice device;
    private PointListener pointListener;
    private DeviceListener listener;

    /**
     * Default device ranges, which the range callback overwrites.
     */
    private int maxX = 50800;
    private int maxY = 30480;
    private int maxPressure = 8191;
    private int screenWidth;
    private int screenHeight;
    private boolean landscape;
    private float scaleX = 0;
    private float scaleY = 0;
    /**
     * Nonzero while the pen counts as pressed; it is sent as the down flag of each point.
     */
    private int pressCount = 0;
    private int lastType = -1;


    public A5Pen(Context context) {
        this.context = context;
        Fitpolo.init(context);
    }

    /**
     * Swaps the sizes when screen and device orientations differ, then scales raw units to pixels.
     * With the default ranges, a portrait 1080x1920 screen is stored as 1920x1080, so scaleX =
     * 1920/50800 and scaleY = 1080/30480.
     */
    public void init(PointListener pointListener, int screenWidth, int screenHeight) {
        this.pointListener = pointListener;
        this.landscape = screenWidth > screenHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (needsSwap()) {
            this.screenWidth = screenHeight;
            this. screenHeight = screenWidth;
        }

        scaleX = (float) this.screenWidth / maxX;
        scaleY = (float) this.screenHeight / maxY;
        LogUtils.info("init A5 width and height");
    }

    /**
     * 屏幕方向与设备方向不一致时需要交换宽度与高度
     */
    private boolean needsSwap() {
        return ((maxX < maxY) && landscape) || ((maxX > maxY) && !landscape);
    }

    /**
     * 当设备与屏幕都是竖屏时
     */
    private boolean needsFlip() {
        // False while maxX exceeds maxY, as it does with the defaults.
        return (maxX < maxY) && (!landscape);
    }

    public void disconnect() {
        UgBleFactory.getInstance().disConnect();
    }

    public void close() {
        disconnect();
    }

    /**
     * 连接设备
     *
     * @param ubDevice 设备信息
     */
    public void connect(UbDevice ubDevice, DeviceListener listener) {
        this.device = ubDevice;
        this.listener = listener;
        UgBleFactory.getInstance().connect(context, ubDevice.bleDevice, this);
    }

    @Override
    public void a(byte bleType, int bleX, int bleY, short blePressure) {
        // Negative raw values are shifted up by 65536, mapping a wrapped signed value back to
        // its positive range.
        if (bleX < 0) {
            bleX += 32768;
            bleX += 32768;
        }

        if (bleY < 0) {
            bleY += 32768;
            bleY += 32768;
        }

        // Scaled in the device's own axes; rotation into screen axes happens below.
        float x = bleX * scaleX;
        float y = bleY * scaleY;

        // 根据笔状态与压力统计按下次数
        if (blePressure != 0 && bleType != 0 && bleType != -64) {
            if (bleType == 1 || bleType == -95 || bleType == -63 || bleType == -127) {
                pressCount++;
            }
        } else {
            pressCount = 0;
        }


        // The press count is updated even when no listener is set.
        if (pointListener == null) {
            return;
        }


        // Rotates only when init swapped the sizes. In the portrait example, raw (50800, 0) scales
        // to (1920, 0) and becomes (1080, 1920).
        if (needsFlip() || !needsSwap()) {
            // pass
        } else {
            float temp = x;
            x = screenHeight - y;
            y = temp;
        }

        // Pressure becomes a percentage; for example, 4096 of 8191 gives 50.
        pointListener.pointChange(x, y, (int) ((float) blePressure / (float) maxPressure * 100), pressCount != 0);
    }


    @Override
    public void a(byte bleHardState, int bleHardX, int bleHardY) {
        LogUtils.debug("bleHardButton " + bleHardState + " bleHardX " + bleHardX + " bleHardY " + bleHardY);
    }

    @Override
    public void a(int rc, int maxX, int maxY, int maxTiltX, int maxTiltY) {
        LogUtils.debug("rc " + rc + " maxX " + maxX + " maxY " + maxY + " maxButton " + maxTiltX + " maxPressure " + maxTiltY);


        // The tilt value is stored as the maximum pressure. Scales set by init are recomputed
        // here from the original screen size.
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxPressure = maxTiltY;
        // Rebuilds the sizes in screen order before init swaps them again: stored 1920x1080 in
        // portrait becomes width 1080 and height 1920.
        int width = landscape ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        int height = landscape ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        init(pointListener, width, height);

    }

    @Override
    public void a(int types) {
        // Repeated status values are ignored, so each change is handled once.
        if (lastType == types) return;

        lastType = types;
        LogUtils.info("types " + types);
        // Status 1 reports progress 11, 3 reports progress 12, and 0 reports the device as
        // changed; the listener comes from connect.
        switch (types) {
            case 1:
                listener.onProgress(11);
                break;
            case 3:
                listener.onProgress(12);
                break;
            case 0:
                listener.onDeviceChanged(device);
                break;
        }
    }
}
