/*
 * Bridges a note pen to a drawing canvas. connect builds a scan result from the device's name,
 * address, re-encoded manufacturer data and signal strength, adds a four-byte key made from the
 * current user id, and passes both to NotepadSdk. Connection states arrive through
 * connectionListener, which the constructor registers on the SDK. On Connected it keeps the
 * client, attaches clientCallback, then runs a battery query, sets sync mode and confirms access,
 * each step started from the previous step's success callback. Incoming pen points are scaled from
 * the pen's raw range to the canvas size given to init, rotated in landscape, and forwarded with
 * their pressure.
 */
package com.seldato.book.ble.notePen36;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.ManufacturerParser;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.holder.ParamHolder;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.ByteUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class N36Pen {
    private DeviceListener listener;
    private int width;
    private int height;
    private boolean isLandscapeMode;
    /**
     * Raw pen coordinate range; init divides the canvas size by these values to get scaleX and
     * scaleY.
     */
    private final int rawWidth = 14135;
    private final int rawHeight = 19870;
    private final int pressureMax = 127;
    /**
     * Stays zero until init runs.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private Context context;
    private PointListener canvas;//初始化
    private NotepadClient client;//远程蓝牙客户端，建立连接后有值
    private UbDevice device;//连接的蓝牙设备，在连接后会赋值

    public N36Pen(Context context) {
        this.context = context;
        NotepadSdk.penListener = connectionListener;//监听蓝牙设备连接状态
    }

    /**
     * Must run before points arrive, because handlePoint drops points while canvas is null. In
     * landscape the sizes are swapped, so this.width is always the shorter side.
     */
    public void init(PointListener canvas, int width, int height) {
        this.canvas = canvas;
        isLandscapeMode = width > height;

        this.width = width;
        this.height = height;

        if (isLandscape()) {
            this.width = height;
            this.height = width;
        }

        // Worked example: a 1413 x 1987 portrait canvas gives scaleX = 0.1 and scaleY = 0.1, so
        // raw (14135, 19870) maps to (1413, 1987).
        scaleX = this.width / (float) rawWidth;
        scaleY = this.height / (float) rawHeight;

        LogUtils.info("init N36Pen width and height");
    }

    public void connect(final UbDevice device, DeviceListener listener) {

        this.device = device;
        this.listener = listener;

        // The user id becomes a four-byte key for the scan.
        byte[] key = ByteUtils.toFixedLengthBytes(UserManager.getInstance().getUser().id,4);
        byte[] manufacturerData = ByteEncoder.encode(ManufacturerParser.parse(device.manufacturerData).toBytes());
        NotepadScanResult result = new NotepadScanResult(device.getName(), device.getAddress(), manufacturerData, device.rssi);

        // An IllegalArgumentException from startScan is only logged, so connect returns without
        // telling the listener.
        try {
            NotepadSdk.INSTANCE.startScan(context, result, key);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtils.debug(e.getMessage());
        }
    }

    public void stopScan() {
        NotepadSdk.INSTANCE.stopScan();
    }

    public void disconnect() {
        stopScan();
        // Clearing the static listener stops later state changes from reaching this instance.
        NotepadSdk.penListener = null;
        // client is only set after a Connected state; while still connecting there is none.
        if (client != null) {
            client.setClientCallback(null);
        }
    }

    //------------------------------------------------------
    //蓝牙数据回调
    PenListener connectionListener = new PenListener() {
        @Override
        public void onStateChanged(NotepadClient newClient, ConnectionState connectionState) {
            // The client is stored before onConnected runs because every step of that chain calls
            // through the field.
            if (connectionState instanceof ConnectionState.Connected) {
                //连接
                client = newClient;
                client.setClientCallback(clientCallback);
                LogUtils.debug("-----------Connected");
                onConnected();
            } else if (connectionState instanceof ConnectionState.AwaitConfirm) {
                LogUtils.debug("-----------AwaitConfirm");
                // Only posts a ParamHolder event on the default EventBus; the client and listener
                // are left unchanged.
                EventBus.getDefault().post(new ParamHolder("eventbus_note_note36_await_confirm"));
            } else if (connectionState instanceof ConnectionState.Disconnected) {
                //断开连接
                LogUtils.debug("-----------Disconnected");
                // The callback is detached from the client passed in with the event, then progress
                // code 12 is reported; the stored client field is kept.
                newClient.setClientCallback(null);
                listener.onProgress(12);
            }
        }
    };

    NotepadClient.ClientCallback clientCallback = new NotepadClient.ClientCallback() {
        @Override
        public void onPoints(List<PenPoint> list) {
            // Points in a batch are handled in list order.
            for (int i = 0; i < list.size(); i++) {
                handlePoint(list.get(i));
            }
        }

        @Override
        public void onStatus(PenStatus2 penStatus2) {
            LogUtils.debug(JSON.toJSONString(penStatus2));


        }
    };

    //------------------------------------------------------

    private boolean isLandscape() {
        return isLandscapeMode;
    }

    private boolean isPortrait() {
        return !isLandscapeMode;
    }

    private void handlePoint(PenPoint point) {
        // Landscape example: a 1987 x 1413 canvas is swapped in init to width 1413 and height
        // 1987. Raw (14135, 0) scales to about (1413, 0), then x = 1987 - 0 = 1987 and y = 1413, a
        // 90-degree turn.
        float x = point.getX() * scaleX;
        float y = point.getY() * scaleY;
        if (canvas==null) return;
        if (isPortrait()) {
            //竖屏
        } else if (isLandscape()) {
            //横屏
            float temp = x;
            x = height - y;
            y = temp;
        }
        int pressure = point.getPressure();
        // Pressure is passed unchanged, and pressure > 0 is passed as the final flag, so a
        // zero-pressure point gives false.
        this.canvas.pointChange(x, y, pressure, pressure > 0);
    }

    private void onConnected() {
        // A failed battery query reports progress 11 and ends the chain, so sync mode and access
        // confirmation are never requested.
        client.queryBattery(battery -> {
            device.battery = battery.getLevel();
            listener.onDeviceChanged(device);
            setSyncMode();
            return null;
        }, commandResult -> {
            LogUtils.debug(JSON.toJSONString(commandResult));
            listener.onProgress(11);
            return null;
        });

    }

    private void setSyncMode() {
        // Access is confirmed only after the mode change succeeds; a failure is only logged.
        client.setMode(NotepadMode.Sync, () -> {
            LogUtils.debug("-----------------------------设置 sync 模式");
            confirmAccess();
            return null;
        }, commandResult -> {
            LogUtils.debug(JSON.toJSONString(commandResult));
            return null;
        });

    }

    private void confirmAccess() {
        client.confirmAccess(() -> {
            LogUtils.debug("-----------------------------授权 成功");
            return null;
        }, commandResult -> {
            LogUtils.debug(JSON.toJSONString(commandResult));
            return null;
        });
    }

    //取消授权，成功后停止扫描
    public void cancelAuthorization() {
        // Uses the client from the last Connected state, so a prior connection is required;
        // scanning stops only after the cancel succeeds.
        client.cancelAccess(() -> {
            LogUtils.debug("-----------------------------取消授权 成功");
            stopScan();
            return null;
        }, commandResult -> {
            LogUtils.debug(JSON.toJSONString(commandResult));
            return null;
        });
    }

}
