/*
 * Drives a second pen SDK through an adapter whose callbacks this class receives, and maps live
 * dots to screen coordinates. The constructor builds and initialises the adapter, and init sets
 * the screen size and scale factors. connectPen stores the device and listener, then tryConnect
 * polls until the adapter's service binder exists and connects by address. Connection callbacks
 * set penHandle, which tags each DevicePoint built in onReceiveDot, and they report progress or
 * battery to the DeviceListener. Callbacks for offline sync, uploads and pressure checks are
 * accepted and do nothing.
 */
package com.seldato.book.ble;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import cn.valnolor.model.DevicePoint;
import cn.valnolor.pen.adapter.ValnoLorAdapter;
import cn.valnolor.pen.adapter.OnPenConnectListener;
import cn.valnolor.pen.utils.BytesHelper;

import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.mgr.MessageDispatcher;

public class GMPen implements OnPenConnectListener {
    private ValnoLorAdapter<GMPen, String> adapter;

    private Context context;

    /**
     * Created on the constructing thread, so retry runnables run on that thread's Looper.
     * Constructing this class on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    //压感缩放比例
    private float pressureScale = 1f;

    //坐标偏移
    private float originX = 800;
    private float originY = 0;
    //作为分母，不用预先减去原点（实际-原点）
    private float maxRawX = 21400;
    private float maxRawY = 14800;

    /**
     * Set by init. It is true only when width is strictly greater than height, so a square screen
     * takes the portrait branch.
     */
    private boolean landscape;

    /**
     * Screen pixels per raw unit. They stay zero until init runs, so dots received earlier all map
     * to zero.
     */
    private float scaleX = 0;
    private float scaleY = 0;

    /**
     * Handle from onConnected, reset to 0 when a connection fails.
     */
    private int penHandle = 0;
    private int screenWidth, screenHeight;
    private UbDevice device;

    private PointListener pointListener;
    private DeviceListener statusListener;
    public GMPen(Context context) {
        this.context = context;

        // Below Android 6.0, adapter stays null. connectPen, release and disconnect check for
        // that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 安卓6.0以下版本无法使用
            MessageDispatcher.showToast(R.string.sys_version_low);
            return;
        }

        try {
            adapter = new ValnoLorAdapter
                    (context, this) {
                        @Override
                        protected Object convert(byte[] data) {
                            // Raw bytes from the adapter are turned into a String, matching the
                            // adapter's String type argument.
                            return toText(data);
                        }
                        protected String toText(byte[] data) {
                            return new BytesHelper().bytes2Str(data);
                        }

                        @Override
                        public void onSupportPenPressureCheck(boolean isSupported) {

                        }

                        @Override
                        public void onCheckPressurePen() {

                        }

                        @Override
                        public void onCheckPressureing() {

                        }

                        @Override
                        public void onCheckPressureFinish(int i) {

                        }

                        @Override
                        public void onCheckModuleUpdate() {

                        }

                        @Override
                        public void onCheckModuleUpdateFinish(byte[] bytes) {

                        }

                        @Override
                        public void onPageNumberAndCategory(int page, int category) {

                        }

                        @Override
                        public void onPageNumberOnly(short i) {

                        }
                    };
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }

        //初始化系统
        boolean isInit = adapter.init(null);
        if (!isInit) {
            LogUtils.debug("初始化失败");
            // statusListener is not set yet; connectPen reports 11 for a null adapter.
            adapter = null;
        }
    }

    public void init(PointListener listener, int width, int height) {
        pointListener = listener;
        screenWidth = width;
        screenHeight = height;
        landscape = width > height;
        // In portrait the raw X axis spans the screen height and raw Y spans the width, so the
        // scales swap. Example at 1920x1080: scaleX = 1920/(21400-800) ≈ 0.0932 and scaleY =
        // 1080/14800 ≈ 0.0730.
        if(landscape) {
            scaleX = screenWidth / (maxRawX - originX);
            scaleY = screenHeight / (maxRawY - originY);
        }
        else {
            scaleX = screenHeight / (maxRawX - originX);
            scaleY = screenWidth / (maxRawY - originY);
        }
        LogUtils.info("init GMPen width and height");
    }

    /**
     * Disconnects before releasing the adapter. Both steps are skipped when the adapter is null.
     */
    public void release() {
        disconnect();
        if (adapter != null) {
            adapter.release();
        }
    }
    public void disconnect() {
        if (adapter != null) {
            adapter.disConnect();
        }
    }

    /**
     * Stores the device and listener first, so connection callbacks and the battery report can use
     * them.
     */
    public void connectPen(UbDevice device, DeviceListener statusListener) {
        this.device = device;
        this.statusListener = statusListener;
        if(adapter == null) {
            this.statusListener.onProgress(11);
            return;
        }
        tryConnect();
    }

    private void tryConnect() {
        LogUtils.info("-----------connect");
        // Each 500 ms retry calls this method again, so polling continues until the binder is
        // non-null. A RemoteException from connect is only printed, and no progress is reported
        // for it.
        if (adapter.getGoldmtServiceBinder() == null) {
            // 服务尚未绑定，延时再连接
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryConnect();
                }
            }, 500);
            return;
        }
        try {
            adapter.connect(device.getAddress());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(int penHandle) {
        this.penHandle = penHandle;
    }

    @Override
    public void onConnectFailed(int code) {
        // Clears the handle so a later DevicePoint does not carry the previous connection's
        // handle.
        penHandle = 0;
        statusListener.onProgress(12);
    }

    @Override
    public void onReceiveDot(long time, int x, int y, int pressure, int state) {
        //转换成手机点
        final DevicePoint devicePoint = DevicePoint.obtain(penHandle, x, y, pressure, (byte) state);
        // Landscape maps raw x to screen x directly. Portrait rotates the point: raw y, measured
        // from the right edge, becomes screen x, and raw x becomes screen y. Example at 1080x1920:
        // raw (11100, 7400) gives screenX = 1080 - 7400*0.0730 ≈ 540 and screenY = 10300*0.0932 ≈
        // 960.
        float screenX, screenY;
        if(landscape) {
            screenX = (devicePoint.getOriginalX()- originX) * scaleX;
            screenY =  (devicePoint.getOriginalY()- originY) * scaleY;
        }
        else {
            screenX = screenWidth - (devicePoint.getOriginalY()- originY) * scaleY;
            screenY = (devicePoint.getOriginalX()- originX) * scaleX;
        }

        //转换压力值
        int pressureVal = ((int) (devicePoint.getPressure() / pressureScale * 100));

        //绘制点
        if (pointListener != null) {
            pointListener.pointChange(screenX, screenY, pressureVal, devicePoint.isRoute());
        }
    }

    @Override
    public void onDisconnected() {
        statusListener.onProgress(12);
    }

    @Override
    public void onRemainBattery(int bat) {
        LogUtils.debug("电池电量：" + bat);
        // Each report overwrites device.battery and notifies the listener. connectPen must have
        // run first so that device and statusListener are set.
        device.battery = bat;
        statusListener.onDeviceChanged(device);
    }

    @Override
    public void onReportPageNumberAndOther(int page, int category) {
        LogUtils.verbose("插入页码：" + page + " 插入的页码类别：" + category);
    }

    @Override
    public void onOfflineSyncStart(String macAddress) {
    }

    @Override
    public void onPenServiceStarted() {
    }

    @Override
    public void onOffLineNoteSyncFinished(String address, byte[] mac) {
    }

    @Override
    public void onOfflienSyncProgress(String address, int maxFrame, int currentFrame) {
    }

    @Override
    public void onOfflineDataReceived(Object o, boolean bolCheckSequence) {
        handleOfflineData((String) o, bolCheckSequence);
    }

    public void handleOfflineData(String address, boolean bolCheckSequence) {
    }
    @Override
    public void onCloseUploadDataCallBack(int i) {

    }

    @Override
    public void onStartUploadDataCallback(int i) {

    }

    @Override
    public void onMemoryFillLevel(int i) {

    }

    @Override
    public void onCleanDataCallback(int i) {

    }

    @Override
    public void onSetSyncPwdCallback(int i) {

    }

    @Override
    public void onStartSyncNoteWithPassWord(int i) {

    }
}
