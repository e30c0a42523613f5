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
 * little-endian, raw range 22600 x 16650). A UB401 (NeoLab) sends the same frames to the NeoLab
 * SDK stand-in. A UB311/UB312 (eBeam) speaks the eBeam SDK's 16-byte packets (bytes 14 and 15
 * 0xFF): once notifications are on it sends its info packets (byte 2 0x7F; byte 1: 0 info, model 2
 * at byte 3; 1 hardware position; 2 and 3 calibration), answers the SDK's ack with status packets
 * (byte 2 0xC0), and sends points as two samples of its distances to two sensors 1141 apart (16-bit
 * little-endian, 2239 added; bit 0 of bytes 5 and 11 down), from which the SDK triangulates
 * x - 3000 and y - 200.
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

    private boolean ebeam() {
        return name.startsWith("UB31");
    }

    /** What the pen sends once notifications are on: its battery (eBeam: its info packets). */
    public byte[] hello() {
        if (ebeam()) {
            byte[] info = new byte[64];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(packet(i, 0x7F, 2, 0, i == 1 ? 1 : 0), 0, info, i * 16, 16);
            }
            return info;
        }
        return frame(0x80, 0, batteryCode);
    }

    /** An eBeam pen's status packet: the SDK takes the first after its ack as the pen's ack. */
    public byte[] status() {
        return packet(0, 0xC0);
    }

    /** The pen's answer to a command written to it, or null when it has none. */
    public byte[] answer(byte[] command) {
        if (ebeam()) {
            return command == null ? null : status();
        }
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
        if (ebeam()) {
            int r = (int) Math.round(Math.hypot(x - 3000, y - 200)) + 2239;
            int l = (int) Math.round(Math.hypot(x - 3000 - 1141, y - 200)) + 2239;
            int s = down ? 1 : 0;
            return packet(r & 0xff, r >> 8, l & 0xff, l >> 8, s, 0, r & 0xff, r >> 8, l & 0xff, l >> 8, s);
        }
        return frame(0x81, 0, down ? 0x11 : 0x10, x & 0xff, x >> 8 & 0xff, y & 0xff, y >> 8 & 0xff,
                pressure & 0xff, pressure >> 8 & 0xff);
    }

    /** A 16-byte eBeam packet: the data from byte 1 on, 0xFF 0xFF at its end. */
    private static byte[] packet(int... data) {
        byte[] p = new byte[16];
        for (int i = 0; i < data.length; i++) {
            p[1 + i] = (byte) data[i];
        }
        p[14] = p[15] = (byte) 0xFF;
        return p;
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
