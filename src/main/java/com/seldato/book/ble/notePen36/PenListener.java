/*
 * Receives every ConnectionState that NotepadSdk.onState forwards, together with the client it
 * came from.
 */
package com.seldato.book.ble.notePen36;

public interface PenListener {
    void onStateChanged(NotepadClient client, ConnectionState connectionState);
}
