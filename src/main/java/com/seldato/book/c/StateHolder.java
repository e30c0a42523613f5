package com.seldato.book.c;

public class StateHolder {
    /**
     * Process-wide mutable counter, shared without synchronisation.
     */
    public static int count=0;
}
//状态保持者
