/*
 * NotepadClient creates these marker subclasses, and NotepadSdk hands them to the PenListener,
 * which tells the states apart by their runtime type.
 */
package com.seldato.book.ble.notePen36;

/**
 * A notepad pen's connection state.
 */
public abstract class ConnectionState {
    public static class Connected extends ConnectionState {
    }

    /** The pen waits for the user to confirm access on the pen. */
    public static class AwaitConfirm extends ConnectionState {
    }

    public static class Disconnected extends ConnectionState {
    }
}
