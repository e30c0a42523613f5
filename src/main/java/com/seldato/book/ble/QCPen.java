/*
 * Connects to a pen over Bluetooth LE through the shared BleManager and turns its point packets
 * into canvas coordinates for a PointListener. The constructor initializes the manager and
 * registers this object as its data callback. configure sets the listener and the scale factors,
 * and connect registers a local broadcast receiver before it starts the connection. A connected
 * broadcast reports the device and starts data reception, after which each onPointData packet is
 * decoded into up to seven points. release disconnects and removes the receiver.
 */
package com.seldato.book.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.zdhx.qcxt_lib.BleManager;

/**
 * 蓝牙笔 处理逻辑类
 */
public class QCPen implements BleManager.DataCallback {
    /**
     * Raw sensor coordinate range along the pen's x and y axes; configure divides the view size by
     * these to get the scale factors.
     */
    private int sensorWidth = 10500;
    private int sensorHeight = 14850;
    private Context context;
    private UbDevice device;

    private PointListener pointListener;
    /**
     * Both stay zero until configure runs, so any point decoded before then lands at (0, 0).
     */
    private float scaleX = 0, scaleY = 0;
    private boolean landscape;
    private int viewWidth;
    private int viewHeight;
    private DeviceListener statusCallback;
    /**
     * True from connect until release, so release unregisters gattReceiver only while it is
     * registered.
     */
    private boolean receiverRegistered;

    public QCPen(Context context) {
        this.context = context;
        BleManager.getInstance().init(context);
        BleManager.getInstance().setCallback(this);
    }

    /**
     * 设置点绘监听器，设置画布分辨率
     *
     * @param pointListener 点绘监听器
     * @param viewWidth     目标画布宽度
     * @param viewHeight    目标画布高度
     */
    public void configure(PointListener pointListener, int viewWidth, int viewHeight) {
        this.pointListener = pointListener;
        // A view wider than tall is treated as landscape, and the sensor's long axis then spans
        // the view width. Example: 1920x1080 gives scaleX = 1920/14850 ≈ 0.129 and scaleY =
        // 1080/10500 ≈ 0.103, where portrait 1080x1920 gives 1080/10500 and 1920/14850.
        landscape = viewWidth > viewHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        scaleX = (float) this.viewWidth / sensorWidth;
        scaleY = (float) this.viewHeight / sensorHeight;
        if (landscape) {
            scaleX = (float) this.viewWidth / sensorHeight;
            scaleY = (float) this.viewHeight / sensorWidth;
        }
    }

    /**
     * 释放蓝牙连接以及注销广播
     */
    public void release() {
        BleManager.getInstance().disconnect();
        // The flag check lets release run again, or before any connect, without unregistering a
        // receiver that is not registered.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(gattReceiver);
        }
        receiverRegistered = false;
    }

    /**
     * 同release()
     */
    public void close() {
        release();
    }

    /**
     * 连接蓝牙笔
     *
     * @param device 蓝牙笔
     * @param cb     连接回调
     */
    public void connect(UbDevice device, DeviceListener cb) {
        this.device = device;
        statusCallback = cb;
        // The receiver is registered before the connection starts so that a connected broadcast
        // sent during the connect is received.
        receiverRegistered = true;
        LocalBroadcastManager.getInstance(context).registerReceiver(gattReceiver, createIntentFilter());
        BleManager.getInstance().connect(device.getAddress());

    }

    /**
     * 广播消息
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sample.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.sample.ble.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    @Override
    public void onPointData(byte[] bytes) {
        decodePoints(bytes, false);
    }

    @Override
    public void onExtraData(byte[] bytes) {
        decodePoints(bytes, true);

    }

    @Override
    public void onReady() {

    }

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals("com.sample.ble.ACTION_GATT_CONNECTED")) {
                    onConnected();
                }
                if (action.equals("com.sample.ble.ACTION_GATT_DISCONNECTED")) {
                    onDisconnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 连接成功，通知回调并开始接收数据
     */
    private void onConnected() {
        // device and statusCallback come from the last connect, which is the only place the
        // receiver is registered.
        statusCallback.onDeviceChanged(device);
        BleManager.getInstance().startReceiving();
    }

    private void onDisconnected() {
        // A disconnect is reported only through onProgress; the receiver stays registered until
        // release.
        statusCallback.onProgress(12);
    }

    /**
     * 处理蓝牙笔数据
     *
     * @param bytes   蓝牙笔数据
     * @param isExtraData 为true时本类忽略该数据
     */
    private void decodePoints(byte[] bytes, boolean isExtraData) {
        // Data from onExtraData is dropped here, so only point packets reach the listener.
        if (isExtraData) {
            return;
        }
        // 每个点占4个字节，从第5个字节开始，最多7个点
        for (int i = 0; i < 7; i++) {
            // Points sit at byte offsets 5, 9, 13 and on up to 29, so all seven need at least 33
            // bytes. A 20-byte packet yields three points, since the fourth would need index 20.
            final int pos = 5 + i * 4;
            if (pos + 3 >= bytes.length) {
                break;
            }
            // A clear top bit in the first x byte sets positive, which is passed on to the
            // listener. When the bit is set, adding 128 to the signed byte removes it, so 0x85
            // (-123) becomes 5. The second byte is added as a signed value. Example: bytes 0x05
            // and 0x10 give x = 5 * 128 + 16 = 656.
            boolean positive = (bytes[pos] & 0xFF) < 128;
            int x = bytes[pos] + (positive ? 0 : 128);
            x *= 128;
            x += bytes[pos + 1];

            int y = bytes[pos + 2] + (positive ? 0 : 128);
            y *= 128;
            y += bytes[pos + 3];

            // A point whose x or y decodes to -128, such as from bytes 0x00 and 0x80, is skipped.
            if (x == -128 || y == -128) {
                continue;
            }

            float canvasX = x * scaleX;
            float canvasY = y * scaleY;
            if (landscape) {
                canvasX = y * scaleX;
                // In landscape the sensor's y drives the canvas x, and x is flipped so that sensor
                // x = 0 lands on the bottom edge of the view.
                canvasY = viewHeight - x * scaleY;
            }
            if (pointListener != null) {
                // The third argument is always 100 for every point.
                pointListener.pointChange(canvasX, canvasY, 100, positive);
            }

        }
    }

}
