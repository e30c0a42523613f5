/*
 * Connects to a Bluetooth LE pen over GATT and turns its notified bytes into pen dots and key
 * events for a single registered listener. initialize obtains the manager, adapter, a main-style
 * Handler and the screen rectangle. connect then opens GATT with gattCallback. On connection,
 * service discovery runs, then enableNotifications subscribes to one matching characteristic and
 * reports status 0, or closes and reports -1. Each notification is appended to receiveBuffer and
 * scanned for packets, and unconsumed bytes stay for the next notification. penStatus, lastX and
 * lastY carry stroke state from packet to packet. setPenListener and initialize must run before
 * connect, because callbacks dereference penListener and screenRect.
 */
package com.ralredex.sdk.ble;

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
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralredex.sdk.bytes.ByteUtils;
import com.ralredex.sdk.callback.PenEventListener2;
import com.ralredex.sdk.callback.ScanListener;
import com.ralredex.sdk.entity.BleDevice;
import com.ralredex.sdk.entity.PenData;
import com.ralredex.sdk.entity.PenMode;
import com.ralredex.sdk.entity.PenStatus2;
import com.ralredex.sdk.entity.ScreenSize;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙模块控制类
 *
 * 主要用于蓝牙搜索和通信模块
 *
 */
public class BleController {

    private final static Object lock = new Object();
    // 服务UUID
    private final static String[] serviceUuids = {
            "0000ffe0-0000-1000-8000-00805f9b34fb",
            "0000fff0-0000-1000-8000-00805f9b34fb"
    };

    /**
     * Replaced by initialize. When it is not 1, the key index is read from bytes 4-5 instead of
     * 5-6. For 0xFDFE packets, 0 selects the portrait bounds of ScreenSize and any other value
     * selects landscape.
     */
    private int screenMode = 1;
    //0:竖屏   1：横屏

    //通知UUID
    private final static String[] notifyUuids = {
            "00000003-0000-1000-8000-00805f9b34fb",
            "0000fff1-0000-1000-8000-00805f9b34fb"
    };

    /**
     * Compared with PenMode.normal when scaling. Any other value rotates the sensor axes before
     * scaling.
     */
    private int penMode = 1;


    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_UUID_a = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");

    private static final UUID SERIAL_UUID_b = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");

    private static final UUID RX_SERIAL_PORT_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Display size in pixels captured once in initialize; every screenX/screenY is scaled into
     * this rectangle, so a later rotation is not reflected until initialize runs again.
     */
    private RectF screenRect;
    private BluetoothManager bluetoothManager;
    /**
     * Drops scan results with no device or an empty name, copies the remaining fields into a new
     * BleDevice and hands it to scanListener.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (null == device) return;
            String name = device.getName();
            Log.i("TestSdkLog", "onLeScan: deviceName:" + name);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if(name.startsWith("Nonin3230")){
                //特殊设备
            }
            BleDevice detectedDevice = new BleDevice();
            detectedDevice.name = name;
            detectedDevice.address = device.getAddress();
            detectedDevice.rssi = rssi;
            detectedDevice.scanRecord = scanRecord;
            detectedDevice.type = device.getType();
            scanListener.onDeviceFound(detectedDevice);
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private boolean initialized = false;  //是否初始化
    private Context context = null;    //应用上下文
    private String connectedAddress;   //连接设备地址
    private PenEventListener2 penListener;  //笔回调接口
    private Handler handler;
    private ScanListener scanListener; //扫描设备回调接口
    /**
     * Stroke state driven by the mode branches below: 1 first contact, 2 continued contact, 3 lift
     * that ends a stroke, 0 movement without contact, 4 lifted/idle (the initial value).
     */
    private int penStatus = 4;  //笔状态
    private int lastX = 0;   //上次上报的坐标x
    private int lastY = 0;   //上次上报的坐标y
    /**
     * Holds bytes carried over from earlier notifications at its front, with bufferLength of them
     * valid; it grows with Arrays.copyOf when needed and is never shrunk.
     */
    private byte[] receiveBuffer = new byte[50];  //接收缓冲区
    private int bufferLength = 0;  //缓冲区中未处理的字节数
    private BlockingQueue<String> dataQueue = new LinkedBlockingQueue<>(1024);

    /**
     * volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed controller to another thread.
     */
    private static volatile BleController instance = null;

    private BleController() {
    }

    /**
     * Lazily creates the single controller; the second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }

    /**
     * Routes GATT events to the private handlers below; only connect and disconnect states,
     * successful discovery, notifications and reads are acted on.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e("Open","onConnectionStateChange");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                handleGattConnected(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                onGattDisconnected(gatt);
            }
        }


        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleServicesDiscovered(gatt);
            } else {
                Log.w("TestSdkLog", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead2(gatt, characteristic, status);
        }
    };


    /**
     * Uses the bluetoothGatt field rather than the parameter. Discovery must finish before
     * notifications can be enabled. connect also calls this after a delay to rerun discovery for a
     * device that is already connected.
     */
    private void handleGattConnected(BluetoothGatt gatt) {

        Log.e("TestSdkLog", "Connected to GATT server.");
        bluetoothGatt.discoverServices();
    }

    private void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        // New bytes are appended after the leftover tail. For example, 8 leftover plus 20 new
        // gives newBufLen 28, which fits the 50-byte buffer without growing; copyOf keeps the
        // leftover prefix when it does grow.
        int oldBufLen = bufferLength;
        int dataLen = data.length;
        int newBufLen = oldBufLen + dataLen;
        if (newBufLen > receiveBuffer.length) {
            receiveBuffer = Arrays.copyOf(receiveBuffer, newBufLen);
        }
        System.arraycopy(data, 0, receiveBuffer, oldBufLen, dataLen);
        Log.e("IndexLog", "data1:" + ByteUtils.bytesToHex(data));
        Log.e("IndexLog", "data:" + ByteUtils.bytesToHex(receiveBuffer));

        if (receiveBuffer.length > 0) {
            int i = 0;
            // 已处理完的字节数
            int usedBufLen = 0;
            // i is the candidate packet start. Every pass needs 10 bytes from i, so the loop ends
            // once fewer than 10 remain, and bytes that start no accepted packet are stepped over
            // one at a time.
            while (true) {
                //标志位，判断当前数据包是否可以处理
                boolean needNext = false;
                int packetEnd = i + 10;
                //判断长度是否超越index
                if (packetEnd > newBufLen) {
                    break;
                }
                //数据包类型
                int TYPE = ByteUtils.combineBigEndian(receiveBuffer[i], receiveBuffer[i + 1]);
                Log.e("ActionLog", "111:" + ByteUtils.bytesToHex(receiveBuffer));
                // Headers 0xFDFD and 0xFDFE mark fixed 10-byte packets; 0xFEFE marks a packet with
                // a 7-byte header plus a body; anything else is skipped.
                if (TYPE != 0xFDFD && TYPE != 0xFDFE) {
                    if (TYPE == 0xFEFE) {
                        // 变长数据包：7字节包头 + 数据体
                        byte flag = receiveBuffer[i + 2];
                        // Big-endian body length from bytes 3-4. With bodyLen 3 and a positive
                        // flag, i advances 7 + 3 = 10. flag is a signed byte, so values from 0x80
                        // up count as not positive and the header is just stepped over.
                        int bodyLen = ByteUtils.combineBigEndian(receiveBuffer[i + 3], receiveBuffer[i + 4]);
                        Log.e("IndexLog", "bodylen:" + bodyLen);
                        if (flag > 0) {
                            i += 7;
                            i += bodyLen;
                            // An incomplete body stops the scan without moving usedBufLen, so the
                            // header stays buffered and is parsed again once the rest arrives.
                            if (i > newBufLen) {
                                break;
                            }
                            usedBufLen = i;
                            needNext = true;
                        }
                    }
                } else {
                    // A 10-byte packet is accepted only if it ends exactly at the data end or is
                    // followed by another 0xFDFD/0xFDFE header. If exactly one byte follows it,
                    // neither test holds, usedBufLen does not move, and the packet stays buffered
                    // to be retried with the next notification.
                    if (packetEnd == newBufLen) {
                        needNext = true;
                    } else if (i + 12 <= newBufLen) {
                        //判断下一个包头是否有效
                        Log.e("ActionLog", "index:" + i);
                        // The first test needs both next bytes to be 0xFD, where byte order does
                        // not matter; the second needs 0xFD followed by 0xFE.
                        if (ByteUtils.combineLittleEndian(receiveBuffer[packetEnd], receiveBuffer[i + 11]) == 0xFDFD
                                || ByteUtils.combineBigEndian(receiveBuffer[packetEnd], receiveBuffer[i + 11]) == 0xFDFE) {
                            needNext = true;
                        }
                    }
                    if (needNext) {
                        // Layout: byte 2 type, byte 3 mode, bytes 4-5 x, bytes 6-7 y and bytes 8-9
                        // pressure, all multi-byte values little-endian.
                        int type = receiveBuffer[i + 2] & 0xff;
                        int mode = receiveBuffer[i + 3] & 0xff;
                        int x = ByteUtils.combineLittleEndian(receiveBuffer[i + 4], receiveBuffer[i + 5]);
                        int y = ByteUtils.combineLittleEndian(receiveBuffer[i + 6], receiveBuffer[i + 7]);
                        Log.e("ActionLog", "ActionLog type:" + type);
                        Log.e("buttonLog", "btnIndex:" + x);
                        // For example, bytes 5 = 0x03 and 6 = 0x00 give keyIndex 3 in landscape
                        // mode.
                        int keyIndex = ByteUtils.combineLittleEndian(receiveBuffer[i + 5], receiveBuffer[i + 6]);
                        if (screenMode != 1) {
                            keyIndex = x;
                        }
                        //笔尖压力值
                        int pressure = ByteUtils.combineLittleEndian(receiveBuffer[i + 8], receiveBuffer[i + 9]);

                        Log.i("TestSdkLog", "onBLECharacteristicChanged: mode:" + mode);

                        // Every pen-state branch sets keyIndex to -1, so dots from strokes carry
                        // -1 and only key packets can carry an index.
                        if (mode == 0xa1 || (mode == 1 && type == 2)) {
                            //落笔
                            if (penStatus == 0 || penStatus == 4) {
                                penStatus = 1;
                                Log.e("AcionLog","XYPenStatus_Down");
                            } else {
                                penStatus = 2;
                            }
                            keyIndex = -1;
                        } else if (mode == 0xa0 || (mode == 2 && type == 2)) {
                            //移动
                            if (penStatus == 1 || penStatus == 2) {
                                penStatus = 2;
                                Log.e("AcionLog","XYPenStatus_Move");
                            } else {
                                penStatus = 0;
                            }
                            keyIndex = -1;
                        } else if (mode == 0xc0 || (mode == 0 && type == 2)) {
                            //抬笔
                            if (penStatus == 1 || penStatus == 2) {
                                penStatus = 3;
                                Log.e("AcionLog","XYPenStatus_up");
                            } else {
                                penStatus = 4;
                            }
                            keyIndex = -1;
                        } else if (mode == 0xf0 || type == 1) {
                            //点按
                            Log.i("TestSdkLog", "onBLECharacteristicChanged: 点击按键" + keyIndex);
                            // For 0xFDFE, mode 1 means pressed; mode 1 with type 2 was already
                            // taken by the pen-down branch. For 0xFDFD, an index of 1 or more
                            // counts as pressed, and onKeyIndex fires for any nonzero index. In
                            // both cases the event goes out before the dot below, which still
                            // reports the packet.
                            if (TYPE == 0xFDFE) {
                                penListener.onKeyEvent(keyIndex, mode == 1);
                                keyIndex = -1;
                            } else {
                                Log.i("TestSdkLog", "onBLECharacteristicChanged: keyIndex " + keyIndex);
                                penListener.onKeyEvent(keyIndex, keyIndex >= 1);
                                if (keyIndex != 0) {
                                    penListener.onKeyIndex(keyIndex);
                                }
                            }
                        } else {
                            // Unrecognised mode/type pairs still produce a dot, with keyIndex -1
                            // and penStatus unchanged.
                            keyIndex = -1;
                        }

                        //抖笔过滤：状态为0或2且位移不超过5时不上报
                        if (!((penStatus == 2 || penStatus == 0) && Math.abs(x - lastX) <= 5 && Math.abs(y - lastY) <= 5)) {
                            // Reached only when the jitter filter lets the packet through.
                            // lastX/lastY move only when a dot is reported. For example, with
                            // lastX 100, steps to 103 and then 106 in status 2 are dropped until
                            // one is more than 5 from 100.
                            PenData dot = new PenData();
                            // Linear scaling from sensor range to pixels. For example, an x equal
                            // to half of the sensor width lands at screenRect.width() / 2.
                            // rawX/rawY are filled only for 0xFDFE packets.
                            if (penMode == PenMode.normal) {
                                if (TYPE == 0xFDFE) {
                                    Log.e("AAALog","222222:"+screenMode);
                                    if (screenMode == 0) {
                                        dot.rawX = x;
                                        dot.rawY = y;
                                        dot.screenX = (int) (dot.rawX * screenRect.width() / ScreenSize.portraitWidth);
                                        dot.screenY = (int) (dot.rawY * screenRect.height() / ScreenSize.portraitHeight);
                                    } else {
                                        dot.rawX = x;
                                        dot.rawY = y;
                                        dot.screenX = (int) (dot.rawX * screenRect.width() / ScreenSize.landscapeWidth);
                                        dot.screenY = (int) (dot.rawY * screenRect.height() / ScreenSize.landscapeHeight);
                                    }
                                } else {
                                    dot.screenX = (int) (x * screenRect.width() / ScreenSize.defaultWidth);
                                    dot.screenY = (int) (y * screenRect.height() / ScreenSize.defaultHeight);
                                }
                            } else {
                                // Rotated mapping: rawX = height - y and rawY = x, so sensor y = 0
                                // lands at the right edge, and the divisors swap width and height
                                // to match.
                                if (TYPE == 0xFDFE) {
                                    Log.e("AAALog","11111111111111:"+screenMode);
                                    if (screenMode == 0) {
                                        dot.rawX = ScreenSize.portraitHeight - y;
                                        dot.rawY = x;
                                        dot.screenX = (int) (dot.rawX * screenRect.width() / ScreenSize.portraitHeight);
                                        dot.screenY = (int) (dot.rawY * screenRect.height() / ScreenSize.portraitWidth);
                                    } else {
                                        dot.rawX = ScreenSize.landscapeHeight - y;
                                        dot.rawY = x;
                                        dot.screenX = (int) (dot.rawX * screenRect.width() / ScreenSize.landscapeHeight);
                                        dot.screenY = (int) (dot.rawY * screenRect.height() / ScreenSize.landscapeWidth);
                                    }
                                } else {
                                    dot.screenX = (int) (x * screenRect.width() / ScreenSize.defaultHeight);
                                    dot.screenY = (int) (y * screenRect.height() / ScreenSize.defaultWidth);
                                }
                            }
                            Log.e("AAALog","xxxx:"+x);
                            // The filter above compares these unrotated sensor values, not the
                            // rotated rawX/rawY.
                            dot.pressure = pressure;
                            dot.status = penStatus;
                            dot.keyIndex = keyIndex;
                            penListener.onPenData(dot);
                            lastX = x;
                            lastY = y;
                        }
                        // Jumps past the accepted packet, and everything before it counts as
                        // consumed, including noise bytes stepped over earlier.
                        i = packetEnd;
                        usedBufLen = i;
                    }
                }
                // Steps one byte to resynchronise when no packet was accepted at i.
                if (!needNext) {
                    i++;
                }
            }

            //重置缓冲区
            int leftSize = newBufLen - usedBufLen;//单轮剩余字节长度
            // Moves the unconsumed tail to index 0 so the next notification appends after it. For
            // example, newBufLen 25 and usedBufLen 20 move 5 bytes and leave bufferLength 5.
            if (usedBufLen < newBufLen && leftSize > 0) {
                Log.e("IndexLog", "copy前数据：" + ByteUtils.bytesToHex(receiveBuffer));

                System.arraycopy(receiveBuffer, usedBufLen, receiveBuffer, 0, leftSize);
                Log.e("IndexLog", "copy后数据：" + ByteUtils.bytesToHex(receiveBuffer));

            }

            bufferLength = leftSize;//剩余长度
        }
    }

    /**
     * 特征值读取回调
     * @param gatt 蓝牙链接对象
     * @param characteristic 当前返回的数据
     * @param status 读取状态
     */
    private void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only logs the value of a successful read; nothing else depends on it.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.e("TestSdkLog", "onCharRead "
                    + gatt.getDevice().getName()
                    + " read "
                    + characteristic.getUuid().toString()
                    + " -> "
                    + ByteUtils.bytesToHex(characteristic.getValue()));
        }
    }

    /**
     * Turns on local notification delivery and, for characteristics listed in notifyUuids, writes
     * ENABLE_NOTIFICATION_VALUE to the standard 0x2902 client configuration descriptor. It returns
     * the result of queuing that write, or false in every other case.
     */
    private boolean setCharacteristicNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return false;
        }
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            Log.e("TestSdkLog", "setCharacteristicNotification fail!");
            return false;
        } else if (Arrays.toString(notifyUuids).contains(characteristic.getUuid().toString())) {
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return bluetoothGatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }


    /**
     * Asks BluetoothManager for the GATT connection state of the given address rather than relying
     * on callbacks seen so far.
     */
    private boolean isDeviceConnected(String connectedAddress) {
        return bluetoothManager.getConnectionState(bluetoothAdapter.getRemoteDevice(connectedAddress),
                BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 启用notification
     * @param gattServices 服务特征信息
     * @return 是否找到可通知的特征
     */
    private boolean enableNotifications(List<BluetoothGattService> gattServices) {
        // Subscribes to the first characteristic in notifyUuids found in the first matching
        // service and returns true at once, so at most one characteristic is subscribed. The
        // return value does not reflect whether setCharacteristicNotify succeeded.
        if (gattServices != null) {
            for (BluetoothGattService gattService : gattServices) {
                Log.i("TestSdkLog", "setCharacteristicNotify UUID: " + gattService.getUuid().toString().trim());
                if (Arrays.toString(serviceUuids).contains(gattService.getUuid().toString().trim())) {
                    Log.i("TestSdkLog", "gattService: equals true");
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        Log.e("TAG", "setCharacteristicNotify CHARACTERISTIC_UUID:" + gattCharacteristic.getUuid().toString());
                        if (Arrays.toString(notifyUuids).contains(gattCharacteristic.getUuid().toString()) &&
                                ((gattCharacteristic.getProperties() |
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)) {
                            setCharacteristicNotify(bluetoothGatt, gattCharacteristic, true);
                            return true;
                        }
                    }
                } else {
                    Log.i("TestSdkLog", "setCharacteristicNotify: false");
                }
            }
        }
        return false;
    }

    /**
     * Reports status -1 but keeps bluetoothGatt, so a later connect to the same address can call
     * connect() on it again.
     */
    private void onGattDisconnected(BluetoothGatt gatt) {
        Log.e("TestSdkLog", "Disconnected from GATT server.");
        penListener.onPenStatus(new PenStatus2(-1));
    }

    /**
     * Status 0 means a notify characteristic was found; otherwise the connection is closed and -1
     * is reported, so the caller sees one result per discovery.
     */
    private void handleServicesDiscovered(BluetoothGatt gatt) {

        boolean isEnableNotify = enableNotifications(gatt.getServices());
        if (isEnableNotify) {
            penListener.onPenStatus(new PenStatus2(0));
        } else {
            Log.e("TestSdkLog", "onServiceDiscoverBLE: 关闭");
            closeGatt();
            penListener.onPenStatus(new PenStatus2(-1));
        }
    }


    /**
     * Returns 1 on success and 0 if the manager or adapter is unavailable. The manager is cached
     * across calls while the adapter is fetched each time. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one.
     */
    public int initialize(Context context, int screenMode) {
        this.screenMode = screenMode;
        this.context = context;
        handler = new Handler();
        // 判断
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("TestSdkLog", "Unable to initialize BluetoothManager.");
                return 0;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("TestSdkLog", "Unable to obtain a BluetoothAdapter.");
            return 0;
        }
        // Only requests that Bluetooth be turned on when it is off; the request does not wait for
        // the adapter state to change.
        enableBluetooth();
        initialized = true;
        screenRect = new RectF(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        return 1;
    }

    /**
     * Returns -1 for no adapter, an empty address or no remote device; -4 if Bluetooth is off; -3
     * if reconnecting fails; and 2 when a connection or discovery has been started, with the
     * outcome arriving later through onPenStatus.
     */
    public int connect(BleDevice device) {
        String address = device.getAddress();
        Log.e("Open","open:"+address);
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return -1;
        }

        if (!isBluetoothEnabled()) {
            Log.e("Open","isBluetoothEnable()");
            return -4;
        }

        if (connectedAddress != null && address.equals(connectedAddress) && bluetoothGatt != null) {
            // 如果目标设备正处于连接状态。
            if (isDeviceConnected(address)) {
                // An already connected device gets no new connection callback, so discovery is
                // rerun after 500 ms to make onPenStatus fire again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleGattConnected(bluetoothGatt);
                    }
                }, 500);
                return 2;
            }
            //否则，我们只需重新连接。
            if (bluetoothGatt.connect()) {
                return 2;
            } else {
                return -3;
            }
        }

        BluetoothDevice bleDeviceToConnect = bluetoothAdapter.getRemoteDevice(address);
        if (bleDeviceToConnect == null) {
            return -1;
        }
        // Closes any previous client first so that only one GATT object is ever held.
        closeGatt();
        bluetoothGatt = bleDeviceToConnect.connectGatt(context, false, gattCallback);
        // Recorded before the connection completes; this is what routes the next connect call for
        // the same address to the reconnect branch.
        connectedAddress = address;
        return 2;
    }



    /**
     * Must be set before connect, since the GATT handlers call it without a null check.
     */
    public void setPenListener(PenEventListener2 penEventListener) {
        this.penListener = penEventListener;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Requests enabling only when the adapter exists and is off.
     */
    public void enableBluetooth() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Setting the field to null makes the next connect build a new GATT client instead of reusing
     * the closed one.
     */
    public void closeGatt() {
        if (bluetoothGatt != null) {
            Log.e("TestSdkLog", "close Device.");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Closes the connection and clears initialized; the manager, adapter, listener and
     * connectedAddress are kept.
     */
    public void release() {
        Log.e("TestSdkLog", "unit: ");
        closeGatt();
        initialized = false;
    }
}
