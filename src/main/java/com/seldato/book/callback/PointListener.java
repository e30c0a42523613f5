/*
 * Receives pen coordinates, force and whether the pen is touching.
 */
package com.seldato.book.callback;

public interface PointListener {

    /**
     * 笔坐标变化
     */
    void pointChange(float x, float y, int force, boolean isTouching);
}
