/*
 * Integer division truncates, so 1 of 3 gives 33; a zero or negative total counts as complete.
 */
package com.seldato.book.utils;

/**
 * 进度百分比
 */
public class ProgressUtils {

    /**
     * done / total 的百分比，0 到 100
     */
    public static int calculatePercent(int done, int total) {
        if (total <= 0) {
            return 100;
        }
        return Math.min(100, done * 100 / total);
    }
}
