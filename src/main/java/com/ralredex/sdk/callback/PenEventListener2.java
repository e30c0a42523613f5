package com.ralredex.sdk.callback;

import com.ralredex.sdk.entity.PenData;
import com.ralredex.sdk.entity.PenStatus2;

/**
 * 笔处理回调接口
 *
 */
public interface PenEventListener2 {

    /**
     * 点阵笔连接状态变化回调
     *
     * @param penStatus 连接状态
     */
    void onPenStatus(PenStatus2 penStatus);

    /**
     * 点阵笔按键回调
     *
     * @param keyIndex 按键序号
     * @param isDown   true:按下 false:释放
     */
    void onKeyEvent(int keyIndex, boolean isDown);

    /**
     * 坐标信息回调
     *
     * @param penData 坐标数据
     */
    void onPenData(PenData penData);

    /**
     * 点阵笔按下按键序号回调
     *
     * @param keyIndex 按键序
     */
    void onKeyIndex(int keyIndex);
}
