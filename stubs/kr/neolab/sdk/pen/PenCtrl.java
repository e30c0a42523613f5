package kr.neolab.sdk.pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

/**
 * Stands in for the NeoLab SDK's pen controller: connects to the pen by address over GATT, turns
 * on its notifications (then message 5, authorized) and hands on what it sends: its battery as
 * message 17 and its points as dots to the dot listener. The pen's frames are 0xAA, cmd, length,
 * data: 0x80 battery (level at data[1]), 0x81 points as 8-byte records (-, 0x11 down / 0x10 up,
 * x, y, pressure, 16-bit little-endian; x and y in hundredths of a page unit). A pen-up dot is
 * type 20, a touching one 18.
 */
public class PenCtrl {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static PenCtrl instance;
    private Context context;
    private IPenMsgListener listener;
    private IPenDotListener dotListener;
    private boolean leMode;
    private boolean duplicateWatch;
    private String address;
    private String password;
    private int[] offlineRequest;
    private boolean allNotes;
    private BluetoothGatt gatt;

    public static synchronized PenCtrl getInstance() {
        if (instance == null) {
            instance = new PenCtrl();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void registerBroadcastBTDuplicate() {
        duplicateWatch = true;
    }

    public void unregisterBroadcastBTDuplicate() {
        duplicateWatch = false;
    }

    public void setListener(IPenMsgListener listener) {
        this.listener = listener;
    }

    public void setDotListener(IPenDotListener dotListener) {
        this.dotListener = dotListener;
    }

    /**
     * Stored but never read: connect always uses GATT, unlike the NeoLab SDK, where this picks BLE
     * over classic Bluetooth.
     */
    public void setLeMode(boolean leMode) {
        this.leMode = leMode;
    }

    public void connect(String address) {
        this.address = address;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    /**
     * Only kept here; the NeoLab SDK sends the password to the pen, and nothing in this stub
     * checks it.
     */
    public void inputPassword(String password) {
        this.password = password;
    }

    public void disconnect() {
        String was = address;
        address = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (was != null && listener != null) {
            listener.onReceiveMessage(was, new PenMsg(4, ""));
        }
    }

    /**
     * Only recorded, so no offline data ever arrives, whereas the NeoLab SDK asks the pen for that
     * note's stored strokes.
     */
    public void reqOfflineData(int sectionId, int ownerId, int noteId) {
        offlineRequest = new int[]{sectionId, ownerId, noteId};
    }

    public void reqAddUsingNoteAll() {
        allNotes = true;
    }

    private void message(int type, String content) {
        if (address != null && listener != null) {
            listener.onReceiveMessage(address, new PenMsg(type, content));
        }
    }

    private static int le16(byte low, byte high) {
        return (low & 0xff) | (high & 0xff) << 8;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                message(4, "");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic c = g.getService(SERVICE) == null ? null : g.getService(SERVICE).getCharacteristic(NOTIFY);
            if (c == null) {
                message(3, "");
                return;
            }
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(CCC);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(d);
            }
            // Sent as soon as the descriptor write is queued, with no password step, so every
            // connection counts as authorized here.
            message(5, "");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            if (v == null || v.length < 3 || v[0] != (byte) 0xAA) {
                return;
            }
            if (v[1] == (byte) 0x80 && v.length > 4) {
                message(17, "{\"battery\":" + (v[4] & 0xff) + "}");
            } else if (v[1] == (byte) 0x81 && dotListener != null) {
                for (int i = 3; i + 8 <= v.length; i += 8) {
                    dotListener.onReceiveDot(new Dot(le16(v[i + 2], v[i + 3]) / 100f, le16(v[i + 4], v[i + 5]) / 100f,
                            le16(v[i + 6], v[i + 7]), v[i + 1] == 0x11 ? 18 : 20));
                }
            }
        }
    };
}
