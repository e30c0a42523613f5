/*
 * Wraps one status int; ONLINE, FINISH and PAUSE name the values 0, 2 and 3.
 */
package com.seldato.book.bean.live;

public class LiveInfo {
    public static final int ONLINE = 0;
    public static final int FINISH = 2;
    public static final int PAUSE = 3;

    public int status;

    public LiveInfo(int status) {
        this.status = status;
    }

    public LiveInfo() {
    }
}
