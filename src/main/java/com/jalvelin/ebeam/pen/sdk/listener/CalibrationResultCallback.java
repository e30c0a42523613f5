/*
 * Receives the single true or false outcome of one CalibrationTask run.
 */
package com.jalvelin.ebeam.pen.sdk.listener;

public interface CalibrationResultCallback {
    void onCalibrationResult(boolean success);
}
