/*
 * Callback interface through which the pen adapter reports connection changes, dots, battery, page
 * numbers, offline-sync progress and device-command results to the app; ValnoLorAdapter calls it
 * from its GATT callbacks and its frame-handler chain.
 */
package cn.valnolor.pen.adapter;

/**
 * What a Goldmt pen reports to the app.
 */
public interface OnPenConnectListener {
    /**
     * ValnoLorAdapter passes the BluetoothGatt object's hashCode as penHandle, so the value only
     * identifies a link within this process.
     */
    void onConnected(int penHandle);

    void onConnectFailed(int code);

    /** A dot: time, raw x, raw y, pressure, state (DevicePoint.POINT_STATE_*). */
    void onReceiveDot(long time, int x, int y, int pressure, int state);

    void onDisconnected();

    void onRemainBattery(int battery);

    void onReportPageNumberAndOther(int page, int category);

    void onOfflineSyncStart(String macAddress);

    void onPenServiceStarted();

    void onOffLineNoteSyncFinished(String address, byte[] mac);

    void onOfflienSyncProgress(String address, int maxFrame, int currentFrame);

    void onOfflineDataReceived(Object data, boolean checkSequence);

    void onCloseUploadDataCallBack(int code);

    void onStartUploadDataCallback(int code);

    void onMemoryFillLevel(int level);

    void onCleanDataCallback(int type);

    void onSetSyncPwdCallback(int code);

    void onStartSyncNoteWithPassWord(int code);
}
