/*
 * The single enum instance holds at most one NotepadClient. startScan closes any earlier client
 * before connecting a new one, and stopScan closes and forgets it. onState is called by clients
 * from their GATT callbacks and forwards to the static penListener, which may be null.
 */
package com.seldato.book.ble.notePen36;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The notepad pen SDK entry: "scanning" for the given advertised pen connects a NotepadClient to it
 * with the user's key; state changes go to penListener.
 */
public enum NotepadSdk {
    INSTANCE;

    public static PenListener penListener;

    private NotepadClient client;

    public void startScan(Context context, NotepadScanResult result, byte[] key) {
        // The key is checked before the current client is closed, so a bad key leaves an existing
        // connection untouched.
        if (key == null || key.length != 4) {
            throw new IllegalArgumentException("key must be 4 bytes");
        }
        stopScan();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        client = new NotepadClient(context, manager.getAdapter().getRemoteDevice(result.address), key);
    }

    public void stopScan() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    static void onState(NotepadClient client, ConnectionState state) {
        if (penListener != null) {
            penListener.onStateChanged(client, state);
        }
    }
}
