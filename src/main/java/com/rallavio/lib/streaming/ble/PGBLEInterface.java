/*
 * Drives a pen over Bluetooth LE. connect bonds the device first if needed, then opens a GATT
 * connection whose events go to a PGGattCallback holding this instance. discoverCharacteristics
 * finds the notifying data characteristic and the write characteristic. sendCommand and sendPacket
 * frame, checksum and write outgoing messages, retrying until setWriteAck wakes waitForWriteAck
 * through writeLock. handleCharacteristicChanged routes incoming packets to the frame handler or
 * the setting handler, and getInstance keeps one shared instance.
 */
package com.rallavio.lib.streaming.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.instrument.thread.naming.ThreadNamer;
import com.rallavio.lib.streaming.PenConnectParams;
import com.rallavio.lib.streaming.PGPenInterface;
import com.rallavio.lib.streaming.ble.handler.PenMessageHandler;
import com.rallavio.lib.util.PGUtils;
import com.rallavio.sdk.pen.PenCommand;

import java.lang.reflect.Method;
import java.util.UUID;

public class PGBLEInterface extends PGPenInterface {
    private static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static PGBLEInterface instance;
    private BluetoothAdapter bluetoothAdapter;
    private String address;
    BluetoothGatt gatt = null;
    BluetoothDevice device = null;
    Context context = null;
    /**
     * Type bits carried in the second byte of an incoming packet; handleCharacteristicChanged
     * tests the same values as literals.
     */
    final int flagSetting = 0x10;
    final int flagStatus = 0x20;
    final int flagFrame = 0x30;
    PenMessageHandler streamHandler = null;
    /**
     * Monitor shared by waitForWriteAck and setWriteAck; writeAck carries the result across it.
     */
    Object writeLock = new Object();
    boolean writeAck = false;
    /**
     * Pause in milliseconds after every sendPacket, whether or not the write succeeded.
     */
    private byte writeDelay = 13;
    private boolean connected = false;

    private BluetoothGattCharacteristic dataCharacteristic = null;
    BluetoothGattCharacteristic writeCharacteristic = null;

    BluetoothGattCallback gattCallback = new PGGattCallback(this);

    static {
        instance = null;
    }

    public PGBLEInterface(Context context) {
        this.context = context;
        this.utils = new PGUtils();
    }

    /**
     * Returns null when the service or the characteristic is missing, or, for notify, when the
     * descriptor is missing: desc.setValue then throws inside the try, and any exception yields
     * null.
     */
    private static BluetoothGattCharacteristic enableCharacteristic(
            BluetoothGatt gatt, UUID charUuid, boolean isNotify) {
        try {

            BluetoothGattService smpService = gatt.getService(UUID
                    .fromString(BleUuids.SERVICE_UUID));

            if (smpService == null) {

                return null;
            }

            BluetoothGattCharacteristic characteristic = smpService
                    .getCharacteristic(charUuid);

            if (characteristic == null) {

                return null;
            }

            if (isNotify) {

                gatt.setCharacteristicNotification(characteristic, true);

                BluetoothGattDescriptor desc = characteristic
                        .getDescriptor(cccdUuid);

                desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(desc);

            }
            return characteristic;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lazily creates the shared instance with the first Context passed; later calls ignore their
     * argument.
     */
    public static PGBLEInterface getInstance(Context context) {
        if (instance == null) {
            instance = new PGBLEInterface(context);
        }
        return instance;
    }

    static void clearWriteCharacteristic(PGBLEInterface bleInterface, BluetoothGattCharacteristic characteristic) {
        bleInterface.writeCharacteristic = null;
    }

    static boolean isDeviceBonded(PGBLEInterface bleInterface, BluetoothDevice device) {
        return isBonded(device);
    }

    // Dispatches a notified packet by its type flags: frame data or setting message.
    static void handleCharacteristicChanged(PGBLEInterface bleInterface, BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            byte[] value = characteristic.getValue();
            // Packets must pass isValidPacket and start with byte -2; anything else is ignored.
            if (bleInterface.isValidPacket(value) && value[0] == -2) {
                // Both the 0x10 and 0x20 bits mark frame data, while 0x10 alone marks a setting
                // message: 0x31 goes to streamHandler, 0x11 to handleSettingMessage, and 0x21 is
                // dropped.
                if ((value[1] & 0x30) == 0x30) {
                    bleInterface.streamHandler.handleMessage(value);
                } else if ((value[1] & 0x20) != 0x20 && (value[1] & 0x10) == 0x10) {
                    bleInterface.handleSettingMessage(value);
                }
            }
        }
    }

    private static boolean isBonded(BluetoothDevice device) {
        boolean bonded = false;
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            bonded = true;
        } else {
            bonded = false;
        }
        return bonded;
    }

    /**
     * Blocks up to 100 ms for a notify; the flag is read afterwards, so an ack set just before the
     * wait still counts once the timeout ends.
     */
    private boolean waitForWriteAck() {
        synchronized (writeLock) {
            try {
                writeLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return writeAck;
    }

    @Override
    public void stop() {
        // Only raises the stop flag; connect clears it again.
        stopRequested = true;
    }

    /**
     * Drops any existing bond, waits 100 ms, then starts a fresh bond and confirms pairing; a
     * SecurityException from the confirmation is printed and the method returns normally.
     */
    public void bondDevice(BluetoothDevice device) {

        removeBond(device);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        device.createBond();
        try {
            device.setPairingConfirmation(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void disconnect(
            PenCommand.PEN_CONNECT_FAILURE_CODE reason) {

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        if (device != null) {
            device = null;
        }

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }

        connectParams = null;

        ready = false;
        streaming = false;
        waiting = false;
    }

    @Override
    public void connect(String address, PenConnectParams connectParams,
                        boolean autoConnect, int tries) {

        bluetoothAdapter = ((BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        this.address = address;
        this.connectParams = connectParams;
        this.autoConnect = autoConnect;
        stopRequested = false;
        streaming = false;
        ready = false;
        waiting = false;

        device = bluetoothAdapter.getRemoteDevice(this.address);

        // Bonded devices connect at once; others report STATE_BONDING and are bonded first.
        if (!isBonded(device)) {
            notifyConnection(PGPenInterface.NOTIFY_CONNECTION.NC_CONNECT_STATE,
                    new PGPenInterface.ConnectInfo(PenCommand.PEN_CONNECT_STATE.STATE_BONDING,
                            PenCommand.PEN_CONNECT_FAILURE_CODE.REASON_NONE));

            bondDevice(device);

            // Waits in the background for bonding before connecting.
            ThreadNamer.setThreadName(new Thread(new BondingWatcher(this),
                    "\u200bcom.rallavio.lib.streaming.ble.PGBLEInterface"),
                    "\u200bcom.rallavio.lib.streaming.ble.PGBLEInterface").start();
        } else {
            notifyConnection(PGPenInterface.NOTIFY_CONNECTION.NC_CONNECT_STATE,
                    new PGPenInterface.ConnectInfo(PenCommand.PEN_CONNECT_STATE.STATE_CONNECTING,
                            PenCommand.PEN_CONNECT_FAILURE_CODE.REASON_NONE));
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    /**
     * Sets the flag before notifying, after a 10 ms pause, so the waiter reads the new value when
     * it wakes.
     */
    final void setWriteAck(boolean ack) {
        writeAck = ack;
        try {

            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (writeLock) {
            writeLock.notify();
        }
    }

    @Override
    public void sendCommand(byte[] startByte, byte nByteLen) {
        // The command frame is 0x10, the length, then nByteLen bytes from startByte, which must
        // hold at least that many: {0x05} becomes {0x10, 0x01, 0x05}.
        byte sendCmd[] = new byte[2 + nByteLen];
        sendCmd[0] = (byte) 0x10;
        sendCmd[1] = (byte) nByteLen;

        for (int index = 0; index < nByteLen; ++index) {
            sendCmd[2 + index] = startByte[index];
        }

        sendPacket(sendCmd, sendCmd.length, 0);
    }

    final boolean discoverCharacteristics(BluetoothGatt gatt) {
        boolean result = false;
        dataCharacteristic = enableCharacteristic(gatt, UUID.fromString(BleUuids.DATA_CHARACTERISTIC_UUID), true);
        writeCharacteristic = enableCharacteristic(gatt, UUID.fromString(BleUuids.WRITE_CHARACTERISTIC_UUID), false);
        // Succeeds only when both characteristics were found.
        if ((writeCharacteristic != null) && (dataCharacteristic != null)) {
            result = true;
        }
        return result;
    }

    public boolean sendPacket(byte[] packet, int size, int flags) {
        boolean sent = false;
        // Adds four bytes: the header 0xEF, the value 1, the payload size and a trailing checksum;
        // the size is cast to a byte, so only its low 8 bits are sent.
        int newSize = size + 4;
        byte[] newPacket = new byte[newSize];
        byte sum = 0x00;

        newPacket[0] = (byte) 0xEF;
        newPacket[1] = (byte) 1;
        newPacket[2] = (byte) size;
        System.arraycopy(packet, 0, newPacket, 3, size);

        // The checksum is the wrapping byte sum of everything between the header and the checksum
        // slot; for payload {0x10, 0x01, 0x05} the bytes 1, 3, 0x10, 1 and 5 add up to 0x1A.
        for (int index = 1; index < newSize - 1; ++index) {
            sum += newPacket[index];
        }
        newPacket[newSize - 1] = sum;

        // With no write characteristic nothing is written, and the method returns false after the
        // delay.
        if (writeCharacteristic != null) {
            // Up to three attempts, each clearing writeAck first so only a fresh ack ends the
            // loop; a write that throws still waits out its ack.
            for (int i = 0; i < 3; ++i) {
                writeAck = false;
                try {
                    writeCharacteristic.setValue(newPacket);
                    gatt.writeCharacteristic(writeCharacteristic);
                } catch (Exception e) {
                }
                sent = waitForWriteAck();
                if (sent) {
                    break;
                }
                Log.e("PGBLEInterface", "BLE Write Error");
            }
        }

        try {
            Thread.sleep(writeDelay);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return sent;
    }

    @Override
    public synchronized void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Calls a removeBond method by reflection; any failure, including its absence, is silently
     * ignored.
     */
    public void removeBond(BluetoothDevice deviceToUnbond) {
        try {
            Method m = deviceToUnbond.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(deviceToUnbond, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    public void reset(PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
        // Clears only the state flags and leaves the GATT connection open.
        ready = false;
        streaming = false;
        waiting = false;
    }

    @Override
    public boolean requestBatteryInfo() {
        // Both requests go through the inherited sendHostMessage with two zero parameters.
        return sendHostMessage(PGPenInterface.HostMessageParamId.HOST_PARAMID_BAT_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public boolean requestPenInfo() {
        return sendHostMessage(PGPenInterface.HostMessageParamId.HOST_PARAMID_PEN_INFO_REQ, (byte) 0, (byte) 0);
    }

}
