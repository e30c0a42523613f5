/*
 * Connects to pen models over Bluetooth LE GATT and turns their notifications into screen points.
 * connect records the model from device.ubName, and that model selects both the UUID set used
 * during discovery and the parser used for incoming data. The GATT callback chain runs connection,
 * service discovery, configureServices and enableNotification; then onCharacteristicChanged passes
 * each notification to parseUb411, parseUb201 or parseUb101. Those parsers read the screen size,
 * orientation and PointListener stored by init. Progress 11 is reported to the connect listener on
 * the failure paths and 12 on disconnection.
 */
package com.seldato.book.ble;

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
import android.os.Handler;
import android.text.TextUtils;

import com.log.util.LogUtils;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.DeviceListener;
import com.seldato.book.callback.PointListener;
import com.seldato.book.utils.ByteUtils;

import java.util.List;
import java.util.UUID;

public class DefPen {

    /**
     * UUIDs for the UB411 model; the getXxxUuid methods choose between the sets by model.
     */
    private final static UUID SERVICE_UUID_UB411 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    private final static UUID NOTIFY_UUID_UB411 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");


    /**
     * All three descriptor UUIDs hold the same string. enableNotification writes
     * ENABLE_NOTIFICATION_VALUE to this descriptor on the model's notify characteristic.
     */
    private final static UUID DESCRIPTOR_UUID_UB411 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The uppercase service string still matches in configureServices, because both sides of that
     * comparison go through UUID.toString, which prints lowercase hex.
     */
    private final static UUID SERVICE_UUID_UB101 = UUID.fromString("0000FE03-0000-1000-8000-00805f9b34fb");

    private final static UUID NOTIFY_UUID_UB101 = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");


    private final static UUID DESCRIPTOR_UUID_UB101 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    private Context context;
    private String model;
    private BluetoothManager bluetoothManager;

    private Handler handler;
    /**
     * Created by connect and cleared by close; the callbacks and enableNotification use this field
     * rather than the gatt passed into the callback.
     */
    private BluetoothGatt gatt;
    /**
     * Both are looked up by configureServices inside the matched service; sendCommand writes
     * through writeCharacteristic.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Lets connect reuse the existing gatt when asked to connect to the same address again.
     */
    private String lastAddress;

    private UbDevice device;
    private DeviceListener listener;

    /**
     * UUIDs for UB201 and UB202. These are also the fallback for unknown model names, and
     * writeUuid201 is the write UUID for every model.
     */
    private final UUID serviceUuid201 = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private final UUID notifyUuid201 = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private final UUID writeUuid201 = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private final UUID descriptorUuid201 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * model is set by connect, so this and the other UUID getters must not run before it: a switch
     * on a null String throws NullPointerException. Names outside the cases fall back to the UB201
     * set.
     */
    private UUID getServiceUuid() {
        switch (model) {
            case "UB411":
                return SERVICE_UUID_UB411;
            case "UB201":
            case "UB202":
                return serviceUuid201;
            case "UB101":
            case "UB102":
                return SERVICE_UUID_UB101;
        }

        return serviceUuid201;
    }

    private UUID getNotifyUuid() {
        switch (model) {
            case "UB411":
                return NOTIFY_UUID_UB411;
            case "UB201":
            case "UB202":
                return notifyUuid201;
            case "UB101":
            case "UB102":
                return NOTIFY_UUID_UB101;
        }

        return notifyUuid201;
    }

    /**
     * Every branch returns writeUuid201. configureServices looks it up inside whichever service
     * matched, and getCharacteristic yields null when that service has no such characteristic.
     */
    private UUID getWriteUuid() {
        switch (model) {
            case "UB411":
                return writeUuid201;
            case "UB201":
            case "UB202":
                return writeUuid201;
            case "UB101":
            case "UB102":
                return writeUuid201;
        }

        return writeUuid201;
    }

    private UUID getDescriptorUuid() {
        switch (model) {
            case "UB411":
                return DESCRIPTOR_UUID_UB411;
            case "UB201":
            case "UB202":
                return descriptorUuid201;
            case "UB101":
            case "UB102":
                return DESCRIPTOR_UUID_UB101;
        }

        return descriptorUuid201;
    }

    /**
     * Handles connection changes, service discovery and incoming pen data.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The field is checked, not the parameter. Once close has cleared it, a late
            // connection report gives progress 11 and starts no discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (DefPen.this.gatt == null) {
                    if (listener != null) {
                        listener.onProgress(11);
                    }
                    return;
                }
                // The outcome arrives in onServicesDiscovered.
                DefPen.this.gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                if (listener != null) {
                    listener.onProgress(12);
                }
            }
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // True only if the model's service, its notify characteristic and the descriptor
                // write were all found and started.
                boolean isEnableNotification = configureServices(gatt.getServices());
                if (isEnableNotification) {
                    // UB201 and UB202 are reported later instead, from parseUb201, once the
                    // version reply has filled in fwVersion.
                    if (!TextUtils.equals(model, "UB201") && !TextUtils.equals(model, "UB202") && listener != null) {
                        listener.onDeviceChanged(device);
                    }

                } else {
                    // Service found but notifications not enabled: reported with the same progress
                    // code as other failures.
                    if (listener != null) {
                        listener.onProgress(11);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onProgress(11);
                }
                LogUtils.warn("onServicesDiscovered received: " + status);
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] bytes = characteristic.getValue();
            // Models outside these cases are ignored. The parsers call PointListener directly from
            // this callback.
            switch (model) {
                case "UB411":
                    parseUb411(bytes);
                    break;
                case "UB201":
                case "UB202":
                    parseUb201(bytes);
                    break;
                case "UB101":
                case "UB102":
                    parseUb101(bytes);
                    break;
            }
        }
    };


    public DefPen(Context context) {
        // Only prepares the Bluetooth manager and adapter; model, listener and screen data are set
        // later by connect and init. The boolean result of initBluetooth is not checked here.
        initBluetooth(context);
    }

    /**
     * Must run before points are delivered, since the parsers use these values. Here landscape is
     * true when the width is smaller than the height, and each parser uses it to pick its axis
     * mapping.
     */
    public void init(PointListener pointListener, int screenWidth, int screenHeight) {

        this.pointListener = pointListener;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.landscape = screenWidth < screenHeight;

    }

    /**
     * Obtains the BluetoothManager and BluetoothAdapter. Returns false if either is unavailable.
     */
    private boolean initBluetooth(Context context) {
        this.context = context;

        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();

        // An already obtained manager is reused; only the adapter is fetched again.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils.debug("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            LogUtils.debug("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    private BluetoothAdapter adapter;

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     *
     * @param device   The device to connect.
     * @param listener Receives connection progress and device changes.
     */
    public void connect(UbDevice device, DeviceListener listener) {
        // The UB101 buffer is static and shared, so clearing it keeps bytes left over from an
        // earlier connection from being joined to new packets.
        Ub101Parser.buffer.clear();
        this.model = device.ubName;
        this.device = device;
        this.listener = listener;
        final String address = device.getAddress();
        final BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            if (listener != null) {
                listener.onProgress(11);
            }
        }
        // Same address and a live gatt: reconnects with the existing object instead of creating
        // another one. A false return from gatt.connect reports progress 11.
        if ((gatt != null) && TextUtils.equals(address, this.lastAddress)) {
            if (!gatt.connect() && listener != null) {
                listener.onProgress(11);
            }
            return;
        }
        // autoConnect false makes a direct connection attempt. The address is recorded only after
        // connectGatt returns, for the reuse check above.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        this.lastAddress = address;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {

        // close runs immediately after the disconnect request, so gatt is null by the time any
        // later callback checks it.
        if (gatt != null) {
            gatt.disconnect();
        }
        close();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Repeated calls do nothing. Once gatt is null, the next connect always creates a fresh
        // connection, even for the same address.
        if (gatt != null) {
            gatt.close();
            gatt = null;
            LogUtils.debug("close Device.");
        }
    }

    /**
     * Scans the discovered services for the model's service UUID, stores its notify and write
     * characteristics, and returns the result of enableNotification for the first characteristic
     * there that matches the notify UUID and supports notify. A null list, no matching service, or
     * no notify-capable match gives false.
     */
    private boolean configureServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return false;
        for (BluetoothGattService gattService : gattServices) {
            LogUtils.debug("SERVIEUUID--------" + gattService.getUuid().toString());
            if (gattService.getUuid().toString().equals(getServiceUuid().toString())) {
                notifyCharacteristic = gattService.getCharacteristic(getNotifyUuid());
                writeCharacteristic = gattService.getCharacteristic(getWriteUuid());

                for (BluetoothGattCharacteristic charac : gattService.getCharacteristics()) {
                    LogUtils.debug("NOTIFYUUID--------" + charac.getUuid().toString());
                    if (charac.getUuid().toString().equals(getNotifyUuid().toString())) {

                        int charaProp = charac.getProperties();
                        // A matching characteristic without the NOTIFY property is skipped, and
                        // the scan continues.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            return enableNotification(gatt, charac, true);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Enables notifications in two steps: first locally through setCharacteristicNotification,
     * then on the device by writing ENABLE_NOTIFICATION_VALUE to the model's descriptor. True
     * means the descriptor write was started, not that it completed.
     */
    private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (adapter == null || gatt == null) {
            return false;
        }
        // Enable local Android notification
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            LogUtils.debug("setCharacteristicNotification fail!");
            return false;
        }

        // Enable notification on the remote device
        final UUID notifyUuid = getNotifyUuid();
        // Only the model's notify characteristic gets the descriptor write; any other
        // characteristic returns false after the local step.
        if (notifyUuid.equals(characteristic.getUuid())) {
            UUID descriptorUuid = getDescriptorUuid();
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * Builds a frame of marker byte -86, cmd, payload length, then the payload, and writes it
     * through writeCharacteristic. Keep payloads to at most 127 bytes: the length is cast to a
     * signed byte, and that same byte sizes the frame. synchronized keeps one frame's setValue and
     * write together when callers share the characteristic.
     */
    public synchronized void sendCommand(byte cmd, byte... data) {

        byte length = 0;
        if (data != null) {
            length = (byte) data.length;
        }
        // For example, sendCommand((byte) -124, new byte[0]) gives the 3-byte frame {-86, -124,
        // 0}.
        byte[] frame = new byte[3 + length];

        frame[0] = -86;
        frame[1] = cmd;
        frame[2] = length;
        if (data != null) {
            System.arraycopy(data, 0, frame, 3, length);
        }

        // Written only while connected. writeCharacteristic comes from configureServices, so this
        // relies on discovery having found it.
        if (gatt != null) {
            writeCharacteristic.setValue(frame);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Set by init and read by all three parsers.
     */
    private PointListener pointListener;
    private int screenWidth;
    private int screenHeight;
    private boolean landscape;
    /**
     * State used by parseUb411 to tell the first record of a pen type apart from repeats; it
     * starts at 4.
     */
    private int penState = 4;

    /**
     * Dispatches on header byte bytes[1]. -128 carries battery, -127 carries point records, and
     * -124 carries hardware and firmware versions.
     */
    private void parseUb201(byte[] bytes) {
        int len = 0;
        if (bytes[1] == -128) {
            // The battery byte is read unsigned and its QDType.getBattery result is stored on the
            // device.
            int batteryCode = bytes[4] & 255;
            int batteryLevel = QDType.getBattery(batteryCode);
            LogUtils.debug("电量：" + batteryLevel);
            this.device.battery = batteryLevel;
            // Asks for the version reply, which comes back with header -124; frame {-86, -124, 0}.
            sendCommand((byte) -124, new byte[0]);
            return;
        } else if (bytes[1] == -124) {
            // Version bytes are taken in reverse order: hardware from bytes 4 and 3, and firmware
            // from the last two of bytes 8..5, that is bytes 6 and 5.
            byte[] deVer = new byte[]{bytes[4], bytes[3]};
            LogUtils.debug("硬件版本号：" + QDType.getVStr(deVer));
            byte[] fwBytes = new byte[]{bytes[8], bytes[7], bytes[6], bytes[5]};
            byte[] fwShort = new byte[2];
            System.arraycopy(fwBytes, 2, fwShort, 0, 2);
            String fwVersion = QDType.getVStr(fwShort);
            LogUtils.debug("固件版本号：" + fwVersion);
            this.device.fwVersion = fwVersion;
             // For UB201 and UB202 this is where onDeviceChanged is sent, not at service
             // discovery.
             if (listener != null) {
                    listener.onDeviceChanged(this.device);
            }
        } else if (bytes[1] == -127) {
            // Payload length, read unsigned from bytes[2]; the packet must hold at least 3 + len
            // bytes, or arraycopy throws IndexOutOfBoundsException.
            len = (bytes[2] & 255);
        }

        // For the version reply and for unknown headers len stays 0, so the loop below runs zero
        // times.
        byte[] pointRecords = new byte[len];
        System.arraycopy(bytes, 3, pointRecords, 0, pointRecords.length);
        // Records are 8 bytes each: len 16 gives records at payload offsets 0 and 8, while len 12
        // leaves 4 bytes over and the whole packet is dropped.
        if (pointRecords.length % 8 != 0) {
            LogUtils.debug("不合法数据" + pointRecords.length);
            return;
        }
        for (int i = 0; i < pointRecords.length / 8; i++) {
            // Within a record, byte 1 is the route flag, and bytes 2–3, 4–5 and 6–7 give x, y and
            // pressure, each passed to bytesToInt with the higher-index byte first.
            int x = ByteUtils.bytesToInt(pointRecords[i * 8 + 3], pointRecords[i * 8 + 2]);
            int y = ByteUtils.bytesToInt(pointRecords[i * 8 + 5], pointRecords[i * 8 + 4]);
            int p = ByteUtils.bytesToInt(pointRecords[i * 8 + 7], pointRecords[i * 8 + 6]);
            byte routeFlag = pointRecords[i * 8 + 1];

            TouchEvent event = TouchEvent.obtain(QDType.T8A, x, y, p, routeFlag);
            // 按屏幕方向缩放坐标

            float totalX;
            float totalY;
            // In landscape both axes scale directly. Otherwise the axes are exchanged and y is
            // flipped, so a scaled value of 0 lands at screenHeight.
            if (landscape) {
                totalX = event.scaleX(screenWidth);
                totalY = event.scaleY(screenHeight);
            } else {
                totalX = event.scaleY(screenWidth);
                totalY = event.scaleX(screenHeight);
                totalY = screenHeight - totalY;
            }

            if (pointListener != null) {
                // Pressure is expressed as a percentage of 870: p = 435 gives 50, and values above
                // 870 give more than 100.
                pointListener.pointChange(totalX, totalY, (int) (p / 870f * 100), event.isRoute());
            }

        }
    }

    /**
     * Scans the notification for 10-byte records, each starting with a 2-byte marker of unsigned
     * value 65021. Bytes 3, 4–5, 6–7 and 8–9 hold the type, x, y and pressure. Bytes before a
     * marker are skipped one at a time.
     */
    private void parseUb411(byte[] value) {

        int i = 0;
        int size = value.length;

        while ((i + 10)<= size) {
            int type = -1;
            boolean isEightPair = true;
            if (ByteUtils.toUnsignedShort(value[i], value[i + 1]) != 65021) {
                i += 1;
                continue;
            }

            // A record is accepted only if it ends exactly at the buffer end or the next marker
            // starts right after it; otherwise the scan moves on 2 bytes. For a 20-byte buffer
            // with markers at 0 and 10, both records are read.
            if (i + 10 != size && !((i + 12) <= size && ByteUtils.toUnsignedShort(value[i + 10], value[i + 11]) == 65021)) {
                isEightPair = false;
            }

            if (isEightPair) {
                if (i + 3 >= value.length) break;
                type = value[i + 3] & 255;
                if (i + 4 >= value.length) break;
                int bleX = ByteUtils.toUnsignedShort(value[i + 4], value[i + 4 + 1]);
                if (i + 6 >= value.length) break;
                int bleY = ByteUtils.toUnsignedShort(value[i + 6], value[i + 6 + 1]);
                if (i + 8 >= value.length) break;
                // Pressure is scaled against 8200: a raw 4100 gives 50.
                int bleP = (int) (ByteUtils.toUnsignedShort(value[i + 8], value[i + 8 + 1]) / 8200.0F * 100.0F);

                // Type 161 after state 0 or 4 gives 1, and after 1 or 2 gives 2. Type 160 or 192
                // after 1 or 2 gives 3; otherwise 160 gives 0 and 192 gives 4. Any other type
                // leaves the state as it is.
                if (type == 161) {
                    if (penState != 0 && penState != 4) {
                        penState = 2;
                    } else {
                        penState = 1;
                    }
                } else if (type == 160) {
                    if (penState != 1 && penState != 2) {
                        penState = 0;
                    } else {
                        penState = 3;
                    }
                } else if (type == 192) {
                    if (penState != 1 && penState != 2) {
                        penState = 4;
                    } else {
                        penState = 3;
                    }
                }
                // 在状态0或2时，坐标变化不超过5的点被忽略
                boolean sameXy;
                // For example, if the last reported raw point was (1000, 2000), then (1004, 1997)
                // is dropped, while (1006, 2000) is sent.
                if (!(penState != 2 && penState != 0)) {
                    if (Math.abs(bleX - lastRawX) > 5) {
                        sameXy = false;
                    } else {
                        sameXy = Math.abs(bleY - lastRawY) <= 5;
                    }
                } else {
                    sameXy = false;
                }


                if (!sameXy) {
                    // Only type 161 is sent with the down flag set.
                    type = (type == 161) ? 1 : 0;
                    float pointX;
                    float pointY;
                    // Example in landscape with width 1080 and height 1920: raw (25400, 0) maps to
                    // pointX = 30480 × 1080/30480 = 1080 and pointY = 25400 × 1920/50800 = 960. In
                    // the other branch pointX reduces to bleX × width/50800.
                    if (landscape) {
                        pointX = (30480 - bleY) * (this.screenWidth / 30480.0F);
                        pointY = bleX * (this.screenHeight / 50800.0F);
                    } else {
                        pointX = this.screenWidth - (50800 - bleX) * (this.screenWidth / 50800.0F);
                        pointY = bleY * (this.screenHeight / 30480.0F);
                    }

                    if (pointListener != null) {
                        pointListener.pointChange(pointX, pointY, bleP, (type == 1));
                    }

                    // Updated only for points actually sent, so the 5-unit test always compares
                    // against the last reported position.
                    lastRawX = bleX;
                    lastRawY = bleY;
                }
                i += 10;
            } else {
                i += 2;
            }

        }
    }

    /**
     * These persist across notifications and are not reset by connect.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;


    /**
     * Feeds each notification into the shared Ub101Parser buffer and reports points only once
     * extractPacket returns a packet.
     */
    private void parseUb101(byte[] value) {
        if (value == null || value.length <= 0) {
            return;
        }
        // device.verMajor selects how the payload is taken out, so device must be set by connect
        // first.
        byte[] bytes = Ub101Parser.extractPayload(device.verMajor, value);
        for (byte paByte : bytes) {
            Ub101Parser.buffer.add(paByte);
        }
        byte[] dataBytes = Ub101Parser.extractPacket(Ub101Parser.buffer);
        // No packet is available yet, so nothing is reported for this notification.
        if (dataBytes == null) {
            return;
        }
        final byte[] xBytes = new byte[2];
        final byte[] yBytes = new byte[2];
        // Walks the packet in 6-byte steps; an 18-byte packet is checked at offsets 0, 6 and 12.
        // Only offsets that pass isEightPairAt produce a point.
        for (int index = 0; index < dataBytes.length; index = index + 6) {
            if (Ub101Parser.isEightPairAt(dataBytes, index)) {
                xBytes[0] = dataBytes[index + 2];
                xBytes[1] = dataBytes[index + 3];
                yBytes[0] = dataBytes[index + 4];
                yBytes[1] = dataBytes[index + 5];
                short rawX = Ub101Parser.bytesToShort(xBytes);
                short rawY = Ub101Parser.bytesToShort(yBytes);
                boolean isDown = Ub101Parser.isFrameHeaderAt(dataBytes, index);
                // Scaling and clamping use the orientation from init; x is measured against the
                // width and y against the height.
                float x = Ub101Parser.clampAndScaleLow(landscape, rawX, screenWidth);
                float y = Ub101Parser.clampAndScaleHigh(landscape, rawY, screenHeight);
                // This model's records carry no pressure here, so every point is sent with 100.
                int pres = 100;
                if (pointListener != null) {
                    pointListener.pointChange(x, y, pres, isDown);
                }
            }
        }
    }

}
