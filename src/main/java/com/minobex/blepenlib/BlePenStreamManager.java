/*
 * Manages one Bluetooth LE pen session as a process-wide singleton. It turns on notifications,
 * sends hex commands, parses the frames the pen notifies and reports strokes, pen info and
 * firmware-update progress through callbacks. Outgoing commands go through PenMessageHandler on
 * the main looper, which queues them in listEndCommands and writes one at a time, moving on only
 * from the write callbacks. Incoming frames pass through handleBleData, which checks a trailing
 * CRC8 and dispatches on the command byte to handlers that update shared fields such as
 * packageNum, penTime, pageAddress and the offline counters. Coordinate frames use one of two
 * layouts chosen by protocolVersion; the newer path tracks lost packet numbers, asks the pen to
 * resend them and holds later packets until the gap is filled. connectPenDevice must run first,
 * because it builds the queues, callbacks and connectCallback that the handlers rely on.
 */
package com.minobex.blepenlib;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.minobex.blepenlib.callback.BleGattCallback;
import com.minobex.blepenlib.callback.BleNotifyCallback;
import com.minobex.blepenlib.callback.BleWriteCallback;
import com.minobex.blepenlib.callback.OtaCallback;
import com.minobex.blepenlib.callback.PenConnectCallback;
import com.minobex.blepenlib.crc.CrcCalculator;
import com.minobex.blepenlib.crc.CrcTable;
import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.data.PenDataPoint;
import com.minobex.blepenlib.exception.BleException;
import com.minobex.blepenlib.utils.BleLog;
import com.minobex.blepenlib.utils.HexUtils;
import com.minobex.blepenlib.utils.SharedPreferencesUtil;
import com.minobex.blepenlib.version.PenVersionStore;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BlePenStreamManager {
    /**
     * Message codes for PenMessageHandler. Write requests are queued under MSG_WRITE_WHAT and
     * actually written under MSG_WRITE_WHAT_IN_SEQUENCE. The scanning and connecting codes drive
     * the reconnect after the pen switches into update mode.
     */
    private static final int MSG_EXPERT_WHAT = 0;
    private static final int MSG_WRITE_WHAT = 1;
    private static final int MSG_WRITE_WHAT_IN_SEQUENCE = 2;
    private static final int MSG_NOTIFY_WHAT = 3;
    private static final int MSG_SCANNING_WHAT = 4;
    private static final int MSG_CONNECTING_WHAT = 5;

    /**
     * Created eagerly when the class loads. release sets it to null, after which getInstance
     * builds a fresh manager whose fields are back at their defaults.
     */
    private static BlePenStreamManager instance = new BlePenStreamManager();

    private BlePenStreamManager() {
    }

    /**
     * Only the null check and the creation hold the class lock; the field is read again outside
     * the lock and returned.
     */
    public static BlePenStreamManager getInstance() {
        synchronized (BlePenStreamManager.class) {
            if (instance == null) {
                instance = new BlePenStreamManager();
            }
        }
        return instance;
    }


    /**
     * The write and notify callbacks are rebuilt for each connection in connectPenDevice.
     * writeCallback advances the command queue and notifyCallback feeds handleBleData.
     */
    private BleWriteCallback writeCallback;
    private BleNotifyCallback notifyCallback;
    private OtaCallback otaCallback;
    private PenConnectCallback connectCallback;
    private BleDevice bleDevice;
    private int packageNum = -1;//上一个包序号，-1表示尚未收到
    private String pageAddress;//应用页码地址
    private ConcurrentLinkedQueue<Integer> listLostPackageNum;//丢包号
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
    private long penTime;//笔尖时间
    private int forceNum; //压力值
    private int strokeNum;//笔迹号(一笔)
    private int lastFrameNum = -1;//上一帧号
    private boolean frameContinuous;//帧序号是否连续
    private long frameCount;//坐标帧计数
    private long errorCount;//错误帧计数
    private int lastX;//上一次的坐标
    private int lastY;//上一次的坐标
    /**
     * Set when notifications start and cleared by the first pen-info frame after that, so only
     * that frame can record the offline total and call initDevice.
     */
    private boolean notifyReady;
    private int memoryNum;//内存占有率
    private int batteryNum;//电量
    private int offLineDataLength;//获得离线数据点数
    private int protocolVersion = 0;//协议版本  0未知 1表示版本号低于160 2表示版本号不低于160
    private String versionCode;//表示判断版本号
    private String firmwareVersion;//固件版本
    private String hardwareVersion;//硬件版本
    private String penSyncNum;//笔同步序列号
    /**
     * Outgoing hex commands in send order. The head is the command being written and is removed
     * only when its write succeeds. After release it is null, and the handler then drops new
     * commands.
     */
    private LinkedList<String> listEndCommands;
    private boolean penDown = false;

    private String savedDeviceKey; //备份设备原来的key值
    private String savedDeviceMac; //备份设备原来的Mac值
    private boolean paused; //暂停记录的标志
    private int expertAnalyzeNum; //下一个待解析的包序号
    private ConcurrentLinkedQueue<byte[]> concurrentDataLinkedQueue; //暂存等待补包后再解析的数据包
    private ConcurrentLinkedQueue<Integer> concurrentLostNumLinkedQueue;
    //离线笔记大小
    private int offLineDataCurrentSize;//当前已获取的离线数据大小
    private int offLineDataAllSize;//离线数据总大小
    private boolean offLineValid;//离线笔记是否有效
    /**
     * True during a firmware update. It makes a notify success send a version query instead of the
     * setup commands, and it lets the scan and reconnect messages run.
     */
    private boolean otaMode = false;
    /**
     * Firmware update data: one SparseArray of hex commands per package, read by keys from 0
     * upward. packageIndex picks the package being sent and moves forward each time the pen
     * accepts one.
     */
    private ArrayList<SparseArray<String>> firmwareArrayList;
    private int packageIndex;
    private int expertNum; //专家模式恢复包序号
    private boolean expertMode; //专家模式执行标志
    private String TAG = "BlePenStreamManager_tag";
    /**
     * Counts failed reconnects and notify failures during an update. Once it passes 3, the update
     * is reported as failed with status 2. connectPenDevice resets it to 0.
     */
    private int reconnectCount = 0;
    /**
     * Bound to the main looper, so queued writes, notify requests and reconnect steps all run one
     * at a time on the main thread.
     */
    private PenMessageHandler penMessageHandler = new PenMessageHandler(Looper.getMainLooper());

    /**
     * Hands raw bytes straight to BleManager, outside the command queue and its one-at-a-time
     * ordering.
     */
    public boolean sendRawData(Context contexts, byte[] btData) {
        return BleManager.getInstance().sendRawData(contexts, btData);
    }

    /**
     * Both arguments are required; a null throws IllegalArgumentException before any connection
     * attempt.
     */
    public void connectBle(BleDevice device, BleGattCallback callback) {
        if (device == null)
            throw new IllegalArgumentException("bleDevice can not be Null!");
        if (callback == null)
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        BleManager.getInstance().connect(device, callback);
    }

    /**
     * A null or empty MAC is rejected, and so is a null callback.
     */
    public void connectByMac(String mac, BleGattCallback callback) {
        if (TextUtils.isEmpty(mac))
            throw new IllegalArgumentException("mac can not be Null!");
        if (callback == null)
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        BleManager.getInstance().connect(mac, callback);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectBle(final BleDevice device) {
        if (device == null)
            throw new IllegalArgumentException("bleDevice can not be Null!");
        // The disconnect is posted rather than run inline, so it happens after the handler
        // finishes the message it is processing. The inline branch runs only if the handler field
        // is null.
        if (penMessageHandler != null) {
            penMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleManager.getInstance().disconnect(device);
                }
            });
        } else {
            BleManager.getInstance().disconnect(device);
        }
    }

    /**
     * 按Mac断开蓝牙连接
     */
    public void disconnectByMac(final String mac) {
        if (TextUtils.isEmpty(mac))
            throw new IllegalArgumentException("mac can not be Null!");
        // Posted to the handler for the same ordering reason as in disconnectBle.
        if (penMessageHandler != null) {
            penMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleManager.getInstance().disconnect(mac);
                }
            });
        } else {
            BleManager.getInstance().disconnect(mac);
        }
    }

    /**
     * Queued with a 10 ms delay, like the other command senders. The string goes in through
     * MSG_WRITE_WHAT and is written only once it reaches the head of listEndCommands. Nothing is
     * sent if the handler is null.
     */
    public void sendPrimaryCommand() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        message.obj = "0218007C";
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * 切换为被动请求模式
     */
    public void sendStandModeCommand() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        String commands = "021200FE";
        Log.d(TAG, "setStandMode: " + commands);
        message.obj = commands;
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * Sent together with sendPrimaryCommand as soon as notifications start outside update mode.
     */
    public void sendSetupCommandA() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        String commands = "02140080";
        message.obj = commands;
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * Sent after the last firmware package is accepted, when the update reports step 4 at 100
     * percent.
     */
    public void sendSetupCommandB() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        String commands = "020300BC";
        message.obj = commands;
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * 发送ota升级固件包
     */
    private void sendFirmwarePackage(int packageIndex) {
        // Reports progress before sending. With 12 packages and packageIndex 3, the percentage is
        // 3 * 100 / 12 = 25. The last package reports (n-1)*100/n, and the 100 percent report
        // comes later from handlePenWriteResult. A null or empty list sends nothing.
        if (firmwareArrayList != null && firmwareArrayList.size() > 0) {
            int length = firmwareArrayList.size();
            otaCallback.onProgress(3, "3、写入固件信息:" + packageIndex + "/" + length, packageIndex * 100 / length);
            SparseArray<String> sparseArray = firmwareArrayList.get(packageIndex);
            if (sparseArray != null) {
                int sparseLength = sparseArray.size();
                // Entries are looked up by keys 0 to size-1 in order and each is queued with no
                // delay; the write queue still sends them one after another.
                for (int i = 0; i < sparseLength; i++) {
                    String commands = sparseArray.get(i);
                    Message message = Message.obtain();
                    message.what = MSG_WRITE_WHAT;
                    message.obj = commands;
                    if (penMessageHandler != null) {
                        penMessageHandler.sendMessageDelayed(message, 0);
                    }
                }
            }
        }
    }

    /**
     * Called after a pen name arrives, after the pen rejects a firmware package with an
     * unrecognised result, and when the pen reports that update mode is over.
     */
    private void sendStatusQuery() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        String commands = "02000083";
        message.obj = commands;
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * Sent instead of the setup commands when notifications start in update mode.
     */
    private void sendVersionQuery() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        String commands = "0208002B";
        message.obj = commands;
        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * 连接手写笔
     *
     * @param bleMac
     * @param penConnectCallback
     */
    public void connectPen(String bleMac,
                           PenConnectCallback penConnectCallback) {
        // Resolves the MAC to a BleDevice through BleManager and then runs the full session setup.
        BleDevice bleDevice = BleManager.getInstance().getBleDevice(bleMac);
        connectPenDevice(bleDevice, penConnectCallback);
    }

    /**
     * 连接手写笔
     *
     * @param device
     * @param callback
     */
    public void connectPenDevice(final BleDevice device, PenConnectCallback callback) {
        // Resets the per-session state, creates the queues and callbacks the handlers use, and
        // finally asks for notifications. The key and MAC are stored in shared preferences so that
        // handlePenIap can reconnect to the same device after the pen restarts.
        bleDevice = device;
        String bleKey = device.getKey();
        String mac = device.getMac();
        SharedPreferencesUtil.getInstance(BleManager.getInstance().getContext()).putString("bleDeviceKey", bleKey);
        SharedPreferencesUtil.getInstance(BleManager.getInstance().getContext()).putString("bleDeviceMac", mac);

        // packageNum -1 tells handleCoordDataV2 to treat the next packet as the first one, so no
        // packets count as lost.
        penDown = false;
        packageNum = -1;
        reconnectCount = 0;
        otaMode = false;
        concurrentDataLinkedQueue = new ConcurrentLinkedQueue<>();
        listLostPackageNum = new ConcurrentLinkedQueue<>();
        concurrentLostNumLinkedQueue = new ConcurrentLinkedQueue<>();
        packageIndex = 0;
        this.connectCallback = callback;
        listEndCommands = new LinkedList<>();
        this.writeCallback = new BleWriteCallback() {
            //向蓝牙写入信息回调
            @Override
            public void onWriteSuccess(int code, int len, byte[] value) {
                Log.d("MinobexBle__tag", "onWriteSuccess: " + HexUtils.formatHexString(value, true));
                // The command that just finished is the queue head, so it is removed and the next
                // head, if any, is written 1 ms later. This keeps one write in flight at a time.
                if (listEndCommands != null && listEndCommands.size() > 0) {
                    listEndCommands.remove();
                }
                boolean send = listEndCommands != null && listEndCommands.size() > 0;
                if (send) {
                    String data = listEndCommands.getFirst();
                    Message message = Message.obtain();
                    message.what = MSG_WRITE_WHAT_IN_SEQUENCE;
                    message.obj = data;
                    penMessageHandler.sendMessageDelayed(message, 1);
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                BleLog.d("onWrite Failure " + exception.getDescription());
                // On failure the head stays queued and is written again after 2 ms, so the
                // commands behind it wait until it succeeds.
                if (listEndCommands != null && listEndCommands.size() > 0) {
                    String data = listEndCommands.getFirst();
                    Message message = Message.obtain();
                    message.what = MSG_WRITE_WHAT_IN_SEQUENCE;
                    message.obj = data;
                    penMessageHandler.sendMessageDelayed(message, 2);
                    BleLog.d("onWrite Failure and delaed 10 reWrite" + exception.getDescription());
                }
            }
        };
        this.notifyCallback = new BleNotifyCallback() {
            //接收蓝牙信息回调
            @Override
            public void onCharacteristicChanged(byte[] data) {
                String strResult = HexUtils.formatHexString(data, true);

                // Every notified frame goes through handleBleData, which drops frames that are too
                // short or fail the CRC.
                handleBleData(data);
            }

            @Override
            public void onNotifySuccess() {
                BleLog.d("bleNotifyCallback onNotifySuccess: ");
                // notifyReady lets the next pen-info frame record the offline total; offLineValid
                // starts out false for the new session.
                notifyReady = true;
                offLineValid = false;
                if (otaMode) {
                    sendVersionQuery();
                } else {
                    sendSetupCommandA();
                    sendPrimaryCommand();
                }

                // The connect result is delivered 1 s after notifications start, not at once, and
                // the commands above are queued before it.
                penMessageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectCallback.onConnectResult(true, "建立通讯成功");
                    }
                }, 1000);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                BleLog.d("onNotifyFailure " + exception.toString());
                // In update mode each notify failure counts toward the same limit as reconnect
                // failures, and above 3 the update is reported as failed. In every mode the link
                // is then dropped and the connection reported as failed.
                if (otaMode) {
                    reconnectCount++;
                    if (reconnectCount > 3) {
                        otaCallback.onStatus(2, "进入boot并重启重连失败");
                    }
                }
                disconnectBle(device);//断开蓝牙
                connectCallback.onConnectResult(false, "建立通讯失败");
            }
        };
        // Notifications are requested 200 ms later through MSG_NOTIFY_WHAT, once the callbacks
        // above exist.
        penMessageHandler.sendEmptyMessageDelayed(MSG_NOTIFY_WHAT, 200);
    }

    /**
     * Ends the session: it clears pending commands and firmware data, nulls the singleton so
     * getInstance makes a new one, and stops notifications on the notify characteristic. It
     * returns false when no device was ever set, otherwise the result of BleManager's stopNotify.
     */
    public boolean release() {
        notifyReady = false;
        if (firmwareArrayList != null) {
            firmwareArrayList.clear();
        }
        if (listEndCommands != null) {
            listEndCommands.clear();
            listEndCommands = null;
        }
        instance = null;
        if (bleDevice != null) {
            return BleManager.getInstance().stopNotify(bleDevice, "0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff2-0000-1000-8000-00805f9b34fb");
        } else {
            return false;
        }
    }

    /*
     * 蓝牙数据分包处理，末字节为CRC校验
     */
    private synchronized void handleBleData(byte[] penData) {
        // Frame layout as the handlers read it: byte 1 is the command, byte 2 the payload length,
        // the payload starts at byte 3 and the last byte is a CRC8 over every byte before it. A
        // frame under 2 bytes or with a CRC mismatch is dropped, with only a log line.
        int penDataLength = penData.length;
        if (penDataLength < 2) {
            BleLog.d("ignore handleBLEData penData.length < 2");
            return;
        }
        CrcCalculator crcCalculator = new CrcCalculator(CrcTable.CRC8);
        long calculateCrc = crcCalculator.calculateCrc(penData, 0, penDataLength - 1);
        int srcCrc = penData[penDataLength - 1] & 0xFF;
        if (srcCrc != calculateCrc) { //Crc比较
            BleLog.d("ignore handleBLEData: crc-->" + calculateCrc + "         srcCrc-->"
                    + srcCrc);
            return;
        }

        // Dispatches on the command byte; 0x91 and unknown commands are ignored. protocolVersion
        // stays 0 until pen info arrives, and 0 selects the V2 parser because only 1 selects V1.
        // For 0xDF in V1, a lost-packet request is sent after parsing; the V2 parser sends its
        // own.
        switch (penData[1] & 0xff) {
            case 0x80:
                handlePenIap(penData);
                break;
            case 0x82:
                handlePenWriteResult(penData);
                break;
            case 0x83: //重启
                handlePenRestart(penData);
                break;
            case 0x88:
                handleAppLocation(penData);
                break;
            case 0x8F:
                handlePenName(penData);
                break;
            case 0x90:
                handlePause(penData);
                break;
            case 0x91:
                break;
            case 0x92:
                handleResume(penData);
                break;
            case 0x94: //笔同步码
                handleSyncNumData(penData);
                break;
            case 0x95:
                handleGetRtc(penData);
                break;
            case 0x96:
                handleSetRtcResult(penData);
                break;
            case 0x97:
                handleDeleteMemoryResult(penData);
                break;
            case 0x98:
                handlePenInfoData(penData);
                break;
            case 0x99:
                handleResume(penData);
                break;
            case 0x9B:
                handleStatusReport(penData);
                break;
            case 0x9C:
                handleActiveReport(penData);
                break;
            case 0x9F:
                if (protocolVersion == 1)
                    handleCoordDataV1(penData);
                else
                    handleCoordDataV2(penData);
                break;
            case 0xC2:
                handlePenExpert(penData);
                break;
            case 0xDF:
                if (protocolVersion == 1) {
                    handleCoordDataV1(penData);
                    sendLostPackets();
                } else
                    handleCoordDataV2(penData);
                break;
            default:
                break;
        }
    }

    /**
     * 笔重启
     *
     * @param penData
     */
    private void handlePenRestart(byte[] penData) {
        // Treats a restart frame of 5 or more bytes as the end of an update. The link is dropped
        // first, then byte 3 decides the outcome. A value of 0x06 leaves update mode and saves the
        // firmware version against the sync number, but only when both are known. Any other value
        // reports status 4.
        int payloadDataLength = penData.length;
        int C = 4;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenReStart payloadDataLength<5");
            return;
        }
        disconnectBle(bleDevice);

        int result = penData[C - 1] & 0xff;
        if (result == 0x06) {
            otaMode = false;
            BleLog.d("OTA升级成功");
            if (otaCallback != null) otaCallback.onStatus(0, "OTA升级成功");
            if (!TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(penSyncNum)) {
                PenVersionStore.save(firmwareVersion, penSyncNum);
            }
        } else {
            BleLog.d("OTA升级失败");
            if (otaCallback != null) otaCallback.onStatus(4, "OTA升级失败");
        }
    }


    /**
     * 专家模式数据处理
     *
     * @param penData
     */
    private void handlePenExpert(byte[] penData) {
        // Byte 3 is the entry index the pen wants to resume from within the current package, and
        // pending MSG_EXPERT_WHAT messages are cancelled first. Entries from that index to the end
        // are queued again with a 1 ms delay, and the thread sleeps 10 ms between them. Example:
        // with 8 entries and index 3, entries 3 through 7 are resent.
        int payloadDataLength = penData.length;
        int C = 4;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenExpert payloadDataLength<5");
            return;
        }
        penMessageHandler.removeMessages(MSG_EXPERT_WHAT);
        int result = penData[C - 1] & 0xff;
        expertNum = result;//恢复的包序号
        Log.d(TAG, "handlePenExpert: expertNum" + expertNum);
        if (firmwareArrayList == null) return;
        if (packageIndex < firmwareArrayList.size() - 1) {
            SparseArray<String> sparseArray = firmwareArrayList
                    .get(packageIndex);
            int sparseLength = sparseArray.size();
            expertMode = true;
            // For a package that is not the last, the index values 5 and 133 return without
            // resending anything, though expertMode is already set.
            if (5 == expertNum || expertNum == 133)
                return;
            for (int i = expertNum; i < sparseLength; i++) {
                String commands = sparseArray.get(i);
                Message message = Message.obtain();
                message.what = MSG_WRITE_WHAT;
                message.obj = commands;
                penMessageHandler.sendMessageDelayed(message, 1);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SparseArray<String> sparseArray = firmwareArrayList
                    .get(packageIndex);
            int sparseLength = sparseArray.size();
            expertMode = true;
            // For the last package, the resend is skipped when the index equals the entry count
            // plus 5; with 8 entries, that is 13.
            if (expertNum == sparseLength + 5)
                return;
            for (int i = expertNum; i < sparseLength; i++) {
                String commands = sparseArray.get(i);
                Message message = Message.obtain();
                message.what = MSG_WRITE_WHAT;
                message.obj = commands;
                penMessageHandler.sendMessageDelayed(message, 1);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 笔写结果处理
     *
     * @param penData
     */
    private void handlePenWriteResult(byte[] penData) {
        // Handles the pen's answer to one firmware package. With 5 packages, result 0x06 at
        // indexes 0 to 3 advances and sends the next package; at index 4 it moves packageIndex to
        // 5, reports step 4 and sends sendSetupCommandB. Result 0x0F reports failure, and any
        // other result only sends a status query.
        int C = 4;
        int payloadDataLength = penData.length;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenWriteResult payloadDataLength<5");
            return;
        }

        int result = penData[C - 1] & 0XFF;
        if (result == 0x06) { //一个数据包的结果
            if (firmwareArrayList == null) return;
            if (packageIndex == firmwareArrayList.size() - 1) {
                BleLog.d("updata last package restart application");
                packageIndex++;
                otaCallback.onProgress(4, "4、笔端重启", 100);
                sendSetupCommandB();
            } else if (packageIndex < firmwareArrayList.size() - 1) {
                packageIndex++;
                sendFirmwarePackage(packageIndex);
                BleLog.d("updata package position: " + packageIndex);
            }
        } else if (result == 0x0F) {
            if (otaCallback != null) otaCallback.onStatus(4, "OTA升级失败");
        } else {
            sendStatusQuery();
        }
    }

    /**
     * 笔进入iap
     *
     * @param penData
     */
    private void handlePenIap(byte[] penData) {
        // The pen asked to enter update mode. The saved MAC is read back from preferences, the
        // link is dropped and otaMode is set; 1 s later MSG_SCANNING_WHAT starts the reconnect to
        // that MAC.
        int payloadDataLength = penData.length;
        int payloadIndex = 3;
        if (payloadDataLength < payloadIndex + 1) {
            BleLog.d("ignore handlePenIAP payloadDataLength<4");
            return;
        }

        savedDeviceKey = SharedPreferencesUtil.getInstance(BleManager.getInstance().getContext()).getString("bleDeviceKey");
        savedDeviceMac = SharedPreferencesUtil.getInstance(BleManager.getInstance().getContext()).getString("bleDeviceMac");
        disconnectBle(bleDevice);
        otaMode = true;
        penMessageHandler.sendEmptyMessageDelayed(MSG_SCANNING_WHAT, 1000);
    }


    /**
     * 获取笔名
     *
     * @param penData
     */
    private void handlePenName(byte[] penData) {
        if (penData == null)
            return;
        int payloadDataLength = penData.length;
        int payloadIndex = 3;
        if (payloadDataLength < 4) {
            BleLog.d("ignore handlePenName payloadDataLength<4");
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Byte 2 must be positive. Bytes from 3 up to but not including the CRC are taken one
        // character per byte, logged, and followed by a status query.
        if (penData[2] > 0) {
            for (int i = payloadIndex; i < payloadDataLength - 1; i++) {
                builder.append((char) (penData[i] & 0xff));
            }
            Log.d(TAG, "8F handlePenName: " + builder.toString());
            sendStatusQuery();
        }
    }

    private void handleAppLocation(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadIndex = 3;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handleAppLocation payloadDataLength<5");
            return;
        }

        // Byte 3 picks the next step: 1 starts the firmware transfer from package 0, 2 leaves
        // update mode and asks for status, and other values are ignored.
        int position = penData[payloadIndex] & 0xff;

        if (position == 1) {
            packageIndex = 0;
            sendFirmwarePackage(packageIndex);
        } else if (position == 2) {
            otaMode = false;
            sendStatusQuery();
        }
    }

    /**
     * 发送补包请求（下一包序号及丢包号列表）
     */
    private void sendLostPackets() {
        // Builds a hex command from the prefix 021F, a count byte, the next expected packet
        // number, each lost number and then a CRC8 over those bytes. Numbers keep only their low 5
        // bits, and the count is the number of lost entries plus one. Example: packageNum 4 with
        // lost [2, 3] gives 021F 03 05 02 03 followed by the CRC. With packageNum -1 the next
        // number is 00.
        Message message = Message.obtain();
        message.what = MSG_WRITE_WHAT;
        StringBuffer stringBuffer = new StringBuffer();
        String result = Integer.toHexString((packageNum + 1) & 0x1F);
        if (result.length() == 1)
            result = "0" + result;
        CrcCalculator crcCalculator = new CrcCalculator(CrcTable.CRC8);
        if (listLostPackageNum != null) {
            String lostPackageResult = Integer.toHexString((byte) (listLostPackageNum.size() + 1) & 0x1F); //低5位表示长度
            if (lostPackageResult.length() == 1)
                lostPackageResult = "0" + lostPackageResult;
            stringBuffer.append("021F").append(lostPackageResult).append(result);
            for (Integer i : listLostPackageNum) {
                String loseResult = Integer.toHexString(i & 0x1F);
                if (loseResult.length() == 1)
                    loseResult = "0" + loseResult;
                stringBuffer.append(loseResult);
            }
        } else {
            String numResult = Integer.toHexString(1);
            if (numResult.length() == 1)
                numResult = "0" + numResult;
            stringBuffer.append("021F").append(numResult).append(result);
        }
        byte[] expert = HexUtils.hexStringToBytes(stringBuffer.toString());
        long calculateCrc = crcCalculator.calculateCrc(expert, 0,
                expert.length);
        // Long.toHexString gives a single digit for values under 16, so a leading zero keeps the
        // CRC at two hex digits.
        String crc = Long.toHexString(calculateCrc);
        if (crc.length() == 1)
            crc = "0" + crc;
        stringBuffer.append(crc);
        String commands = stringBuffer.toString();
        message.obj = commands;

        if (penMessageHandler != null) {
            penMessageHandler.sendMessageDelayed(message, 1);
        }
    }

    /**
     * Rtc写设置
     * 0 写入数据成功
     * 其他 写入数据失败
     *
     * @param penData
     */
    private void handleSetRtcResult(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        int payloadIndex = 3;
        // A valid frame must hold the declared payload plus 4 bytes: three header bytes and the
        // CRC. The status at byte 3 is only logged: 0 means the clock was set, and any other value
        // means it was not.
        if (payloadDataLength < payloadLength + 4) {
            BleLog.d("ignore handSetPenRTCResult payloadDataLength<payloadLength+4");
            return;
        }
        int status = (penData[payloadIndex] & 0xff);
        if (status == 0) {
            BleLog.d("handSetPenRTCResult: 设置时间成功");
        } else {
            BleLog.d("handSetPenRTCResult: 设置时间失败");
        }
    }

    /**
     * 从笔获取时间
     */
    private void handleGetRtc(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        int payloadIndex = 3;
        if (payloadDataLength < payloadLength + 4) {
            BleLog.d("ignore handGetPenRTC payloadDataLength<payloadLength+4");
            return;
        }
        // Byte 3 onward holds a 4-byte little-endian count of seconds. It is turned into
        // milliseconds and added to a fixed base instant parsed from the literal below, then
        // passed to onPenTime. Example: bytes 10 00 00 00 give 16 s, so penTime is the base plus
        // 16000 ms.
        long sec0 = (penData[payloadIndex++] & 0xff);
        long sec1 = (penData[payloadIndex++] & 0xff) << 8;
        long sec2 = ((penData[payloadIndex++] & 0xff) << 16);
        long sec3 = ((penData[payloadIndex++] & 0xff) << 24);

        penTime = (sec0 + sec1 + sec2 + sec3) * 1000;
        try {
            String formatBaseTime = "2018-01-01 00:00:00 000";
            Date baseDate = dateFormat.parse(formatBaseTime);
            long baseTime = baseDate.getTime();
            penTime = baseTime + penTime;
            connectCallback.onPenTime(penTime);
            String formatTime = dateFormat.format(new Date(penTime));
            BleLog.d("handleCoordDataV1: get formatTime" + formatTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private synchronized void handleActiveReport(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        int payloadIndex = 3;
        if (payloadDataLength < payloadLength + 4) {
            BleLog.d("ignore handleActiveReport payloadDataLength<payloadLength+4");
            return;
        }
        // Byte 3 is a status code: 4 disconnects the pen, 5 and 8 are passed to onPenStatus, 1 is
        // only logged and any other value is ignored.
        int status = penData[payloadIndex];
        switch (status) {
            case 1:
                BleLog.d("handleActiveReport: 设备启动");
                break;
            case 4:
                BleLog.d("handleActiveReport: 断开蓝牙连接");
                disconnectBle(bleDevice);
                break;
            case 5:
                connectCallback.onPenStatus(5);
                break;
            case 8:
                connectCallback.onPenStatus(8);
                break;
        }
    }

    //暂停请求
    private void handlePause(byte[] penData) {
        // While paused, the parsers stop offline counting, V2 stops tracking losses, and the first
        // coordinate after a pen-up is not promoted to a stroke start.
        paused = true;
    }

    //继续请求
    private void handleResume(byte[] penData) {
        // Both 0x92 and 0x99 frames end a pause.
        paused = false;
    }

    private void handleStatusReport(byte[] penData) {
        // Byte 3 is passed to onPenStatus as a signed byte widened to int.
        byte result = penData[3];
        connectCallback.onPenStatus(result);
    }

    //获得笔删除存储数据结果
    private void handleDeleteMemoryResult(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        if (payloadDataLength < payloadLength + 4) {
            BleLog.d("ignore handDelectMemoryResult payloadDataLength<payloadLength+4");
            return;
        }
        // Any reply of valid length clears the offline total and validity, which stops offline
        // counting in the parsers; the reply's content is not read.
        offLineDataAllSize = 0;
        offLineValid = false;
    }

    private void handleSyncNumData(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadIndex = 3;
        // Needs at least 18 bytes. Bytes from 3 up to the CRC become the sync number string, one
        // character per byte; onVersion uses it later, and so does saving a successful update.
        if (payloadDataLength < 18) {
            BleLog.d("ignore handDelectMemoryResult payloadDataLength<18");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = payloadIndex; i < payloadDataLength - 1; i++) {
            builder.append((char) (penData[i] & 0xff));
        }
        penSyncNum = builder.toString();
        Log.d(TAG, "handPenSyncNumData: " + penSyncNum);
    }

    /**
     * 获得笔电量、存储器占用率、离线数据点数及版本号
     *
     * @param penData
     */
    private synchronized void handlePenInfoData(byte[] penData) {
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        int payloadIndex = 0;
        if (payloadDataLength < payloadLength + 4) {
            BleLog.d("ignore handleActiveReport payloadDataLength<payloadLength+4");
            return;
        }
        // A payload length of 10 puts the data at byte 3, and 12 puts it at byte 5. Ten bytes must
        // remain from that point: battery, memory use, a 4-byte little-endian offline point count,
        // 2 firmware version bytes and 2 hardware version bytes.
        if (payloadLength == 10) {
            payloadIndex = 3;
        } else if (payloadLength == 12) {
            payloadIndex = 5;
        }
        if (!hasRemaining(penData, payloadIndex, 10)) {
            BleLog.d("ignore handPenInfoData payloadDataLength too short");
            return;
        }
        BleLog.d("handPenInfoData: " + HexUtils.formatHexString(penData, true));
        batteryNum = penData[payloadIndex++] & 0xFF; //电量
        // A battery value above 100 is reported as 0.
        if (batteryNum > 100 || batteryNum < 0) {
            batteryNum = 0;
        }
        memoryNum = penData[payloadIndex++] & 0xFF;//内存
        offLineDataLength = ((penData[payloadIndex++] & 0xFF) + ((penData[payloadIndex++] & 0xFF) << 8)
                + ((penData[payloadIndex++] & 0xFF) << 16) + ((penData[payloadIndex++] & 0xFF) << 24));
        // The total is captured only for the first info frame after notifications start, and only
        // before any offline point has been counted, so later info frames leave the target alone.
        if (notifyReady && offLineDataCurrentSize == 0) {//还没记录过值
            offLineDataAllSize = offLineDataLength;
        }
        //解析固件版本号
        int minorVer = (penData[payloadIndex] & 0xf0) >> 4;//次版本号minor_ver
        int revision = penData[payloadIndex] & 0x0f;//小版本号revision
        payloadIndex++;
        int major_ver = (penData[payloadIndex++] & 0xff);//大版本号major_ver
        firmwareVersion = major_ver + "." + minorVer + "." + revision;
        versionCode = "" + major_ver + minorVer + revision;
        if (Integer.parseInt(versionCode) >= 160) {
            protocolVersion = 2;
        } else {
            protocolVersion = 1;
        }
        // The hardware version uses the same nibble layout in the following two bytes.
        int minor_hwver = (penData[payloadIndex] & 0xf0) >> 4;//硬件版本号
        int revision_hwver = penData[payloadIndex] & 0x0f;
        int major_hwver = (penData[payloadIndex + 1] & 0xff);
        StringBuffer hwStringBuffer = new StringBuffer()
                .append(major_hwver).append(".")
                .append(minor_hwver).append(".").append(revision_hwver);
        hardwareVersion = hwStringBuffer.toString();
        // For the first info frame after notify, initDevice runs unless versionCode is 132 or the
        // device is not connected, and the version and info callbacks follow 300 ms later.
        // Otherwise the callbacks run at once. notifyReady is cleared in both branches.
        if (Integer.parseInt(versionCode) != 132 && BleManager.getInstance().isConnected(bleDevice) && notifyReady) {
            BleManager.getInstance().initDevice(bleDevice);
            penMessageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectCallback.onVersion(hardwareVersion, firmwareVersion, penSyncNum);
                    connectCallback.onPenInfo(batteryNum, memoryNum, offLineDataLength);
                }
            }, 300);
            notifyReady = false;
        } else {
            connectCallback.onVersion(hardwareVersion, firmwareVersion, penSyncNum);
            connectCallback.onPenInfo(batteryNum, memoryNum, offLineDataLength);
            BleLog.d("handPenInfoData: batteryNum-->" + batteryNum + "   memoryNum" + memoryNum + "    offLineDataLength" + offLineDataLength);
            notifyReady = false;
        }
    }


    /**
     * 笔坐标数据  1.0
     * strokeNum 笔迹编号
     *
     * @param penData
     */
    private synchronized void handleCoordDataV1(byte[] penData) {
        // Parses a V1 coordinate frame. The high 5 bits of byte 3 are the packet number, and each
        // record that follows starts with its type in the low 3 bits; example: 0x2C gives packet 5
        // and type 4. Records reach onPenPoint as they are read, and an unknown type or a short
        // record stops the rest of the frame.
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
        int payloadDataLength = penData.length;
        int payloadLength = penData[2];
        int payloadIndex = 3;
        if (payloadDataLength < payloadLength + 4 || payloadDataLength < 4) {
            BleLog.d("ignore handleCoordDataV1 payloadDataLength<payloadLength+4");
            return;
        }
        //包序号为高5位，低3位同时是第一段数据的类型
        int currentPackageNum = (penData[payloadIndex] & 0xFF) >> 3;

        // The expected number is the previous one plus 1, modulo 32, so packageNum -1 expects 0. A
        // gap is only logged and parsing continues.
        if ((packageNum + 1) % 32 != currentPackageNum) { //过程丢包
            BleLog.d("ignore handleCoordDataV1 lastPackageNum -->" + packageNum + "   currentPackageNum-->" + currentPackageNum);
        }
        if (packageNum == currentPackageNum) {//与上一个包序号相同，重复的包忽略
            BleLog.d("ignore handleCoordDataV1 mPackageNum == packageNum  重复询问" + currentPackageNum);
            return;
        }
        packageNum = currentPackageNum;

        // Every record of any type adds 8 to the offline counter while a total is known and the
        // pen is not paused. Once the count passes the total, offLineValid turns false and the
        // total drops to 0, which ends the counting. Example: with a total of 16, counts 8 and 16
        // are valid, and the third record makes 24, which is invalid.
        while (payloadIndex < payloadLength) {
            if (offLineDataAllSize > 0 && !paused) {
                offLineDataCurrentSize += 8;
                BleLog.d("handleCoordDataV1: offLineDateCurrentSize" + offLineDataCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                offLineValid = !(offLineDataCurrentSize > offLineDataAllSize); //防止出现异常过大
                if (!offLineValid) {
                    offLineDataAllSize = 0;
                }
            }
            int penMode = (penData[payloadIndex++] & 0x07);
            switch (penMode) {
                case 1: //时间基准
                    if (!hasRemaining(penData, payloadIndex, 5)) {
                        BleLog.d("ignore handleCoordDataV1 record too short");
                        return;
                    }
                    // A stroke number, then 4-byte little-endian seconds since the fixed base. The
                    // result resets penTime, and later records advance it by offsets.
                    strokeNum = penData[payloadIndex++] & 0xFF;
                    long sec0 = (penData[payloadIndex++] & 0xff);
                    long sec1 = (penData[payloadIndex++] & 0xff) << 8;
                    long sec2 = ((penData[payloadIndex++] & 0xff) << 16);
                    long sec3 = ((penData[payloadIndex++] & 0xff) << 24);
                    penTime = (sec0 + sec1 + sec2 + sec3) * 1000;
                    try {
                        String formatBaseTime = "2018-01-01 00:00:00 000";
                        Date baseDate = dateFormat.parse(formatBaseTime);
                        long baseTime = baseDate.getTime();
                        penTime = baseTime + penTime;
                        String formatTime = dateFormat.format(new Date(penTime));
                        BleLog.d("handleCoordDataV1: penDown strokeNum--->" + strokeNum + "    formatTime" + formatTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The time-base record marks the pen as down and emits a point with type -26
                    // and zero coordinates.
                    penDown = true;
                    PenDataPoint downPoint = new PenDataPoint(-26,
                            pageAddress, 0, 0, 0,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(downPoint);
                    break;
                case 2: //系列编码
                    PenDataPoint penLineSerial = new PenDataPoint(-24,
                            pageAddress, 0, 0, 0,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(penLineSerial);
                    // Emits a point with type -24 and zero coordinates, then skips the record's 2
                    // bytes without reading them.
                    payloadIndex += 2;
                    break;
                case 3: //应用页地址
                    if (!hasRemaining(penData, payloadIndex, 7)) {
                        BleLog.d("ignore handleCoordDataV1 record too short");
                        return;
                    }
                    int byte1 = (penData[payloadIndex++] & 0xFF);
                    int byte2 = (penData[payloadIndex++] & 0xFF);
                    int byte3 = (penData[payloadIndex++] & 0xFF);
                    int byte4 = (penData[payloadIndex++] & 0xFF);
                    int byte5 = (penData[payloadIndex++] & 0xFF);
                    int byte6 = (penData[payloadIndex++] & 0xFF);
                    int byte7 = (penData[payloadIndex++] & 0xFF);
                    // Seven bytes pack four numbers. Owner is byte1 plus byte2's low nibble times
                    // 256. Book is byte2's high nibble plus byte3 times 16. Page and area are
                    // byte4 and byte6 plus the low nibble of byte5 and byte7 times 256. Example:
                    // 10 21 03 gives owner 16 + 256 = 272 and book 2 + 48 = 50. The string order
                    // is area.page.book.owner.
                    int area = ((byte7 & 0xf) << 8) + byte6;
                    int page = ((byte5 & 0xf) << 8) + byte4;
                    int book = ((byte2 & 0xf0) >> 4) + (byte3 << 4);
                    int owner = byte1 + ((byte2 & 0xf) << 8);
                    pageAddress = String.format("%s.%s.%s.%s", String.valueOf(area), String.valueOf(page), String.valueOf(book), String.valueOf(owner));
                    BleLog.d("handleCoordDataV1   应用页地址 pageAddres==" + pageAddress);
                    break;
                case 4:  //笔坐标
                    if (!hasRemaining(penData, payloadIndex, 7)) {
                        BleLog.d("ignore handleCoordDataV1 record too short");
                        return;
                    }
                    frameCount++;
                    // The frame number is the low 6 bits, and continuity counts 63 followed by 0
                    // as continuous. frameCount counts coordinate records.
                    int currentFrameNum = penData[payloadIndex] & 0x3f;//帧序号 0到63
                    if (currentFrameNum == 0) {
                        frameContinuous = lastFrameNum == 63;
                    } else {
                        frameContinuous = currentFrameNum == lastFrameNum + 1;
                    }
                    lastFrameNum = currentFrameNum;
                    //同一字节的高2位是压力值的低位
                    int force = ((penData[payloadIndex++] & 0xC0) >> 6);
                    // Example: 0xC5 then 0x10 gives frame 5 and force 3 + 64 = 67.
                    force += ((penData[payloadIndex++] & 0xFF) << 2);
                    long timeOffset = penData[payloadIndex++] & 0xff; //时间偏移，单位4毫秒
                    int x_coord_0 = (penData[payloadIndex++] & 0xff);//low
                    int x_coord_1 = (penData[payloadIndex++] & 0xff);
                    int y_coord_0 = (penData[payloadIndex++] & 0xff);
                    int y_coord_1 = (penData[payloadIndex++] & 0xff);

                    // Coordinates arrive low byte first. Putting them into the buffer high byte
                    // first and reading big-endian shorts, masked to 16 bits, gives unsigned
                    // values. Example: x bytes 34 12 give 0x1234, which is 4660.
                    ByteBuffer buffer = ByteBuffer.allocate(8);
                    buffer.put((byte) (x_coord_1)).put((byte) (x_coord_0))
                            .put((byte) (y_coord_1)).put((byte) (y_coord_0));
                    int x = buffer.getShort(0) & 0xFFFF;//笔坐标X
                    int y = buffer.getShort(2) & 0xFFFF;//笔坐标Y
                    // The offset byte counts 4 ms steps, so an offset of 25 adds 100 ms to
                    // penTime.
                    penTime += 4 * timeOffset;
                    String formatPenTime = dateFormat.format(new Date(penTime));
                    BleLog.d("handleCoordDataV1   x=" + x + "   y=" + y + "   frameNum: ==" + currentFrameNum
                            + "    strokeNum===" + strokeNum + "   forceNum===" + force + " formatTime" + formatPenTime);
                    PenDataPoint penCoord;
                    // A coordinate with no pen-down yet becomes a stroke start (-26) unless the
                    // pen is paused; every other coordinate is -114.
                    if (!penDown && !paused) {
                        penDown = true;
                        penCoord = new PenDataPoint(-26,
                                pageAddress, x, y, force,
                                strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    } else {
                        penCoord = new PenDataPoint(-114,
                                pageAddress, x, y, force,
                                strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    }
                    connectCallback.onPenPoint(penCoord);
                    break;
                case 5: //错误码
                    if (!hasRemaining(penData, payloadIndex, 3)) {
                        BleLog.d("ignore handleCoordDataV1 record too short");
                        return;
                    }
                    // Three bytes: a frame number in the low 6 bits, a state code and a 4 ms time
                    // offset. A -24 point with zero coordinates is emitted, and the state text is
                    // only logged.
                    int errorFrameNum = penData[payloadIndex++] & 0x3f;
                    if (errorFrameNum == 0) {
                        frameContinuous = lastFrameNum == 63;
                    } else {
                        frameContinuous = errorFrameNum == lastFrameNum + 1;
                    }
                    lastFrameNum = errorFrameNum;
                    errorCount++;
                    String errorMsg = "";
                    int stateCode = (penData[payloadIndex++] & 0xFF);
                    switch (stateCode) {
                        case 1:
                            errorMsg = "解码失败(0)";
                            break;
                        case 2:
                            errorMsg = "解码错误(非0)";
                            break;
                        case 5:
                            errorMsg = "非点阵纸";
                            break;
                    }
                    PenDataPoint penError = new PenDataPoint(-24,
                            pageAddress, 0, 0, 0,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(penError);

                    long timeOffset2 = penData[payloadIndex++] & 0x00ff;
                    penTime += 4 * timeOffset2;
                    String formatPenTime2 = dateFormat.format(new Date(penTime));
                    BleLog.d("handleCoordDataV1   errorMsg=" + errorMsg + "   frameNum: ==" + errorFrameNum
                            + "    strokeNum===" + strokeNum + " formatTime" + formatPenTime2);
                    break;
                case 6: //未解码
                    // Type 6 is skipped as 3 unread bytes.
                    payloadIndex += 3;
                    break;
                case 7: //笔抬起，附带应用页地址
                    if (!hasRemaining(penData, payloadIndex, 7)) {
                        BleLog.d("ignore handleCoordDataV1 record too short");
                        return;
                    }
                    // Emits the pen-up point (-25) with the page address that was in force before
                    // this record. It then clears penDown and replaces pageAddress with the
                    // address in this record, using the same 7-byte layout as type 3.
                    PenDataPoint penUp = new PenDataPoint(-25,
                            pageAddress, 0, 0, 0,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(penUp);
                    penDown = false;
                    int byteA = penData[payloadIndex++] & 0xff;
                    int byteB = penData[payloadIndex++] & 0xff;
                    int byteC = penData[payloadIndex++] & 0xff;
                    int byteD = penData[payloadIndex++] & 0xff;
                    int byteE = penData[payloadIndex++] & 0xff;
                    int byteF = penData[payloadIndex++] & 0xff;
                    int byteG = penData[payloadIndex++] & 0xff;
                    int areaUp = ((byteG & 0xf) << 8) + byteF;
                    int pageUp = ((byteE & 0xf) << 8) + byteD;
                    int bookUp = ((byteB & 0xf0) >> 4) + (byteC << 4);
                    int ownerUp = byteA + ((byteB & 0xf) << 8);
                    pageAddress = String.format("%s.%s.%s.%s", String.valueOf(areaUp), String.valueOf(pageUp), String.valueOf(bookUp), String.valueOf(ownerUp));
                    BleLog.d("handleCoordDataV1   penUp 应用页地址pageAddres==" + pageAddress);
                    break;
                default:
                    //未知类型无法确定长度，停止解析本包
                    return;
            }
        }
    }

    /**
     * Decides whether a V2 frame can be parsed now, tracking packet numbers modulo 32. A frame up
     * to 16 ahead of the expected number adds each skipped number to listLostPackageNum and moves
     * packageNum forward. A frame further off, or one that arrives while paused, is not treated as
     * a loss and leaves packageNum alone unless it is 0xDF. While the lost list is empty, frames
     * are parsed at once. Otherwise only the next number in order, expertAnalyzeNum, is parsed,
     * and later frames wait in concurrentDataLinkedQueue.
     */
    private synchronized void handleCoordDataV2(byte[] penData) {
        BleLog.d("handleCoordDataV2: " + HexUtils.formatHexString(penData, true));
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
        int payloadDataLength = penData.length;
        int C = 4;
        int payloadLength = (penData[2] & 0x00ff);
        if (payloadDataLength < payloadLength + C) {
            BleLog.d("ignore handleCoordDataV2 payloadDataLength<payloadLength+4");
            return;
        }
        int currentPackageNum = (penData[C - 1] & 0xFF) >> 3;//包序号为高5位
        // A repeated number is dropped. For 0xDF, the lost-packet request is sent again.
        if (packageNum == currentPackageNum) {//与上一个包序号相同，重复的包忽略
            BleLog.d("ignore handleCoordDataV2 mPackageNum == packageNum  重复询问" + currentPackageNum);
            if ((penData[1] & 0xff) == 0xDF)
                sendLostPackets();//重发
            return;
        }
        // Seeding on the first frame: packet 0 sets 31 and packet 7 sets 6, so the check below
        // sees no gap.
        if (packageNum == -1) {
            if (currentPackageNum == 0)
                packageNum = 31;
            else
                packageNum = (currentPackageNum - 1) % 32;
        }
        // Example: packageNum 30 and current 2 give an expected number of 31. Because 2 < 31, the
        // current becomes 34, which passes the window check 34 <= 47, and 31, 0 and 1 are added as
        // lost.
        int lastPackageNumTemp = (packageNum + 1) % 32;
        int currentPackageNumTemp = currentPackageNum;
        if (currentPackageNum < lastPackageNumTemp) {//序号回绕
            currentPackageNumTemp += 32;
        }
        if (!paused && lastPackageNumTemp <= currentPackageNumTemp && currentPackageNumTemp <= lastPackageNumTemp + 16) {
            if (lastPackageNumTemp != currentPackageNum) {//丢包范围[lastPackageNumTemp,currentPackageNumTemp)
                for (int i = lastPackageNumTemp; i < currentPackageNumTemp; i++) {
                    int lostPackageNum = i % 32;
                    if (!listLostPackageNum.contains(lostPackageNum)) {
                        listLostPackageNum.add(lostPackageNum);
                        Log.d(TAG, "handleCoordDataV2: lost add" + lostPackageNum);
                        for (Integer temp : listLostPackageNum) {
                            Log.d(TAG, "handleCoordDataV2: lost list " + temp);
                        }
                    }
                }
            }
            packageNum = currentPackageNum;
        }

        // A 0xDF frame always moves packageNum to its own number and sends a lost-packet request
        // listing the current gaps.
        if ((penData[1] & 0xff) == 0xDF) {
            packageNum = currentPackageNum;
            sendLostPackets();
        }
        if (listLostPackageNum.isEmpty()) {
            parseCoordDataV2(penData);
            // expertAnalyzeNum follows the last parsed number, so the in-order check is ready as
            // soon as a loss appears.
            expertAnalyzeNum = (currentPackageNum + 1) % 32;
        } else {
            // Example: 5 is next to parse while 5 and 6 are lost. Frame 7 is queued. A resent 5 is
            // parsed and removed from the lost list, and 6 becomes next; the queue head is 7, so
            // it waits. A resent 6 is then parsed, the queued 7 follows, and 8 is left as next.
            // Only the queue head is examined, so held frames drain in arrival order.
            if (currentPackageNum == expertAnalyzeNum) {
                Log.d(TAG, "handleCoordDataV2: packageNum-->" + currentPackageNum + "      mExpertAnalyzeNum-->"
                        + expertAnalyzeNum);
                parseCoordDataV2(penData);
                if (listLostPackageNum.contains(currentPackageNum)) {
                    listLostPackageNum.remove(Integer.valueOf(currentPackageNum));
                    Log.d(TAG, "handleCoordDataV2:   lost list remove  mExpertAnalyzeNum-->"
                            + expertAnalyzeNum);
                }
                expertAnalyzeNum = (expertAnalyzeNum + 1) % 32;
                byte[] tempData = concurrentDataLinkedQueue.peek();
                int tempPackageNum = -1;
                if (tempData != null) {
                    tempPackageNum = (tempData[C - 1] & 0xFF) >> 3;
                }
                //依次解析已暂存且序号连续的包
                while (expertAnalyzeNum == tempPackageNum) {
                    parseCoordDataV2(tempData);
                    concurrentDataLinkedQueue.poll(); //出列
                    Log.d(TAG, "handleCoordDataV2: concurrentLostNumLinkedQueue.poll() mExpertAnalyzeNum:" + expertAnalyzeNum);
                    expertAnalyzeNum = (expertAnalyzeNum + 1) % 32;
                    tempData = concurrentDataLinkedQueue.peek();
                    if (tempData != null) {
                        tempPackageNum = (tempData[C - 1] & 0xFF) >> 3;
                    }
                }
            } else {
                // An out-of-order frame is held whole until its number comes up.
                concurrentDataLinkedQueue.offer(penData);
                Log.d(TAG, "handleCoordDataV2: concurrentDataLinkedQueue.offer 存储  " + packageNum);
            }
        }
    }

    /**
     * True when count bytes starting at index fit inside the array. Example: length 17, index 10
     * and count 7 give 17 <= 17, which is true; a count of 8 would be false.
     */
    private static boolean hasRemaining(byte[] data, int index, int count) {
        return index >= 0 && index + count <= data.length;
    }

    /**
     * Walks the records of one V2 frame from byte 3. Types 4, 5 and 6 carry a repeat count in the
     * high 5 bits of their type byte, except that a record starting at byte 3 always counts once.
     * Each repetition reads a fixed-size entry and counts 8 more offline points. A short entry or
     * an unknown type ends the frame.
     */
    private synchronized void parseCoordDataV2(byte[] penData) {
        int payloadLength = (penData[2] & 0x00ff);
        Log.d(TAG, "handleCoordDataV2:mPackageNum--->" + packageNum);

        int payloadIndex = 3;//长度指针
        while (payloadIndex < payloadLength) {
            if (offLineDataAllSize > 0 && !paused) {
                offLineDataCurrentSize += 8;
                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDataCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                offLineValid = !(offLineDataCurrentSize > offLineDataAllSize); //防止出现异常过大
                if (!offLineValid) {
                    offLineDataAllSize = 0;
                }
            }
            int modeIndex = payloadIndex;//类型字节的位置，高5位为重复次数
            int packageMode = penData[payloadIndex++] & 0x07;
            switch (packageMode) {
                case 1://时间基准
                    if (!hasRemaining(penData, payloadIndex, 7)) {
                        BleLog.d("ignore handleCoordDataV2 record too short");
                        return;
                    }
                    BleLog.d("handleCoordDataV2 size01 penDown:----->");
                    // Seven bytes: a stroke number, a frame number, a 4 ms offset byte and 4-byte
                    // little-endian seconds. penTime becomes base + seconds * 1000 + offset * 4;
                    // example: offset 5 and 60 seconds give base + 60020 ms.
                    strokeNum = penData[payloadIndex++] & 0xFF;
                    lastFrameNum = penData[payloadIndex++] & 0xFF;
                    int uint16 = penData[payloadIndex++] & 0xFF;//时间偏移
                    long sec0 = (penData[payloadIndex++] & 0xff);
                    long sec1 = (penData[payloadIndex++] & 0xff) << 8;
                    long sec2 = ((penData[payloadIndex++] & 0xff) << 16);
                    long sec3 = ((penData[payloadIndex++] & 0xff) << 24);
                    penTime = (sec0 + sec1 + sec2 + sec3) * 1000 + uint16 * 4;//时间基准
                    try {
                        String formatBaseTime = "2018-01-01 00:00:00 000";
                        Date baseDate = dateFormat.parse(formatBaseTime);
                        long baseTime = baseDate.getTime();
                        BleLog.d("handleCoordDataV2: baseTime--->" + baseTime + "   解析timeLong" + penTime);
                        penTime = baseTime + penTime;
                        String formatTime = dateFormat.format(new Date(penTime));
                        BleLog.d("handleCoordDataV2: strokeNum--->" + strokeNum + "    formatTime" + formatTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    penDown = true;
                    PenDataPoint downPoint = new PenDataPoint(-26,
                            pageAddress, 0, 0, 0,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(downPoint);
                    break;
                case 2://系列编码
                    BleLog.d("handleCoordDataV2 size02 系列编码:");
                    // Unlike V1, the -24 point here carries the last coordinates and force.
                    PenDataPoint penLineSerial = new PenDataPoint(-24,
                            pageAddress, lastX, lastY, forceNum,
                            strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(penLineSerial);
                    payloadIndex += 2;
                    break;
                case 3://应用页地址
                    if (!hasRemaining(penData, payloadIndex, 7)) {
                        BleLog.d("ignore handleCoordDataV2 record too short");
                        return;
                    }
                    BleLog.d("handleCoordDataV2 size03 应用页地址:");
                    int byte1 = (penData[payloadIndex++] & 0xFF);
                    int byte2 = (penData[payloadIndex++] & 0xFF);
                    int byte3 = (penData[payloadIndex++] & 0xFF);
                    int byte4 = (penData[payloadIndex++] & 0xFF);
                    int byte5 = (penData[payloadIndex++] & 0xFF);
                    int byte6 = (penData[payloadIndex++] & 0xFF);
                    int byte7 = (penData[payloadIndex++] & 0xFF);
                    int area = ((byte7 & 0xf) << 8) + byte6;
                    int page = ((byte5 & 0xf) << 8) + byte4;
                    int book = ((byte2 & 0xf0) >> 4) + (byte3 << 4);
                    int owner = byte1 + ((byte2 & 0xf) << 8);
                    pageAddress = String.format("%s.%s.%s.%s", String.valueOf(area), String.valueOf(page), String.valueOf(book), String.valueOf(owner));
                    BleLog.d("handleCoordDataV2   pageAddres==" + pageAddress);
                    break;
                case 4: //笔尖的绝对坐标
                    // Example: type byte 0x1C gives type 4 and a count of 3, so three 6-byte
                    // entries are read. Masking after the shift keeps the count between 0 and 31
                    // even when the byte is negative.
                    int entryOffset = penData[modeIndex] >> 3 & 0x1f;
                    if (modeIndex == 3)
                        entryOffset = 1;
                    for (int i = 0; i < entryOffset; i++) {
                        BleLog.d("handleCoordDataV2 size04 页内绝对地址次数:" + i);
                        if (!hasRemaining(penData, payloadIndex, 6)) {
                            BleLog.d("ignore handleCoordDataV2 record too short");
                            return;
                        }
                        if (0 != i) {
                            if (offLineDataAllSize > 0 && !paused) {
                                offLineDataCurrentSize += 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDataCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                offLineValid = !(offLineDataCurrentSize > offLineDataAllSize); //防止出现异常过大
                                if (!offLineValid) {
                                    offLineDataAllSize = 0;
                                }
                            }
                        }
                        //压力值低8位，下一字节低2位为压力高位、高6位为时间偏移
                        forceNum = (penData[payloadIndex++] & 0xFF) + ((penData[payloadIndex] & 0x3) << 8);
                        // Example: bytes 2C 0D give force 44 + 256 = 300 and an offset of 3, which
                        // is 12 ms.
                        long timeOffsetH = penData[payloadIndex++] >> 2 & 0x3f;//时间
                        int x0 = (penData[payloadIndex++] & 0xff);
                        int x1 = (penData[payloadIndex++] & 0xff);
                        int y0 = (penData[payloadIndex++] & 0xff);
                        int y1 = (penData[payloadIndex++] & 0xff);
                        ByteBuffer buffer = ByteBuffer.allocate(8);
                        buffer.put((byte) (x1)).put((byte) (x0))
                                .put((byte) (y1)).put((byte) (y0));
                        // The absolute position is kept in lastX and lastY, so later relative
                        // entries and series records build on it.
                        lastX = buffer.getShort(0) & 0xFFFF;//笔坐标X
                        lastY = buffer.getShort(2) & 0xFFFF;//笔坐标Y
                        penTime += 4 * timeOffsetH;
                        String formatPenTime = dateFormat.format(new Date(penTime));
                        BleLog.d("handleCoordDataV2   x=" + lastX + "   y=" + lastY + "    strokeNum===" + strokeNum + "   mForceNum===" + forceNum + " formatTime" + formatPenTime);
                        PenDataPoint penCoord;
                        if (!penDown && !paused) {
                            penDown = true;
                            penCoord = new PenDataPoint(-26,
                                    pageAddress, lastX, lastY, forceNum,
                                    strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                        } else {
                            penCoord = new PenDataPoint(-114,
                                    pageAddress, lastX, lastY, forceNum,
                                    strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                        }
                        connectCallback.onPenPoint(penCoord);
                    }
                    break;
                case 5: //解码失败或非点阵纸
                    // Each entry is a state code and a 4 ms offset. Only penTime changes, and no
                    // point is emitted; the state text is logged.
                    int errorOffset = penData[modeIndex] >> 3 & 0x1f; //重复次数
                    if (modeIndex == 3)
                        errorOffset = 1;
                    for (int j = 0; j < errorOffset; j++) {
                        BleLog.d("handleCoordDataV2 size05 解码失败次数:" + j);
                        if (!hasRemaining(penData, payloadIndex, 2)) {
                            BleLog.d("ignore handleCoordDataV2 record too short");
                            return;
                        }
                        if (0 != j) {
                            if (offLineDataAllSize > 0 && !paused) {
                                offLineDataCurrentSize += 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDataCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                offLineValid = !(offLineDataCurrentSize > offLineDataAllSize); //防止出现异常过大
                                if (!offLineValid) {
                                    offLineDataAllSize = 0;
                                }
                            }
                        }

                        String errorMsg = "";
                        int stateCode = (penData[payloadIndex++] & 0xFF);
                        switch (stateCode) {
                            case 1:
                                errorMsg = "解码失败(0)";
                                break;
                            case 2:
                                errorMsg = "解码错误(非0)";
                                break;
                            case 5:
                                errorMsg = "非点阵纸";
                                break;
                        }

                        long timeOffsetL = penData[payloadIndex++] & 0xff;
                        penTime += 4 * timeOffsetL;
                        String formatPenTime = dateFormat.format(new Date(penTime));
                        BleLog.d("handleCoordDataV2   errorMsg=" + errorMsg + "    strokeNum===" + strokeNum + " formatTime" + formatPenTime);
                    }
                    break;
                case 6: //笔尖的相对偏移坐标
                    int entryMoveOffset = penData[modeIndex] >> 3 & 0x1f;
                    if (modeIndex == 3)
                        entryMoveOffset = 1;
                    for (int k = 0; k < entryMoveOffset; k++) {
                        BleLog.d("handleCoordDataV2 size06 页内相对偏移地址:" + k);
                        if (!hasRemaining(penData, payloadIndex, 4)) {
                            BleLog.d("ignore handleCoordDataV2 record too short");
                            return;
                        }
                        if (0 != k) {
                            if (offLineDataAllSize > 0 && !paused) {
                                offLineDataCurrentSize += 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDataCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                offLineValid = !(offLineDataCurrentSize > offLineDataAllSize); //防止出现异常过大
                                if (!offLineValid) {
                                    offLineDataAllSize = 0;
                                }
                            }
                        }
                        // Same force and time layout as type 4, followed by two signed bytes added
                        // to lastX and lastY. Example: lastX 4660 with a byte of 0xFE moves to
                        // 4658.
                        forceNum = (penData[payloadIndex++] & 0xFF) + ((penData[payloadIndex] & 0x3) << 8);
                        long timeOffsetH = penData[payloadIndex++] >> 2 & 0x3f;//时间
                        penTime += 4 * timeOffsetH;
                        String formatPenTime = dateFormat.format(new Date(penTime));
                        int x_coord = 0; //X轴偏移
                        int y_coord = 0; //Y轴偏移
                        int x_byte = (penData[payloadIndex++]);
                        int y_byte = penData[payloadIndex++];
                        x_coord += x_byte;
                        y_coord += y_byte;
                        lastX += x_coord;
                        lastY += y_coord;
                        BleLog.d("handleCoordDataV2   x=" + lastX + "   y=" + lastY + "    strokeNum===" + strokeNum + "   mForceNum===" + forceNum + " formatTime" + formatPenTime);
                        PenDataPoint penCoord;
                        if (!penDown && !paused) {
                            penDown = true;
                            penCoord = new PenDataPoint(-26,
                                    pageAddress, lastX, lastY, forceNum,
                                    strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                        } else {
                            penCoord = new PenDataPoint(-114,
                                    pageAddress, lastX, lastY, forceNum,
                                    strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                        }
                        connectCallback.onPenPoint(penCoord);
                    }
                    break;
                case 7: //笔尖抬起
                    // Five bytes: a 16-bit little-endian frame count added to lastFrameNum modulo
                    // 256, then three counters that are only logged. The pen-up point is sent
                    // before these bytes are read.
                    if (!hasRemaining(penData, payloadIndex, 5)) {
                        BleLog.d("ignore handleCoordDataV2 record too short");
                        return;
                    }
                    BleLog.d("handleCoordDataV2 size07 penUp:----->");
                    PenDataPoint penDataUp = new PenDataPoint(-25, pageAddress, 0, 0,
                            0, strokeNum, penTime, offLineValid, offLineDataAllSize, offLineDataCurrentSize);
                    connectCallback.onPenPoint(penDataUp);
                    penDown = false;
                    int byteA = (penData[payloadIndex++] & 0xFF);
                    int byteB = (penData[payloadIndex++] & 0xFF);
                    int byteC = (penData[payloadIndex++] & 0xFF);
                    int byteD = (penData[payloadIndex++] & 0xFF);
                    int byteE = (penData[payloadIndex++] & 0xFF);
                    int frameCount = byteA + (byteB << 8);
                    lastFrameNum = lastFrameNum + frameCount;
                    lastFrameNum &= 0xff;
                    Log.d(TAG, "handleCoordDataV2:  frameCount:" + frameCount + "    mFrameNum:" + lastFrameNum + "  failureCount" + byteC + "   errorCount" + byteD + "   notPageCount" + byteE);
                    break;
                default:
                    // For an unknown type the record length is unknown, so the rest of the frame
                    // is dropped.
                    Log.d(TAG, "handleCoordDataV2 default error:" + HexUtils.formatHexString(penData, true));
                    return;
            }
        }
    }

    /**
     * 发送远程命令到手写笔
     */
    class PenMessageHandler extends Handler {

        PenMessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the looper given to the constructor, which is the main looper here, so queue
         * changes, writes and reconnect steps happen on one thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sends the given command through the write path again unless expertMode is set.
                case MSG_EXPERT_WHAT: {
                    if (!expertMode) {
                        String expertCommands = (String) msg.obj;
                        Message expertMessage = Message.obtain();
                        expertMessage.what = MSG_WRITE_WHAT_IN_SEQUENCE;
                        expertMessage.obj = expertCommands;
                        sendMessageDelayed(expertMessage, 1);
                    }
                    break;
                }
                case MSG_WRITE_WHAT:
                    // Appends the command to the queue. A write is scheduled only when the queue
                    // was empty; otherwise writeCallback reaches this command later. With the
                    // queue null, the command is dropped.
                    String commands = (String) msg.obj;
                    if (listEndCommands != null) {
                        listEndCommands.add(commands);
                        if (listEndCommands.size() == 1) {
                            Message message = Message.obtain();
                            message.what = MSG_WRITE_WHAT_IN_SEQUENCE;
                            message.obj = commands;
                            sendMessageDelayed(message, 1);
                            break;
                        }
                    }
                    break;
                case MSG_WRITE_WHAT_IN_SEQUENCE:
                    String commandCurrent = (String) msg.obj;
                    // Writes the command to the write characteristic. The result comes back
                    // through writeCallback, which pops the command and sends the next one.
                    BleManager.getInstance().write(
                            bleDevice,
                            "0000fff0-0000-1000-8000-00805f9b34fb",
                            "0000fff3-0000-1000-8000-00805f9b34fb",
                            HexUtils.hexStringToBytes(commandCurrent),
                            writeCallback);
                    if (commandCurrent.startsWith("0242")) {
                        expertMode = false;
                        Message message = Message.obtain();
                        message.what = MSG_EXPERT_WHAT;
                        message.obj = commandCurrent;
                    }

                    break;
                case MSG_NOTIFY_WHAT:
                    Log.d(TAG, "MSG_NOTIFY_WHAT: " + System.currentTimeMillis());
                    // Turns on notifications on the notify characteristic; notifyCallback then
                    // sends the start-up commands or fails the connection.
                    BleManager.getInstance().notify(
                            bleDevice,
                            "0000fff0-0000-1000-8000-00805f9b34fb",
                            "0000fff2-0000-1000-8000-00805f9b34fb",
                            notifyCallback);
                    break;
                case MSG_SCANNING_WHAT:
                    // Ignored once update mode has ended, which stops the reconnect chain.
                    if (!otaMode)
                        return;
                    // Stops any scan, then connects to the saved MAC 500 ms later.
                    BleManager.getInstance().cancelScan();
                    Message message = Message.obtain();
                    message.what = MSG_CONNECTING_WHAT;
                    message.obj = savedDeviceMac;
                    penMessageHandler.sendMessageDelayed(message, 500);
                    Log.d(TAG, "onScanning and connecting: " + savedDeviceMac);
                    break;
                case MSG_CONNECTING_WHAT:
                    String mac = (String) msg.obj;
                    Log.d(TAG, "connecting : " + mac);
                    if (mac != null) {
                        BleManager.getInstance().connect(mac, new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                                Log.d(TAG, "onStartConnect: ");
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                // Only failures for the saved device count. Counting from zero,
                                // the first three disconnect and rescan after 3 s, and the fourth
                                // reports status 2.
                                String mac = bleDevice.getMac();
                                if (mac.equals(savedDeviceMac)) {
                                    Log.d(TAG, "onConnectFail: " + mac);
                                    reconnectCount++;
                                    if (reconnectCount > 3) {
                                        otaCallback.onStatus(2, "进入boot并重启重连失败");
                                    } else {
                                        disconnectBle(bleDevice);
                                        penMessageHandler.sendEmptyMessageDelayed(MSG_SCANNING_WHAT, 3000);
                                    }
                                }
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                Log.d(TAG, "onConnectSuccess: " + bleDevice.getMac() + "   --->" + System.currentTimeMillis());
                                if (connectCallback != null) {
                                    // Notifications are requested 5 s after the link comes up, and
                                    // otaMode is set so that onNotifySuccess sends the version
                                    // query.
                                    PenMessageHandler.this.sendEmptyMessageDelayed(MSG_NOTIFY_WHAT, 5000);
                                    otaMode = true;
                                }
                            }

                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                                Log.d(TAG, "onDisConnected: " + device.getMac());
                                String mac = device.getMac();
                                // In update mode, a disconnect of the saved device counts toward
                                // the same limit and schedules another scan after 3 s.
                                if (mac.equals(savedDeviceMac)) {
                                    if (otaMode) {
                                        disconnectBle(device);
                                        reconnectCount++;
                                        if (reconnectCount > 3) {
                                            otaCallback.onStatus(2, "进入boot并重启重连失败");
                                        } else {
                                            penMessageHandler.sendEmptyMessageDelayed(MSG_SCANNING_WHAT, 3000);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }
}
