/*
 * Five live states with no values or transition rules defined here.
 */
package cn.valnolor.model.symbol;

public enum LiveState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    REFRESH
}
