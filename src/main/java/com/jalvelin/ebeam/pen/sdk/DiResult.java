/*
 * Immutable value holder for one stored-data record, with its date and time kept as text.
 */
package com.jalvelin.ebeam.pen.sdk;

/**
 * One stored-data (DI) record: its date, its time and its record count.
 */
class DiResult {
    final String date;
    final String time;
    final int count;

    DiResult(String date, String time, int count) {
        this.date = date;
        this.time = time;
        this.count = count;
    }
}
