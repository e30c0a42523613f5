package com.jalvelin.ebeam.pen.sdk;

/**
 * The pen model a controller drives (its code is PenFeatures.penModelCode).
 */
final class PenModel {
}
