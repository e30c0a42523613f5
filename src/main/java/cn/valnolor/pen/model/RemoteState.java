package cn.valnolor.pen.model;

import android.support.annotation.Keep;

@Keep
public class RemoteState {
    /**
     * Connection and sync states are plain ints from 0 to 6, so each value must stay unique.
     */
    public static final int STATE_DISCONNECTED = 0X000;
    public static final int STATE_CONNECTING = 0X001;
    public static final int STATE_CONNECTED = 0X002;// 已连接
    public static final int STATE_ERROR = 0X003;

    public static final int STATE_ENTER_SYNC_MODE_SUCCESS = 0X004;
    public static final int STATE_ENTER_SYNC_MODE_FAIL = 0X005;

    public static final int STATE_DEVICE_INFO = 0X006;

}
