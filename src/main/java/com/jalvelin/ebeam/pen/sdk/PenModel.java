package com.jalvelin.ebeam.pen.sdk;

/**
 * The pen model a controller drives (its code is PenFeatures.penModelCode).
 */
final class PenModel {
    final int code;

    PenModel(int code) {
        this.code = code;
    }
}
