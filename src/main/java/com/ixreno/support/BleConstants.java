/*
 * Shared static defaults for BLE scanning: a scan timeout, a device name prefix and command
 * strings, all reassignable at runtime.
 */
package com.ixreno.support;

public class BleConstants {
    public static long scanTimeout = 15000;
    public static String deviceNamePrefix = "ugeeLcq";
    public static String commandStatusRequest = "0480000000000000";
    public static String commandInfoRequest = "0464000000000000";
    public static String commandHeader = "0467";
}
