package com.ralredex.sdk.entity;

/** A pen found by a scan (ScanListener.onDeviceFound). */
public class BleDevice {
}
