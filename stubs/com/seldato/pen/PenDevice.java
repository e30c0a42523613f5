package com.seldato.pen;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for a UB201 smart pen (the GATT pen DefPen drives): what it advertises, the GATT service
 * it offers, and the notification frames it sends. Frames are 0xAA, cmd, length, data:
 * 0x80 battery (level code at data[1]), 0x84 version (hardware data[0..1], firmware data[2..5],
 * little-endian), 0x81 points as 8-byte records (-, 0x11 down / 0x10 up, x, y, pressure, 16-bit
 * little-endian, raw range 22600 x 16650).
 */
public class PenDevice {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    /** The pen's own MAC, sent in its manufacturer data. */
    public final byte[] mac;
    public int batteryCode = 5;
    public byte[] firmware = {1, 0, 3, 2};

    private BluetoothGattService service;

    public PenDevice(String name, String address, byte[] mac) {
        this.name = name;
        this.address = address;
        this.mac = mac;
    }

    /** The advertising data: the complete local name and manufacturer data (id 0x0501, version 1, MAC). */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        out.write(mac.length + 4);
        out.write(0xFF);
        out.write(0x01);
        out.write(0x05);
        out.write(1);
        out.write(mac, 0, mac.length);
        return out.toByteArray();
    }

    /** The pen's GATT service: a notify characteristic (with its CCC descriptor) and a write one. */
    public BluetoothGattService service() {
        if (service == null) {
            service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** What the pen sends once notifications are on: its battery. */
    public byte[] hello() {
        return frame(0x80, 0, batteryCode);
    }

    /** The pen's answer to a command written to it, or null when it has none. */
    public byte[] answer(byte[] command) {
        if (command == null || command.length < 2 || command[0] != (byte) 0xAA) {
            return null;
        }
        if (command[1] == (byte) 0x84) {
            return frame(0x84, 0x00, 0x02, firmware[0], firmware[1], firmware[2], firmware[3]);
        }
        return null;
    }

    /** A points frame with one record. */
    public byte[] point(int x, int y, int pressure, boolean down) {
        return frame(0x81, 0, down ? 0x11 : 0x10, x & 0xff, x >> 8 & 0xff, y & 0xff, y >> 8 & 0xff,
                pressure & 0xff, pressure >> 8 & 0xff);
    }

    private static byte[] frame(int cmd, int... data) {
        byte[] f = new byte[3 + data.length];
        f[0] = (byte) 0xAA;
        f[1] = (byte) cmd;
        f[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
        }
        return f;
    }
}
