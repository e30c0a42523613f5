package com.ralredex.sdk.ble;

import android.content.Context;

import com.ralredex.sdk.callback.PenEventListener2;
import com.ralredex.sdk.entity.BleDevice;

/**
 * 蓝牙sdk接口
 *
 * 主要实现蓝牙链接、扫描等
 *
 */
public class BleSdk {


    /**
     * 释放
     * @return 始终返回1
     */
    public static int release() {
        BleController.getInstance().release();
        return 1;
    }

    /**
     * 初始化
     * @param context  上下文
     * @param screenMode   屏幕方向
     * @return     是否初始化成功
     */
    public static int initialize(Context context, int screenMode) {
        if (context == null) {
            return 0;
        }

        // Returns 1 on success and 0 when no Bluetooth manager or adapter is available; a null
        // context also returns 0 without touching the controller.
        return BleController.getInstance().initialize(context, screenMode);
    }


    /**
     * 连接蓝牙设备
     * @param bleDevice 蓝牙设备实例
     */
    public static int connect(BleDevice bleDevice) {
        // Returns 2 when a connection is started or reused, -1 for a missing address or adapter,
        // -3 when reconnecting fails, and -4 when Bluetooth is off.
        return BleController.getInstance().connect(bleDevice);
    }

    /**
     * 设置回调接口
     * @param penEventListener2 回调接口类
     */
    public static void setPenListener(PenEventListener2 penEventListener2) {
        BleController.getInstance().setPenListener(penEventListener2);
    }
}
