/*
 * Declares a single recycle() hook for implementing types to provide.
 */
package cn.valnolor.pen.model;

public interface Recycleable {
    void recycle();
}
