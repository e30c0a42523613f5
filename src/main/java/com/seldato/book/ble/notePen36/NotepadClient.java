/*
 * Opens a GATT link in the constructor, then proceeds from callbacks: connect, discover services,
 * enable notifications by writing the CCC descriptor, then send the key as command 0x01. Every
 * incoming notification goes to onFrame, which routes it by its first byte. 0x01 becomes a state
 * for NotepadSdk, 0x10 and 0x11 go to clientCallback, and any other byte is matched against the
 * pending map. Requests go through command(), which stores the reply handler under its command
 * byte before writing. As a result, only one request per command can wait at a time.
 */
package com.seldato.book.ble.notePen36;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A connected notepad pen over GATT. Frames are [cmd, data...]: 0x01 key/auth (reply 0 = access,
 * 1 = await confirm), 0x02 battery (reply level, charging), 0x03 mode, 0x04 confirm access,
 * 0x05 cancel access (reply 0 = done); the pen sends 0x10 [n, n x (x, y, pressure) as 16-bit
 * little-endian] for points and 0x11 [battery, charging] for status.
 */
public class NotepadClient {
    static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it turns
     * notifications on at the pen.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Called from GATT callbacks, which can run on a thread other than the main thread.
     */
    public interface ClientCallback {
        void onPoints(List<PenPoint> list);

        void onStatus(PenStatus2 penStatus2);
    }

    /**
     * onFrame discards the returned value, so it only matters to whoever calls invoke directly.
     */
    public interface Callback<T> {
        Object invoke(T t);
    }

    public interface Action {
        Object invoke();
    }

    public static class Battery {
        private final int level;

        Battery(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public static class CommandResult {
        public final int cmd;
        public final int code;

        CommandResult(int cmd, int code) {
            this.cmd = cmd;
            this.code = code;
        }
    }

    private final byte[] key;
    private final BluetoothGatt gatt;
    private ClientCallback clientCallback;
    /**
     * A second request with the same command before its reply replaces the first handler, which is
     * then never called. Entries are removed when the matching reply arrives.
     */
    private final Map<Integer, Callback<byte[]>> pending = new HashMap<>();

    /**
     * gattCallback is a field initializer, so it is already set when connectGatt runs here.
     * autoConnect false asks for a direct connection attempt.
     */
    NotepadClient(Context context, BluetoothDevice device, byte[] key) {
        this.key = key;
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * A reply of {0x02, 0x5A, ...} gives Battery(90), since the level is read unsigned. A shorter
     * reply, including the one-byte reply command() fakes when the service is missing, calls
     * failure with code -1.
     */
    public void queryBattery(final Callback<Battery> success, final Callback<CommandResult> failure) {
        command(0x02, new byte[0], new Callback<byte[]>() {
            @Override
            public Object invoke(byte[] reply) {
                return reply.length > 1 ? success.invoke(new Battery(reply[1] & 0xff))
                        : failure.invoke(new CommandResult(0x02, -1));
            }
        });
    }

    public void setMode(NotepadMode mode, Action success, Callback<CommandResult> failure) {
        // The mode is sent as its enum ordinal, so reordering NotepadMode changes what the pen
        // receives.
        command(0x03, new byte[]{(byte) mode.ordinal()}, done(0x03, success, failure));
    }

    public void confirmAccess(Action success, Callback<CommandResult> failure) {
        command(0x04, new byte[0], done(0x04, success, failure));
    }

    public void cancelAccess(Action success, Callback<CommandResult> failure) {
        command(0x05, new byte[0], done(0x05, success, failure));
    }

    void close() {
        gatt.disconnect();
        gatt.close();
    }

    /**
     * reply[1] is read as a signed byte. {0x04, 0} succeeds, {0x04, 1} fails with code 1, and a
     * one-byte reply fails with -1.
     */
    private Callback<byte[]> done(final int cmd, final Action success, final Callback<CommandResult> failure) {
        return new Callback<byte[]>() {
            @Override
            public Object invoke(byte[] reply) {
                int code = reply.length > 1 ? reply[1] : -1;
                return code == 0 ? success.invoke() : failure.invoke(new CommandResult(cmd, code));
            }
        };
    }

    /**
     * When services are not yet discovered or the link is gone, the handler is called at once with
     * just the command byte, so callers reach their failure path. Otherwise the handler is
     * registered before the write, so a fast reply finds it.
     */
    private void command(int cmd, byte[] data, Callback<byte[]> onReply) {
        BluetoothGattService service = gatt.getService(SERVICE);
        if (service == null) {
            if (onReply != null) {
                onReply.invoke(new byte[]{(byte) cmd});
            }
            return;
        }
        if (onReply != null) {
            pending.put(cmd, onReply);
        }
        byte[] frame = new byte[data.length + 1];
        frame[0] = (byte) cmd;
        System.arraycopy(data, 0, frame, 1, data.length);
        BluetoothGattCharacteristic write = service.getCharacteristic(WRITE);
        write.setValue(frame);
        gatt.writeCharacteristic(write);
    }

    /**
     * Handles 0x01 frames here and never through pending, which matches command(0x01, key, null).
     * A missing or non-zero second byte counts as awaiting confirmation. A 0x10 or 0x11 frame that
     * fails its guard falls through to the pending lookup, where the shown calls register nothing
     * for those codes.
     */
    private void onFrame(byte[] v) {
        int cmd = v[0] & 0xff;
        if (cmd == 0x01) {
            NotepadSdk.onState(this, v.length > 1 && v[1] == 0 ? new ConnectionState.Connected() : new ConnectionState.AwaitConfirm());
        } else if (cmd == 0x10 && clientCallback != null && v.length > 1) {
            List<PenPoint> points = new ArrayList<>();
            // Stops at the announced count or when six bytes no longer fit, so a short frame
            // yields fewer points. For example, {0x10, 1, 0x10,0x27, 0x20,0x4E, 0xFF,0x00} gives x
            // 10000, y 20000 and pressure 255.
            for (int i = 0, at = 2; i < (v[1] & 0xff) && at + 6 <= v.length; i++, at += 6) {
                points.add(new PenPoint(u16(v, at), u16(v, at + 2), u16(v, at + 4)));
            }
            clientCallback.onPoints(points);
        } else if (cmd == 0x11 && clientCallback != null && v.length > 2) {
            clientCallback.onStatus(new PenStatus2(v[1] & 0xff, v[2] != 0));
        } else {
            Callback<byte[]> reply = pending.remove(cmd);
            if (reply != null) {
                reply.invoke(v);
            }
        }
    }

    /**
     * Little-endian unsigned value from 0 to 65535. The shift binds tighter than |, so the high
     * byte moves before the OR.
     */
    private static int u16(byte[] v, int at) {
        return (v[at] & 0xff) | (v[at + 1] & 0xff) << 8;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // status is not examined. Only the new state decides between discovering services and
            // reporting Disconnected.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                NotepadSdk.onState(NotepadClient.this, new ConnectionState.Disconnected());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service == null) {
                NotepadSdk.onState(NotepadClient.this, new ConnectionState.Disconnected());
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            // Android GATT runs one operation at a time, so the key is sent from onDescriptorWrite
            // after the CCC write finishes. It is sent here only when there is no descriptor or
            // the write was refused.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor d = notify.getDescriptor(CCC);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (g.writeDescriptor(d)) {
                    return;
                }
            }
            command(0x01, key, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid())) {
                command(0x01, key, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Null and empty values are skipped, so onFrame can read v[0] without a length check.
            if (c.getValue() != null && c.getValue().length > 0) {
                onFrame(c.getValue());
            }
        }
    };
}
