/*
 * Integer constants naming device versions; nothing here reads or checks them.
 */
package cn.valnolor.model.symbol;

public class DeviceVersion {
    public static final int DIGITALPEN = 3616;
    public static final int TOUCHDISPLAY = 3793;
    public static final int XN680 = 1;
    public static final int XN680T = 2;
}
