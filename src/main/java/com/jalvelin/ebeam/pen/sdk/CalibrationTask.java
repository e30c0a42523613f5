/*
 * Runs one calibration. start checks for exactly four points and a controller connection, passes
 * the points to convertPoints and then setCorners, and reports the result to the optional callback
 * once per start.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.graphics.PointF;

import com.jalvelin.ebeam.pen.sdk.listener.CalibrationResultCallback;

/**
 * Applies four calibration corners to the controller and reports whether they were taken.
 */
final class CalibrationTask {
    private final PenController controller;
    private final PointF[] points;
    private CalibrationResultCallback callback;

    CalibrationTask(PenController controller, PointF[] points) {
        this.controller = controller;
        this.points = points;
    }

    void setCallback(CalibrationResultCallback callback) {
        this.callback = callback;
    }

    void start() {
        // A null or wrongly sized array, or a null connection, skips the controller and reports
        // false.
        boolean ok = points != null && points.length == 4 && controller.connection != null;
        if (ok) {
            // The output array is a fresh one that is discarded after the call.
            controller.convertPoints(points, 4, new PointF[4]);
            ok = controller.setCorners(points);
        }
        if (callback != null) {
            callback.onCalibrationResult(ok);
        }
    }
}
