/*
 * Process-wide singleton that owns one GATT link to the pen. connect opens it, and the callback
 * discovers the service, enables notifications and then writes the info request. onFrame decodes
 * each notification into calls on the static IBleUsbDataReturnInterface. BleConnector registers
 * itself here and passes every scan result through onScanned, which filters by name. Outgoing
 * orders are hex strings that writeBleOrder turns into bytes, and isBluetoothOpen returns false
 * until init has stored a context.
 */
package com.ixreno.support.c;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.ixreno.support.BleConstants;
import com.ixreno.support.device.BleDevice2;
import com.ugee.pentabletinterfacelibrary.BleScanCallback;
import com.ugee.pentabletinterfacelibrary.IBleUsbDataReturnInterface;

import java.util.UUID;

/**
 * The UGEE pen link over GATT. Orders are hex strings (BleConstants); the pen notifies
 * 0x02 type x y pressure (points), 0x03 state x y (hard keys) and 0x64 maxX maxY maxPressure
 * (the info reply), values 16-bit little-endian. States to the interface: 0 connected,
 * 1 connect failed, 3 disconnected.
 */
public class BleManager {
    /**
     * Service, notify (pen to phone) and write (phone to pen) characteristics; CCC is the standard
     * descriptor that enables notifications.
     */
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;
    /**
     * Static, so every caller shares it across getInstance calls; while it is null, decoded frames
     * and state reports are dropped.
     */
    private static IBleUsbDataReturnInterface dataInterface;

    private Context context;
    private BluetoothGatt gatt;
    private String address;
    private BleScanCallback scanCallback;
    private BleConnector connector;
    private String deviceName;
    /**
     * True from STATE_CONNECTED until the link ends; it decides whether a drop is reported as
     * disconnected (3) or connect failed (1).
     */
    private boolean linked;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public static void setUsbDataReturnInterface(IBleUsbDataReturnInterface listener) {
        dataInterface = listener;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter(Context context) {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null ? null : m.getAdapter();
    }

    public void connect(Context context, String address) {
        // Closes any earlier link first. A late disconnect callback from that link fails the g ==
        // gatt test and leaves the new link in place.
        disConnect();
        this.address = address;
        BluetoothDevice device = adapter(context).getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disConnect() {
        if (gatt != null) {
            BluetoothGatt g = gatt;
            g.disconnect();
            g.close();
            gatt = null;
        }
        linked = false;
        address = null;
    }

    public boolean isConnDevice(Context context, String macAddress) {
        // A link that is still connecting already matches, since gatt is set as soon as connect
        // runs.
        return gatt != null && TextUtils.equals(address, macAddress);
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter a = context == null ? null : adapter(context);
        return a != null && a.isEnabled();
    }

    public boolean writeBleOrder(String data) {
        // Two hex digits per byte, so "AA0102" gives AA 01 02. An odd last digit is ignored, and a
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return writeBleOrder(bytes);
    }

    public boolean writeBleOrder(byte[] data) {
        if (gatt == null || gatt.getService(SERVICE) == null) {
            return false;
        }
        BluetoothGattCharacteristic write = gatt.getService(SERVICE).getCharacteristic(WRITE);
        write.setValue(data);
        // False when not connected or when Android refuses the write, for example while another
        // GATT operation is still pending.
        return gatt.writeCharacteristic(write);
    }

    public void setScanCallback(BleScanCallback scanCallback, long time) {
        this.scanCallback = scanCallback;
    }

    public void setBluetoothDeviceName(String name) {
        deviceName = name;
    }

    void setConnector(BleConnector connector) {
        this.connector = connector;
    }

    /** True when the scanned device is a UGEE pen (or the one named by setBluetoothDeviceName). */
    boolean onScanned(BluetoothDevice device, BleDevice2 d) {
        // A name from setBluetoothDeviceName replaces BleConstants.deviceNamePrefix; the test is a
        // case-sensitive prefix match.
        String wanted = deviceName != null ? deviceName : BleConstants.deviceNamePrefix;
        if (d.name == null || !d.name.startsWith(wanted)) {
            return false;
        }
        if (scanCallback != null) {
            scanCallback.onScanDevice(device, d.rssi, d.scanRecord);
        }
        return true;
    }

    public void stopScan() {
        if (connector != null) {
            connector.stop();
        }
    }

    private static int u16(byte[] v, int at) {
        return (v[at] & 0xff) | (v[at + 1] & 0xff) << 8;
    }

    private void onFrame(byte[] v) {
        // Frames under 2 bytes, frames too short for their type and unknown type bytes are all
        // dropped.
        if (dataInterface == null || v.length < 2) {
            return;
        }
        // Point frame: type is byte 1, x is at 2-3, y at 4-5 and pressure at 6-7. The short cast
        // turns pressure above 32767 negative, so 0x9C40 (40000) arrives as -25536.
        if (v[0] == 0x02 && v.length >= 8) {
            dataInterface.a(v[1], u16(v, 2), u16(v, 4), (short) u16(v, 6));
        } else if (v[0] == 0x03 && v.length >= 6) {
            dataInterface.a(v[1], u16(v, 2), u16(v, 4));
        } else if (v[0] == 0x64 && v.length >= 7) {
            dataInterface.a(0, u16(v, 1), u16(v, 3), 0, u16(v, 5));
            dataInterface.a(0);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Set before discovery, so any later drop is reported as 3 rather than 1.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                linked = true;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before the block below clears linked, so the report reflects this link.
                boolean wasLinked = linked;
                if (g == gatt) {
                    linked = false;
                    gatt.close();
                    gatt = null;
                    address = null;
                }
                if (dataInterface != null) {
                    dataInterface.a(wasLinked ? 3 : 1);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service == null) {
                if (dataInterface != null) {
                    // No pen service is reported as connect failed, while the GATT link itself
                    // stays open.
                    dataInterface.a(1);
                }
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor d = notify.getDescriptor(CCC);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // A queued descriptor write ends here; the info request follows in
                // onDescriptorWrite, because a second GATT write started now would be refused.
                if (g.writeDescriptor(d)) {
                    return;
                }
            }
            // There is no CCC descriptor or its write was refused, so the info reply is requested
            // at once.
            writeBleOrder(BleConstants.commandInfoRequest);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid())) {
                writeBleOrder(BleConstants.commandInfoRequest);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (c.getValue() != null) {
                onFrame(c.getValue());
            }
        }
    };
}
