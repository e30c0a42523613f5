package com.ugee.pentabletinterfacelibrary;

/**
 * Stands in for the UGEE tablet library's data interface: what a connected UGEE pen reports.
 */
public interface IBleUsbDataReturnInterface {
    /** A pen point: state, raw x, raw y, pressure. */
    void a(byte bleType, int bleX, int bleY, short blePressure);

    /** A hard-button event. */
    void a(byte bleHardState, int bleHardX, int bleHardY);

    /** The device's ranges: result code, max x, max y, max tilt x, max tilt y. */
    void a(int rc, int maxX, int maxY, int maxTiltX, int maxTiltY);

    /** Connection state: 0 connected, 1 connect failed, 3 disconnected. */
    void a(int types);
}
