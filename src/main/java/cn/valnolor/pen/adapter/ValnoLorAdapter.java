/*
 * Drives one pen over BLE GATT. init finds the Bluetooth adapter and marks the service started,
 * and connect opens a link. The GATT callback then discovers the service, turns on notifications
 * and sends command 0x80. Every notification is passed whole to a handler chain built in the
 * constructor. The handlers call back through the ServicePresenter methods here, which forward to
 * the OnPenConnectListener or to the abstract hooks a subclass supplies. Outgoing commands are
 * framed by execCommand, and init must succeed before connect.
 */
package cn.valnolor.pen.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.RemoteException;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.handler.cmd.HandleCMD_CB;
import cn.valnolor.pen.handler.cmd.HandleCMD_D1;
import cn.valnolor.pen.handler.cmd.HandleCMD_D2;
import cn.valnolor.pen.handler.cmd.HandleCMD_D3;
import cn.valnolor.pen.handler.cmd.HandleCMD_D4;
import cn.valnolor.pen.handler.cmd.HandleCMD_D6;
import cn.valnolor.pen.handler.cmd.HandleCMD_D7;
import cn.valnolor.pen.handler.cmd.HandleCMD_D8;
import cn.valnolor.pen.handler.cmd.HandleCMD_D9;
import cn.valnolor.pen.handler.gatt.GattaErrorHandler;
import cn.valnolor.pen.handler.gatt.GattaPenPointHandler;
import cn.valnolor.pen.handler.gatt.GattaSyncHandler;
import cn.valnolor.pen.model.Battery;
import cn.valnolor.pen.service.GoldmtServiceContract;

import java.util.UUID;

/**
 * Talks to one Goldmt pen over GATT. Frames are 0xAA, cmd, length, data; each notification runs
 * through the handler chain (error, sync, points 0x81, commands 0xCB-0xD9, battery 0x80) and the
 * results go to the OnPenConnectListener. Points are 8-byte records: -, state, x, y, pressure
 * (16-bit little-endian).
 */
public abstract class ValnoLorAdapter<T, R> implements GoldmtServiceContract.ServicePresenter {
    /**
     * Service, notify (pen to phone) and write (phone to pen) characteristics; CCC is the standard
     * Client Characteristic Configuration descriptor that switches notifications on.
     */
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final OnPenConnectListener listener;
    private final GoldmtHandler<byte[]> chain;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private GoldmtServiceContract.ConnectedDevice device;
    /**
     * Set to this object by init and cleared by release; connect throws while it is null.
     */
    private Object serviceBinder;

    public ValnoLorAdapter(Context context, OnPenConnectListener listener) {
        this.context = context;
        this.listener = listener;
        // The error handler is the head, so each frame reaches it first. setNext returns its
        // argument, so every call appends to the tail and the order written here is the dispatch
        // order.
        chain = new GattaErrorHandler(this);
        chain.setNext(new GattaSyncHandler(this)).setNext(new GattaPenPointHandler(this))
                .setNext(new HandleCMD_CB(this)).setNext(new HandleCMD_D1(this)).setNext(new HandleCMD_D2(this))
                .setNext(new HandleCMD_D3(this)).setNext(new HandleCMD_D4(this)).setNext(new HandleCMD_D6(this))
                .setNext(new HandleCMD_D7(this)).setNext(new HandleCMD_D8(this)).setNext(new HandleCMD_D9(this))
                .setNext(new GoldmtHandler<byte[]>(this) {
                    @Override
                    public void handle(byte[] bytes) {
                        // Tail link. bytes[4] is the second data byte after the 0xAA, cmd, length
                        // header, and & 0xff reads it unsigned, so 0xC8 gives 200 rather than -56.
                        if (bytes[1] == (byte) 0x80 && bytes.length > 4) {
                            listener.onRemainBattery(new Battery(bytes[4] & 0xff).value);
                        }
                    }
                });
    }

    /**
     * Turns one offline-sync frame into the object handed to onOfflineDataReceived; the subclass
     * picks its type.
     */
    protected abstract Object convert(byte[] data);

    public abstract void onSupportPenPressureCheck(boolean isSupported);

    public abstract void onCheckPressurePen();

    public abstract void onCheckPressureing();

    public abstract void onCheckPressureFinish(int result);

    public abstract void onCheckModuleUpdate();

    public abstract void onCheckModuleUpdateFinish(byte[] bytes);

    public abstract void onPageNumberAndCategory(int page, int category);

    public abstract void onPageNumberOnly(short page);

    /** Starts the pen service; false when the device has no Bluetooth. */
    public boolean init(Object config) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager and a missing adapter both mean no Bluetooth, and init then returns
        // false without starting the service.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        serviceBinder = this;
        listener.onPenServiceStarted();
        return true;
    }

    /** Non-null once init started the service. */
    public Object getGoldmtServiceBinder() {
        return serviceBinder;
    }

    public void connect(String address) throws RemoteException {
        if (serviceBinder == null) {
            throw new RemoteException("pen service not started");
        }
        // The previous link is closed first, so one adapter holds at most one GATT connection.
        // device is recreated, so its version starts null for the new pen.
        disConnect();
        device = new GoldmtServiceContract.ConnectedDevice();
        gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public void disConnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    public void release() {
        disConnect();
        serviceBinder = null;
    }

    @Override
    public void execCommand(byte cmd, byte... data) {
        // Before discovery or after disconnect the service is absent, and the command is dropped
        // without notice.
        if (gatt == null || gatt.getService(SERVICE) == null) {
            return;
        }
        // cmd 0xD2 with data {0x05} becomes AA D2 01 05; the length byte is a cast, so data over
        // 255 bytes would wrap it.
        byte[] frame = new byte[3 + data.length];
        frame[0] = (byte) 0xAA;
        frame[1] = cmd;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        BluetoothGattCharacteristic write = gatt.getService(SERVICE).getCharacteristic(WRITE);
        write.setValue(frame);
        gatt.writeCharacteristic(write);
    }

    @Override
    public void enterOtaMode(int times) {
        // times is cast to one byte, so 256 is sent as 0.
        execCommand((byte) 0xD1, (byte) times);
    }

    @Override
    public GoldmtServiceContract.ConnectedDevice getConnectedDevice() {
        return device;
    }

    @Override
    public void updateConnectedDeviceModuleVersion(byte[] bytes) {
        onCheckModuleUpdate();
    }

    @Override
    public void reportPenPosition(byte[] data) {
        // Only whole 8-byte records are read, so 20 bytes give two dots and the last 4 bytes are
        // dropped. Byte 0 of each record is skipped, and the time stamp is the phone's receive
        // time.
        for (int i = 0; i + 8 <= data.length; i += 8) {
            listener.onReceiveDot(System.currentTimeMillis(), u16(data, i + 2), u16(data, i + 4),
                    u16(data, i + 6), data[i + 1]);
        }
    }

    @Override
    public void reportOffLineNoteSyncProgress(byte[] bytes) {
        listener.onOfflineDataReceived(convert(bytes), true);
    }

    @Override
    public void cleanDeviceDataWithTypeCallback(int type) {
        listener.onCleanDataCallback(type);
    }

    @Override
    public void sendModuleData(byte index) {
        execCommand((byte) 0xD2, index);
    }

    @Override
    public void responseModuleDataFingerprinter() {
        execCommand((byte) 0xD3);
    }

    @Override
    public void reportModuleUpgradeFinished() {
        onCheckModuleUpdateFinish(device == null ? null : device.getJediVer());
    }

    @Override
    public void checkPenPressing() {
        onCheckPressureing();
    }

    @Override
    public void checkPenPressFinish(byte[] bytes) {
        // bytes[3] is the first data byte and is sign-extended, so 0xFF arrives as -1.
        onCheckPressureFinish(bytes[3]);
    }

    private static int u16(byte[] v, int at) {
        // Little-endian: 0x34 then 0x12 give 0x1234 = 4660, always within 0..65535.
        return (v[at] & 0xff) | (v[at + 1] & 0xff) << 8;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // status is not checked, so a first attempt that ends in STATE_DISCONNECTED
                // reaches the listener as onDisconnected, not onConnectFailed.
                listener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service == null) {
                // Reached only when the pen lacks SERVICE; status is the discovery status.
                listener.onConnectFailed(status);
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor d = notify.getDescriptor(CCC);
            boolean pending = false;
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // pending is true when a descriptor write is queued. Command 0x80 then waits for
                // onDescriptorWrite, because Android runs one GATT operation at a time and a
                // second write would be refused.
                pending = g.writeDescriptor(d);
            }
            // Fires before notifications are confirmed; the handle is the gatt object's hashCode.
            listener.onConnected(g.hashCode());
            if (!pending) {
                execCommand((byte) 0x80);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid())) {
                // Sent with no data; the chain's last link reads frames with cmd 0x80 as battery
                // levels.
                execCommand((byte) 0x80);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (c.getValue() != null) {
                chain.handle(c.getValue());
            }
        }
    };
}
