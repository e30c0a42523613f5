/*
 * One shared instance rejects calls that come within 500 ms of the last accepted one. Rejected
 * calls keep the old timestamp, so calls at 0, 300 and 600 ms return false, true, false.
 */
package com.seldato.book.mgr;

/**
 *
 * 点击间隔 500 毫秒内视为重复请求
 * <p>
 *
 */

public class RequestLimiter {

    private static RequestLimiter instance;
    private long lastClickTime;

    public static RequestLimiter getInstance() {
        if (null == instance) {
            instance = new RequestLimiter();
        }
        return instance;
    }

    /**
     * 是否重复请求
     */
    public boolean isTooFrequent() {
        if ((System.currentTimeMillis() - lastClickTime) < 500L) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
