package com.seldato.book.c;

public class StateHolder {
    /**
     * Process-wide share/save target code, shared without synchronisation.
     */
    public static int shareTarget=0;
}
//状态保持者
