package com.seldato.book.bean;

/**
 * Mutable pair of float coordinates, x and y, both set by the constructor.
 */
public class CvPoint {
    public float x;
    public float y;
    public CvPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
