/*
 * Drives a Bluetooth LE pen as a process-wide singleton. It connects, enables three notifications
 * one after another, then sends a timed series of status requests. Each request's five-second
 * timeout Runnable reports an error code unless handleNotify cancels it when the reply arrives.
 * Stroke and offline payloads are queued and parsed on one background thread as 10-byte records.
 * parsePacket keeps position, counter, time and stroke-shape state across records, buffers each
 * stroke's first dots for fitStrokeFour or fitStrokeThree, and encodes every emitted dot into
 * commandBuffer. decodeDot reads it back and adjusts it, and drawDot tags pen down, move and up
 * before the callback.
 */
package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midera.tqlpencomm.a.CharacteristicCallback;
import com.midera.tqlpencomm.a.CharacteristicWriteListener;
import com.midera.tqlpencomm.a.ConnectListener;
import com.midera.tqlpencomm.a.DescriptorListener;
import com.midera.tqlpencomm.a.PenCallback;
import com.midera.tqlpencomm.b.FileUtil;
import com.midera.tqlpencomm.b.LogUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PenCommAgent implements CharacteristicCallback, CharacteristicWriteListener, DescriptorListener {
    /**
     * Root directory for the raw-record hex dumps that handleOnlineData and handleOfflineData
     * append when debugEnabled is set.
     */
    private static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Static switch that gates the per-record hex dumps and the per-dot log line in drawDot. It is
     * shared by every caller because the class keeps a single instance.
     */
    private static boolean debugEnabled = false;
    /**
     * Upper-case address of the connected pen. It is set when the GATT connection succeeds and
     * cleared by disconnectDevice and by the failure and disconnect paths. Every request method
     * sends to this address, and connect uses it to refuse reconnecting to the same pen.
     */
    private static String connectedMac;
    /**
     * Static pen type code, 1 until the pen reports its type. applyPenType maps it to penScale and
     * penAngleOffset, and only code 3 makes the post-connect sequence request the offline list.
     */
    private static int penTypeCode = 1;
    private static PenCommAgent instance;
    /**
     * Static listener for all pen events. handleNotify checks it for null, but the connection
     * listener, the connect error paths and drawDot call it directly, so setCallback must run
     * before connecting.
     */
    private static PenCallback callback;
    /**
     * Static stroke flag for drawDot. It is false between strokes, set by the first pressed dot
     * with positive coordinates, and cleared by the next zero-force dot. decodeDot also reads it
     * to decide when to re-anchor the tilt offset.
     */
    private static boolean firstDot = false;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Tilt offset magnitude and angle offset fed to computeX and computeY. These defaults match
     * pen type 1 and are overwritten by applyPenType.
     */
    private double penScale = 2.9431;
    private int penAngleOffset = 180;
    /**
     * Integer and hundredths parts of baseX and baseY. decodeDot recomputes them and subtracts
     * them from every decoded dot.
     */
    private int xOffset;
    private int xFraction;
    private int yOffset;
    private int yFraction;
    /**
     * Coordinates from the last absolute position record; relative records add or subtract their
     * deltas from these. rawX and rawY are whole units, while fracX and fracY are fractions in
     * 1/128 units (0 to 127).
     */
    private int rawX;
    private int rawY;
    private int fracX;
    private int fracY;
    /**
     * Filter positions in float units, each a whole coordinate plus fraction/128. prev and cur are
     * the last two accepted points of the stroke, and next is the look-ahead point used when the
     * stroke ends.
     */
    private float prevX;
    private float curX;
    private float nextX;
    private float prevY;
    private float curY;
    private float nextY;
    /**
     * Whole-unit coordinates of the dot about to be encoded. The stroke filter may overwrite them
     * with extrapolated values before encoding.
     */
    private int dotX;
    private int dotY;
    private int lastDotX;
    private int lastDotY;
    private int lastFracX;
    private int lastFracY;
    /**
     * A dot held back by the stroke filter instead of being emitted. It is written out later, when
     * pendingStroke is set and the pen is in the hover state, using the time captured here rather
     * than the current one.
     */
    private int pendingX;
    private int pendingY;
    private int pendingFracX;
    private int pendingFracY;
    private int pendingForce;
    private int pendingAngle;
    private byte pendingCounter;
    private long pendingTime;
    /**
     * Turn angle in degrees at the second buffered point, between the first two segments of the
     * stroke start. Set by the fit routines.
     */
    private int strokeAngle;
    /**
     * Divisors in computeX and computeY that scale the tilt offset down.
     */
    private double scaleX = 1.524;
    private double scaleY = 1.524;
    /**
     * lastCounter is the counter of the latest start or continuation record, and nextCounter that
     * of the stroke-end record. Their wrapped difference sets how far the end-of-stroke
     * extrapolation reaches.
     */
    private int lastCounter;
    private int nextCounter;
    /**
     * Tilt offset in coordinate units derived from the pen angle. decodeDot refreshes it only at
     * stroke start or when the angle settles at a new heading.
     */
    private double baseX;
    private double baseY;
    /**
     * Counter bookkeeping for continuation records. prevCounter and curCounter are the last two
     * counters, and counterDelta is their forward distance, wrapping at 247 (equal counters count
     * as 247). The filter uses counterDelta to turn segment length into speed.
     */
    private int prevCounter;
    private int curCounter;
    private int counterDelta;
    /**
     * Position-code fields decoded from an absolute record with status 0xA0. Each ID is assembled
     * from a low part and a high part taken from different bytes, and the IDs are copied into
     * every encoded dot.
     */
    private int oidHigh;
    private int oidLow;
    private String currentText;
    private int sectionBit;
    private int ownerLow;
    private int bookLow;
    private int pageLow;
    private int sectionHigh;
    private int ownerHigh;
    private int bookHigh;
    private int pageHigh;
    private int sectionId;
    private int ownerId;
    private int bookId;
    private int pageId;
    /**
     * Force of the last decoded dot after sensitivity scaling.
     */
    private int lastForce;
    /**
     * Number of valid points in xHistory and yHistory, between 1 and 4. The continuation logic
     * analyses the window when it reaches 3 or 4 and slides it back to 2 or 3.
     */
    private int strokeCount;
    /**
     * Turn-angle limit in degrees for the filter. Each continuation record resets it to 30, 45 or
     * 60 by step length, so longer steps tolerate sharper turns.
     */
    private int threshold30 = 30;
    /**
     * Limits for the speed-to-length ratio (6) and for speed (10) in the filter's jump tests.
     */
    private int thresholdSmall = 6;
    private int thresholdTiny = 10;
    /**
     * Continuation and end records seen since the current stroke started. Values 1 to 3 index
     * dotBuffer while the stroke start is still being collected.
     */
    private int strokeSegments = 0;
    /**
     * Float copies of the buffered start dots for the fit routines; only indices 0 to 3 are used.
     */
    private float[] fitX = new float[5];
    private float[] fitY = new float[5];
    /**
     * strokeFlag is set when a stroke-end record is handled and cleared at stroke start;
     * strokeActive marks that a stroke has started. Together they let a new start close a previous
     * stroke that never got its end record.
     */
    private boolean strokeFlag = false;
    private boolean strokeActive = false;
    /**
     * Set when the four-point analysis sees a severe jump; the stroke-end path clears it.
     */
    private int splitFlag = 0;
    /**
     * Book and page of the stroke in progress in drawDot. Pressed dots on another book or page are
     * dropped until the pen lifts.
     */
    private int pageIdCur = -1;
    private int bookIdCur = -1;
    /**
     * Coordinate mode for decodeDot. Modes 0 and 2 turn tiled compact coordinates into one large
     * plane, and mode 2 then re-splits that plane into 315 by 309 tiles. The default 1 leaves
     * coordinates as encoded.
     */
    private int coordMode = 1;
    /**
     * Time of the current record in milliseconds: header records set it and relative records add
     * signed deltas. lastTimeMs keeps the last offline relative-record time, so the next offline
     * header can be kept from going backwards.
     */
    private long timeMs = 0L;
    private long lastTimeMs = 0L;
    /**
     * Set by the status nibble of each record: statuses 0x80, 0xA0 and 0xB0 set it, while 0x40,
     * 0x60 and 0x70 clear it. It selects between the compact and the full encoding of
     * commandBuffer and gates emitting the held-back dot.
     */
    private boolean penHover = false;
    /**
     * Cleared by the public request wrappers. The LED notifications report the full pen status
     * only when it is true and pendingLedRequest is positive.
     */
    private Boolean pendingLedAck = false;
    private int penMode;
    private float dotFloatX;
    private float dotFloatY;
    /**
     * Last pressed dot of the stroke in drawDot, used to measure step sizes; null between strokes.
     */
    private Dot lastDot = null;
    /**
     * maxStep is the larger-axis size of the latest move step plus one, and lastStep the same for
     * the lift step. Their ratio decides whether the lift dot snaps back to the last pressed
     * position.
     */
    private double maxStep = 1.0;
    private double lastStep = 1.0;
    /**
     * Holds up to four dots from the start of a stroke, with fractions still in 1/128 units.
     * dotUsed marks the dots the fit routines reject, so the flush skips them.
     */
    private Dot[] dotBuffer = new Dot[5];
    private boolean[] dotUsed = new boolean[5];
    /**
     * bufferCount is how many dotBuffer slots are filled. bufferState is 0 while collecting and 1
     * when the buffer must be flushed on this record. It becomes 2 after flushing, so later
     * records of the stroke skip the flush.
     */
    private int bufferCount = 0;
    private int bufferState = 0;
    /**
     * True when fitting runs from a stroke-end record and false when it runs from the fourth
     * continuation record. It decides whether the fit also sets the look-ahead point and may
     * rewrite the end dot's position.
     */
    private boolean fitMode = false;
    /**
     * Compared with turn angles in degrees, not with distances. A turn of 65 degrees or more with
     * a one-step counter gap pins the stroke end to the current point.
     */
    private int minDistance = 65;
    /**
     * Distance-ratio limit for the four-point split test in fitStrokeFour.
     */
    private double ratioLimit = 8.0;
    /**
     * Position of the first dot of the latest stroke, compared at the next stroke start.
     */
    private float startX = 0.0F;
    private float startY = 0.0F;
    /**
     * Set by fitStrokeFour when every distance ratio is large. The next continuation record
     * resolves it by deciding which buffered pair of dots to drop.
     */
    private boolean pendingSplit = false;
    /**
     * timeSyncPending and needTimeSync must both be true for a time reply to set timeOffset.
     * needTimeSync is cleared after the first such reply and set again when the offline notify is
     * enabled, so the offset is taken once per connection.
     */
    private boolean timeSyncPending;
    private boolean needTimeSync;
    /**
     * Phone clock minus pen clock in milliseconds. parsePacket adds it to offline header times.
     */
    private long timeOffset;
    /**
     * Chooses which callback the offline-upload status reply fires. The upload status and continue
     * replies clear it.
     */
    private boolean offlineUploadOn;
    private GattManager gattManager;
    private BluetoothGatt gatt;
    private BleScanner scanner;
    /**
     * Chooses the scanner path in stopScan; the constructor sets it from the SDK level.
     */
    private boolean useLeScan = true;
    private BleScanner.ScanListener scanListener = null;
    /**
     * The single background thread running offlineDispatcher. It is started once in the
     * constructor and its loop has no exit.
     */
    private Thread dispatchThread = null;
    /**
     * Last OID seen and how many times in a row it repeated. An OID is reported only from its
     * third consecutive arrival.
     */
    private long lastOid = 0L;
    private int oidRepeat = 0;
    /**
     * Hands stroke and offline payloads from the GATT callback thread to the dispatcher thread.
     * Connection loss, connection failure and a confirmed offline stop clear it.
     */
    private ConcurrentLinkedQueue<Packet> packetQueue = new ConcurrentLinkedQueue<>();
    /**
     * Final correction stage in drawDot. It is reset when the connection ends or an offline upload
     * starts or is stopped.
     */
    private PenPointCorrector dotFilter = new PenPointCorrector();
    /**
     * Accumulates pen settings from replies and is passed whole to onPenStatusChanged.
     */
    private PenStatus penStatus = new PenStatus();
    private int pendingLedRequest = 0;
    /**
     * Pressure level reported by the pen. scaleForSensitivity multiplies or divides force by it,
     * and level 2 leaves force unchanged.
     */
    private byte sensitivity = 2;
    /**
     * offlineTotal is the expected number of 10-byte offline records, taken from the list reply.
     * offlineProgress counts records received in this upload, and percent progress is their ratio.
     */
    private int offlineTotal = 0;
    private int offlineProgress = 0;
    private Boolean offlineFlag = false;
    /**
     * Pen-angle anchors for the tilt offset. angleAnchorX is the angle the offset was last
     * computed from, and angleAnchorZ follows small drifts, so a new heading is recognised only
     * once it is steady.
     */
    private int angleAnchorX = 0;
    private int angleAnchorY = 0;
    private int angleAnchorZ = 0;

    /**
     * strokeDone marks that a zero-force dot already closed the stroke, so later zero-force
     * records are dropped. strokeStep counts zero-force 0xB0 records and lets the third one close
     * the stroke. Every subtype-2 header record resets both.
     */
    private boolean strokeDone = false;
    private int strokeStep = 0;
    /**
     * Scratch encoding shared by parsePacket and decodeDot. The full layout uses bytes 0 to 20 and
     * the compact layout bytes 0 to 16. A stroke start may resend whatever it still holds, so it
     * must keep the last emitted dot between records.
     */
    private byte[] commandBuffer = new byte[62];
    /**
     * Sliding window of up to four recent filter points. angleHistory holds the turn angles at the
     * window's two inner points.
     */
    private float[] xHistory = new float[4];
    private float[] yHistory = new float[4];
    private int[] angleHistory = new int[2];
    /**
     * Set when the filter accepts a point but still holds an earlier dot back. The pending dot is
     * emitted after the current one if penHover is true.
     */
    private boolean pendingStroke = false;

    private BleWriter gattWriter;
    private ConnectListener connectListener;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private Runnable offlineDispatcher;
    private Runnable connectTimeout;
    /**
     * From here down, except noopRunnable, each Runnable only reports its own error code to the
     * callback when a callback is set. A request method posts its Runnable with a five-second
     * delay, and the matching reply in handleNotify removes it.
     */
    private Runnable nameTimeout;
    private Runnable nameStatusTimeout;
    private Runnable macTimeout;
    private Runnable firmwareTimeout;
    private Runnable mcuTimeout;
    private Runnable batteryTimeout;
    private Runnable timeTimeout;
    private Runnable writeTimeTimeout;
    private Runnable autoOffTimeout;
    private Runnable autoOffStatusTimeout;
    private Runnable factoryResetTimeout;
    private Runnable usedMemTimeout;
    private Runnable autoOnTimeout;
    private Runnable autoOnStatusTimeout;
    private Runnable beepTimeout;
    private Runnable beepStatusTimeout;
    private Runnable sensitivityTimeout;
    private Runnable sensitivityStatusTimeout;
    private Runnable ledTimeout;
    private Runnable penTypeTimeout;
    private Runnable dataTypeTimeout;
    private Runnable writeLedTimeout;
    private Runnable noopRunnable;
    private Runnable penLedTimeout;
    private Runnable dotTypeTimeout;
    private Runnable pressureTimeout;
    private Runnable ledStatusTimeout;
    private Runnable offlineListTimeout;
    private Runnable offlineUploadTimeout;
    private Runnable offlineStopTimeout;
    private Runnable offlineDeleteTimeout;
    private Runnable offlinePauseTimeout;
    private Runnable offlineContinueTimeout;
    private Application application;
    /**
     * Main-looper handler that runs every timeout and the delayed post-connect requests.
     */
    private Handler handler;

    /**
     * Builds all listeners and timeout Runnables, then sets up the GATT manager, the main-thread
     * handler and the pen scale, and starts the dispatcher thread. Being private, it runs only
     * through getInstance.
     */
    private PenCommAgent(Application application) {
        this.timeSyncPending = true;
        this.needTimeSync = true;
        this.timeOffset = 0L;
        this.offlineUploadOn = false;
        // Connection lifecycle. Success starts service discovery, and successful discovery starts
        // the notify chain. A failure, failed discovery or disconnect tears the link down and
        // clears connectedMac.
        this.connectListener = new ConnectListener() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status, int newState) {
                // The connect timeout must be removed first, or it would fire five seconds after
                // connect and tear down a working link.
                handler.removeCallbacks(connectTimeout);
                LogUtil.info("PenCommAgent", "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
                connectedMac = gatt.getDevice().getAddress().toUpperCase();
                // Service discovery is the first step of the chain; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            }

            // Failure tears down the link and discards its state like a disconnect, but tells the
            // listener through onReset rather than onDisconnected.
            @Override
            public void onConnectFailure(BluetoothGatt gatt, BleException2 exception, int status) {
                handler.removeCallbacks(connectTimeout);
                LogUtil.error("PenCommAgent", "BLEConnectListener onConnectFailure status=" + status + ",bleException:" + exception.getDescription());
                String macAddress = gatt.getDevice().getAddress().toUpperCase();
                disconnectDevice(macAddress);
                callback.onReset();
                connectedMac = null;
                // Queued payloads, offline progress and filter state belong to the lost link, so
                // they are dropped before a new connection can deliver data. The disconnect path
                // below does the same.
                packetQueue.clear();
                offlineProgress = 0;
                dotFilter.reset();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.error("PenCommAgent", "BLEConnectListener onServicesDiscovered status=" + status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String macAddress = gatt.getDevice().getAddress().toUpperCase();
                    // Starts the descriptor chain. Each successful descriptor write in
                    // onDescriptorWrite enables the next notification.
                    enableCommandNotify(macAddress);
                } else {
                    String macAddress = gatt.getDevice().getAddress().toUpperCase();
                    disconnectDevice(macAddress);
                    callback.onReset();
                    connectedMac = null;
                }
            }

            @Override
            public void onDisconnected(BluetoothGatt gatt, int status, int newState) {
                String macAddress = gatt.getDevice().getAddress().toUpperCase();
                LogUtil.error("PenCommAgent", "BLEConnectListener onDisConnected mac=" + macAddress);
                disconnectDevice(macAddress);
                callback.onDisconnected();
                connectedMac = null;
                packetQueue.clear();
                offlineProgress = 0;
                dotFilter.reset();
            }
        };
        // Forwards legacy LE scan results to the scan listener when one is set.
        this.scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (scanListener != null) {
                    scanListener.onDeviceFound(device, rssi, scanRecord);
                }
            }
        };
        // Dispatcher loop: it drains the queue in arrival order while holding the queue lock,
        // routing each payload by its online flag, then sleeps 1 ms. Exceptions are printed and
        // the loop continues, so it runs for the life of the process.
        this.offlineDispatcher = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // This block holds the queue lock and both handlers are synchronized on
                        // this object, so payloads are parsed strictly one at a time in queue
                        // order. The record-to-record state in parsePacket depends on that order.
                        synchronized (packetQueue) {
                            while (!packetQueue.isEmpty()) {
                                Packet packet = packetQueue.poll();
                                if (packet != null) {
                                    boolean online = packet.online;
                                    byte[] data = packet.data;
                                    if (online) {
                                        handleOnlineData(data);
                                    } else {
                                        handleOfflineData(data);
                                    }
                                }
                            }
                        }
                        Thread.sleep(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Fires five seconds after connect unless the connection listener removed it first. It
        // acts only if a GATT handle is still held: it disconnects, drops the handle and reports
        // code 0x60.
        this.connectTimeout = new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    String macAddress = gatt.getDevice().getAddress();
                    disconnectDevice(macAddress);
                    gatt = null;
                    callback.onErrorCode(0x60);
                }
            }
        };
        this.nameTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x61);
                }
            }
        };
        this.nameStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x62);
                }
            }
        };
        this.macTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x63);
                }
            }
        };
        this.firmwareTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x64);
                }
            }
        };
        this.mcuTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x80);
                }
            }
        };
        this.batteryTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x65);
                }
            }
        };
        this.timeTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x66);
                }
            }
        };
        this.writeTimeTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x67);
                }
            }
        };
        this.autoOffTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x68);
                }
            }
        };
        this.autoOffStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x69);
                }
            }
        };
        this.factoryResetTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7E);
                }
            }
        };
        this.usedMemTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7F);
                }
            }
        };
        this.autoOnTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6A);
                }
            }
        };
        this.autoOnStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6B);
                }
            }
        };
        this.beepTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6C);
                }
            }
        };
        this.beepStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6D);
                }
            }
        };
        this.sensitivityTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6E);
                }
            }
        };
        this.sensitivityStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x6F);
                }
            }
        };
        this.ledTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x70);
                }
            }
        };
        this.penTypeTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x73);
                }
            }
        };
        this.dataTypeTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x75);
                }
            }
        };
        this.writeLedTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x77);
                }
            }
        };
        this.noopRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        this.penLedTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x76);
                }
            }
        };
        this.dotTypeTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x74);
                }
            }
        };
        this.pressureTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x72);
                }
            }
        };
        this.ledStatusTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x71);
                }
            }
        };
        this.offlineListTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x78);
                }
            }
        };
        this.offlineUploadTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x79);
                }
            }
        };
        this.offlineStopTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7A);
                }
            }
        };
        this.offlineDeleteTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7D);
                }
            }
        };
        this.offlinePauseTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7B);
                }
            }
        };
        this.offlineContinueTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorCode(0x7C);
                }
            }
        };
        this.application = application;
        // Decides which scan stopScan stops: the scanner object on SDK 21 and later, the adapter's
        // legacy LE scan before that.
        this.useLeScan = isLollipopOrLater();
        // The five Dot slots are created once and reused for every stroke; later code only
        // overwrites their fields.
        for (int i = 0; i < 5; ++i) {
            this.dotBuffer[i] = new Dot();
        }
        initGattManager();
        // The handler is bound to the main looper, so timeouts and the delayed requests run on the
        // main thread, apart from the dispatcher and GATT callback threads.
        this.handler = new Handler(Looper.getMainLooper());
        // Applies the static type code, which may already hold a value reported earlier in the
        // process.
        applyPenType(penTypeCode);
        // Starts the single dispatcher thread; since the constructor runs once per process, one
        // dispatcher serves every connection.
        if (this.dispatchThread == null) {
            this.dispatchThread = new Thread(this.offlineDispatcher);
        }
        this.dispatchThread.start();
    }

    /**
     * Lazily creates the singleton under a lock on a string literal, checking twice so the common
     * path takes no lock. The Application passed after the first call is ignored.
     */
    public static PenCommAgent getInstance(Application application) {
        if (PenCommAgent.instance == null) {
            synchronized ("PenCommAgent") {
                if (PenCommAgent.instance == null) {
                    PenCommAgent.instance = new PenCommAgent(application);
                }
            }
        }
        return PenCommAgent.instance;
    }

    private void initGattManager() {
        this.gattManager = new GattManager();
    }

    /**
     * SDK 21 is the level from which the scanner-object path is used instead of the legacy LE scan
     * callback.
     */
    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Sets tilt scale and angle offset for a pen type. Types 0 and 3 use a 17-degree offset with
     * scales 3.3641 and 4.3841. Types 1, 2 and any other code share scale 2.9431 with a 180-degree
     * offset.
     */
    private void applyPenType(int penType) {
        switch (penType) {
            case 0: {
                this.penScale = 3.3641;
                this.penAngleOffset = 17;
                break;
            }
            case 1: {
                this.penScale = 2.9431;
                this.penAngleOffset = 180;
                break;
            }
            case 2: {
                this.penScale = 2.9431;
                this.penAngleOffset = 180;
                break;
            }
            case 3: {
                this.penScale = 4.3841;
                this.penAngleOffset = 17;
                break;
            }
            default: {
                this.penScale = 2.9431;
                this.penAngleOffset = 180;
                break;
            }
        }
    }

    /**
     * Routes each notification by characteristic UUID. Stroke and offline data are wrapped in a
     * Packet, tagged online or offline, and queued for the dispatcher. Command replies are decoded
     * right here on the GATT callback thread, and other UUIDs are ignored.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        if (uuid.equals(PenUuids.STROKE_CHARACTERISTIC)) {
            Packet packet = new Packet();
            packet.data = value;
            packet.online = true;
            packetQueue.add(packet);
        } else if (uuid.equals(PenUuids.COMMAND_CHARACTERISTIC)) {
            handleNotify(value);
        } else if (uuid.equals(PenUuids.OFFLINE_CHARACTERISTIC)) {
            Packet packet = new Packet();
            packet.data = value;
            packet.online = false;
            packetQueue.add(packet);
        }
    }

    /**
     * Splits an offline payload into 10-byte records and parses each as offline, updating upload
     * progress; a payload whose length is not a multiple of 10 is logged and skipped whole.
     * Progress is the percent of records received, clamped up to 1 and reported only below 100:
     * with 500 expected and 2 received, 0.4 becomes 1. Reaching the total exactly sleeps one
     * second on the dispatcher, then reports the last percent and onPowerChanged(true).
     * Exceptions, including from the callback, are printed.
     */
    private synchronized void handleOfflineData(byte[] value) {
        int dataLength = value.length;
        Log.i("PenCommAgent", "splitOfflineData length=" + dataLength + ",gProgressNum=" + this.offlineProgress);
        try {
            int gProgressSize;
            if (dataLength % 10 == 0) {
                // Progress is counted only with a callback set and a known total; otherwise the
                // percent stays 0.
                if (callback != null && this.offlineTotal > 0) {
                    this.offlineProgress += dataLength / 10;
                    gProgressSize = (int) ((float) this.offlineProgress / this.offlineTotal * 100.0F);
                    if (gProgressSize <= 0) {
                        gProgressSize = 1;
                    }
                    if (gProgressSize < 100) {
                        callback.onSizeReceived(gProgressSize);
                    }
                } else {
                    gProgressSize = 0;
                }
                for (int i = 0; i < dataLength / 10; i++) {
                    byte[] newData = new byte[10];
                    System.arraycopy(value, i * 10, newData, 0, 10);
                    parsePacket(newData, false);
                    if (debugEnabled) {
                        String log = Integer.toHexString(newData[0] & 255) + " " +
                                Integer.toHexString(newData[1] & 255) + " " +
                                Integer.toHexString(newData[2] & 255) + " " +
                                Integer.toHexString(newData[3] & 255) + " " +
                                Integer.toHexString(newData[4] & 255) + " " +
                                Integer.toHexString(newData[5] & 255) + " " +
                                Integer.toHexString(newData[6] & 255) + " " +
                                Integer.toHexString(newData[7] & 255) + " " +
                                Integer.toHexString(newData[8] & 255) + " " +
                                Integer.toHexString(newData[9] & 255);
                        FileUtil.appendLine(log, storageDir, "dataOffline.txt");
                    }
                }
            } else {
                Log.e("PenCommAgent", "splitOfflineData: error data");
                gProgressSize = 0;
            }
            // The finish report fires only when the count is exactly equal to the total; both
            // being zero also counts as equal.
            if (this.offlineProgress == this.offlineTotal) {
                Thread.sleep(1000L);
                Log.i("PenCommAgent", "offline finish---> gOfflineNum=" + this.offlineTotal + ",gProgressNum=" + this.offlineProgress + ",progress=" + gProgressSize);
                callback.onSizeReceived(gProgressSize);
                callback.onPowerChanged(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits an online payload into 10-byte records and parses each as online; a payload whose
     * length is not a multiple of 10 is dropped silently. An exception in one record is printed,
     * and the rest of the payload still runs.
     */
    private synchronized void handleOnlineData(byte[] bs) {
        int byteLength = bs.length;
        if (byteLength % 10 == 0) {
            for (int i = 0; i < byteLength / 10; i++) {
                byte[] bs2 = new byte[10];
                System.arraycopy(bs, i * 10, bs2, 0, 10);
                try {
                    this.parsePacket(bs2, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PenCommAgent.debugEnabled) {
                    FileUtil.appendLine(
                            Integer.toHexString(bs2[0] & 0xFF) + " " +
                                    Integer.toHexString(bs2[1] & 0xFF) + " " +
                                    Integer.toHexString(bs2[2] & 0xFF) + " " +
                                    Integer.toHexString(bs2[3] & 0xFF) + " " +
                                    Integer.toHexString(bs2[4] & 0xFF) + " " +
                                    Integer.toHexString(bs2[5] & 0xFF) + " " +
                                    Integer.toHexString(bs2[6] & 0xFF) + " " +
                                    Integer.toHexString(bs2[7] & 0xFF) + " " +
                                    Integer.toHexString(bs2[8] & 0xFF) + " " +
                                    Integer.toHexString(bs2[9] & 0xFF), storageDir, "dataOnline.txt");
                }
            }
        }
    }

    /**
     * Decodes one 10-byte record and, if it yields a dot, passes it through the stroke filter and
     * the encoder. Byte 0 selects the record family. 0xFE carries an absolute position (subtype 1)
     * or a header with angle, force, counter and time (subtype 2). 0xFC carries a signed time
     * delta and a position relative to the last absolute one. Bits 4 to 7 of byte 2 give a status
     * that sets penHover and decides whether the record ends a stroke. Unknown families and
     * subtypes produce nothing.
     */
    private void parsePacket(byte[] packet, Boolean online) throws Exception {
        short force = 0;
        byte counter = 0;
        short angle = 0;
        Dot dot = new Dot();
        int commandId = packet[0] & 0xFF;
        String action = "";
        boolean valid;
        switch (commandId) {
            case 254: {
                switch (packet[1] & 0x0F) {
                    case 1: {
                        // Bits 4 to 7 of byte 1 are saved as the pen mode; bits 0 to 3 held the
                        // subtype.
                        this.penMode = (packet[1] & 0xF0) >> 4;
                        // Status 0x60 gives a 14-bit X from bytes 4 and 5 and a 14-bit Y from byte
                        // 8 and the top six bits of byte 9. Byte 4 = 0x12 and byte 5 = 0x34 give X
                        // = 0x1234 = 4660; byte 8 = 0x05 and byte 9 = 0x0C give Y = 5*64 + 3 =
                        // 323. Only two of Y's seven fraction bits are here; the header record
                        // adds the rest.
                        if ((packet[2] & 0xF0) == 96) {
                            this.penHover = false;
                            this.rawX = ((packet[4] & 0x3F) << 8) + (packet[5] & 0xFF);
                            this.fracX = (packet[6] & 0xFE) >> 1;
                            this.rawY = ((packet[8] & 0xFF) << 6) + ((packet[9] & 0xFC) >> 2);
                            this.fracY = (packet[9] & 0x03) << 5;
                            this.dotX = this.rawX;
                            this.dotY = this.rawY;
                            // An absolute record only sets the base point; no dot is emitted until
                            // the header or relative records that follow.
                            valid = false;
                        } else if ((packet[2] & 0xF0) == 64) {
                            this.penHover = false;
                            valid = true;
                        } else if ((packet[2] & 0xF0) == 128) {
                            this.penHover = true;
                            valid = true;
                        } else if ((packet[2] & 0xF0) == 160) {
                            // Status 0xA0 packs page identifiers around the coordinates. Section,
                            // owner, book and page are each built from a low and a high part
                            // spread over bytes 3 to 9. ownerHigh 2 with ownerLow 3 gives owner
                            // 2*16 + 3 = 35, and sectionHigh 1 with sectionBit 0 gives section 2.
                            this.penHover = true;
                            this.oidHigh = ((packet[3] & 0x7F) << 16) + ((packet[4] & 0xFF) << 8) + (packet[5] & 0xFF);
                            this.oidLow = ((packet[6] & 0x01) << 22) + ((packet[7] & 0xFF) << 14) + ((packet[8] & 0xFF) << 6) + ((packet[9] & 0xFC) >> 2);
                            this.sectionBit = (packet[3] & 0x40) >> 6;
                            this.sectionHigh = packet[6] & 0x01;
                            this.ownerLow = (packet[3] & 0x3C) >> 2;
                            this.ownerHigh = (packet[7] & 0xF0) >> 4;
                            this.ownerId = this.ownerHigh * 16 + this.ownerLow;
                            this.sectionId = this.sectionHigh * 2 + this.sectionBit;
                            // Sections 0 to 2 give the book 10 bits and X and Y 9 bits each.
                            // Section 3 gives the book 4 bits and X and Y 12 bits each. Both
                            // layouts give the page 8 bits.
                            switch (this.sectionId) {
                                case 0:
                                case 1:
                                case 2: {
                                    this.bookLow = ((packet[3] & 0x03) << 3) + ((packet[4] & 0xE0) >> 5);
                                    this.bookHigh = ((packet[7] & 0x0F) << 1) + ((packet[8] & 0x80) >> 7);
                                    this.pageLow = (packet[4] & 0x1E) >> 1;
                                    this.pageHigh = (packet[8] & 0x78) >> 3;
                                    this.bookId = this.bookHigh * 32 + this.bookLow;
                                    this.pageId = this.pageHigh * 16 + this.pageLow;
                                    this.rawX = ((packet[4] & 0x01) << 8) + (packet[5] & 0xFF);
                                    this.rawY = ((packet[8] & 0x07) << 6) + ((packet[9] & 0xFC) >> 2);
                                    break;
                                }
                                case 3: {
                                    this.bookLow = (packet[3] & 0x03);
                                    this.bookHigh = (packet[7] & 0x0C) >> 2;
                                    this.pageLow = (packet[4] & 0xF0) >> 4;
                                    this.pageHigh = ((packet[7] & 0x03) << 2) + ((packet[8] & 0xC0) >> 6);
                                    this.bookId = this.bookHigh * 4 + this.bookLow;
                                    this.pageId = this.pageHigh * 16 + this.pageLow;
                                    this.rawX = ((packet[4] & 0x0F) << 8) + (packet[5] & 0xFF);
                                    this.rawY = ((packet[8] & 0x3F) << 6) + ((packet[9] & 0xFC) >> 2);
                                    break;
                                }
                                default:
                                    break;
                            }
                            this.fracX = (packet[6] & 0xFE) >> 1;
                            this.fracY = (packet[9] & 0x03) << 5;
                            this.dotX = this.rawX;
                            this.dotY = this.rawY;
                            valid = false;
                        } else {
                            valid = true;
                        }
                        break;
                    }
                    // Header record. The top five bits of byte 2 complete Y's fraction, whose two
                    // high bits came from the absolute record at positions 5 and 6. A 9-bit angle,
                    // a 10-bit force and an 8-bit counter follow. It also resets the per-stroke
                    // end markers.
                    case 2: {
                        this.fracY += (packet[2] & 0xF8) >> 3;
                        angle = (short) (((packet[2] & 0x07) << 6) + ((packet[3] & 0xFC) >> 2));
                        force = (short) (((packet[3] & 0x03) << 8) + (packet[4] & 0xFF));
                        counter = packet[5];
                        this.currentText = "";
                        this.strokeDone = false;
                        this.strokeStep = 0;
                        // Online time is phone time minus a parsed base date; offline time comes
                        // from the record itself.
                        if (online) {
                            try {
                                this.timeMs = System.currentTimeMillis();
                                Date startTime = this.timeFormat.parse("");
                                this.timeMs -= startTime.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Offline time is four little-endian bytes of pen seconds, scaled to
                            // milliseconds and moved onto the phone clock with timeOffset.
                            this.timeMs = (packet[6] & 0xFF) + ((packet[7] << 8) & 0xFF00) + ((packet[8] << 16) & 0xFF0000) + ((packet[9] << 24) & 0xFF000000);
                            this.timeMs = this.timeMs * 1000L + this.timeOffset;
                            // Keeps offline times increasing. A time at most one second at or
                            // behind the last one becomes last + 8 ms, so last 5000 and new 4500
                            // give 5008; a larger step back is kept as read.
                            if (this.timeMs <= this.lastTimeMs && this.lastTimeMs - this.timeMs < 1000L) {
                                this.timeMs = this.lastTimeMs + 8L;
                            }
                        }
                        valid = true;
                        action = "";
                        break;
                    }
                    default: {
                        valid = false;
                        break;
                    }
                }
                break;
            }
            case 252: {
                // The time delta is a signed byte
                byte timeDelta = (byte) (packet[1] & 0xFF);
                // A byte of 0xF6 subtracts 10 ms. Only offline times are remembered in lastTimeMs,
                // for the header check.
                this.timeMs += timeDelta;
                if (!online) {
                    this.lastTimeMs = this.timeMs;
                }
                if ((packet[2] & 0xF0) == 96) {
                    this.penHover = false;
                    // Bit 2 of byte 2 is the sign of the X delta, and its eight-bit magnitude is
                    // byte 2's low two bits then byte 3's top six. Byte 2 = 0x65 and byte 3 = 0x08
                    // give +(64 + 2) = 66, so X is rawX + 66. Y is built the same way from bytes 4
                    // and 5, and each fraction is seven bits straddling the following bytes.
                    if ((packet[2] & 0x04) == 4) {
                        this.dotX = this.rawX + ((packet[2] & 0x03) << 6) + ((packet[3] & 0xFC) >> 2);
                    } else if ((packet[2] & 0x04) == 0) {
                        this.dotX = this.rawX - (((packet[2] & 0x03) << 6) + ((packet[3] & 0xFC) >> 2));
                    }
                    this.fracX = ((packet[3] & 0x03) << 5) + ((packet[4] & 0xF8) >> 3);
                    if ((packet[4] & 0x04) == 4) {
                        this.dotY = this.rawY + ((packet[4] & 0x03) << 6) + ((packet[5] & 0xFC) >> 2);
                    } else if ((packet[4] & 0x04) == 0) {
                        this.dotY = this.rawY - (((packet[4] & 0x03) << 6) + ((packet[5] & 0xFC) >> 2));
                    }
                    this.fracY = ((packet[5] & 0x03) << 5) + ((packet[6] & 0xF8) >> 3);
                    angle = (short) (((packet[6] & 0x07) << 6) + ((packet[7] & 0xFC) >> 2));
                    force = (short) (((packet[7] & 0x03) << 8) + (packet[8] & 0xFF));
                    counter = packet[9];
                    // A pressed dot is stored as the last good position. The first zero-force dot
                    // closes the stroke; later zero-force ones are dropped until the next header
                    // resets strokeDone.
                    if (force != 0) {
                        this.lastDotX = this.dotX;
                        this.lastDotY = this.dotY;
                        this.lastFracX = this.fracX;
                        this.lastFracY = this.fracY;
                        action = "";
                        valid = true;
                    } else if (this.strokeDone) {
                        valid = false;
                    } else {
                        this.strokeDone = true;
                        this.strokeStep = 3;
                        action = "";
                        valid = true;
                    }
                } else if ((packet[2] & 0xF0) == 112) {
                    this.penHover = false;
                    counter = packet[9];
                    angle = (short) (((packet[6] & 0x07) << 6) + ((packet[7] & 0xFC) >> 2));
                    force = (short) (((packet[7] & 0x03) << 8) + (packet[8] & 0xFF));
                    // Status 0x70 carries no usable position, so pressed records are dropped. The
                    // first zero-force one closes the stroke one step beyond the current point, at
                    // 2*cur - prev: cur 10.5 and prev 10.0 give 11.0.
                    if (force > 0) {
                        valid = false;
                    } else if (force == 0) {
                        action = "";
                        if (this.strokeDone) {
                            valid = false;
                        } else {
                            this.strokeDone = true;
                            this.strokeStep = 3;
                            action = "";
                            this.dotFloatX = this.curX * 2.0f - this.prevX;
                            this.dotFloatY = this.curY * 2.0f - this.prevY;
                            // Converts the float back to a whole part and a 1/128 fraction via
                            // hundredths: 11.25 gives 1125, whole part 11 and fraction 25*128/100
                            // = 32.
                            int scaledX = (int) (this.dotFloatX * 100.0f);
                            this.dotX = scaledX / 100;
                            this.fracX = scaledX % 100 * 128 / 100;
                            int scaledY = (int) (this.dotFloatY * 100.0f);
                            this.dotY = scaledY / 100;
                            this.fracY = scaledY % 100 * 128 / 100;
                            valid = true;
                        }
                    } else {
                        valid = true;
                    }
                } else if ((packet[2] & 0xF0) == 64) {
                    this.penHover = false;
                    valid = true;
                } else if ((packet[2] & 0xF0) == 128) {
                    this.penHover = true;
                    valid = true;
                } else if ((packet[2] & 0xF0) == 160) {
                    this.penHover = true;
                    if ((packet[2] & 0x04) == 4) {
                        this.dotX = this.rawX + ((packet[2] & 0x03) << 6) + ((packet[3] & 0xFC) >> 2);
                    } else if ((packet[2] & 0x04) == 0) {
                        this.dotX = this.rawX - (((packet[2] & 0x03) << 6) + ((packet[3] & 0xFC) >> 2));
                    }
                    this.fracX = ((packet[3] & 0x03) << 5) + ((packet[4] & 0xF8) >> 3);
                    if ((packet[4] & 0x04) == 4) {
                        this.dotY = this.rawY + ((packet[4] & 0x03) << 6) + ((packet[5] & 0xFC) >> 2);
                    } else if ((packet[4] & 0x04) == 0) {
                        this.dotY = this.rawY - (((packet[4] & 0x03) << 6) + ((packet[5] & 0xFC) >> 2));
                    }
                    this.fracY = ((packet[5] & 0x03) << 5) + ((packet[6] & 0xF8) >> 3);
                    angle = (short) (((packet[6] & 0x07) << 6) + ((packet[7] & 0xFC) >> 2));
                    force = (short) (((packet[7] & 0x03) << 8) + (packet[8] & 0xFF));
                    counter = packet[9];
                    if ((this.currentText == "") && (force > 0)) {
                        return;
                    }
                    if (force == 0) {
                        if (this.strokeDone) {
                            valid = false;
                        } else {
                            this.strokeDone = true;
                            this.strokeStep = 3;
                            action = "";
                            valid = true;
                        }
                    } else {
                        this.lastDotX = this.dotX;
                        this.lastDotY = this.dotY;
                        this.lastFracX = this.fracX;
                        this.lastFracY = this.fracY;
                        action = "";
                        valid = true;
                    }
                } else if ((packet[2] & 0xF0) == 176) {
                    this.penHover = true;
                    counter = packet[9];
                    angle = (short) (((packet[6] & 0x07) << 6) + ((packet[7] & 0xFC) >> 2));
                    force = (short) (((packet[7] & 0x03) << 8) + (packet[8] & 0xFF));
                    if (force > 0) {
                        valid = false;
                    } else if (force == 0) {
                        action = "";
                        if (this.strokeDone || this.strokeStep != 2) {
                            ++this.strokeStep;
                            valid = false;
                        } else {
                            this.strokeDone = true;
                            this.strokeStep = 3;
                            action = "";
                            this.dotFloatX = this.curX;
                            this.dotFloatY = this.curY;
                            int scaledX = (int) (this.dotFloatX * 100.0f);
                            this.dotX = scaledX / 100;
                            this.fracX = scaledX % 100 * 128 / 100;
                            int scaledY = (int) (this.dotFloatY * 100.0f);
                            this.dotY = scaledY / 100;
                            this.fracY = scaledY % 100 * 128 / 100;
                            valid = true;
                        }
                    } else {
                        valid = true;
                    }
                } else {
                    valid = true;
                }
                break;
            }
            default: {
                valid = false;
                break;
            }
        }
        if (valid) {
            dot.Counter = counter & 0xFF;
            dot.SectionID = this.sectionId;
            dot.OwnerID = this.ownerId;
            dot.BookID = this.bookId;
            dot.PageID = this.pageId;
            dot.x = this.dotX;
            dot.fx = this.fracX * 100 / 128;
            dot.y = this.dotY;
            dot.fy = this.fracY * 100 / 128;
            dot.force = force;
            dot.angle = angle;
            // 0 starts a stroke, 1 continues it, 2 ends it
            int actionIndex = -1;
            // The phase is picked by comparing the action's hash with three constants and then its
            // content. An action matching none leaves actionIndex at -1 and skips all phase
            // handling below.
            int hashCode = action.hashCode();
            if (hashCode != -1908049086) {
                if (hashCode != 315360137) {
                    if (hashCode == 315628216 && action.equals("")) {
                        actionIndex = 1;
                    }
                } else if (action.equals("")) {
                    actionIndex = 0;
                }
            } else if (action.equals("")) {
                actionIndex = 2;
            }
            switch (actionIndex) {
                // Stroke start: resets the counters and the buffer and stores this dot as
                // dotBuffer[0]. Nothing is emitted for it yet, because bufferState goes to 0; the
                // dot goes out when the buffer flushes.
                case 0: {
                    this.strokeSegments = 0;
                    this.prevCounter = -1;
                    this.curCounter = counter & 0xFF;
                    this.lastCounter = counter & 0xFF;
                    // If the previous stroke never received an end record and its last filter
                    // point stayed within 120 units of its own start on both axes, a closing dot
                    // is sent. It reuses the last encoded dot with bytes 11 and 12 cleared and the
                    // counter byte advanced. startX and curX still describe the previous stroke
                    // here, since they are reset further down.
                    if (this.strokeActive && !this.strokeFlag
                            && Math.abs(this.startX - this.curX) < 120.0f && Math.abs(this.startY - this.curY) < 120.0f) {
                        this.commandBuffer[11] = 0;
                        this.commandBuffer[12] = 0;
                        this.commandBuffer[0]++;
                        // Counters wrap at 247
                        if ((this.commandBuffer[0] & 0xFF) > 246) {
                            this.commandBuffer[0] = 0;
                        }
                        this.dispatchDot(this.commandBuffer, online, this.penHover);
                    }
                    this.bufferCount = 0;
                    this.bufferState = 0;
                    this.fitMode = false;
                    for (int n = 0; n < 5; ++n) {
                        this.dotUsed[n] = false;
                    }
                    this.dotBuffer[0].Counter = counter & 0xFF;
                    this.dotBuffer[0].x = this.dotX;
                    // Fractions stay in 1/128 units in the buffer, matching the fraction bytes of
                    // the encoding.
                    this.dotBuffer[0].fx = this.fracX;
                    this.dotBuffer[0].y = this.dotY;
                    this.dotBuffer[0].fy = this.fracY;
                    this.dotBuffer[0].force = force;
                    this.dotBuffer[0].angle = angle;
                    this.dotBuffer[0].timelong = this.timeMs;
                    ++this.bufferCount;
                    this.strokeActive = true;
                    this.strokeFlag = false;
                    this.curX = this.dotX + this.fracX / 128.0f;
                    this.curY = this.dotY + this.fracY / 128.0f;
                    this.prevX = this.curX;
                    this.prevY = this.curY;
                    this.startX = this.curX;
                    this.startY = this.curY;
                    this.strokeCount = 1;
                    this.pendingStroke = false;
                    this.xHistory[this.strokeCount - 1] = this.curX;
                    this.yHistory[this.strokeCount - 1] = this.curY;
                    this.currentText = "";
                    this.pendingSplit = false;
                    break;
                }
                // Continuation: advances prev and cur, measures the step, and tracks the forward
                // counter gap; a jump from 245 to 2 counts as 2 + 247 - 245 = 4.
                case 1: {
                    this.prevX = this.curX;
                    this.prevY = this.curY;
                    this.curX = this.dotX + this.fracX / 128.0f;
                    this.curY = this.dotY + this.fracY / 128.0f;
                    double tempx = Math.sqrt((this.curX - this.prevX) * (this.curX - this.prevX) + (this.curY - this.prevY) * (this.curY - this.prevY));
                    ++this.strokeSegments;
                    this.lastCounter = counter & 0xFF;
                    this.prevCounter = this.curCounter;
                    this.curCounter = counter & 0xFF;
                    if (this.curCounter > this.prevCounter) {
                        this.counterDelta = this.curCounter - this.prevCounter;
                    } else {
                        this.counterDelta = this.curCounter + 247 - this.prevCounter;
                    }
                    // A zero step is made tiny so later ratios never divide by zero.
                    if (tempx == 0.0) {
                        tempx = 1.0E-6;
                    }
                    // Longer steps widen the turn limit: a step of 2.0 units sets it to 45
                    // degrees, and a step above 3.2 sets it to 60.
                    if (tempx > 3.2) {
                        this.threshold30 = 60;
                    } else if (tempx > 1.6) {
                        this.threshold30 = 45;
                    } else {
                        this.threshold30 = 30;
                    }
                    // Resolves a split that fitStrokeFour left open. If this step is longer than
                    // the distance from the second window point to the current point, buffered
                    // dots 2 and 3 are dropped and the window keeps points 0 and 1. Otherwise dots
                    // 0 and 1 are dropped and points 2 and 3 move to the front.
                    if (this.pendingSplit) {
                        this.pendingSplit = false;
                        float px = this.xHistory[1];
                        float py = this.yHistory[1];
                        if (tempx > Math.sqrt((this.curX - px) * (this.curX - px) + (this.curY - py) * (this.curY - py))) {
                            this.dotUsed[2] = true;
                            this.dotUsed[3] = true;
                            this.strokeCount = 3;
                            this.prevX = this.xHistory[0];
                            this.prevY = this.yHistory[0];
                            this.curX = this.xHistory[1];
                            this.curY = this.yHistory[1];
                        } else {
                            this.dotUsed[0] = true;
                            this.dotUsed[1] = true;
                            this.xHistory[0] = this.xHistory[2];
                            this.yHistory[0] = this.yHistory[2];
                            this.xHistory[1] = this.xHistory[3];
                            this.yHistory[1] = this.yHistory[3];
                            this.strokeCount = 3;
                            this.prevX = this.xHistory[0];
                            this.prevY = this.yHistory[0];
                            this.curX = this.xHistory[1];
                            this.curY = this.yHistory[1];
                        }
                    }
                    ++this.strokeCount;
                    this.xHistory[this.strokeCount - 1] = this.curX;
                    this.yHistory[this.strokeCount - 1] = this.curY;
                    // The first three continuation records fill dotBuffer slots 1 to 3 and return
                    // without emitting. The fourth buffered dot triggers fitStrokeFour and a flush
                    // later in this call. A split still open after the fit returns again and waits
                    // for the next record.
                    if (this.strokeSegments <= 3) {
                        this.dotBuffer[this.strokeSegments].Counter = counter & 0xFF;
                        this.dotBuffer[this.strokeSegments].x = this.dotX;
                        this.dotBuffer[this.strokeSegments].fx = this.fracX;
                        this.dotBuffer[this.strokeSegments].y = this.dotY;
                        this.dotBuffer[this.strokeSegments].fy = this.fracY;
                        this.dotBuffer[this.strokeSegments].force = force;
                        this.dotBuffer[this.strokeSegments].angle = angle;
                        this.dotBuffer[this.strokeSegments].timelong = this.timeMs;
                        ++this.bufferCount;
                        if (this.bufferCount != 4) {
                            return;
                        }
                        this.fitMode = false;
                        this.bufferState = 1;
                        this.fitStrokeFour();
                        // Slot 3 holds the current record, which the final encoding below sends,
                        // so the flush skips it.
                        this.dotUsed[3] = true;
                        if (this.pendingSplit) {
                            return;
                        }
                    }
                    // Analysis runs when the window holds four points, or three once the stroke
                    // has three segments and the step exceeds 1.5 units; && binds tighter than ||
                    // here.
                    if (this.strokeCount > 2 && this.strokeSegments >= 3 && tempx > 1.5 || this.strokeCount == 4) {
                        if (this.strokeCount == 3) {
                            // Three-point check. angleHistory[0] is the turn at the middle point,
                            // speed is the newest segment length per counter step, and ratio is
                            // speed over the previous segment length. With len01 0.2, len12 10 and
                            // a counter gap of 1, ratio is 50, which passes the third jump test
                            // below.
                            this.angleHistory[0] = this.angleDiff(this.angleOf(this.xHistory[0], this.yHistory[0], this.xHistory[1], this.yHistory[1]), this.angleOf(this.xHistory[1], this.yHistory[1], this.xHistory[2], this.yHistory[2]));
                            double len01 = Math.sqrt((this.xHistory[1] - this.xHistory[0]) * (this.xHistory[1] - this.xHistory[0]) + (this.yHistory[1] - this.yHistory[0]) * (this.yHistory[1] - this.yHistory[0]));
                            if (len01 == 0.0) {
                                len01 = 1.0E-6;
                            }
                            double len12 = Math.sqrt((this.xHistory[2] - this.xHistory[1]) * (this.xHistory[2] - this.xHistory[1]) + (this.yHistory[2] - this.yHistory[1]) * (this.yHistory[2] - this.yHistory[1]));
                            double speed = len12 / this.counterDelta;
                            if (speed == 0.0) {
                                speed = 1.0E-6;
                            }
                            double ratio = speed / len01;
                            // Jump tests: a new segment far faster than the previous one is
                            // treated as a glitch. The record emits nothing, cur steps back to the
                            // middle point, and the window slides so the new point becomes its
                            // second entry.
                            if (ratio > 60.0 && len01 > 1.0E-6 && this.angleHistory[0] >= 20 || ratio > 2000000.0 && len01 >= 1.0E-6) {
                                this.prevX = this.xHistory[0];
                                this.prevY = this.yHistory[0];
                                this.curX = this.xHistory[1];
                                this.curY = this.yHistory[1];
                                this.xHistory[0] = this.xHistory[1];
                                this.yHistory[0] = this.yHistory[1];
                                this.xHistory[1] = this.xHistory[2];
                                this.yHistory[1] = this.yHistory[2];
                                this.strokeCount = 2;
                                return;
                            }
                            if (ratio > 15.0 && len01 > 0.1 && this.angleHistory[0] >= 150 || ratio > 30.0 && len01 > 0.05 && this.angleHistory[0] >= 150) {
                                this.prevX = this.xHistory[0];
                                this.prevY = this.yHistory[0];
                                this.curX = this.xHistory[1];
                                this.curY = this.yHistory[1];
                                this.xHistory[0] = this.xHistory[1];
                                this.yHistory[0] = this.yHistory[1];
                                this.xHistory[1] = this.xHistory[2];
                                this.yHistory[1] = this.yHistory[2];
                                this.strokeCount = 2;
                                return;
                            }
                            if (ratio > 20.0 && len01 > 0.1 || ratio > 40.0 && len01 > 0.05) {
                                this.prevX = this.xHistory[0];
                                this.prevY = this.yHistory[0];
                                this.curX = this.xHistory[1];
                                this.curY = this.yHistory[1];
                                this.xHistory[0] = this.xHistory[1];
                                this.yHistory[0] = this.yHistory[1];
                                this.xHistory[1] = this.xHistory[2];
                                this.yHistory[1] = this.yHistory[2];
                                this.strokeCount = 2;
                                return;
                            }
                            // Shallow turn. A ratio of at least 6 with speed of at least 10, or a
                            // ratio above 12 over a segment longer than 0.1, replaces the new
                            // point by the straight extrapolation 2*h1 - h0 and emits nothing. A
                            // ratio above 6, or from 1 to 6 with a previous segment over 0.3,
                            // holds the dot as pending. Otherwise the window slides and the dot is
                            // emitted.
                            if (this.angleHistory[0] < this.threshold30) {
                                if (!(ratio < this.thresholdSmall) && !(speed < this.thresholdTiny)) {
                                    this.strokeCount = 2;
                                    this.xHistory[2] = this.xHistory[1] * 2.0f - this.xHistory[0];
                                    this.yHistory[2] = this.yHistory[1] * 2.0f - this.yHistory[0];
                                    this.xHistory[0] = this.xHistory[1];
                                    this.yHistory[0] = this.yHistory[1];
                                    this.xHistory[1] = this.xHistory[2];
                                    this.yHistory[1] = this.yHistory[2];
                                    this.curX = this.xHistory[1];
                                    this.curY = this.yHistory[1];
                                    return;
                                }
                                if (ratio > this.thresholdSmall * 2 && len01 > 0.1) {
                                    this.strokeCount = 2;
                                    this.xHistory[2] = this.xHistory[1] * 2.0f - this.xHistory[0];
                                    this.yHistory[2] = this.yHistory[1] * 2.0f - this.yHistory[0];
                                    this.xHistory[0] = this.xHistory[1];
                                    this.yHistory[0] = this.yHistory[1];
                                    this.xHistory[1] = this.xHistory[2];
                                    this.yHistory[1] = this.yHistory[2];
                                    this.curX = this.xHistory[1];
                                    this.curY = this.yHistory[1];
                                    return;
                                }
                                if (ratio <= this.thresholdSmall && ratio >= 1.0 && len01 > 0.3 || ratio > this.thresholdSmall) {
                                    this.pendingCounter = counter;
                                    this.pendingX = this.dotX;
                                    this.pendingFracX = this.fracX;
                                    this.pendingY = this.dotY;
                                    this.pendingFracY = this.fracY;
                                    this.pendingForce = force;
                                    this.pendingAngle = angle;
                                    this.pendingTime = this.timeMs;
                                    return;
                                }
                                this.xHistory[0] = this.xHistory[1];
                                this.yHistory[0] = this.yHistory[1];
                                this.xHistory[1] = this.xHistory[2];
                                this.yHistory[1] = this.yHistory[2];
                                this.strokeCount = 2;
                                break;
                            }
                            // Sharp turn: the ratio is weighted by the counter gap. A weighted
                            // ratio of at least 6 with speed of at least 10 replaces the point by
                            // the straight extrapolation; otherwise the dot is held as pending.
                            // Both return without emitting.
                            double weighted = ratio * this.counterDelta;
                            if (!(weighted < this.thresholdSmall) && !(speed < this.thresholdTiny)) {
                                this.strokeCount = 2;
                                this.xHistory[2] = this.xHistory[1] * 2.0f - this.xHistory[0];
                                this.yHistory[2] = this.yHistory[1] * 2.0f - this.yHistory[0];
                                this.xHistory[0] = this.xHistory[1];
                                this.yHistory[0] = this.yHistory[1];
                                this.xHistory[1] = this.xHistory[2];
                                this.yHistory[1] = this.yHistory[2];
                                this.curX = this.xHistory[1];
                                this.curY = this.yHistory[1];
                                return;
                            }
                            this.pendingCounter = counter;
                            this.pendingX = this.dotX;
                            this.pendingFracX = this.fracX;
                            this.pendingY = this.dotY;
                            this.pendingFracY = this.fracY;
                            this.pendingForce = force;
                            this.pendingAngle = angle;
                            this.pendingTime = this.timeMs;
                            return;
                        }
                        // Four-point check: the same tests one point later, on points 1, 2 and 3.
                        // Each rejection returns with strokeCount 3, so the next record overwrites
                        // history[3] and the rejected point is forgotten. The strongest cases also
                        // set splitFlag.
                        if (this.strokeCount == 4) {
                            this.angleHistory[1] = this.angleDiff(this.angleOf(this.xHistory[1], this.yHistory[1], this.xHistory[2], this.yHistory[2]), this.angleOf(this.xHistory[2], this.yHistory[2], this.xHistory[3], this.yHistory[3]));
                            double len12 = Math.sqrt((this.xHistory[2] - this.xHistory[1]) * (this.xHistory[2] - this.xHistory[1]) + (this.yHistory[2] - this.yHistory[1]) * (this.yHistory[2] - this.yHistory[1]));
                            if (len12 == 0.0) {
                                len12 = 1.0E-6;
                            }
                            double len23 = Math.sqrt((this.xHistory[3] - this.xHistory[2]) * (this.xHistory[3] - this.xHistory[2]) + (this.yHistory[3] - this.yHistory[2]) * (this.yHistory[3] - this.yHistory[2]));
                            double speed = len23 / this.counterDelta;
                            if (speed == 0.0) {
                                speed = 1.0E-6;
                            }
                            double ratio = speed / len12;
                            if (ratio > 60.0 && len12 > 1.0E-6 && this.angleHistory[1] >= 20 || ratio > 2000000.0 && len12 >= 1.0E-6 || ratio > 12.0 && len12 >= 0.1 && this.angleHistory[1] >= 60) {
                                this.strokeCount = 3;
                                this.splitFlag = 1;
                                return;
                            }
                            this.splitFlag = 0;
                            if (ratio > 15.0 && len12 > 0.1 && this.angleHistory[1] >= 150 || ratio > 30.0 && len12 > 0.05 && this.angleHistory[1] >= 150) {
                                this.strokeCount = 3;
                                return;
                            }
                            if (ratio > 20.0 && len12 > 0.1 || ratio > 40.0 && len12 > 0.05) {
                                this.strokeCount = 3;
                                return;
                            }
                            if (this.angleHistory[1] >= this.threshold30) {
                                double weighted = ratio * this.counterDelta;
                                if (!(weighted < this.thresholdSmall) && !(speed < this.thresholdTiny)) {
                                    this.strokeCount = 3;
                                    return;
                                }
                                if (weighted > this.thresholdSmall * 2 && len12 > 0.1) {
                                    this.strokeCount = 3;
                                    return;
                                }
                                // Sharp turn without a jump: the front of the window is rebuilt
                                // from an extrapolated point and point 3, and the dot is emitted.
                                this.pendingStroke = false;
                                this.xHistory[2] = this.xHistory[1] * 2.0f - this.xHistory[0];
                                this.yHistory[2] = this.yHistory[1] * 2.0f - this.yHistory[0];
                                this.xHistory[0] = this.xHistory[2];
                                this.yHistory[0] = this.yHistory[2];
                                this.xHistory[1] = this.xHistory[3];
                                this.yHistory[1] = this.yHistory[3];
                                this.strokeCount = 2;
                                break;
                            }
                            if (!(ratio < this.thresholdSmall) && !(speed < this.thresholdTiny)) {
                                this.strokeCount = 3;
                                return;
                            }
                            // Shallow turn without a jump: the window keeps points 2 and 3, and
                            // pendingStroke asks for the held-back dot to be emitted after this
                            // one.
                            this.xHistory[0] = this.xHistory[2];
                            this.yHistory[0] = this.yHistory[2];
                            this.xHistory[1] = this.xHistory[3];
                            this.yHistory[1] = this.yHistory[3];
                            this.pendingStroke = true;
                            this.strokeCount = 2;
                        }
                        break;
                    }
                    // Three points without analysis: the window slides to keep the last two.
                    if (this.strokeCount == 3) {
                        this.xHistory[0] = this.xHistory[1];
                        this.yHistory[0] = this.yHistory[1];
                        this.xHistory[1] = this.xHistory[2];
                        this.yHistory[1] = this.yHistory[2];
                        this.strokeCount = 2;
                    }
                    break;
                }
                // Stroke end. A short stroke fills or fits the start buffer. A longer one uses
                // this point as a look-ahead to decide the final position. strokeFlag marks the
                // stroke as properly ended for the next start.
                case 2: {
                    ++this.strokeSegments;
                    // End straight after the start: only dotBuffer[0] exists, so the flush sends
                    // the start dot and then this end dot.
                    if (this.strokeSegments == 1) {
                        this.strokeFlag = true;
                        this.bufferState = 1;
                        this.dotUsed[2] = true;
                        this.dotUsed[3] = true;
                        break;
                    }
                    // Short stroke: the end dot joins the buffer, and the three- or four-point fit
                    // runs with fitMode set, which may also rewrite the end position.
                    if (this.strokeSegments <= 3) {
                        this.strokeFlag = true;
                        this.dotBuffer[this.strokeSegments].Counter = counter & 0xFF;
                        this.dotBuffer[this.strokeSegments].x = this.dotX;
                        this.dotBuffer[this.strokeSegments].fx = this.fracX;
                        this.dotBuffer[this.strokeSegments].y = this.dotY;
                        this.dotBuffer[this.strokeSegments].fy = this.fracY;
                        this.dotBuffer[this.strokeSegments].force = force;
                        this.dotBuffer[this.strokeSegments].angle = angle;
                        this.dotBuffer[this.strokeSegments].timelong = this.timeMs;
                        this.bufferState = 1;
                        this.fitMode = true;
                        ++this.bufferCount;
                        if (this.bufferCount == 3) {
                            this.fitStrokeThree();
                        } else if (this.bufferCount == 4) {
                            this.fitStrokeFour();
                        }
                        this.dotUsed[3] = true;
                        break;
                    }
                    this.strokeFlag = true;
                    this.nextCounter = counter & 0xFF;
                    this.nextX = this.dotX + this.fracX / 128.0f;
                    this.nextY = this.dotY + this.fracY / 128.0f;
                    double _dist = Math.sqrt((this.nextX - this.curX) * (this.nextX - this.curX) + (this.nextY - this.curY) * (this.nextY - this.curY));
                    // With three points and a long final step, the turn at the last window point
                    // decides between two cases. Either prev and cur step back to the first two
                    // points, or the window moves to the end point and the held-back dot is
                    // flagged for emission.
                    if (this.strokeCount == 3 && _dist > 1.5) {
                        this.xHistory[3] = this.nextX;
                        this.yHistory[3] = this.nextY;
                        this.angleHistory[1] = this.angleDiff(this.angleOf(this.xHistory[1], this.yHistory[1], this.xHistory[2], this.yHistory[2]), this.angleOf(this.xHistory[2], this.yHistory[2], this.xHistory[3], this.yHistory[3]));
                        if (this.angleHistory[1] >= this.threshold30) {
                            this.prevX = this.xHistory[0];
                            this.prevY = this.yHistory[0];
                            this.curX = this.xHistory[1];
                            this.curY = this.yHistory[1];
                            this.pendingStroke = false;
                            this.xHistory[0] = this.xHistory[1];
                            this.yHistory[0] = this.yHistory[1];
                            this.xHistory[1] = this.xHistory[3];
                            this.yHistory[1] = this.yHistory[3];
                        } else {
                            this.xHistory[0] = this.xHistory[2];
                            this.yHistory[0] = this.yHistory[2];
                            this.xHistory[1] = this.xHistory[3];
                            this.yHistory[1] = this.yHistory[3];
                            this.pendingStroke = true;
                        }
                    }
                    if (this.strokeCount == 3 && !this.pendingStroke || this.splitFlag == 1) {
                        this.splitFlag = 0;
                    }
                    // _angle0 is the angle between prev→cur and prev→next. ratio is the
                    // per-counter length of the final step over the previous step. The counter gap
                    // uses the counter of the last continuation record and wraps at 247.
                    int _angle0 = this.angleDiff(this.angleOf(this.prevX, this.prevY, this.curX, this.curY), this.angleOf(this.prevX, this.prevY, this.nextX, this.nextY));
                    double _dist1 = Math.sqrt((this.curX - this.prevX) * (this.curX - this.prevX) + (this.curY - this.prevY) * (this.curY - this.prevY));
                    if (_dist1 == 0.0) {
                        _dist1 = 1.0E-6;
                    }
                    double _dist2 = Math.sqrt((this.nextX - this.curX) * (this.nextX - this.curX) + (this.nextY - this.curY) * (this.nextY - this.curY));
                    if (_dist2 == 0.0) {
                        _dist2 = 1.0E-6;
                    }
                    int counterGap;
                    if (this.nextCounter > this.lastCounter) {
                        counterGap = this.nextCounter - this.lastCounter;
                    } else {
                        counterGap = this.nextCounter + 247 - this.lastCounter;
                    }
                    double ratio = _dist2 / counterGap / _dist1;
                    // A long final step almost in line with the stroke is replaced by extending
                    // cur along prev→cur by the counter gap: gap 2, prev 10 and cur 11 give 3*11 -
                    // 2*10 = 13.
                    if (ratio > 15.0 && _angle0 < 30 && _dist1 > 0.1 && _dist2 > 1.5 || ratio > 6.0 && _angle0 < this.threshold30 && _dist2 > 3.0) {
                        this.dotFloatX = this.curX * (counterGap + 1) - this.prevX * counterGap;
                        this.dotFloatY = (counterGap + 1) * this.curY - counterGap * this.prevY;
                        int scaledX = (int) (this.dotFloatX * 100.0f);
                        this.dotX = scaledX / 100;
                        this.fracX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (this.dotFloatY * 100.0f);
                        this.dotY = scaledY / 100;
                        this.fracY = scaledY % 100 * 128 / 100;
                    }
                    // A turn of at least minDistance degrees, with consecutive counters and a last
                    // step over 1.5, pins the end to the current point.
                    if (_angle0 >= this.minDistance && counterGap == 1 && _dist2 > 1.5) {
                        this.dotFloatX = this.curX;
                        this.dotFloatY = this.curY;
                        int scaledX = (int) (this.dotFloatX * 100.0f);
                        this.dotX = scaledX / 100;
                        this.fracX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (this.dotFloatY * 100.0f);
                        this.dotY = scaledY / 100;
                        this.fracY = scaledY % 100 * 128 / 100;
                    }
                    break;
                }
                default:
                    break;
            }
            // While the stroke start is still being collected nothing is emitted.
            if (this.bufferState == 0) {
                return;
            }
            if (this.bufferState == 1) {
                // Flush: each buffered dot not rejected by the fit is encoded in the full 21-byte
                // layout and decoded. Section and book share bytes 1 and 3 as sectionId*1024 +
                // bookId, so section 1 with book 5 gives 1029, stored as bytes 4 and 5. Time is
                // seconds in bytes 13 to 16, little-endian, plus milliseconds in bytes 17 and 18.
                // So 3,723,456 ms gives 3723 = 0x0E8B and 456 = 0x01C8.
                for (int n = 0; n < this.bufferCount; ++n) {
                    if (!this.dotUsed[n]) {
                        int timeMs = (int) (this.dotBuffer[n].timelong % 1000L);
                        long timeSec = this.dotBuffer[n].timelong / 1000L;
                        int bookInfo = this.sectionId * 1024 + this.bookId;
                        this.commandBuffer[0] = (byte) this.dotBuffer[n].Counter;
                        this.commandBuffer[1] = (byte) (bookInfo / 256);
                        this.commandBuffer[2] = (byte) this.ownerId;
                        this.commandBuffer[3] = (byte) (bookInfo % 256);
                        this.commandBuffer[4] = (byte) this.pageId;
                        this.commandBuffer[5] = (byte) (this.dotBuffer[n].x % 256);
                        this.commandBuffer[6] = (byte) (this.dotBuffer[n].x / 256);
                        this.commandBuffer[7] = (byte) this.dotBuffer[n].fx;
                        this.commandBuffer[8] = (byte) (this.dotBuffer[n].y % 256);
                        this.commandBuffer[9] = (byte) (this.dotBuffer[n].y / 256);
                        this.commandBuffer[10] = (byte) this.dotBuffer[n].fy;
                        this.commandBuffer[11] = (byte) (this.dotBuffer[n].force % 256);
                        this.commandBuffer[12] = (byte) (this.dotBuffer[n].force / 256);
                        this.commandBuffer[13] = (byte) (timeSec % 256L);
                        this.commandBuffer[14] = (byte) (timeSec / 256L % 256L);
                        this.commandBuffer[15] = (byte) (timeSec / 256L / 256L % 256L);
                        this.commandBuffer[16] = (byte) (timeSec / 256L / 256L / 256L);
                        this.commandBuffer[17] = (byte) (timeMs % 256);
                        this.commandBuffer[18] = (byte) (timeMs / 256);
                        this.commandBuffer[19] = (byte) (this.dotBuffer[n].angle % 256);
                        this.commandBuffer[20] = (byte) (this.dotBuffer[n].angle / 256);
                        this.currentText = action;
                        this.dispatchDot(this.commandBuffer, online, this.penHover);
                    }
                }
                // Marks the flush done so later records of this stroke do not resend the buffer.
                this.bufferState = 2;
            }
            // The held-back dot is written out only in the hover state; otherwise pendingStroke
            // stays set for a later record.
            if (this.pendingStroke) {
                if (this.penHover) {
                    int timeMs = (int) (this.pendingTime % 1000L);
                    long timeSec = this.pendingTime / 1000L;
                    int bookInfo = this.sectionId * 1024 + this.bookId;
                    this.commandBuffer[0] = this.pendingCounter;
                    this.commandBuffer[1] = (byte) (bookInfo / 256);
                    this.commandBuffer[2] = (byte) this.ownerId;
                    this.commandBuffer[3] = (byte) (bookInfo % 256);
                    this.commandBuffer[4] = (byte) this.pageId;
                    this.commandBuffer[5] = (byte) (this.pendingX % 256);
                    this.commandBuffer[6] = (byte) (this.pendingX / 256);
                    this.commandBuffer[7] = (byte) this.pendingFracX;
                    this.commandBuffer[8] = (byte) (this.pendingY % 256);
                    this.commandBuffer[9] = (byte) (this.pendingY / 256);
                    this.commandBuffer[10] = (byte) this.pendingFracY;
                    this.commandBuffer[11] = (byte) (this.pendingForce % 256);
                    this.commandBuffer[12] = (byte) (this.pendingForce / 256);
                    this.commandBuffer[13] = (byte) (timeSec % 256L);
                    this.commandBuffer[14] = (byte) (timeSec / 256L % 256L);
                    this.commandBuffer[15] = (byte) (timeSec / 256L / 256L % 256L);
                    this.commandBuffer[16] = (byte) (timeSec / 256L / 256L / 256L);
                    this.commandBuffer[17] = (byte) (timeMs % 256);
                    this.commandBuffer[18] = (byte) (timeMs / 256);
                    this.commandBuffer[19] = (byte) (this.pendingAngle % 256);
                    this.commandBuffer[20] = (byte) (this.pendingAngle / 256);
                    this.currentText = "";
                    this.dispatchDot(this.commandBuffer, online, this.penHover);
                    this.pendingStroke = false;
                }
            }
            int timeMs = (int) (this.timeMs % 1000L);
            long timeSec = this.timeMs / 1000L;
            // Compact layout for non-hover dots. X and Y are reduced to 221 by 217 tiles numbered
            // row by row, 74 per row, with the tile index in bytes 1 and 2. X 500 and Y 300 give
            // tile 2 + 1*74 = 76 with offsets 58 and 83, which decodeDot in modes 0 and 2 rebuilds
            // into 500 and 300. Bytes 9 to 14 are zeroed, so the time decodeDot reads there is 0,
            // and the angle goes in bytes 15 and 16.
            if (!this.penHover) {
                int bookPageIndex = (this.dotX / 0xDD) + (this.dotY / 0xD9) * 74;
                byte hiByte = (byte) (bookPageIndex / 256);
                byte loByte = (byte) (bookPageIndex % 256);
                byte xByte = (byte) (this.dotX % 0xDD);
                byte yByte = (byte) (this.dotY % 0xD9);
                this.commandBuffer[0] = counter;
                this.commandBuffer[1] = hiByte;
                this.commandBuffer[2] = loByte;
                this.commandBuffer[3] = xByte;
                this.commandBuffer[4] = (byte) this.fracX;
                this.commandBuffer[5] = yByte;
                this.commandBuffer[6] = (byte) this.fracY;
                this.commandBuffer[7] = (byte) (force % 256);
                this.commandBuffer[8] = (byte) (force / 256);
                this.commandBuffer[9] = 0;
                this.commandBuffer[10] = 0;
                this.commandBuffer[11] = 0;
                this.commandBuffer[12] = 0;
                this.commandBuffer[13] = 0;
                this.commandBuffer[14] = 0;
                this.commandBuffer[15] = (byte) (angle % 256);
                this.commandBuffer[16] = (byte) (angle / 256);
            } else {
                // Full layout for hover dots: the same as the flush layout, but with the current
                // record's values.
                int bookInfo2 = this.sectionId * 1024 + this.bookId;
                this.commandBuffer[0] = counter;
                this.commandBuffer[1] = (byte) (bookInfo2 / 256);
                this.commandBuffer[2] = (byte) this.ownerId;
                this.commandBuffer[3] = (byte) (bookInfo2 % 256);
                this.commandBuffer[4] = (byte) this.pageId;
                this.commandBuffer[5] = (byte) (this.dotX % 256);
                this.commandBuffer[6] = (byte) (this.dotX / 256);
                this.commandBuffer[7] = (byte) this.fracX;
                this.commandBuffer[8] = (byte) (this.dotY % 256);
                this.commandBuffer[9] = (byte) (this.dotY / 256);
                this.commandBuffer[10] = (byte) this.fracY;
                this.commandBuffer[11] = (byte) (force % 256);
                this.commandBuffer[12] = (byte) (force / 256);
                this.commandBuffer[13] = (byte) (timeSec % 256L);
                this.commandBuffer[14] = (byte) (timeSec / 256L % 256L);
                this.commandBuffer[15] = (byte) (timeSec / 256L / 256L % 256L);
                this.commandBuffer[16] = (byte) (timeSec / 256L / 256L / 256L);
                this.commandBuffer[17] = (byte) (timeMs % 256);
                this.commandBuffer[18] = (byte) (timeMs / 256);
                this.commandBuffer[19] = (byte) (angle % 256);
                this.commandBuffer[20] = (byte) (angle / 256);
            }
            this.currentText = action;
            this.dispatchDot(this.commandBuffer, online, this.penHover);
        }
    }

    /**
     * Single hop from encoding to decoding; decodeDot reads the buffer before returning, so
     * commandBuffer can be reused on the next record.
     */
    private void dispatchDot(byte[] packet, Boolean online, Boolean hover) {
        this.decodeDot(packet, online, hover);
    }

    /**
     * Direction from the first point to the second in whole degrees, from -180 to 180, truncated
     * toward zero: (0,0) to (1,1) gives 45 and (0,0) to (-1,0) gives 180.
     */
    private int angleOf(float x0, float y0, float x1, float y1) {
        return (int) (Math.atan2(y1 - y0, x1 - x0) / Math.PI * 180.0);
    }

    /**
     * Any successful characteristic write is reported as error code 0, whichever command was
     * written.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        byte firstByte = characteristic.getValue()[0];
        if (status == BluetoothGatt.GATT_SUCCESS && callback != null) {
            callback.onErrorCode(0);
        }
    }

    /**
     * Write failures reach the listener as the exception object when a callback is set.
     */
    @Override
    public void onWriteFailure(BleException2 exception) {
        if (callback != null) {
            callback.onException(exception);
        }
    }

    /**
     * Advances the notify chain. The branch logged as COMMAND_NOTIFY enables the stroke notify,
     * and the one logged as STROKE_NOTIFY enables the offline notify. The one logged as
     * OFFLINE_NOTIFY completes the connection. Because each enable waits for the previous
     * descriptor write, the three run strictly in order.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            this.enableStrokeNotify(PenCommAgent.connectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            this.enableOfflineNotify(PenCommAgent.connectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            // Once the last notify is on, the connection is reported and status requests are
            // spread over the first second: time, MAC, type, battery, time write, and the offline
            // list for pen type 3 only. needTimeSync is set first, so the time reply to the 100 ms
            // request resets the clock offset.
            callback.onConnected();
            LogUtil.info("PenCommAgent", "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            this.needTimeSync = true;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPenTime();
                }
            }, 100L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPenMac();
                }
            }, 200L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPenType();
                }
            }, 300L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPenBattery();
                }
            }, 600L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncPenTime();
                }
            }, 800L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads penTypeCode when this runs, so a type reply arriving after the 300 ms
                    // request decides whether the offline list is requested.
                    if (penTypeCode == 3) {
                        requestOfflineList();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * True when the platform provides a default Bluetooth adapter.
     */
    public boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Checks the platform BLE feature flag through the application's package manager.
     */
    public boolean hasBleFeature() {
        return this.application.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public boolean isBluetoothEnabled() {
        if (this.isBluetoothSupported()) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return false;
    }

    /**
     * Stores the listener in the static field, so it persists across getInstance calls.
     */
    public void setCallback(PenCallback cb) {
        PenCommAgent.callback = cb;
    }

    /**
     * Stops whichever scan path useLeScan selects. Any exception is printed and ignored, so
     * calling it with no scan running is harmless.
     */
    public void stopScan() {
        try {
            if (this.useLeScan) {
                if (this.scanner != null) {
                    this.scanner.stopScan();
                }
            } else if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(this.scanCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a GATT link and returns whether an attempt was started. It returns false if Bluetooth
     * is off or the address is already connected, and first disconnects any other current pen. A
     * cached GATT handle is reused; if it still reports connected, it is released and connect
     * recurses after a one-second sleep on the calling thread. Otherwise a new link is made, with
     * this agent as its write and notify listener. The outcome arrives later through the
     * connection listener.
     */
    public boolean connect(String targetMac) {
        LogUtil.debug("PenCommAgent", "Bluetooth start connect :" + targetMac);
        this.stopScan();
        boolean enabled = this.isBluetoothEnabled();
        boolean result = false;
        if (!enabled) {
            LogUtil.debug("PenCommAgent", "Bluetooth is not enable");
            return false;
        }
        // A null or empty address starts nothing, but the connect timeout below is still posted.
        if (targetMac != null && !targetMac.equals("")) {
            if (PenCommAgent.connectedMac != null && targetMac.equalsIgnoreCase(PenCommAgent.connectedMac)) {
                return false;
            }
            if (PenCommAgent.connectedMac != null && !PenCommAgent.connectedMac.equals("")) {
                this.disconnectDevice(PenCommAgent.connectedMac);
            }
            String normalizedMac = targetMac.toUpperCase();
            BleGattCallback gattCallback = this.gattManager.getCallback(normalizedMac);
            // Reuses the manager's callback for this address, so its listener is replaced rather
            // than duplicated, and always attaches the connection listener.
            if (gattCallback == null) {
                gattCallback = new BleGattCallback();
            }
            gattCallback.setConnectionListener(this.connectListener);
            this.gatt = this.gattManager.getGatt(normalizedMac);
            if (this.gatt == null) {
                LogUtil.debug("PenCommAgent", "Bluetooth connect bluetoothGatt == null, mac=" + normalizedMac);
                try {
                    this.gatt = new BleConnector().connect(this.application.getApplicationContext(), normalizedMac, gattCallback);
                    if (this.gatt == null) {
                        callback.onDisconnected();
                        LogUtil.debug("PenCommAgent", "Bluetooth connect failed 1, bluetoothGatt is null");
                        return false;
                    }
                    gattCallback.setCharacteristicWriteListener(this);
                    gattCallback.setCharacteristicChangedListener(this);
                    this.gattManager.addConnection(normalizedMac, this.gatt, gattCallback);
                    result = true;
                } catch (Exception ex) {
                    LogUtil.error("PenCommAgent", "Bluetooth connect error1----" + ex.toString());
                    callback.onDisconnected();
                }
            } else {
                try {
                    boolean isConnected = this.gattManager.isConnected(normalizedMac);
                    LogUtil.debug("PenCommAgent", "Bluetooth connect bluetoothGatt == null \uff0c ble isConnected-->" + isConnected);
                    if (!isConnected) {
                        this.gatt.connect();
                    } else {
                        this.releaseGatt(normalizedMac);
                        Thread.sleep(1000L);
                        // The nested call posts its own timeout and the one below adds another;
                        // removeCallbacks in the listener clears every posted copy.
                        this.connect(normalizedMac);
                    }
                    result = true;
                } catch (Exception ex) {
                    LogUtil.error("PenCommAgent", "Bluetooth connect error2----" + ex.toString());
                    callback.onDisconnected();
                }
            }
        }
        // Five-second guard: unless the connection listener removes it first, connectTimeout drops
        // the link and reports 0x60.
        this.handler.postDelayed(this.connectTimeout, 5000L);
        return result;
    }

    /**
     * Lets the manager drop its cached GATT state for the upper-cased address; null or empty input
     * does nothing.
     */
    public synchronized void releaseGatt(String mac) {
        if (mac != null && !mac.equals("")) {
            this.gattManager.release(mac.toUpperCase());
        }
    }

    /**
     * Asks the manager to disconnect the upper-cased address, and clears connectedMac even when
     * the address is null or empty.
     */
    private synchronized void disconnectDevice(String mac) {
        if (mac != null && !mac.equals("")) {
            this.gattManager.disconnect(mac.toUpperCase());
        }
        PenCommAgent.connectedMac = null;
    }

    /**
     * Sends the phone's current time as whole seconds since a parsed base date. Formatting and
     * re-parsing through timeFormat drops the milliseconds first. A parse failure is only logged
     * and nothing is sent.
     */
    public void syncPenTime() {
        String timeStr = this.timeFormat.format(new Date());
        try {
            Date currentTime = this.timeFormat.parse(timeStr);
            Date baseTime = this.timeFormat.parse("");
            this.writePenTime((currentTime.getTime() - baseTime.getTime()) / 1000L);
        } catch (Exception ex) {
            Log.e("PenCommAgent", "error:" + ex.getMessage());
        }
    }

    /**
     * The public request wrappers clear pendingLedAck, so a later LED reply does not trigger the
     * full status report.
     */
    public void requestFirmware() {
        this.pendingLedAck = false;
        this.requestPenFirmware();
    }

    public void requestBattery() {
        this.pendingLedAck = false;
        this.requestPenBattery();
    }

    public void writePenTime(long timeValue) {
        this.pendingLedAck = false;
        this.sendPenTime(timeValue);
    }

    /**
     * Enables a notification by writing the descriptor through the manager's GATT handle, with
     * this agent as the descriptor listener so onDescriptorWrite can continue the chain. Nothing
     * is written when the manager has no callback for the address. A failed write goes to
     * onDescriptorWriteFailure, whose body is empty, so the chain stops there.
     */
    public void writeDescriptor(String deviceMac, String serviceUuid, String characteristicUuid, String descriptorUuid) {
        BleGattCallback gattCallback = this.gattManager.getCallback(deviceMac);
        if (gattCallback == null) {
            LogUtil.debug("PenCommAgent", "writeDescriptor error --> BLEGattCallback null");
            return;
        }
        gattCallback.setDescriptorWriteListener(this);
        LogUtil.debug("PenCommAgent", "writeDescriptor BluetoothGatt --> " + this.gattManager.getGatt(deviceMac));
        if (!new DescriptorWriter().write(this.gattManager.getGatt(deviceMac), serviceUuid, characteristicUuid, descriptorUuid)) {
            this.onDescriptorWriteFailure(new BleException2(""));
        }
    }

    /**
     * Sends a command through the shared writer, created on first use with this agent as its write
     * listener. It sleeps 200 ms on the calling thread before each write; for the delayed requests
     * that is the main thread.
     */
    public void writeData(String deviceMac, String serviceUuid, String characteristicUuid, byte[] data) {
        BleGattCallback gattCallback = this.gattManager.getCallback(deviceMac);
        LogUtil.debug("PenCommAgent", "writeData ...");
        if (this.gattWriter == null) {
            this.gattWriter = new BleWriter(this);
        }
        this.gattWriter.setWriteListener(this);
        this.gattWriter.setWriteListener(this);
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.gattWriter.write(this.gattManager.getGatt(deviceMac), gattCallback, serviceUuid, characteristicUuid, data);
    }

    /**
     * The three notify enables run in the order command, stroke, offline, each started from the
     * previous one's descriptor success.
     */
    private void enableStrokeNotify(String deviceMac) {
        LogUtil.debug("PenCommAgent", "setStrokeNotify ...");
        this.writeDescriptor(deviceMac, "", "",
                "");
    }

    private void enableCommandNotify(String deviceMac) {
        LogUtil.debug("PenCommAgent", "setCommandNotify ...");
        this.writeDescriptor(deviceMac, "", "",
                "");
    }

    private void enableOfflineNotify(String deviceMac) {
        LogUtil.debug("PenCommAgent", "setOfflineNotify ...");
        this.writeDescriptor(deviceMac, "", "",
                "");
    }

    /**
     * Each request writes its command to the connected pen and posts its five-second timeout. The
     * reply in handleNotify removes the timeout; otherwise the timeout reports its code.
     */
    private void requestPenMac() {
        LogUtil.debug("PenCommAgent", "ReqPenMac ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.macTimeout, 5000L);
    }

    private void requestPenFirmware() {
        LogUtil.debug("PenCommAgent", "ReqPenFirmware ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.firmwareTimeout, 5000L);
    }

    private void requestPenBattery() {
        LogUtil.debug("PenCommAgent", "ReqPenBattery ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.batteryTimeout, 5000L);
    }

    private void requestPenTime() {
        LogUtil.debug("PenCommAgent", "ReqPenTime ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.timeTimeout, 5000L);
    }

    private void sendPenTime(long timestamp) {
        LogUtil.debug("PenCommAgent", "WritePenTime ...");
        byte[] command = {};
        this.writeData(PenCommAgent.connectedMac, "", "", command);
        this.handler.postDelayed(this.writeTimeTimeout, 5000L);
    }

    private void requestPenType() {
        LogUtil.debug("PenCommAgent", "ReqPenType ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.penTypeTimeout, 5000L);
    }

    private void requestOfflineList() {
        LogUtil.debug("PenCommAgent", "ReqPenOffLineDataList ...");
        this.writeData(PenCommAgent.connectedMac, "", "", new byte[]{});
        this.handler.postDelayed(this.offlineListTimeout, 5000L);
    }

    /**
     * Formats up to byteCount bytes as two-digit lower-case hex, padding with a leading 0 and
     * adding a colon after each of the first five, so {0x0A, 0xB1} gives 0a:b1:. The count is
     * clipped to the array length, and a null or empty array gives null.
     */
    private String bytesToMac(byte[] macBytes, int byteCount) {
        StringBuilder macAddress = new StringBuilder("");
        if (macBytes != null && macBytes.length > 0) {
            int byteLength = byteCount >= macBytes.length ? macBytes.length : byteCount;
            for (int i = 0; i < byteLength; i++) {
                String hexString = Integer.toHexString(macBytes[i] & 0xFF);
                if (hexString.length() < 2) {
                    macAddress.append(0);
                }
                macAddress.append(hexString);
                if (i < 5) {
                    macAddress.append(":");
                }
            }
            return macAddress.toString();
        }
        return null;
    }

    /**
     * X part of the tilt offset: penScale times the cosine of the pen angle plus penAngleOffset,
     * divided by scaleX. For type 1 and angle 0 the sum is 180 degrees, giving -2.9431/1.524 ≈
     * -1.931.
     */
    private double computeX(int angleValue) {
        return this.penScale * Math.cos((angleValue + this.penAngleOffset) % 360 * Math.PI / 180.0) / this.scaleX;
    }

    /**
     * Y part: the same with a negated sine over scaleY; at 180 degrees the sine is near zero, so
     * the Y offset is near 0.
     */
    private double computeY(int angleValue) {
        return this.penScale * Math.sin((angleValue + this.penAngleOffset) % 360 * Math.PI / 180.0) * -1.0 / this.scaleY;
    }

    /**
     * Smallest difference between two directions in degrees: 170 and -170 differ by 340, reported
     * as 20.
     */
    private int angleDiff(int angleA, int angleB) {
        int diff = Math.abs(angleA - angleB);
        if (diff > 180) {
            diff = 360 - diff;
        }
        return diff;
    }

    /**
     * Rescales a 10-bit force for the pen's sensitivity level. Level 0 multiplies by 4 and level 1
     * by 2, both capping at 1023. Levels 3 and 4 divide by 2 and 4 but keep any nonzero force at
     * least 1; level 2 and unknown levels pass force through. So 200 at level 0 gives 800, 300
     * gives 1023, and 1 at level 3 stays 1.
     */
    private int scaleForSensitivity(int forceValue) {
        switch (this.sensitivity) {
            case 0: {
                if (forceValue <= 255) {
                    forceValue *= 4;
                } else {
                    forceValue = 1023;
                }
                return forceValue;
            }
            case 1: {
                if (forceValue <= 511) {
                    forceValue *= 2;
                } else {
                    forceValue = 1023;
                }
                return forceValue;
            }
            case 3: {
                if (forceValue != 0) {
                    forceValue /= 2;
                    if (forceValue == 0) {
                        forceValue = 1;
                    }
                }
                return forceValue;
            }
            case 4: {
                if (forceValue != 0) {
                    forceValue /= 4;
                    if (forceValue == 0) {
                        forceValue = 1;
                    }
                }
                return forceValue;
            }
            default: {
                return forceValue;
            }
        }
    }

    /**
     * Reads back a dot encoded by parsePacket, in the compact layout when hover is false and the
     * full layout otherwise. It then adjusts the dot for coordinate mode, sensitivity and pen tilt
     * before drawDot. Fractions are converted from 1/128 to hundredths, so a byte of 64 becomes
     * 50.
     */
    private void decodeDot(byte[] packet, Boolean online, Boolean hover) {
        Dot dot = new Dot();
        if (!hover) {
            dot.Counter = packet[0] & 0xFF;
            dot.BookID = packet[1] & 0xFF;
            dot.PageID = packet[2] & 0xFF;
            dot.x = packet[3] & 0xFF;
            dot.fx = (packet[4] & 0xFF) * 100 / 128;
            dot.y = packet[5] & 0xFF;
            dot.fy = (packet[6] & 0xFF) * 100 / 128;
            dot.force = packet[8] & 0xFF;
            dot.force <<= 8;
            dot.force += packet[7] & 0xFF;
        } else {
            // Bytes 1 and 3 hold sectionId*1024 + bookId, so 1029 splits back into section 1 and
            // book 5.
            int bookInfo = (packet[1] & 0xFF) * 256 + (packet[3] & 0xFF);
            dot.SectionID = bookInfo / 1024;
            dot.OwnerID = packet[2] & 0xFF;
            dot.BookID = bookInfo % 1024;
            dot.Counter = packet[0] & 0xFF;
            dot.PageID = packet[4] & 0xFF;
            dot.x = (packet[5] & 0xFF) + (packet[6] & 0xFF) * 256;
            dot.fx = (packet[7] & 0xFF) * 100 / 128;
            dot.y = (packet[8] & 0xFF) + (packet[9] & 0xFF) * 256;
            dot.fy = (packet[10] & 0xFF) * 100 / 128;
            dot.force = packet[12] & 0xFF;
            dot.force <<= 8;
            dot.force += packet[11] & 0xFF;
        }
        if (dot.PageID >= 0 && dot.BookID >= 0) {
            // Modes 0 and 2 treat BookID*256 + PageID as the compact tile index, 74 tiles of 221
            // by 217 units per row, and add the tile origin: tile 76 with offsets 58 and 83 gives
            // 500 and 300. Mode 2 then re-tiles into 315 by 309 pages, 52 per row, so 500, 300
            // becomes page 1 at 185, 300.
            if (this.coordMode == 0 || this.coordMode == 2) {
                int coordVal = dot.BookID * 256 + dot.PageID;
                int row = coordVal / 74;
                int column = coordVal % 74;
                dot.x += column * 221;
                dot.y += row * 217;
                dot.BookID = 0;
                dot.PageID = 0;
                if (this.coordMode == 2) {
                    int pageColumn = dot.x / 315;
                    int pageIndex = dot.y / 309 * 52 + pageColumn;
                    dot.BookID = pageIndex / 256;
                    dot.PageID = pageIndex % 256;
                    dot.x %= 315;
                    dot.y %= 309;
                }
            }
            // Time starts at byte 13 in the full layout and byte 9 in the compact one. It is four
            // little-endian bytes of seconds times 1000, plus two bytes of milliseconds.
            int timeOffset = hover ? 13 : 9;
            dot.timelong = ((long) (packet[timeOffset] & 0xFF) + ((packet[timeOffset + 1] & 0xFF) << 8) + ((packet[timeOffset + 2] & 0xFF) << 16)
                    + ((packet[timeOffset + 3] & 0xFF) << 24)) * 1000L + (packet[timeOffset + 4] & 0xFF) + ((packet[timeOffset + 5] & 0xFF) << 8);
            dot.force = this.scaleForSensitivity(dot.force);
            this.lastForce = dot.force;
            int angleValue = !hover ? (packet[15] & 0xFF) + (packet[16] & 0xFF) * 256 : (packet[19] & 0xFF) + (packet[20] & 0xFF) * 256;
            dot.angle = angleValue;
            // The tilt offset is computed from the angle of the first pressed dot of a stroke.
            // Later it changes only when the angle is more than 45 degrees from the angle it was
            // computed with and within 5 degrees of the tracking anchor. The tracking anchor
            // follows any change under 10 degrees. With anchors 100 and 148, an angle of 150
            // re-anchors the offset.
            if (!firstDot && dot.force > 0) {
                this.baseX = this.computeX(angleValue);
                this.baseY = this.computeY(angleValue);
                this.angleAnchorX = angleValue;
                this.angleAnchorZ = angleValue;
            } else {
                int diff1 = this.angleDiff(angleValue, this.angleAnchorX);
                int diff2 = this.angleDiff(angleValue, this.angleAnchorZ);
                if (diff1 > 45 && diff2 < 5) {
                    this.baseX = this.computeX(angleValue);
                    this.baseY = this.computeY(angleValue);
                    this.angleAnchorX = angleValue;
                }
                if (diff2 < 10) {
                    this.angleAnchorZ = angleValue;
                }
            }
            // The offset is split into whole units and hundredths, then subtracted with borrow or
            // carry: fx 20 minus 50 becomes 70, and x drops by one.
            this.xOffset = (int) this.baseX;
            this.xFraction = (int) ((this.baseX - (float) this.xOffset) * 100.0);
            this.yOffset = (int) this.baseY;
            this.yFraction = (int) ((this.baseY - (float) this.yOffset) * 100.0);
            dot.x -= this.xOffset;
            dot.fx -= this.xFraction;
            if (dot.fx < 0) {
                dot.fx += 100;
                --dot.x;
            } else if (dot.fx >= 100) {
                dot.fx -= 100;
                ++dot.x;
            }
            dot.y -= this.yOffset;
            dot.fy -= this.yFraction;
            if (dot.fy < 0) {
                dot.fy += 100;
                --dot.y;
            } else if (dot.fy >= 100) {
                dot.fy -= 100;
                ++dot.y;
            }
            this.drawDot(dot, online);
        }
    }

    /**
     * Turns decoded dots into pen down, move and up events and hands each through dotFilter to the
     * online or offline callback. A pressed dot starts a stroke only with positive X and Y, and
     * later pressed dots on another book or page are discarded. The first zero-force dot ends the
     * stroke, while a zero-force dot outside a stroke gets no type here and fails the final check.
     */
    private void drawDot(Dot dot, boolean online) {
        if (PenCommAgent.debugEnabled) {
            this.logDotTime(dot);
        }
        Log.i("PenCommAgent", "=======draw dot=======down gCurBookID = " + this.bookIdCur + ", gCurPageID = " + this.pageIdCur + ",firstDot==" + PenCommAgent.firstDot + ",counter==" + dot.Counter);
        if (dot.force > 0) {
            if (!PenCommAgent.firstDot) {
                if (dot.x <= 0 || dot.y <= 0) {
                    return;
                }
                PenCommAgent.firstDot = true;
                this.bookIdCur = dot.BookID;
                this.pageIdCur = dot.PageID;
                dot.type = Dot.DotType.PEN_DOWN;
                this.lastDot = dot;
                this.maxStep = 1.0;
            } else {
                if (this.pageIdCur != dot.PageID || this.bookIdCur != dot.BookID) {
                    return;
                }
                this.bookIdCur = dot.BookID;
                this.pageIdCur = dot.PageID;
                dot.type = Dot.DotType.PEN_MOVE;
                // With fractions below 100, fx/100 is 0 in integer arithmetic, so step sizes are
                // whole units: a move from 10 to 12 gives a maxStep of 3.
                this.maxStep = Math.max(Math.abs(dot.x + dot.fx / 100 - this.lastDot.x - this.lastDot.fx / 100), Math.abs(dot.y + dot.fy / 100 - this.lastDot.y - this.lastDot.fy / 100)) + 1.0;
                this.lastDot = dot;
            }
        } else if (PenCommAgent.firstDot) {
            this.lastStep = Math.max(Math.abs(dot.x + dot.fx / 100 - this.lastDot.x - this.lastDot.fx / 100), Math.abs(dot.y + dot.fy / 100 - this.lastDot.y - this.lastDot.fy / 100)) + 1.0;
            // The lift dot snaps back to the last pressed position when its step is more than five
            // times the last move step and that move step is under 40. A move of 2 (maxStep 3) and
            // a lift jump of 19 (lastStep 20) give 6.7, so it snaps.
            if (this.lastStep / this.maxStep > 5.0 && this.maxStep < 40.0) {
                dot.x = this.lastDot.x;
                dot.fx = this.lastDot.fx;
                dot.y = this.lastDot.y;
                dot.fy = this.lastDot.fy;
            }
            PenCommAgent.firstDot = false;
            dot.type = Dot.DotType.PEN_UP;
            this.lastDot = null;
        }
        if (dot.type != null || dot.force != 0) {
            for (Dot corrected : this.dotFilter.correctPoint(dot)) {
                if (online) {
                    callback.onDotReceived(corrected);
                } else {
                    callback.onOfflineDotReceived(corrected);
                }
            }
        }
    }

    /**
     * Decodes one command reply; byte 0, read as a signed byte, names the reply. Most replies
     * carry their value from byte 2 on, store it in penStatus, forward it to a callback and cancel
     * the matching timeout. For status replies the flag is true when byte 2 is zero. Nothing is
     * decoded while no callback is set.
     */
    private void handleNotify(byte[] notifyData) {
        int commandType = notifyData[0];
        if (callback != null) {
            switch (commandType) {
                case -95: {
                    // The declared length in byte 1 is clipped to the bytes present: a 10-byte
                    // reply declaring 20 copies 8.
                    int nameLength = this.boundedLength(notifyData, 2, notifyData[1] & 0xFF);
                    byte[] nameBytes = new byte[nameLength];
                    System.arraycopy(notifyData, 2, nameBytes, 0, nameLength);
                    String nameString = null;
                    try {
                        nameString = new String(nameBytes, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    Log.e("PenCommAgent", "NOTIFY_NAME:" + nameString);
                    this.penStatus.mPenName = nameString;
                    callback.onVersionReceived(nameString);
                    this.handler.removeCallbacks(this.nameTimeout);
                    break;
                }
                case -93: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_NAME_STATUS:" + statusFlag);
                    callback.onSoundChanged(statusFlag);
                    this.handler.removeCallbacks(this.nameStatusTimeout);
                    break;
                }
                case -91: {
                    int macLength = this.boundedLength(notifyData, 2, notifyData[1] & 0xFF);
                    byte[] macBytes = new byte[macLength];
                    System.arraycopy(notifyData, 2, macBytes, 0, macLength);
                    String macAddress = this.bytesToMac(macBytes, macLength);
                    Log.e("PenCommAgent", "NOTIFY_MAC:" + macAddress);
                    this.penStatus.mPenMac = macAddress;
                    callback.onMacAddressReceived(macAddress);
                    this.handler.removeCallbacks(this.macTimeout);
                    break;
                }
                case -89: {
                    int fwLength = this.boundedLength(notifyData, 2, notifyData[1] & 0xFF);
                    byte[] fwBytes = new byte[fwLength];
                    System.arraycopy(notifyData, 2, fwBytes, 0, fwLength);
                    String fwString = new String(fwBytes);
                    Log.e("PenCommAgent", "NOTIFY_FIRMWARE:" + fwString);
                    this.penStatus.mBtFirmware = fwString;
                    callback.onLabelReceived(fwString);
                    this.handler.removeCallbacks(this.firmwareTimeout);
                    break;
                }
                case -87: {
                    // Byte 2 is the battery level, and a byte 3 of 1 sets the charging flag.
                    byte batteryLevel = (byte) (notifyData[2] & 0xFF);
                    Boolean powerState = notifyData[3] == 1;
                    Log.e("PenCommAgent", "NOTIFY_BATTERY:" + batteryLevel + ",PEN_CHARGING:" + powerState);
                    this.penStatus.mPenBattery = batteryLevel;
                    callback.onStateChanged(batteryLevel, powerState);
                    this.handler.removeCallbacks(this.batteryTimeout);
                    break;
                }
                case -85: {
                    // Four little-endian bytes of pen time in seconds.
                    long timestamp = (notifyData[2] & 0xFF) + ((notifyData[3] << 8) & 0xFF00) + ((notifyData[4] << 16) & 0xFF0000) + ((notifyData[5] << 24) & 0xFF000000);
                    Log.e("PenCommAgent", "NOTIFY_TIME:" + timestamp);
                    // Only the first time reply after the notify chain sets the offset: phone
                    // milliseconds minus the pen seconds plus a fixed constant, scaled to
                    // milliseconds.
                    if (this.needTimeSync && this.timeSyncPending) {
                        this.needTimeSync = false;
                        this.timeOffset = System.currentTimeMillis() - (timestamp + 1262275200L) * 1000L;
                    }
                    this.penStatus.mPenTime = timestamp;
                    callback.onTimestamp(timestamp);
                    this.handler.removeCallbacks(this.timeTimeout);
                    break;
                }
                case -83: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_TIME_STATUS:" + statusFlag);
                    callback.onAutoOffChanged(statusFlag);
                    this.handler.removeCallbacks(this.writeTimeTimeout);
                    break;
                }
                case -79: {
                    byte[] levelBytes = new byte[2];
                    System.arraycopy(notifyData, 2, levelBytes, 0, 2);
                    // Two little-endian bytes are combined, but the cast to byte keeps only the
                    // low one.
                    byte level = (byte) ((levelBytes[0] & 0xFF) | ((levelBytes[1] << 8) & 0xFF00));
                    Log.e("PenCommAgent", "NOTIFY_AUTOOFFTIME:" + level);
                    this.penStatus.mPenAutoOffTime = level;
                    callback.onLevelChanged(level);
                    this.handler.removeCallbacks(this.autoOffTimeout);
                    break;
                }
                case -77: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_AUTOOFFTIME_STATUS:" + statusFlag);
                    callback.onCalibrationChanged(statusFlag);
                    this.handler.removeCallbacks(this.autoOffStatusTimeout);
                    break;
                }
                case -75: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_FACTORYRESET_STATUS:" + statusFlag);
                    callback.onAutoSaveChanged(statusFlag);
                    this.handler.removeCallbacks(this.factoryResetTimeout);
                    break;
                }
                case -73: {
                    byte memValue = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_USEDMEM:" + memValue);
                    this.penStatus.mPenMemory = memValue;
                    callback.onModeChanged(memValue);
                    this.handler.removeCallbacks(this.usedMemTimeout);
                    break;
                }
                case -71: {
                    Boolean powerOnMode = notifyData[2] == 1;
                    Log.e("PenCommAgent", "NOTIFY_AUTOONMODE:" + powerOnMode);
                    this.penStatus.mPenPowerOnMode = powerOnMode;
                    callback.onDebugChanged(powerOnMode);
                    this.handler.removeCallbacks(this.autoOnTimeout);
                    break;
                }
                case -69: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_AUTOONMODE_STATUS:" + statusFlag);
                    callback.onOfflineChanged(statusFlag);
                    this.handler.removeCallbacks(this.autoOnStatusTimeout);
                    break;
                }
                case -67: {
                    Boolean soundEnabled = notifyData[2] == 1;
                    Log.e("PenCommAgent", "NOTIFY_BEEP:" + soundEnabled);
                    this.penStatus.mPenBeep = soundEnabled;
                    callback.onSyncChanged(soundEnabled);
                    this.handler.removeCallbacks(this.beepTimeout);
                    break;
                }
                case -65: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_BEEP_STATUS:" + statusFlag);
                    callback.onWriteChanged(statusFlag);
                    this.handler.removeCallbacks(this.beepStatusTimeout);
                    break;
                }
                case -63: {
                    byte[] countBytes = new byte[4];
                    System.arraycopy(notifyData, 2, countBytes, 0, 4);
                    // Four little-endian bytes divided by 10, the size of one record, give the
                    // expected record count: 5000 becomes 500, the unit handleOfflineData counts
                    // in.
                    int offlineCount = ((countBytes[0] & 0xFF) | ((countBytes[1] << 8) & 0xFF00) | ((countBytes[2] << 16) & 0xFF0000) | ((countBytes[3] << 24) & 0xFF000000)) / 10;
                    this.offlineTotal = offlineCount;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_INFO PEN_OFFLINELIST:" + offlineCount);
                    callback.onSettingChanged(offlineCount);
                    this.handler.removeCallbacks(this.offlineListTimeout);
                    break;
                }
                case -61: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_UPLOAD_STATUS:" + statusFlag + ",firstDot=" + PenCommAgent.firstDot);
                    // A successful upload start resets progress, the stroke flag and the
                    // corrector, so offline dots begin a fresh stroke.
                    if (statusFlag) {
                        this.offlineFlag = false;
                        this.offlineProgress = 0;
                        PenCommAgent.firstDot = false;
                        this.dotFilter.reset();
                        Log.e("PenCommAgent", "OFFLINE Start Success");
                    } else {
                        Log.e("PenCommAgent", "OFFLINE Start Failure");
                    }
                    // offlineUploadOn decides which callback reports the start result. It is
                    // cleared afterwards, and both the upload and the continue timeouts are
                    // cancelled.
                    if (!this.offlineUploadOn) {
                        callback.onFlagChanged(statusFlag);
                    } else {
                        callback.onRecordingChanged(statusFlag);
                    }
                    this.offlineUploadOn = false;
                    this.handler.removeCallbacks(this.offlineUploadTimeout);
                    this.handler.removeCallbacks(this.offlineContinueTimeout);
                    break;
                }
                case -60: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_STOP_STATUS:" + statusFlag);
                    if (statusFlag) {
                        // A confirmed stop discards payloads still queued and resets the
                        // corrector.
                        this.packetQueue.clear();
                        this.dotFilter.reset();
                    }
                    callback.onSwitchChanged(statusFlag);
                    this.handler.removeCallbacks(this.offlineStopTimeout);
                    break;
                }
                case -59: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_END_STATUS:" + statusFlag);
                    // Sets offlineFlag whatever the status byte says; the upload-start reply
                    // clears it.
                    this.offlineFlag = true;
                    break;
                }
                case -57: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_COMFIRM_STATUS:" + statusFlag);
                    break;
                }
                case -55: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_OFFLINE_DELET_STATUS:" + statusFlag);
                    if (statusFlag) {
                        Log.e("PenCommAgent", "OFFLINE DELET DATA Success");
                        this.offlineTotal = 0;
                    } else {
                        Log.e("PenCommAgent", "OFFLINE DELET DATA Failure");
                    }
                    callback.onLedChanged(statusFlag);
                    this.handler.removeCallbacks(this.offlineDeleteTimeout);
                    break;
                }
                case -52: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "111NOTIFY_OFFLINE_PAUSE_STATUS:" + statusFlag + ",gProgressNum=" + this.offlineProgress);
                    callback.onEnabledChanged(statusFlag);
                    Log.e("PenCommAgent", "222NOTIFY_OFFLINE_PAUSE_STATUS:" + statusFlag + ",gProgressNum=" + this.offlineProgress);
                    this.handler.removeCallbacks(this.offlinePauseTimeout);
                    break;
                }
                case -51: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "111NOTIFY_OFFLINE_CONTINUE_STATUS:" + statusFlag);
                    callback.onRecordingChanged(statusFlag);
                    Log.e("PenCommAgent", "222NOTIFY_OFFLINE_CONTINUE_STATUS:" + statusFlag);
                    this.offlineUploadOn = false;
                    this.handler.removeCallbacks(this.offlineContinueTimeout);
                    break;
                }
                case -47: {
                    byte sensValue = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_SENSITIVITY:" + sensValue);
                    this.sensitivity = sensValue;
                    this.penStatus.mPenSensitivity = sensValue;
                    callback.onPageChanged(sensValue);
                    this.handler.removeCallbacks(this.sensitivityTimeout);
                    break;
                }
                case -45: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_SENSITIVITY_STATUS:" + statusFlag);
                    callback.onFlashChanged(statusFlag);
                    this.handler.removeCallbacks(this.sensitivityStatusTimeout);
                    break;
                }
                case -43: {
                    byte ledValue = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_LED:" + ledValue);
                    this.penStatus.mPenLedConfig = ledValue;
                    callback.onSpeedChanged(ledValue);
                    // The full pen status is reported here only when a LED request is outstanding
                    // and pendingLedAck is true; both are then cleared.
                    if (this.pendingLedRequest > 0 && this.pendingLedAck) {
                        this.pendingLedAck = false;
                        this.pendingLedRequest = 0;
                        callback.onPenStatusChanged(this.penStatus);
                    }
                    this.handler.removeCallbacks(this.ledTimeout);
                    break;
                }
                case -41: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_LED_STATUS:" + statusFlag);
                    callback.onLockChanged(statusFlag);
                    this.handler.removeCallbacks(this.ledStatusTimeout);
                    break;
                }
                case -39: {
                    // Two little-endian 16-bit pressure values, stored and forwarded together.
                    int val1 = (notifyData[2] & 0xFF) + ((notifyData[3] << 8) & 0xFF00);
                    int val2 = (notifyData[4] & 0xFF) + ((notifyData[5] << 8) & 0xFF00);
                    this.penStatus.mPenTwentyPressure = val1;
                    this.penStatus.mPenThirdPressure = val2;
                    callback.onProgress(val1, val2);
                    this.handler.removeCallbacks(this.pressureTimeout);
                    break;
                }
                case -37: {
                    String mcuVersion;
                    byte mcuFlag = notifyData[1];
                    int majorVer = notifyData[4] & 0xFF;
                    int minorVer = notifyData[5] & 0xFF;
                    // The MCU version is major*10 + minor, plus _patch from byte 7 when byte 2 is
                    // not 1: major 1, minor 2 and patch 5 give 12_5.
                    if ((notifyData[2] & 0xFF) != 1) {
                        int patch = notifyData[7] & 0xFF;
                        int version = majorVer * 10 + minorVer;
                        mcuVersion = (majorVer == 0) ? "" + version + "_" + patch : "" + version + "_" + patch;
                    } else {
                        int version = majorVer * 10 + minorVer;
                        mcuVersion = (majorVer == 0) ? "" + version : "" + version;
                    }
                    Log.e("PenCommAgent", "NOTIFY_MCUFIRMWARE:" + mcuVersion);
                    this.penStatus.mPenMcuVersion = mcuVersion;
                    callback.onIdReceived(mcuVersion);
                    this.handler.removeCallbacks(this.mcuTimeout);
                    break;
                }
                case -35: {
                    // Two little-endian 16-bit values joined with a space; they are only stored,
                    // with no callback.
                    int customerVal1 = (notifyData[2] & 0xFF) | ((notifyData[3] << 8) & 0xFF00);
                    int customerVal2 = (notifyData[4] & 0xFF) | ((notifyData[5] << 8) & 0xFF00);
                    String customerId = Integer.toString(customerVal1) + " " + Integer.toString(customerVal2);
                    Log.e("PenCommAgent", "NOTIFY_CUSTOMER_ID:" + customerId);
                    this.penStatus.mPenCustomer = customerId;
                    break;
                }
                case -33: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_WRITE_CUSTOMERID:" + statusFlag);
                    break;
                }
                case -31: {
                    // Bit 7 of byte 2 selects the OID format: 1 reads 46 bits from bytes 8 to 13,
                    // and 0 reads 28 bits from bytes 10 to 13. A zero value, or bit 4 of byte 2
                    // being set, ends handling.
                    int oidType = notifyData[2] >> 7 & 1;
                    long oidValue;
                    if (oidType == 1) {
                        long oidHigh = (((long) notifyData[8] << 40) & 0x3F0000000000L) +
                                (((long) notifyData[9] << 32) & 0xFF00000000L) +
                                ((notifyData[10] << 24) & 0xFF000000) +
                                ((notifyData[11] << 16) & 0xFF0000) +
                                ((notifyData[12] << 8) & 0xFF00);
                        oidValue = (notifyData[13] & 0xFF) + oidHigh;
                    } else if (oidType == 0) {
                        oidValue = (notifyData[10] & 0x0F) << 24 |
                                (notifyData[11] << 16) |
                                (notifyData[12] << 8) |
                                notifyData[13];
                    } else {
                        Log.e("PenCommAgent", "" + oidType);
                        oidValue = 0L;
                    }
                    Log.e("PenCommAgent", "penNotifyCommand NOTIFY_READ_OIDFORMAT:" + oidValue);
                    if (oidValue == 0L) {
                        return;
                    }
                    if ((notifyData[2] & 0x10) != 0) {
                        return;
                    }
                    // An OID is reported only once it has been seen three times in a row: A, A, A
                    // gives repeat counts 0, 1, 2 and reports on the third. Each further A also
                    // reports, and any other value restarts the count.
                    if (this.lastOid == oidValue) {
                        ++this.oidRepeat;
                    } else {
                        this.oidRepeat = 0;
                    }
                    this.lastOid = oidValue;
                    if (oidValue > 0L && this.oidRepeat >= 2) {
                        callback.onTimeReceived(oidValue);
                    }
                    break;
                }
                case -29: {
                    break;
                }
                case -27: {
                    byte penTypeId = (byte) (notifyData[2] & 0xFF);
                    // Updates the static type code and the tilt scale at once, so dots decoded
                    // after this use the new offsets.
                    penTypeCode = penTypeId;
                    this.applyPenType(penTypeCode);
                    Log.e("PenCommAgent", "NOTIFY_PEN_TYPE penType:" + penTypeId);
                    String penTypeNameStr = this.penTypeName(penTypeId);
                    this.penStatus.mPenType = penTypeNameStr;
                    callback.onNameReceived(penTypeNameStr);
                    this.handler.removeCallbacks(this.penTypeTimeout);
                    break;
                }
                case -25: {
                    byte dotType = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_PEN_DOTTYPE :" + dotType);
                    this.penStatus.mPenDotType = dotType;
                    callback.onHeightChanged(dotType);
                    this.handler.removeCallbacks(this.dotTypeTimeout);
                    break;
                }
                case -23: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_WRITE_PEN_DATATYPE :" + statusFlag);
                    callback.onNotifyChanged(statusFlag);
                    this.handler.removeCallbacks(this.dataTypeTimeout);
                    break;
                }
                case -21: {
                    byte dataType = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_READ_PEN_DATATYPE :" + dataType);
                    this.penStatus.mPenDataType = dataType;
                    this.handler.removeCallbacks(this.noopRunnable);
                    break;
                }
                case -19: {
                    Boolean ledEnabled = notifyData[2] == 1;
                    Log.e("PenCommAgent", "NOTIFY_PENENABLE_LED :" + ledEnabled);
                    this.penStatus.mPenEnableLed = ledEnabled;
                    callback.onResult(ledEnabled);
                    callback.onPenStatusChanged(this.penStatus);
                    if (this.pendingLedRequest > 0 && this.pendingLedAck) {
                        this.pendingLedAck = false;
                        this.pendingLedRequest = 0;
                    }
                    this.handler.removeCallbacks(this.penLedTimeout);
                    break;
                }
                case -17: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_WRITE_PENENABLE_LED :" + statusFlag);
                    callback.onResetChanged(statusFlag);
                    this.handler.removeCallbacks(this.writeLedTimeout);
                    break;
                }
                case -16: {
                    byte timeoutVal = (byte) (notifyData[2] & 0xFF);
                    Log.e("PenCommAgent", "NOTIFY_WRITE_CHANGE_APPLED :" + timeoutVal);
                    callback.onTimeoutChanged(timeoutVal);
                    break;
                }
                case -13: {
                    boolean statusFlag = notifyData[2] == 0;
                    Log.e("PenCommAgent", "NOTIFY_WRITE_PENPOINT_PARA :" + statusFlag);
                    break;
                }
                default: {
                    Log.e("PenCommAgent", "");
                    break;
                }
            }
        } else {
            LogUtil.error("PenCommAgent", "penSignal Callback is null");
        }
    }

    /**
     * Length to copy from offset: the requested length clipped to what the array holds past
     * offset, and never below 0. For 10 bytes, offset 2 and length 20 it is 8.
     */
    private int boundedLength(byte[] data, int offset, int length) {
        return Math.max(0, Math.min(length, data.length - offset));
    }

    /**
     * Debug log line: the dot's time is added to a parsed base date and formatted, and X and Y are
     * printed as whole units plus hundredths/100. A parse failure leaves the time blank.
     */
    private void logDotTime(Dot dot) {
        String formattedTime = "";
        try {
            Date baseTime = this.timeFormat.parse("");
            Date dotTime = new Date(baseTime.getTime() + dot.timelong);
            formattedTime = this.timeFormat.format(dotTime);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        double fractionX = (float) dot.fx;
        float pointX = (float) (fractionX / 100.0) + dot.x;
        double fractionY = (float) dot.fy;
        float pointY = (float) (fractionY / 100.0) + dot.y;
        String logLine = "timer: " + formattedTime +
                " BookID: " + dot.BookID +
                " PageID: " + dot.PageID +
                " Counter: " + dot.Counter +
                "  pointX: " + pointX +
                "  pointY: " + pointY +
                "  force: " + dot.force +
                "  angle: " + dot.angle;
        FileUtil.appendLine(logLine, "", "dot.txt");
    }

    /**
     * Judges the four dots buffered at a stroke start, using turn angles and pairwise distances
     * with zeros replaced by 1e-6. A cascade of shape tests marks rejected dots in dotUsed and may
     * move dot 0 onto the line through points 1 and 2. It then slides xHistory, yHistory and prev,
     * cur and next to match. With fitMode set it may also rewrite dotX and dotY, the end dot about
     * to be encoded.
     */
    private void fitStrokeFour() {
        int[] localAngle = new int[4];
        for (int i = 0; i < 4; ++i) {
            this.fitX[i] = this.dotBuffer[i].x + this.dotBuffer[i].fx / 128.0f;
            this.fitY[i] = this.dotBuffer[i].y + this.dotBuffer[i].fy / 128.0f;
            localAngle[i] = this.dotBuffer[i].angle;
            // Clears earlier rejections; both callers mark slot 3 after this returns.
            this.dotUsed[i] = false;
        }
        // curAng is the turn at point 1, thirdAngle compares 0→1 with 1→3, fourthAngle compares
        // 0→2 with 2→3, and tailAngle is the turn at point 2.
        int curAng = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]));
        int thirdAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[3], this.fitY[3]));
        int fourthAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[2], this.fitY[2]), this.angleOf(this.fitX[2], this.fitY[2], this.fitX[3], this.fitY[3]));
        int tailAngle = this.angleDiff(this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]), this.angleOf(this.fitX[2], this.fitY[2], this.fitX[3], this.fitY[3]));
        double dist01 = Math.sqrt((this.fitX[1] - this.fitX[0]) * (this.fitX[1] - this.fitX[0]) + (this.fitY[1] - this.fitY[0]) * (this.fitY[1] - this.fitY[0]));
        double minLength = 1.0E-6;
        if (dist01 == 0.0) {
            dist01 = 1.0E-6;
        }
        double dist02 = Math.sqrt((this.fitX[2] - this.fitX[0]) * (this.fitX[2] - this.fitX[0]) + (this.fitY[2] - this.fitY[0]) * (this.fitY[2] - this.fitY[0]));
        if (dist02 == 0.0) {
            dist02 = 1.0E-6;
        }
        double dist03 = Math.sqrt((this.fitX[3] - this.fitX[0]) * (this.fitX[3] - this.fitX[0]) + (this.fitY[3] - this.fitY[0]) * (this.fitY[3] - this.fitY[0]));
        if (dist03 == 0.0) {
            dist03 = 1.0E-6;
        }
        double dist12 = Math.sqrt((this.fitX[2] - this.fitX[1]) * (this.fitX[2] - this.fitX[1]) + (this.fitY[2] - this.fitY[1]) * (this.fitY[2] - this.fitY[1]));
        if (dist12 == 0.0) {
            dist12 = 1.0E-6;
        }
        double rawDist13 = Math.sqrt((this.fitX[3] - this.fitX[1]) * (this.fitX[3] - this.fitX[1]) + (this.fitY[3] - this.fitY[1]) * (this.fitY[3] - this.fitY[1]));
        double dist13 = rawDist13 == 0.0 ? 1.0E-6 : rawDist13;
        double dist23 = Math.sqrt((this.fitX[3] - this.fitX[2]) * (this.fitX[3] - this.fitX[2]) + (this.fitY[3] - this.fitY[2]) * (this.fitY[3] - this.fitY[2]));
        if (dist23 == 0.0) {
            dist23 = 1.0E-6;
        }
        // Return shape: both long-range turns exceed 135 degrees, and point 3 is nearer to point 0
        // than points 1 and 2 are. Both 1→3 and 2→3 are also at least three times 1→2. Points 1
        // and 2 are rejected, and the window jumps from point 0 to point 3.
        if (thirdAngle > 135 && fourthAngle > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 >= 3.0 && dist13 / dist12 >= 3.0) {
            this.dotUsed[1] = true;
            this.dotUsed[2] = true;
            this.xHistory[1] = this.xHistory[3];
            this.yHistory[1] = this.yHistory[3];
            this.strokeCount = 2;
            this.prevX = this.xHistory[0];
            this.prevY = this.yHistory[0];
            this.curX = this.xHistory[3];
            this.curY = this.yHistory[3];
            return;
        }
        double r02 = dist02 / dist01;
        double r12 = dist12 / dist01;
        double r1223 = dist12 / dist23;
        // Every distance exceeds ratioLimit (8) times both end segments, and the middle segment
        // exceeds 3 units: two tight pairs far apart. The choice of which pair to drop is left to
        // the next continuation record through pendingSplit.
        if (r02 > this.ratioLimit && dist03 / dist01 > this.ratioLimit && r12 > this.ratioLimit && dist13 / dist01 > this.ratioLimit
                && dist02 / dist23 > this.ratioLimit && dist03 / dist23 > this.ratioLimit && r1223 > this.ratioLimit
                && dist13 / dist23 > this.ratioLimit && dist01 > 0.001 && dist23 > 0.001 && dist12 > 3.0) {
            this.pendingSplit = true;
            return;
        }
        // Near-return with comparable spans and a first segment over 1.5 units. Dot 0 is moved
        // onto the line through points 1 and 2 if points 0 to 2 share neither an X nor a Y, points
        // 1 and 2 are distinct, and the turn at point 1 is 20 to 160 degrees. Otherwise dot 0 is
        // rejected.
        if (thirdAngle > 135 && fourthAngle > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 < 3.0 && dist13 / dist12 < 3.0
                && dist12 / dist02 < 3.0 && dist01 > 1.5) {
            if ((this.fitX[0] != this.fitX[1] || this.fitX[1] != this.fitX[2]) && (this.fitY[0] != this.fitY[1] || this.fitY[1] != this.fitY[2])
                    && (this.fitX[1] != this.fitX[2] || this.fitY[1] != this.fitY[2]) && (curAng >= 20 && curAng <= 160)) {
                double slope;
                // A vertical line gets a very steep slope instead of a division by zero.
                if (this.fitX[1] == this.fitX[2]) {
                    slope = (this.fitY[2] - this.fitY[1]) / 1.0E-6;
                } else {
                    slope = (this.fitY[2] - this.fitY[1]) / (this.fitX[2] - this.fitX[1]);
                }
                double intercept = this.fitY[1] - this.fitX[1] * slope;
                double fittedY = this.fitX[0] * slope + intercept;
                double fittedX = (this.fitY[0] - intercept) / slope;
                // Dot 0 moves along the axis needing the smaller shift. With point 1 at (10, 10)
                // and point 2 at (11, 12) the line is y = 2x - 10. For dot 0 at (9, 7) the line
                // gives Y 8 and X 8.5; the X shift of 0.5 is not larger than the Y shift of 1. So
                // X becomes 8.5, stored as 8 and 64/128.
                if (Math.abs(this.fitX[0] - fittedX) > Math.abs(this.fitY[0] - fittedY)) {
                    int whole = (int) fittedY;
                    this.dotBuffer[0].y = whole;
                    this.dotBuffer[0].fy = (int) ((fittedY - (float) whole) * 128.0);
                } else {
                    int whole = (int) fittedX;
                    this.dotBuffer[0].x = whole;
                    this.dotBuffer[0].fx = (int) ((fittedX - (float) whole) * 128.0);
                }
                float tx = this.dotBuffer[0].x + this.dotBuffer[0].fx / 128.0f;
                float ty = this.dotBuffer[0].y + this.dotBuffer[0].fy / 128.0f;
                // If the moved dot ends up more than three times the 1→2 distance from point 1, it
                // is rejected instead.
                if (Math.sqrt((this.fitX[1] - tx) * (this.fitX[1] - tx) + (this.fitY[1] - ty) * (this.fitY[1] - ty)) / dist12 > 3.0) {
                    this.dotUsed[0] = true;
                }
            } else {
                this.dotUsed[0] = true;
                this.xHistory[0] = this.xHistory[1];
                this.yHistory[0] = this.yHistory[1];
                this.xHistory[1] = this.xHistory[2];
                this.yHistory[1] = this.yHistory[2];
                this.xHistory[2] = this.xHistory[3];
                this.yHistory[2] = this.yHistory[3];
                this.strokeCount = 3;
                if (this.fitMode) {
                    this.prevX = this.xHistory[0];
                    this.prevY = this.yHistory[0];
                    this.curX = this.xHistory[1];
                    this.curY = this.yHistory[1];
                    this.nextX = this.xHistory[2];
                    this.nextY = this.yHistory[2];
                } else {
                    this.prevX = this.xHistory[1];
                    this.prevY = this.yHistory[1];
                    this.curX = this.xHistory[2];
                    this.curY = this.yHistory[2];
                }
            }
            // After either branch, strokeCount is 3, prev, cur and next are read from the window
            // according to fitMode, and the window slides forward one place.
            this.strokeCount = 3;
            if (this.fitMode) {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
                this.nextX = this.xHistory[3];
                this.nextY = this.yHistory[3];
            } else {
                this.prevX = this.xHistory[2];
                this.prevY = this.yHistory[2];
                this.curX = this.xHistory[3];
                this.curY = this.yHistory[3];
            }
            this.xHistory[0] = this.xHistory[1];
            this.yHistory[0] = this.yHistory[1];
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            return;
        }
        this.angleDiff(localAngle[0], localAngle[1]);
        this.angleDiff(localAngle[1], localAngle[2]);
        this.angleDiff(localAngle[2], localAngle[0]);
        this.strokeAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]));
        // Counter gap between dots 0 and 1, modulo 247: 245 and 1 give 3. Equal counters give 0,
        // which makes walk0 infinite.
        int fillCount = (this.dotBuffer[1].Counter + 247 - this.dotBuffer[0].Counter) % 247;
        double dist0 = Math.sqrt((this.fitX[1] - this.fitX[0]) * (this.fitX[1] - this.fitX[0]) + (this.fitY[1] - this.fitY[0]) * (this.fitY[1] - this.fitY[0]));
        double dist1 = Math.sqrt((this.fitX[2] - this.fitX[1]) * (this.fitX[2] - this.fitX[1]) + (this.fitY[2] - this.fitY[1]) * (this.fitY[2] - this.fitY[1]));
        double dist2 = Math.sqrt((this.fitX[2] - this.fitX[0]) * (this.fitX[2] - this.fitX[0]) + (this.fitY[2] - this.fitY[0]) * (this.fitY[2] - this.fitY[0]));
        if (dist0 == 0.0) {
            dist0 = 1.0E-6;
        }
        if (dist1 == 0.0) {
            dist1 = 1.0E-6;
        }
        if (dist2 == 0.0) {
            dist2 = 1.0E-6;
        }
        // walk0 is the first segment per counter step. ratio01 and ratio02 compare walk0 and the
        // 0→2 span with segment 1→2, while ratio01b and ratio12 compare walk0 and segment 1→2 with
        // the 0→2 span.
        double walk0 = dist0 / fillCount;
        double ratio01 = walk0 / dist1;
        double ratio02 = dist2 / dist1;
        double ratio01b = walk0 / dist2;
        double ratio12 = dist1 / dist2;
        // Dot 0 lies far out relative to segment 1→2. It is projected onto the 1→2 line as above
        // when the shape allows, with the window advanced; otherwise it is rejected.
        if (ratio01 > 3.0 && ratio02 > 3.0 && this.strokeAngle > 45 && dist1 > 0.08 || ratio01 > 15.0 && ratio02 > 15.0 && dist1 > 0.08
                || ratio01 > 10.0 && ratio02 > 10.0 && dist1 > 0.6 || ratio01 > 3.0 && ratio02 > 3.0 && dist01 / dist23 > 3.0) {
            if ((this.fitX[0] != this.fitX[1] || this.fitX[1] != this.fitX[2]) && (this.fitY[0] != this.fitY[1] || this.fitY[1] != this.fitY[2])
                    && (this.fitX[1] != this.fitX[2] || this.fitY[1] != this.fitY[2]) && this.strokeAngle >= 20 && this.strokeAngle <= 160) {
                double slopeB;
                if (this.fitX[1] == this.fitX[2]) {
                    slopeB = (this.fitY[2] - this.fitY[1]) / 1.0E-6;
                } else {
                    slopeB = (this.fitY[2] - this.fitY[1]) / (this.fitX[2] - this.fitX[1]);
                }
                double intB02B = this.fitY[1] - this.fitX[1] * slopeB;
                double estY = this.fitX[0] * slopeB + intB02B;
                double estX = (this.fitY[0] - intB02B) / slopeB;
                if (Math.abs(this.fitX[0] - estX) > Math.abs(this.fitY[0] - estY)) {
                    int whole = (int) estY;
                    this.dotBuffer[0].y = whole;
                    this.dotBuffer[0].fy = (int) ((estY - (float) whole) * 128.0);
                } else {
                    int whole = (int) estX;
                    this.dotBuffer[0].x = whole;
                    this.dotBuffer[0].fx = (int) ((estX - (float) whole) * 128.0);
                }
                float exx = this.dotBuffer[0].x + this.dotBuffer[0].fx / 128.0f;
                float exy = this.dotBuffer[0].y + this.dotBuffer[0].fy / 128.0f;
                if (Math.sqrt((this.fitX[1] - exx) * (this.fitX[1] - exx) + (this.fitY[1] - exy) * (this.fitY[1] - exy)) / dist12 > 3.0) {
                    this.dotUsed[0] = true;
                }
                this.strokeCount = 3;
                if (this.fitMode) {
                    this.prevX = this.xHistory[1];
                    this.prevY = this.yHistory[1];
                    this.curX = this.xHistory[2];
                    this.curY = this.yHistory[2];
                    this.nextX = this.xHistory[3];
                    this.nextY = this.yHistory[3];
                } else {
                    this.prevX = this.xHistory[2];
                    this.prevY = this.yHistory[2];
                    this.curX = this.xHistory[3];
                    this.curY = this.yHistory[3];
                }
                this.xHistory[0] = this.xHistory[1];
                this.yHistory[0] = this.yHistory[1];
                this.xHistory[1] = this.xHistory[2];
                this.yHistory[1] = this.yHistory[2];
                this.xHistory[2] = this.xHistory[3];
                this.yHistory[2] = this.yHistory[3];
                return;
            }
            this.dotUsed[0] = true;
            if (this.fitMode) {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
                this.nextX = this.xHistory[3];
                this.nextY = this.yHistory[3];
            } else {
                this.prevX = this.xHistory[2];
                this.prevY = this.yHistory[2];
                this.curX = this.xHistory[3];
                this.curY = this.yHistory[3];
            }
            this.xHistory[0] = this.xHistory[1];
            this.yHistory[0] = this.yHistory[1];
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            this.strokeCount = 3;
        }
        // Dot 1 lies far out relative to the 0→2 span, so it is rejected.
        if (ratio12 > 3.0 && ratio01b > 3.0 && this.strokeAngle > 45 && dist2 > 0.08 || ratio12 > 15.0 && ratio01b > 15.0 && dist2 > 0.06
                || Math.max(ratio12, ratio01b) * dist2 > 1.5 && ratio12 > 15.0 && ratio01b > 15.0) {
            this.dotUsed[1] = true;
        }
        // With neither dot 0 nor dot 1 rejected, a turn sharper than 135 degrees at point 1
        // rejects one of them by looser ratio tests.
        if (!this.dotUsed[0] && !this.dotUsed[1]) {
            this.strokeAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]));
            if (this.strokeAngle > 135) {
                if (ratio01 > 3.0 && ratio12 > 3.0 && dist1 > 0.08) {
                    this.dotUsed[0] = true;
                } else if (ratio12 > 3.0 && ratio01b > 3.0 && dist2 > 0.08) {
                    this.dotUsed[1] = true;
                }
            }
        }
        // Dot 2 is rejected when segment 1→2 is long compared with the first segment and the 0→2
        // span. The exception is when segments 1→2 and 2→3 are of similar length (ratio 0.66 to
        // 1.5) and the turn at point 2 is under 20 degrees.
        if ((r12 > 3.0 && r02 > 3.0 && curAng > 45 && dist12 > 1.5 || r12 > 15.0 && r02 > 15.0 && dist12 > 1.5)
                && (!(r1223 > 0.66) || !(r1223 < 1.5) || tailAngle >= 20)) {
            this.dotUsed[2] = true;
            this.strokeCount = 3;
            if (this.fitMode) {
                this.prevX = this.xHistory[0];
                this.prevY = this.yHistory[0];
                this.curX = this.xHistory[1];
                this.curY = this.yHistory[1];
                this.nextX = this.xHistory[3];
                this.nextY = this.yHistory[3];
            } else {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[3];
                this.curY = this.yHistory[3];
            }
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
        }
        // Each rejected dot removes its point from the window. With fitMode, prev, cur and next
        // come from entries 0 to 2; otherwise prev and cur come from entries 1 and 2.
        if (this.dotUsed[0]) {
            this.xHistory[0] = this.xHistory[1];
            this.yHistory[0] = this.yHistory[1];
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            this.strokeCount = 3;
            if (this.fitMode) {
                this.prevX = this.xHistory[0];
                this.prevY = this.yHistory[0];
                this.curX = this.xHistory[1];
                this.curY = this.yHistory[1];
                this.nextX = this.xHistory[2];
                this.nextY = this.yHistory[2];
            } else {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
            }
        }
        if (this.dotUsed[1]) {
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            if (this.fitMode) {
                this.prevX = this.xHistory[0];
                this.prevY = this.yHistory[0];
                this.curX = this.xHistory[1];
                this.curY = this.yHistory[1];
                this.nextX = this.xHistory[2];
                this.nextY = this.yHistory[2];
            } else {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
            }
            this.strokeCount = 3;
        }
        if (this.dotUsed[2]) {
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            this.strokeCount = 3;
            if (this.fitMode) {
                this.prevX = this.xHistory[0];
                this.prevY = this.yHistory[0];
                this.curX = this.xHistory[1];
                this.curY = this.yHistory[1];
                this.nextX = this.xHistory[2];
                this.nextY = this.yHistory[2];
            } else {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
            }
        }
        // No dot rejected: the window slides forward one place.
        if (!this.dotUsed[0] && !this.dotUsed[1] && !this.dotUsed[2]) {
            this.strokeCount = 3;
            this.xHistory[0] = this.xHistory[1];
            this.yHistory[0] = this.yHistory[1];
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.xHistory[2] = this.xHistory[3];
            this.yHistory[2] = this.yHistory[3];
            if (this.fitMode) {
                this.prevX = this.xHistory[0];
                this.prevY = this.yHistory[0];
                this.curX = this.xHistory[1];
                this.curY = this.yHistory[1];
                this.nextX = this.xHistory[2];
                this.nextY = this.yHistory[2];
            } else {
                this.prevX = this.xHistory[1];
                this.prevY = this.yHistory[1];
                this.curX = this.xHistory[2];
                this.curY = this.yHistory[2];
            }
        }
        // At a stroke end the end dot may be moved as in parsePacket's end handling, using interp
        // as the earlier point, base as the later one and tip as the end point. Dot 2 or dot 1 is
        // skipped when it was rejected.
        if (this.fitMode) {
            float interpX = this.fitX[1];
            float interpY = this.fitY[1];
            float originBaseX = this.fitX[2];
            float originBaseY = this.fitY[2];
            float originTipX = this.fitX[3];
            float originTipY = this.fitY[3];
            int tipCounter = this.dotBuffer[3].Counter;
            int baseCounter = this.dotBuffer[2].Counter;
            if (this.dotUsed[2]) {
                interpX = this.fitX[0];
                interpY = this.fitY[0];
                originBaseX = this.fitX[1];
                originBaseY = this.fitY[1];
                originTipX = this.fitX[3];
                originTipY = this.fitY[3];
                baseCounter = this.dotBuffer[1].Counter;
            } else if (this.dotUsed[1]) {
                interpX = this.fitX[0];
                interpY = this.fitY[0];
                originBaseX = this.fitX[2];
                originBaseY = this.fitY[2];
                originTipX = this.fitX[3];
                originTipY = this.fitY[3];
                baseCounter = this.dotBuffer[2].Counter;
            }
            int minDeviationAngle = this.angleDiff(this.angleOf(interpX, interpY, originBaseX, originBaseY), this.angleOf(interpX, interpY, originTipX, originTipY));
            float dX = originBaseX - interpX;
            float dY = originBaseY - interpY;
            double dist01b = Math.sqrt(dX * dX + dY * dY);
            if (dist01b == 0.0) {
                dist01b = 1.0E-6;
            }
            float dX2 = originTipX - originBaseX;
            float dY2 = originTipY - originBaseY;
            double dist12b = Math.sqrt(dX2 * dX2 + dY2 * dY2);
            if (dist12b != 0.0) {
                minLength = dist12b;
            }
            int cnt;
            if (tipCounter > baseCounter) {
                cnt = tipCounter - baseCounter;
            } else {
                // Counter wraparound at 247.
                tipCounter += 247;
                cnt = tipCounter - baseCounter;
            }
            // Per-counter length of the final step over the previous one. A long, nearly straight
            // final step is extrapolated: cnt 2, base 11 and interp 10 give 13. A turn of at least
            // 65 degrees with consecutive counters pins the end at the base point.
            double prefetch = minLength / cnt / dist01b;
            if (prefetch > 15.0 && minDeviationAngle < 30 && dist01b > 0.1 || prefetch > 6.0 && minDeviationAngle < 30 && minLength > 3.0) {
                float nextWeight = cnt + 1;
                float prevWeight = cnt;
                float extrapolatedY = nextWeight * originBaseY - prevWeight * interpY;
                int scaledX = (int) ((nextWeight * originBaseX - interpX * prevWeight) * 100.0f);
                this.dotX = scaledX / 100;
                this.fracX = scaledX % 100 * 128 / 100;
                int scaledY = (int) (extrapolatedY * 100.0f);
                this.dotY = scaledY / 100;
                this.fracY = scaledY % 100 * 128 / 100;
            }
            if (minDeviationAngle >= this.minDistance && cnt == 1) {
                int scaledX = (int) (originBaseX * 100.0f);
                this.dotX = scaledX / 100;
                this.fracX = scaledX % 100 * 128 / 100;
                int scaledY = (int) (originBaseY * 100.0f);
                this.dotY = scaledY / 100;
                this.fracY = scaledY % 100 * 128 / 100;
            }
        }
    }

    /**
     * Three-dot version, called only from the stroke-end path, so fitMode is true. It projects or
     * rejects dot 0, may reject dot 1 or dot 2, and shrinks the window to two points on any
     * rejection. With nothing rejected it runs the same turn and speed test as the three-point
     * continuation check, and a fast or sharply turning end rejects dot 2.
     */
    private void fitStrokeThree() {
        int[] localAngle = new int[3];
        this.dotUsed[3] = true;
        for (int i = 0; i < 3; ++i) {
            this.fitX[i] = this.dotBuffer[i].x + this.dotBuffer[i].fx / 128.0f;
            this.fitY[i] = this.dotBuffer[i].y + this.dotBuffer[i].fy / 128.0f;
            localAngle[i] = this.dotBuffer[i].angle;
            this.dotUsed[i] = false;
        }
        this.strokeAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]));
        int fillCount = (this.dotBuffer[1].Counter + 247 - this.dotBuffer[0].Counter) % 247;
        double dist0 = Math.sqrt((this.fitX[1] - this.fitX[0]) * (this.fitX[1] - this.fitX[0]) + (this.fitY[1] - this.fitY[0]) * (this.fitY[1] - this.fitY[0]));
        double dist1 = Math.sqrt((this.fitX[2] - this.fitX[1]) * (this.fitX[2] - this.fitX[1]) + (this.fitY[2] - this.fitY[1]) * (this.fitY[2] - this.fitY[1]));
        double dist2 = Math.sqrt((this.fitX[2] - this.fitX[0]) * (this.fitX[2] - this.fitX[0]) + (this.fitY[2] - this.fitY[0]) * (this.fitY[2] - this.fitY[0]));
        double minSpeed = 1.0E-6;
        if (dist0 == 0.0) {
            dist0 = 1.0E-6;
        }
        if (dist1 == 0.0) {
            dist1 = 1.0E-6;
        }
        if (dist2 == 0.0) {
            dist2 = 1.0E-6;
        }
        double walk0 = dist0 / fillCount;
        double ratio01 = walk0 / dist1;
        double ratio02 = dist2 / dist1;
        double ratio01b = walk0 / dist2;
        double ratio12 = dist1 / dist2;
        // Dot 0 lies far out relative to segment 1→2. It is projected onto the 1→2 line when the
        // shape allows, returning at once; otherwise it is rejected.
        if (ratio01 > 3.0 && ratio02 > 3.0 && this.strokeAngle > 45 && dist1 > 0.08 || ratio01 > 15.0 && ratio02 > 15.0 && dist1 > 0.08) {
            if ((this.fitX[0] != this.fitX[1] || this.fitX[1] != this.fitX[2]) && (this.fitY[0] != this.fitY[1] || this.fitY[1] != this.fitY[2])
                    && (this.fitX[1] != this.fitX[2] || this.fitY[1] != this.fitY[2]) && this.strokeAngle >= 20 && this.strokeAngle <= 160) {
                double slopeB;
                if (this.fitX[1] == this.fitX[2]) {
                    slopeB = (this.fitY[2] - this.fitY[1]) / 1.0E-6;
                } else {
                    slopeB = (this.fitY[2] - this.fitY[1]) / (this.fitX[2] - this.fitX[1]);
                }
                double intB02B = this.fitY[1] - this.fitX[1] * slopeB;
                double estY = this.fitX[0] * slopeB + intB02B;
                double estX = (this.fitY[0] - intB02B) / slopeB;
                if (Math.abs(this.fitX[0] - estX) > Math.abs(this.fitY[0] - estY)) {
                    int whole = (int) estY;
                    this.dotBuffer[0].y = whole;
                    this.dotBuffer[0].fy = (int) ((estY - (float) whole) * 128.0);
                } else {
                    int whole = (int) estX;
                    this.dotBuffer[0].x = whole;
                    this.dotBuffer[0].fx = (int) ((estX - (float) whole) * 128.0);
                }
                float exx = this.dotBuffer[0].x + this.dotBuffer[0].fx / 128.0f;
                float exy = this.dotBuffer[0].y + this.dotBuffer[0].fy / 128.0f;
                if (Math.sqrt((this.fitX[1] - exx) * (this.fitX[1] - exx) + (this.fitY[1] - exy) * (this.fitY[1] - exy)) / dist1 > 3.0) {
                    this.dotUsed[0] = true;
                }
                return;
            }
            this.dotUsed[0] = true;
        }
        // r02 and r03 compare segment 1→2 and the 0→2 span with the first segment's per-step
        // length; large values reject dot 2.
        double r02 = dist1 / walk0;
        double r03 = dist2 / walk0;
        if (ratio12 > 3.0 && ratio01b > 3.0 && this.strokeAngle > 45 || ratio12 > 15.0 && ratio01b > 15.0) {
            this.dotUsed[1] = true;
        }
        if (!this.dotUsed[0] && !this.dotUsed[1]) {
            this.strokeAngle = this.angleDiff(this.angleOf(this.fitX[0], this.fitY[0], this.fitX[1], this.fitY[1]), this.angleOf(this.fitX[1], this.fitY[1], this.fitX[2], this.fitY[2]));
            if (this.strokeAngle > 135) {
                if (ratio01 > 3.0 && ratio12 > 3.0) {
                    this.dotUsed[0] = true;
                } else if (ratio12 > 3.0 && ratio01b > 3.0 && dist2 > 0.08) {
                    this.dotUsed[1] = true;
                }
            }
        }
        if ((r02 > 3.0 && r03 > 3.0 && this.strokeAngle > 45 || r02 > 15.0 && r03 > 15.0) && this.fitMode) {
            this.dotUsed[2] = true;
        }
        // Rejections shrink the window to two points.
        if (this.dotUsed[0]) {
            this.xHistory[0] = this.xHistory[1];
            this.yHistory[0] = this.yHistory[1];
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.strokeCount = 2;
        }
        if (this.dotUsed[1]) {
            this.xHistory[1] = this.xHistory[2];
            this.yHistory[1] = this.yHistory[2];
            this.strokeCount = 2;
        }
        if (this.dotUsed[2] && this.fitMode) {
            this.strokeCount = 2;
        }
        // Nothing rejected: the turn at point 1 and the speed of segment 1→2 decide whether dot 2
        // is kept with a three-point window.
        if (!this.dotUsed[0] && !this.dotUsed[1] && !this.dotUsed[2] && this.fitMode) {
            this.strokeCount = 3;
            this.angleHistory[0] = this.angleDiff(this.angleOf(this.xHistory[0], this.yHistory[0], this.xHistory[1], this.yHistory[1]), this.angleOf(this.xHistory[1], this.yHistory[1], this.xHistory[2], this.yHistory[2]));
            double len01 = Math.sqrt((this.xHistory[1] - this.xHistory[0]) * (this.xHistory[1] - this.xHistory[0]) + (this.yHistory[1] - this.yHistory[0]) * (this.yHistory[1] - this.yHistory[0]));
            if (len01 == 0.0) {
                len01 = 1.0E-6;
            }
            double len12 = Math.sqrt((this.xHistory[2] - this.xHistory[1]) * (this.xHistory[2] - this.xHistory[1]) + (this.yHistory[2] - this.yHistory[1]) * (this.yHistory[2] - this.yHistory[1]));
            double speed = len12 / this.counterDelta;
            if (speed != 0.0) {
                minSpeed = speed;
            }
            double ratio = minSpeed / len01;
            if (this.angleHistory[0] < this.threshold30) {
                if (!(ratio < this.thresholdSmall) && !(minSpeed < this.thresholdTiny)) {
                    this.dotUsed[2] = true;
                    this.strokeCount = 2;
                    return;
                }
                if (ratio > this.thresholdSmall * 2 && len01 > 0.1) {
                    this.dotUsed[2] = true;
                    this.strokeCount = 2;
                    return;
                }
                this.dotUsed[2] = false;
                this.strokeCount = 3;
            } else {
                this.dotUsed[2] = true;
                this.strokeCount = 2;
            }
        }
    }

    /**
     * Display label for a pen type code; codes outside 0 to 3 give Unknown.
     */
    private String penTypeName(int penType) {
        switch (penType) {
            case 0: {
                return "";
            }
            case 1: {
                return "";
            }
            case 2: {
                return "";
            }
            case 3: {
                return "";
            }
            default: {
                return "Unknown";
            }
        }
    }

    /**
     * Descriptor write failures are accepted with no action.
     */
    @Override
    public void onDescriptorWriteFailure(BleException2 exception) {
    }

    /**
     * One notification payload, with online true when it came from the stroke characteristic and
     * false when it came from the offline one.
     */
    public class Packet {
        public byte[] data;
        public boolean online;
    }
}
