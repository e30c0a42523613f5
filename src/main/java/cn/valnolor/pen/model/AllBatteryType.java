/*
 * Discrete battery levels a pen can report, plus two charging states.
 */
package cn.valnolor.pen.model;

/**
 * Battery levels a pen reports.
 */
public enum AllBatteryType {
    PERCENT_0, PERCENT_10, PERCENT_20, PERCENT_50, PERCENT_75, PERCENT_90, PERCENT_100,
    PERCENT_CHARGING, PERCENT_CHARGING_FULL
}
