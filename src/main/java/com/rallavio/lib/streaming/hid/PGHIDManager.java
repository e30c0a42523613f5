/*
 * Connects to a pen over two Bluetooth sockets, on ports 17 and 19, built through a reflected
 * BluetoothSocket constructor. A reader thread in run() pulls bytes from the port-19 socket,
 * splits them into reports with parseInputData and decodes each one in handleHidReport. Position
 * reports go through configureGrid, which picks a grid from built-in pattern and region tables and
 * splits the raw position into a packed page coordinate and an in-cell x/y; the results are
 * forwarded to the PenConnectParams listener. Static sequence state (seqNum, retryCount,
 * newSessionSent) drives a handshake: a request-to-send triggers pen info requests until a device
 * info report arrives, after which events whose sequence number matches the expected one are
 * delivered and advance it. penConnectReq must run before any report is handled, since it stores
 * the listener that every notify method calls.
 */
package com.rallavio.lib.streaming.hid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.rallavio.lib.log.Logger;
import com.rallavio.lib.data.pen.PenId;
import com.rallavio.lib.streaming.PGPenInterface;
import com.rallavio.lib.streaming.PenConnectParams;
import com.rallavio.lib.util.ByteUtil;
import com.rallavio.sdk.pen.PGPen;
import com.rallavio.sdk.pen.PenCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Extends PGPenInterface and is itself the Runnable for the reader thread. Its connection, session
 * and sequence state live partly in instance fields and partly in static fields, so every instance
 * shares the static part.
 */
public class PGHIDManager extends PGPenInterface implements Runnable {

    /**
     * Holds the object created by the first getInstance call; constructing with new does not set
     * it.
     */
    public static PGHIDManager instance = null;

    /**
     * Read by run(); assigned from the interrupt socket (port 19) in setupConnection2 and nulled
     * by disconnect.
     */
    protected InputStream inputStream = null;
    /**
     * Stream of the control socket (port 17), used by sendData; while it is null, sendData
     * silently does nothing.
     */
    protected OutputStream outputStream = null;
    protected BluetoothSocket interruptSocket = null;
    protected BluetoothSocket controlSocket = null;
    /**
     * Volatile because disconnect, onDisconnected2 and the error path clear it from other threads
     * while the reader loop in run() polls it.
     */
    protected volatile boolean running = true;

    /**
     * Monitor the reader thread waits on while paused is true; initState creates it once and keeps
     * it across reconnects.
     */
    protected Object pauseLock = null;
    private boolean paused;
    /**
     * When true, setupConnection2 skips the secure attempt and opens both channels insecure.
     */
    protected boolean secureFallback = false;
    /**
     * Resolved from the address in penConnectReq and passed to the reflected socket constructor.
     */
    protected BluetoothDevice remoteDevice = null;
    protected boolean connected = false;

    /**
     * Last level received in a device event report with event code 15.
     */
    public byte batteryLevel = 0;
    protected PGPen.PEN_TYPE penType = PGPen.PEN_TYPE.UNKNOWN_PEN;
    public byte statusByte = 0;
    /**
     * Built from the serial in the device info report. Position reports call toString on it when
     * they start a new session, which relies on that report having arrived first.
     */
    protected PenId penId = null;
    /**
     * Receives every notify* call. It is null until penConnectReq stores it, so a report handled
     * earlier would throw NullPointerException.
     */
    private PenConnectParams listener = null;

    // grid related
    public int gridStep = 0;
    /**
     * gridStep, gridWidth and gridHeight are outputs of configureGrid; each call resets them to 0,
     * and they stay 0 when no grid matches.
     */
    public int gridWidth = 0;
    public int gridHeight = 0;
    /**
     * Low three bits of the last raw coordinates. Reports 11 and 14 OR them back onto penX << 3
     * and penY << 3 before calling notifyCoord.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Page coordinate from configureGrid: cellX in the low bits, boxX shifted by 12, boxY by 24,
     * the grid index by 40 and the time argument by 52.
     */
    public long packedCoord;
    /**
     * Position inside the current cell in grid units, before callers apply the << 3 scaling.
     */
    public int penX;
    public int penY;
    /**
     * Last absolute raw position from a multistream report (id 12); relative entries are offsets
     * from it.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Indexed by the type value from patternTable. configureGrid fills entries 0-31, so type 32
     * reaches a cell with pitch 0 and is rejected.
     */
    GridCell[] cells = new GridCell[100];

    // region limit, grid step and grid size for large random pattern pages
    private static final short[][] regionTable = {{29, 108, 1064}, {31, 108, 422}, {33, 108, 776},
            {37, 108, 1465}, {41, 108, 2044}, {46, 139, 4031}, {48, 128, 8192}};

    // grid cell type for each pattern index below 192
    private static final byte[] patternTable = {
            1, 22, 19, 24, 21, 18, 32, 25, 22, 32, 32, 32, 32, 14, 5, 28,
            15, 10, 5, 28, 7, 2, 2, 31, 0, 11, 18, 6, 6, 27, 17, 13,
            8, 20, 12, 2, 16, 29, 12, 30, 9, 18, 3, 20, 23, 18, 18, 18,
            2, 32, 2, 5, 2, 28, 2, 32, 32, 32, 32, 32, 26, 5, 28, 32,
            32, 32, 32, 32, 32, 32, 28, 28, 2, 2, 5, 5, 32, 32, 32, 32,
            32, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 5, 5, 5, 5, 5,
            4, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 26, 5,
            28, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
            32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 28, 28, 28, 28, 28, 28,
            28, 28, 31, 31, 31, 31, 31, 31, 2, 2, 2, 2, 2, 32, 32, 32,
            32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32
    };

    // HID protocol related
    private boolean deviceInfoReceived = false;
    /**
     * vendorId and productId hold the little-endian values from the device info report; report 14
     * passes them to notifyNewSession.
     */
    private int vendorId = 0;
    private int productId = 0;
    /**
     * Built on first use by getReportSizes.
     */
    private Hashtable<Byte, Integer> reportSizes = null;
    /**
     * Next sequence number the pen is expected to send. A request-to-send sets it and advanceSeq
     * increments it; as an unsigned byte it wraps from 255 back to 0.
     */
    private static byte seqNum = 0;
    /**
     * Result of the most recent checkSeqMismatch; a true value suppresses delivery of the current
     * event unless forceAck is set.
     */
    private static boolean discardEvent = false;
    /**
     * When true, sendHostSeqAck always sends the positive code and mismatched events are still
     * delivered.
     */
    private static boolean forceAck = false;
    /**
     * Number of pen info requests still allowed while waiting for device info; setPenType resets
     * it to 10, and so does the abnormal-state exception.
     */
    private static int retryCount = 10;
    /**
     * Set once a new session has been reported. Pen up and pen down from no-position reports are
     * forwarded only after that, and the first position report sends the session while it is still
     * false.
     */
    protected static boolean newSessionSent = false;
    /**
     * Shared scratch buffer for every outgoing message, reallocated with 5 bytes by each
     * constructor call; the longest message built here uses 4 bytes.
     */
    private static byte[] outputBuffer = null;
    /**
     * One reusable array per payload length, filled by parseInputData. handleHidReport receives
     * the same array for every report of that length, so it must not keep the reference.
     */
    protected Hashtable<Integer, byte[]> reportBuffers = new Hashtable<Integer, byte[]>();

    /**
     * Looked up once when the class loads: a declared constructor taking two ints, two booleans, a
     * BluetoothDevice, a port and a ParcelUuid, or null when the lookup fails.
     */
    private static final Constructor<?> socketConstructor = findConstructor(
            BluetoothSocket.class,
            new Class[]{
                    int.class,
                    int.class,
                    boolean.class,
                    boolean.class,
                    BluetoothDevice.class,
                    Integer.TYPE,
                    ParcelUuid.class
            });

    /**
     * Allocates a fresh static outputBuffer and resets the pause and running flags; it does not
     * set instance, so only getInstance makes the shared object.
     */
    public PGHIDManager(Context contextx) {
        Logger.debug("PGHidManager", "[SDK_601]HidBluetoothCollector] start");
        outputBuffer = new byte[5];
        initState();
    }

    /**
     * Creates the shared manager on the first call and returns that same object on every later
     * call, ignoring their context argument.
     */
    public static PGHIDManager getInstance(Context context) {
        if (instance == null) {
            instance = new PGHIDManager(context);
        }
        return instance;
    }

    /**
     * Returns the declared constructor made accessible, or null on any exception, so callers must
     * check for null before use.
     */
    private static Constructor<?> findConstructor(Class<?> clazz, Class<?>[] paramTypes) {
        Constructor<?> constructor;
        try {
            constructor = clazz.getDeclaredConstructor(paramTypes);
            if (!constructor.isAccessible())
                constructor.setAccessible(true);
        } catch (Exception e) {
            constructor = null;
        }
        return constructor;
    }

    /**
     * Answers the pen's ack request for sequence seq with code 2 (an ack, or any reply while
     * forceAck is set) or code 3 (a nack). ADP_601 sends [0x52, 20, code, seq] through sendData,
     * TDN_101 and PGD_601 send [20, code, seq] through writeReport, and any other pen type sends
     * nothing.
     */
    private void sendHostSeqAck(boolean ack, byte seq)
            throws IOException {
        Logger.debug("PGHidManager", "[SDK_601]outputReportHostSeqAck][XYZ] ACK RESPONSE - Ack: " + ack
                + " seq: " + ByteUtil.toUnsigned(seq));
        if (penType == PGPen.PEN_TYPE.ADP_601) {
            outputBuffer[0] = (byte) 0x52; // ADP-601 Report ID
            outputBuffer[1] = 20;
            if (forceAck) {
                outputBuffer[2] = 2;
            } else {
                if (ack)
                    outputBuffer[2] = 2;
                else
                    outputBuffer[2] = 3;
            }
            outputBuffer[3] = seq;
            sendData(outputBuffer, 0, 4);
        } else if (penType == PGPen.PEN_TYPE.TDN_101 ||
                penType == PGPen.PEN_TYPE.PGD_601) {
            outputBuffer[0] = 20; // USB Report ID
            if (forceAck) {
                outputBuffer[1] = 2;
            } else {
                if (ack)
                    outputBuffer[1] = 2;
                else
                    outputBuffer[1] = 3;
            }
            outputBuffer[2] = seq;
            writeReport(outputBuffer, 3);
        }
    }

    /**
     * Returns true when the received number differs from the expected seqNum; it only compares and
     * logs, leaving seqNum unchanged.
     */
    private static boolean checkSeqMismatch(byte receivedSeq) {
        boolean isMisMatch = false;
        if (receivedSeq != seqNum) {
            Logger.info("PGHidManager", "[ADP601] #### !!!!!!!!!!!!!!!! seq mis-matched - R: "
                    + ByteUtil.toUnsigned(receivedSeq) + " E:"
                    + ByteUtil.toUnsigned(seqNum));
            isMisMatch = true;
        }
        return isMisMatch;
    }

    // little-endian 4 bytes
    public static long bytesToLong(byte[] array) {
        // Returns 0 for a null array or any length other than 4. Example: {0x10, 0x27, 0, 0} gives
        // 0x2710 = 10000.
        long result = 0L;
        if ((array == null) || (array.length != 4))
            return result;

        // The shifts are evaluated in int, so a top byte of 0x80 or more gives a negative value
        // that widens with its sign; callers mask with 0xFFFFFFFFL to recover the unsigned 32-bit
        // value.
        return (array[3] & 0xFF) << 24 | (array[2] & 0xFF) << 16 | (array[1] & 0xFF) << 8 | (array[0] & 0xFF) << 0;
    }

    /**
     * Creates pauseLock only once, so a thread waiting on it keeps the same monitor, then clears
     * paused and sets running for a new reader loop.
     */
    private void initState() {
        if (pauseLock == null) {
            pauseLock = new Object();
        }
        paused = false;
        running = true;
    }

    /**
     * Moves the expected sequence on by one after an event is consumed; as an unsigned byte it
     * wraps from 255 to 0.
     */
    private static void advanceSeq() {
        seqNum++;
        Logger.verbose("PGHidManager", "[ADP601] #### next seq num ----------------------------------> "
                + ByteUtil.toUnsigned(seqNum));
    }

    /**
     * Only TDN_101 and PGD_601 send anything: the three bytes [20, 1, 1] through writeReport.
     * outputBuffer[3] is set but falls outside the length.
     */
    private void sendResetReport()
            throws IOException {
        Log.d("PGHidManager", "[SDK_601]outputReportReset] Reset Start");
        if (penType == PGPen.PEN_TYPE.TDN_101 ||
                penType == PGPen.PEN_TYPE.PGD_601) { // This is for only USB
            outputBuffer[0] = 20; // USB Report ID
            outputBuffer[1] = 1;
            outputBuffer[2] = 1;
            outputBuffer[3] = 0;
            writeReport(outputBuffer, 3);
        }
    }

    /**
     * ADP_601 sends [0x52, 20, 0] through sendData; TDN_101 and PGD_601 send [0x14, 0] through
     * writeReport (0x14 is the same 20 used elsewhere); other types send nothing.
     */
    private void sendPenInfoRequest()
            throws IOException {
        Logger.debug("PGHidManager", "[SDK_601]outputReportPenInfo] PENINFO REQ.....");
        if (penType == PGPen.PEN_TYPE.ADP_601) {
            outputBuffer[0] = (byte) 0x52; // ADP-601 Report ID
            outputBuffer[1] = 20;
            outputBuffer[2] = 0;
            sendData(outputBuffer, 0, 3);
        } else if (penType == PGPen.PEN_TYPE.TDN_101 ||
                penType == PGPen.PEN_TYPE.PGD_601) {
            outputBuffer[0] = 0x14; // USB Report ID
            outputBuffer[1] = 0;
            writeReport(outputBuffer, 2);
        }
    }

    /**
     * Forwards to the listener with vid and pid truncated to short and the fixed extra values
     * "unknown" and 0; always returns 0.
     */
    public int notifyNewSession(long timestamp, int vid, int pid, String serial) {
        Logger.debug("PGHidManager", "[SDK_601]onNewSession]");
        Logger.debug("PGHidManager", "[SDK_601]onNewSession] nTimeStam = " + timestamp + " : vid = " + vid + " : pid = " + pid + " : serial = " + serial);
        this.listener.onNewSession(timestamp, (short) vid, (short) pid, serial, "unknown", (byte) 0);
        return 0;
    }

    /**
     * Maps a position that callers have already shifted right by 3 onto a grid. The bits from 23
     * up of x and y give the grid index idx = (x >> 23) + (y >> 23) * 48, and the low 23 bits give
     * the position inside that grid. Only time 0 is handled; any other value fails. Returns 0
     * after setting packedCoord, penX and penY, or -2 with all three zeroed.
     */
    public int configureGrid(long x, long y, long time) {
        long idx = (x >> 23) + (y >> 23) * 48L;
        long localX = x & 0x7FFFFF;
        long localY = y & 0x7FFFFF;
        int idx1 = (int) idx;
        int hmode = (int) time;
        int start;
        byte type;
        boolean bSuccess = false;

        gridStep = 0;
        gridWidth = 0;
        gridHeight = 0;
        // An index below 192 selects a cell type from patternTable; indices 192-287 use fixed
        // ranges and 1152-2255 use regionTable; any other index fails.
        if (hmode == 0) {
            if (idx1 < patternTable.length) {
                // For x and y below 2^23, idx is 0 and patternTable[0] = 1 selects cells[1]: pitch
                // 64, size 8192 by 8192.
                type = patternTable[idx1];

                // This branch rebuilds all 100 cells on every call, so the assignments below are
                // the only source of cell sizes.
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = new GridCell(0, 0, 0);
                }

                cells[0].pitch = 40;
                cells[0].sizeX = 2700;
                cells[0].sizeY = 2700;
                cells[1].pitch = 64;
                cells[1].sizeX = 8192;
                cells[1].sizeY = 8192;
                cells[2].pitch = 256;
                cells[2].sizeX = 1330;
                cells[2].sizeY = 2389;
                cells[3].pitch = 256;
                cells[3].sizeX = 1092;
                cells[3].sizeY = 2065;
                cells[4].pitch = 2517;
                cells[4].sizeX = 1666;
                cells[4].sizeY = 1621;
                cells[5].pitch = 32;
                cells[5].sizeX = 2164;
                cells[5].sizeY = 2852;
                cells[6].pitch = 128;
                cells[6].sizeX = 958;
                cells[6].sizeY = 2065;
                cells[7].pitch = 1024;
                cells[7].sizeX = 558;
                cells[7].sizeY = 357;
                cells[8].pitch = 32;
                cells[8].sizeX = 708;
                cells[8].sizeY = 916;
                cells[9].pitch = 32;
                cells[9].sizeX = 1344;
                cells[9].sizeY = 2399;
                cells[10].pitch = 256;
                cells[10].sizeX = 1354;
                cells[10].sizeY = 1202;
                cells[11].pitch = 256;
                cells[11].sizeX = 1213;
                cells[11].sizeY = 1070;
                cells[12].pitch = 32;
                cells[12].sizeX = 822;
                cells[12].sizeY = 1070;
                cells[13].pitch = 256;
                cells[13].sizeX = 708;
                cells[13].sizeY = 916;
                cells[14].pitch = 32;
                cells[14].sizeX = 404;
                cells[14].sizeY = 1004;
                cells[15].pitch = 128;
                cells[15].sizeX = 908;
                cells[15].sizeY = 1584;
                cells[16].pitch = 16;
                cells[16].sizeX = 431;
                cells[16].sizeY = 555;
                cells[17].pitch = 128;
                cells[17].sizeX = 1895;
                cells[17].sizeY = 1566;
                cells[18].pitch = 512;
                cells[18].sizeX = 8192;
                cells[18].sizeY = 8192;
                cells[19].pitch = 32;
                cells[19].sizeX = 798;
                cells[19].sizeY = 1046;
                cells[20].pitch = 256;
                cells[20].sizeX = 1344;
                cells[20].sizeY = 2346;
                cells[21].pitch = 1024;
                cells[21].sizeX = 512;
                cells[21].sizeY = 512;
                cells[22].pitch = 3114;
                cells[22].sizeX = 2693;
                cells[22].sizeY = 2226;
                cells[23].pitch = 256;
                cells[23].sizeX = 1344;
                cells[23].sizeY = 2345;
                cells[24].pitch = 32;
                cells[24].sizeX = 1202;
                cells[24].sizeY = 1354;
                cells[25].pitch = 128;
                cells[25].sizeX = 1068;
                cells[25].sizeY = 3077;
                cells[26].pitch = 256;
                cells[26].sizeX = 1330;
                cells[26].sizeY = 2601;
                cells[27].pitch = 32;
                cells[27].sizeX = 1770;
                cells[27].sizeY = 2709;
                cells[28].pitch = 32;
                cells[28].sizeX = 4264;
                cells[28].sizeY = 4952;
                cells[29].pitch = 32;
                cells[29].sizeX = 916;
                cells[29].sizeY = 1783;
                cells[30].pitch = 32;
                cells[30].sizeX = 1092;
                cells[30].sizeY = 2065;
                cells[31].pitch = 10;
                cells[31].sizeX = 3064;
                cells[31].sizeY = 4864;

                // A pitch of 0, as in cells[32] and beyond, means the type has no grid and the
                // call fails.
                if (cells[type].pitch > 0) {
                    bSuccess = true;
                    gridStep = cells[type].pitch;
                    gridWidth = cells[type].sizeX;
                    gridHeight = cells[type].sizeY;
                }
            } else if (idx1 >= 192 && idx1 < 288) {
                // The 96 indices form two blocks of 48, and both blocks map the same way: 24
                // indices to the first grid, then 12 to the second, then 12 to the third.
                if ((idx1 >= 192 && idx1 <= 215) || (idx1 >= 240 && idx1 <= 263)) {
                    bSuccess = true;
                    gridStep = 256;
                    gridWidth = 1330;
                    gridHeight = 2389;
                } else if ((idx1 >= 216 && idx1 <= 227) || (idx1 >= 264 && idx1 <= 275)) {
                    bSuccess = true;
                    gridStep = 32;
                    gridWidth = 4264;
                    gridHeight = 4952;
                } else if ((idx1 >= 228 && idx1 <= 239) || (idx1 >= 276 && idx1 <= 287)) {
                    bSuccess = true;
                    gridStep = 32;
                    gridWidth = 2164;
                    gridHeight = 2852;
                }
            } else if (idx1 >= 1152 && idx1 < 2256) {
                // idx % 48 is the column (x >> 23). The first regionTable row whose limit exceeds
                // it gives the step and a square size. The last limit, 48, is above any remainder,
                // so every index in this range succeeds. Example: idx 1200 gives column 0 and the
                // first row, step 108, size 1064.
                start = idx1 % 48;
                for (int i = 0; i < regionTable.length; i++) {
                    if (start < regionTable[i][0]) {
                        // Set grid information.
                        gridStep = regionTable[i][1];
                        gridWidth = regionTable[i][2];
                        gridHeight = regionTable[i][2];
                        bSuccess = true;
                        break;
                    }
                }
            }
        }

        // Long copies keep the products below in 64-bit arithmetic.
        long lGridStep = gridStep;
        long lGridWidth = gridWidth;
        long lGridHeight = gridHeight;
        int nRet;
        if (bSuccess == false) {
            packedCoord = 0;
            penX = 0;
            penY = 0;
            nRet = -2;
        } else {
            // Calculate Packed Coord.
            long boxY = localY / lGridHeight;
            // boxY counts rows of gridHeight units; boxX counts blocks of gridStep cells across,
            // and cellX is the cell inside that block. Example with cells[1] (step 64, size 8192)
            // and local x 10000, y 20000: boxY = 2, boxX = 10000 / 524288 = 0, cellX = 1.
            long boxX = localX / (lGridStep * lGridWidth);
            localX -= (lGridStep * boxX * lGridWidth);
            long cellX = localX / lGridWidth;
            packedCoord = 0;
            // In that example idx and time are 0, so packedCoord = 2 << 24 | 1 = 33554433.
            packedCoord = boxY << 24 | (idx << 40 | time << 52) | boxX << 12 | cellX;

            // Remainders inside the cell: in the example penX = 10000 - 8192 = 1808 and penY =
            // 20000 - 2 * 8192 = 3616.
            penX = (int) (localX - lGridWidth * cellX);
            penY = (int) (localY - lGridHeight * boxY);
            nRet = 0;
        }
        return nRet;
    }

    /**
     * Forwards a decoded point with 255 subtracted from each coordinate, so x 14469 reaches the
     * listener as 14214; always returns 0.
     */
    public int notifyCoord(long timestamp, long packed, short x, short y, byte fsr, byte seq) {
        Logger.verbose("PGHidManager", "[SDK_601]onCoord] T:" + timestamp + " P: " + packed + " X: " + x + " Y: " +
                y + " F: " + fsr);

        this.listener.onCoord(timestamp, packed, (short) (x - 255), (short) (y - 255), fsr, seq, false);
        return 0;
    }

    /**
     * Forwards a no-position status code (0 to 4 from the report handlers) together with its
     * sequence number.
     */
    public int notifyNoCoord(short type_code, byte seq) {
        Logger.debug("PGHidManager", "[SDK_601]onNoCoord]");
        this.listener.onNoCoord(type_code, seq);
        return 0;
    }

    /**
     * Builds a socket on the given port through the reflected constructor with both boolean flags
     * true; throws NoSuchMethodException when the constructor was not found.
     */
    public BluetoothSocket createSecureSocket(int port)
            throws Exception {
        if (socketConstructor == null) {
            throw new NoSuchMethodException("new BluetoothSocket");
        }
        try {
            // newInstance wraps constructor failures in InvocationTargetException. The catch
            // rethrows the underlying Exception so callers see the real cause, and rethrows the
            // wrapper itself when the cause is an Error.
            return (BluetoothSocket) socketConstructor.newInstance(
                    3, -1, true, true, this.remoteDevice, port, null);
        } catch (InvocationTargetException e) {
            if ((e.getCause() instanceof Exception)) {
                throw ((Exception) e.getCause());
            }
            throw e;
        }
    }

    /**
     * Same as createSecureSocket but with both boolean flags false; setupConnection2 uses it as
     * the fallback.
     */
    public BluetoothSocket createInsecureSocket(int port)
            throws Exception {
        if (socketConstructor == null) {
            throw new NoSuchMethodException("new BluetoothSocket");
        }
        try {
            return (BluetoothSocket) socketConstructor.newInstance(
                    3, -1, false, false, this.remoteDevice, port, null);
        } catch (InvocationTargetException e) {
            if ((e.getCause() instanceof Exception)) {
                throw ((Exception) e.getCause());
            }
            throw e;
        }
    }

    /**
     * Formats the bytes in [start, end) as two-digit lowercase hex, each followed by a space:
     * {0x0A, 0xFF} gives "0a ff ". end must not exceed data.length; an end at or below start gives
     * an empty string.
     */
    public String hexDump(byte[] data, int start, int end) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            if ((data[i] & 0xFF) < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(data[i] & 0xFF)).append(" ");
        }
        return builder.toString();
    }

    /**
     * Sends the battery request for the current pen type. An IOException is printed and swallowed,
     * so the true result does not show whether the request went out.
     */
    @Override
    public boolean requestBatteryInfo() {
        try {
            sendBatteryInfoRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Sends the ADP_601 pen info message [0x52, 20, 0] whatever penType is set, and returns true.
     */
    @Override
    public boolean requestPenInfo() {
        outputBuffer[0] = (byte) 0x52; // ADP-601 Report ID
        outputBuffer[1] = 20;
        outputBuffer[2] = 0;
        sendData(outputBuffer, 0, 3);

        return true;
    }


    /**
     * ADP_601 sends [0x52, 20, 4] through sendData and PGD_601 sends [0x14, 4] through
     * writeReport; TDN_101 only logs, and other types do nothing.
     */
    public void sendBatteryInfoRequest() throws IOException {
        Logger.debug("PGHidManager", "[SDK_601]outputReportBatteryInfo] BATTERY INFO REQ.....");

        if (penType == PGPen.PEN_TYPE.ADP_601) {
            outputBuffer[0] = (byte) 0x52; // ADP-601 Report ID
            outputBuffer[1] = 20;
            outputBuffer[2] = 4;
            sendData(outputBuffer, 0, 3);
        } else if (penType == PGPen.PEN_TYPE.PGD_601) {
            outputBuffer[0] = 0x14; // USB Report ID
            outputBuffer[1] = 4;
            writeReport(outputBuffer, 2);
        } else if (penType == PGPen.PEN_TYPE.TDN_101) {
            Log.d("PGHidManager", "[SDK_601]outputReportBatteryInfo] USB pen doesn't have this feature!!!");
        }
    }

    /**
     * Sets the pen type and restarts the handshake: device info must arrive again, the next device
     * info or position report starts a new session, and the pen info retry budget returns to 10.
     * seqNum is left unchanged until the next request-to-send.
     */
    public void setPenType(PGPen.PEN_TYPE type) {
        penType = type;
        deviceInfoReceived = false;
        discardEvent = false;
        newSessionSent = false;
        running = true;
        retryCount = 10;
    }

    @Override
    protected void onRawData(byte[] data, byte len) {
    }

    /**
     * Empty hook that handleHidReport calls first with every report; an exception from an override
     * aborts handling of that report.
     */
    public void onReportReceived(PGPen.PEN_TYPE type, byte nReportType, byte nReportId,
                                 byte[] report)
            throws Exception {
    }

    /**
     * Writes and flushes the bytes to the control channel. With no output stream it does nothing,
     * and an IOException is printed and logged but not rethrown, so callers cannot tell that a
     * write failed.
     */
    protected void sendData(byte[] data, int offset, int length) {
        try {
            Logger.debug("PGHidManager", "[SDK_601]onSendBluetoothData] data:" + data.toString());
            if (outputStream != null) {
                outputStream.write(data, offset, length);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("PGHidManager", "[SDK_601]onSendBluetoothData] Error:" + data.toString());
        } // end of try-catch
    }

    /**
     * Called by the reader loop after repeated read errors; it tears the connection down through
     * disconnect, which also reports the disconnection.
     */
    protected void notifyError2(Exception reason) {
        Logger.info("PGHidManager", "[Disconnect] notifyError() - error " + reason.getMessage());
        disconnect();
    }

    /**
     * Passes the level from device event 15 to the listener as an int, keeping the byte's sign.
     */
    public int notifyBattery(byte level) {
        Logger.debug("PGHidManager", "HID:CONNECT - onBatteryStatusUpdated() " + level);
        this.listener.onBatteryStatusUpdated((int) level);
        return 0;
    }

    /**
     * Forwards pen down with the event's sequence number.
     */
    public int notifyPenDown(byte seq) {
        Logger.debug("PGHidManager", "[SDK_601]onPendown]");
        this.listener.onPenDown(seq);
        return 0;
    }

    /**
     * Forwards pen up; multistream status entries call it with sequence 0.
     */
    public int notifyPenUp(byte seq) {
        Logger.debug("PGHidManager", "[SDK_601]onPenup]");
        this.listener.onPenUp(seq);

        return 0;
    }

    /**
     * Reports the connected state to the listener. It then starts the Thread that the call below
     * returns for this object and sets that thread's priority to 10, Thread.MAX_PRIORITY, only
     * after it has started.
     */
    public int onConnected2() {
        Logger.debug("PGHidManager", "HID:CONNECT - onConnected()");
        this.listener.onConnectStateChanged(PenCommand.PEN_CONNECT_STATE.STATE_CONNECTED,
                PenCommand.PEN_CONNECT_FAILURE_CODE.REASON_NONE);

        Thread thread = com.b.a.b.e.a(this, "\u200bcom.rallavio.lib.streaming.hid.PGHIDManager");
        thread.start();
        thread.setPriority(10);

        return 0;
    }

    /**
     * Tells the listener the connection dropped, with the given reason, and clears running so the
     * reader loop stops at its next check.
     */
    @Override
    public void onDisconnected2(PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
        Logger.debug("PGHidManager", "HID:CONNECT - onDisconnected()");
        this.listener.onConnectStateChanged(PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED, reason);
        running = false;
    }

    /**
     * Only reports the failure to the listener; sockets and flags stay as they are.
     */
    @Override
    public void onConnectFailed2(PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
        Logger.debug("PGHidManager", "HID:CONNECT - onConnectFailed() " + reason.toString());
        this.listener.onConnectStateChanged(PenCommand.PEN_CONNECT_STATE.STATE_CONNECT_FAILED, reason);
    }

    /**
     * Sets the inherited canceled flag and nothing else; no socket is closed here.
     */
    @Override
    public void penCancelReq2() {
        Logger.debug("PGHidManager", "HID:CONNECT:DEBUG - penCancelReq() - do nothing");
        this.canceled = true;
    }

    /**
     * Always treats the pen as ADP_601. It resolves the device from its address, stores the
     * listener and clears the cancel flag, then starts the connection work with a ConnectRunnable
     * for this manager. getRemoteDevice throws IllegalArgumentException for a malformed address,
     * before the listener is stored.
     */
    @Override
    public void penConnectReq(String address, PenConnectParams listener, boolean usedStreamingServiceOnly, int penMemory) {
        Logger.debug("PGHidManager", "HID:CONNECT ..... penConnectReq() to " + address);
        setPenType(PGPen.PEN_TYPE.ADP_601);
        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.listener = listener;
        this.canceled = false;

        com.b.a.b.e.a(new Thread(new ConnectRunnable(this), "\u200bcom.rallavio.lib.streaming.hid.PGHIDManager"), "\u200bcom.rallavio.lib.streaming.hid.PGHIDManager").start();
        Logger.debug("PGHidManager", "HID:CONNECT ..... ..... ReqBTConnect() ended");
    }

    /**
     * Waits 10 ms and stops the reader loop. It closes the control stream and socket, then the
     * interrupt socket, ignoring close errors, and clears all connection fields. Finally it
     * reports REASON_SOCKET_ERROR to the listener, whatever caused the disconnect.
     */
    @Override
    public void disconnect() {
        Logger.verbose("PGHidManager", "HID:CONNECT - HidDisconnectReq");
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
        running = false;

        if (controlSocket != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                }
                outputStream = null;
            }
            try {
                controlSocket.close();
            } catch (IOException io) {
            }
        }

        // Closing the interrupt socket makes a read blocked in run() throw an IOException, so the
        // reader reaches its running check and exits.
        if (interruptSocket != null) {
            try {
                interruptSocket.close();
            } catch (Exception e) {
                Logger.info("PGHidManager", "[SDK_601]stop] exception:" + e.getMessage());
            }
        }
        controlSocket = null;
        interruptSocket = null;
        inputStream = null;
        connected = false;

        onDisconnected2(PenCommand.PEN_CONNECT_FAILURE_CODE.REASON_SOCKET_ERROR);
    }

    /**
     * Output path for TDN_101 and PGD_601 messages, taking the buffer and a byte count; the body
     * is empty in this class.
     */
    protected void writeReport(byte[] data, int length) {
    }

    /**
     * Opens the control channel on port 17, trying secure first unless secureFallback is set and
     * falling back to insecure. It then opens the interrupt channel on port 19 in whichever mode
     * worked. It either returns true or throws: a failure of the insecure control attempt, of the
     * interrupt connect or of getInputStream propagates. The do/while(false) body runs once.
     */
    protected boolean setupConnection2() throws Exception {
        boolean bRet = false;
        boolean secureSocket = false;

        Log.d("PGHidManager", "HID:CONNECT ..... setupConnection() entered ~~~~~~~~~~~~~~~~");
        do {
            if (this.secureFallback == false) {
                try {
                    Log.e("PGHidManager", "HID:CONNECT ..... 1) try to connect to  == HIDP_CONTROL_CHANNEL == with secure mode");
                    Log.d("PGHidManager", "HID:CONNECT ..... ..... createLCAPSocket()");
                    controlSocket = this.createSecureSocket(17);
                    Log.d("PGHidManager", "HID:CONNECT ..... ..... connect()");
                    controlSocket.connect();
                    secureSocket = true;
                } catch (Exception e1) {
                    Log.e("PGHidManager", "HID:CONNECT ..... ..... exception-1:" + e1.getMessage());
                    controlSocket = null;
                }
            }

            // Reached when the secure attempt failed or was skipped; a failure here leaves
            // controlSocket null and ends setup with the exception.
            if (controlSocket == null) {
                try {
                    Log.e("PGHidManager", "HID:CONNECT ..... 2) try to connect to  == HIDP_CONTROL_CHANNEL == with non-secure mode");
                    Log.d("PGHidManager", "HID:CONNECT ..... ..... createInsecureLCAPSocket()");
                    controlSocket = createInsecureSocket(17);
                    Log.d("PGHidManager", "HID:CONNECT ..... ..... connect()");
                    controlSocket.connect();
                } catch (Exception e2) {
                    Log.e("PGHidManager", "HID:CONNECT ..... ..... exception-2:" + e2.getMessage());
                    controlSocket = null;
                    throw e2;
                }
            }

            Log.e("PGHidManager", "HID:CONNECT ..... 3) getOutputStream to HIDP_CONTROL_CHANNEL");
            outputStream = null;
            // Outgoing messages go to the control channel, while incoming reports are read from
            // the interrupt channel opened below.
            outputStream = controlSocket.getOutputStream();
            if (outputStream == null) {
                Log.e("PGHidManager", "HID:CONNECT ..... ..... outputstream is null ");
            }

            Log.e("PGHidManager", "HID:CONNECT ..... 4) try to createInsecureLCAPSocket of == HIDP_INTERRUPT_CHANNEL ==");
            try {
                Log.d("PGHidManager", "HID:CONNECT ..... ..... createLCAPSocket()");
                // Uses secure mode only when the secure control connection succeeded, so both
                // channels share one mode.
                interruptSocket = (secureSocket) ? this.createSecureSocket(19) : this.createInsecureSocket(19);
                Log.d("PGHidManager", "HID:CONNECT ..... ..... connect()");
                interruptSocket.connect();
            } catch (Exception e3) {
                Log.e("PGHidManager", "HID:CONNECT ..... ..... exception-3:" + e3.getMessage());
                throw e3;
            }

            Log.e("PGHidManager", "HID:CONNECT ..... 5) getInputStream to interrupt HIDP_INTERRUPT_CHANNEL");
            try {
                inputStream = interruptSocket.getInputStream();
                if (inputStream == null) {
                    Log.e("PGHidManager", "HID:CONNECT ..... .....  m_input is null ");
                }
            } catch (IOException e4) {
                Log.e("PGHidManager", "HID:CONNECT ..... ..... exception-4:" + e4.getMessage());
                throw e4;
            }

            // Resets pause and running so that a reader started after this connection will loop.
            initState();
            bRet = true;
        } while (false);

        Log.e("PGHidManager", "HID:CONNECT ..... setupConnection() leaved ~~~~~~~~~~~~~~~~");

        return bRet;
    }

    /**
     * Reads into a 96-byte buffer after any bytes left over from the previous pass, hands the
     * whole span to parseInputData and moves the unparsed tail to the front. Example: 40 bytes
     * with 5 unparsed copies bytes 35-39 to positions 0-4, and the next read fills from position 5
     * with at most 91 bytes. Eleven exceptions in a row, with no successful pass between them,
     * stop the loop through notifyError2.
     */
    @Override
    public void run() {
        int temp = 0; // consecutive error count
        int numRead = 0;
        int parsed = 0; // unparsed bytes kept at the start of the buffer
        byte[] inputBuffer = new byte[96];
        Logger.info("PGHidManager", "[AIDL:Thread] run() - start thread");
        while (running) {
            try {
                // Blocks while paused, waking when pauseLock is notified; an interrupt is logged
                // and the wait repeats while paused stays true.
                synchronized (pauseLock) {
                    while (paused) {
                        try {
                            Log.e("PGHidManager", "[AIDL] #### wait for m_pauseLock.................");
                            pauseLock.wait();
                            Log.e("PGHidManager", "[AIDL] #### got m_pauseLock .....................");
                        } catch (Exception e) {
                            Log.e("PGHidManager", "[AIDL] #### wait:exception:" + e.getMessage());
                        }
                    }
                }

                // Checked again after the pause so that a disconnect during the wait does not
                // start another read.
                if (running == false)
                    break;

                // numRead also counts the carried-over bytes, so parseInputData always starts at
                // index 0.
                numRead = inputStream.read(inputBuffer, parsed, 96 - parsed) + parsed;
                temp = 0;

                Logger.debug("PGHidManager", "[AIDL] #### ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                Logger.debug("PGHidManager", "[AIDL] #### parseInputData start: read " + numRead);
                parsed = parseInputData(inputBuffer, numRead);
                Logger.debug("PGHidManager", "[AIDL] #### parseInputData end: unparsed " + parsed);
                Logger.debug("PGHidManager", "[AIDL] #### ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

                // A negative result, as when read returns -1 with nothing carried over, resets the
                // carry to 0.
                if (parsed < 0) {
                    parsed = 0;
                }
                // A tail of 86 bytes or more is dropped, so the next read always has at least 11
                // free bytes.
                if (parsed >= 86) {
                    parsed = 0;
                }
                // Skips the copy when every byte is unparsed, because the tail already starts at
                // index 0.
                if ((parsed > 0) && (numRead != parsed)) {
                    System.arraycopy(inputBuffer, numRead - parsed, inputBuffer, 0, parsed);
                }
                temp = 0;
            } catch (Exception e1) {
                // Counts consecutive failures; a successful pass resets the counter above.
                temp++; // Exception occured, increase count
                if (temp > 10) {
                    Log.e("PGHidManager", "[AIDL] #### exception:" + e1.getMessage());
                    notifyError2(e1);
                    running = false;
                }
            }
        }
        Logger.info("PGHidManager", "[AIDL] run() - exited thread");
    }

    /**
     * Maps the unsigned raw value so that lower raw values mean higher pressure: above 159 gives
     * 0, otherwise (160 - v) * 0.7875 rounded. Examples: 0 gives 126, 100 gives 47, 159 gives 1.
     */
    protected byte convertPressure(byte fsr) {
        short fsrValue = ByteUtil.toUnsigned(fsr);
        byte result;
        if (fsrValue > 159)
            result = 0;
        else
            result = (byte) (int) ((float) ((160 - fsrValue) * 0.7875) + 0.5);

        return result;
    }

    /**
     * Total length of each known input report by id, counting the id byte; parseInputData copies
     * that value minus 1 as the payload. Example: id 0x0e has 11 bytes, a 10-byte payload holding
     * x, y, pressure and sequence. Built once, on the first call.
     */
    protected Hashtable<Byte, Integer> getReportSizes() {
        if (reportSizes == null) {
            Hashtable<Byte, Integer> map = new Hashtable<Byte, Integer>();
            map.put((byte) 0xb, 35);
            map.put((byte) 0x5, 3);
            map.put((byte) 0x9, 25);
            map.put((byte) 0xd, 4);
            map.put((byte) 0xe, 11);
            map.put((byte) 0xf, 3);
            map.put((byte) 0xc, 46);
            reportSizes = map;
        }
        return reportSizes;
    }

    /**
     * Splits buff[0..size) into reports, each made of a header byte 0xA1 or 0xB1, a report id and
     * a payload of known length, and passes each to handleHidReport. Returns how many trailing
     * bytes are incomplete and must be kept for the next read, or 0 after padding, an unknown id
     * or a handler exception.
     */
    protected int parseInputData(byte[] buff, int size) {
        int remainingbytes = size;
        int startPos = 0;
        Hashtable<Byte, Integer> map = getReportSizes();

        Logger.debug("PGHidManager", "[parseInputData] #### input length : " + remainingbytes);
        Logger.debug("PGHidManager", "[parseInputData] #### Input Data dump :" + hexDump(buff, 0, remainingbytes));

        do {
            // With two bytes or fewer nothing is parsed and all of them are kept.
            if (remainingbytes <= 2) {
                Logger.info("PGHidManager", "[parseInputData] #### just return remaining data less than 2");
                break;
            }
            Logger.debug("PGHidManager", "[parseInputData] #### -------------------------------------------");
            while (remainingbytes > 0) {
                // A byte that is neither header is consumed and skipped.
                byte portType = buff[startPos++];
                remainingbytes--;
                if (portType == (byte) 0xA1 || portType == (byte) 0xB1) {
                    if (remainingbytes <= 0) {
                        // report id not received yet, keep the header for the next read
                        remainingbytes++;
                        startPos--;
                        break;
                    }
                    byte reportId = buff[startPos++];
                    remainingbytes--;

                    Logger.debug("PGHidManager", "[parseInputData] #### report id : " + ByteUtil.toUnsigned(reportId));
                    if (map.containsKey(Byte.valueOf(reportId))) {
                        // Example: id 0x0f has size 3, so 2 payload bytes must follow the id; with
                        // only 1 left, both the header and the id are pushed back and kept.
                        int packetSize = map.get(Byte.valueOf(reportId)) - 1;

                        Logger.debug("PGHidManager", "[parseInputData] #### needed Bytes : " + packetSize);
                        if (remainingbytes < packetSize) {
                            // report not complete yet, keep it for the next read
                            remainingbytes += 2;
                            startPos -= 2;
                            break;
                        }
                        // The array is created once per payload length and reused, so the
                        // handler's copy is valid only until the next report of that length.
                        if (reportBuffers.containsKey(packetSize) == false) {
                            reportBuffers.put(packetSize, new byte[packetSize]);
                        }
                        byte[] report = reportBuffers.get(packetSize);
                        System.arraycopy(buff, startPos, report, 0, packetSize);
                        try {
                            Logger.debug("PGHidManager", "[parseInputData] #### HidHandleMessage : " + ByteUtil.toUnsigned(portType) + " ReportId:" + ByteUtil.toUnsigned(reportId));
                            Logger.debug("PGHidManager", "[parseInputData] #### buffer dump :" + hexDump(report, 0, packetSize));
                            // Reports from this path are always handled as ADP_601, which puts
                            // payload fields at offset 0.
                            handleHidReport(PGPen.PEN_TYPE.ADP_601, portType, reportId, report);
                            remainingbytes -= packetSize;
                            startPos += packetSize;
                        } catch (Exception e) {
                            // A handler exception discards the rest of this read; the method then
                            // returns 0 and keeps nothing.
                            Log.e("PGHidManager", "[parseInputData] #### HidHandleMessage:exception:" + e.getMessage());
                            remainingbytes = 0;
                            startPos = 0;
                        }
                    } else {
                        // An unknown id ends parsing and drops the remaining bytes as padding.
                        Log.e("PGHidManager", "[parseInputData] #### remain data may be padding : remained: " + remainingbytes);
                        remainingbytes = 0;
                    } // end of if-else
                } // end of if
            } // end of while
        } while (false);

        return remainingbytes; // unparsed
    }

    /**
     * Decodes one report payload by report id: 5 device events, 9 device info, 13 device requests
     * (handshake and acks), 12 multistream points, 15 no-position status, 11 multi-reports and 14
     * single positions. In reports 11, 14 and 15 an event's sequence number is checked against
     * seqNum; the event is delivered only on a match (or under forceAck) and then advances it. A
     * mismatched event leaves seqNum unchanged, so later events keep mismatching until a
     * request-to-send resets it.
     */
    protected void handleHidReport(PGPen.PEN_TYPE reportPenType, byte reportType, byte reportId, byte[] report)
            throws Exception {
        byte[] buf = new byte[4];
        byte status = 0;
        byte[] buffer = new byte[25];
        onReportReceived(reportPenType, reportType, reportId, report);


        if (reportPenType == PGPen.PEN_TYPE.ADP_601) {
        }

        // For TDN_101 and PGD_601 every payload field sits one byte later, so each field index
        // adds offset 1; ADP_601 uses 0.
        int offset =
                ((reportPenType == PGPen.PEN_TYPE.TDN_101) || (reportPenType == PGPen.PEN_TYPE.PGD_601)) ? 1 : 0;

        // This is the main event
        reportSwitch:
        switch (reportId) {
            // Device event: the code is the first payload byte. Only code 15 acts, storing the
            // level from the next byte and forwarding it.
            case 5:
                Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_REPORT " + report[(offset + 0)]);
                switch (report[(offset + 0)]) {
                    case 1:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_DEVICE_STARTED Received");
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    default:
                        Logger.debug("PGHidManager", "[HidHandleMessage] Unknown DEVICE_EVENT Received (" + report[0] + ")");
                        break;
                    case 5:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_CTS_RECEIVED Received");
                        break;
                    case 6:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_BT_DISCONNECTED Received");
                        break;
                    case 7:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_BATTERY_STATUS Received");
                        break;
                    case 15:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_REMAINING_BATTERY_CAPACITY Received : " + this.batteryLevel);
                        this.batteryLevel = report[(offset + 1)];
                        notifyBattery(batteryLevel);
                        break;
                    case 16:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_MEMORY_FILL_LEVELReceived");
                        break;
                    case 17:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_ERASE_MEMORY_REPORY Received");
                        break;
                    case 18:
                        Log.d("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_HOVER_MODE_REPLY Received");
                        break;
                    case 19:
                        Logger.debug("PGHidManager", "[HidHandleMessage] DEVICE_EVENT_OPERATION_MODE_STATUS Received");
                        break;
                }

                break;
            // Device info: fills penId from the 8-byte little-endian serial at offsets 2-9, and
            // vendorId and productId from offsets 20-23, then reports a new session with the
            // current time.
            case 9: {
                Log.e("PGHidManager", "[HidHandleMessage] DEVICE_INFO_REPORT#1");
                deviceInfoReceived = true;

                // Each byte is masked before shifting so bytes of 0x80 and above do not
                // sign-extend into higher positions.
                long serial = (report[(offset + 2)] & 0xFF) | (long) (report[(offset + 3)] & 0xFF) << 8
                        | (long) (report[(offset + 4)] & 0xFF) << 16
                        | (long) (report[(offset + 5)] & 0xFF) << 24
                        | (long) (report[(offset + 6)] & 0xFF) << 32
                        | (long) (report[(offset + 7)] & 0xFF) << 40
                        | (long) (report[(offset + 8)] & 0xFF) << 48
                        | (long) (report[(offset + 9)] & 0xFF) << 56;
                penId = new PenId(serial);

                // The charAt indices go up to 13, so the pen id string needs at least 14
                // characters; a shorter one throws and aborts the report in parseInputData.
                buffer[0] = (byte) penId.toString().charAt(0);
                buffer[1] = (byte) penId.toString().charAt(1);
                buffer[2] = (byte) penId.toString().charAt(2);
                buffer[3] = (byte) penId.toString().charAt(4);
                buffer[4] = (byte) penId.toString().charAt(5);
                buffer[5] = (byte) penId.toString().charAt(6);
                buffer[6] = (byte) penId.toString().charAt(8);
                buffer[7] = (byte) penId.toString().charAt(9);
                buffer[8] = (byte) penId.toString().charAt(10);
                buffer[9] = (byte) penId.toString().charAt(12);
                buffer[10] = (byte) penId.toString().charAt(13);
                buffer[11] = report[(offset + 10)];
                buffer[12] = report[(offset + 11)];
                buffer[13] = report[12];
                buffer[14] = report[13];
                buffer[15] = report[(offset + 19)];
                buffer[16] = report[(offset + 18)];
                buffer[17] = report[(offset + 17)];
                buffer[18] = report[(offset + 16)];
                buffer[19] = report[(offset + 15)];
                buffer[20] = report[(offset + 14)];
                // Little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234 = 4660.
                int vid = (short) (report[(offset + 20)] & 0xFF) | (short) (report[(offset + 21)] & 0xFF) << 8;
                int pid = (short) (report[(offset + 22)] & 0xFF) | (short) (report[(offset + 23)] & 0xFF) << 8;

                this.vendorId = vid;
                this.productId = pid;

                long nTimeStam = System.currentTimeMillis();
                Log.d("PGHidManager", "[HidHandleMessage] onNewSession:INPUT_REPORT_ID_DEVICE_INFO_REPORT");
                Log.d("PGHidManager", "[HidHandleMessage] onNewSession: vid = " + vid + " : pid = " + pid + " : serial = " + penId.toString());
                notifyNewSession(nTimeStam, vendorId, productId, penId.toString());
                // Marks the session as sent so later position reports do not start another one.
                newSessionSent = true;
                break;
            }
            // Device request: type 0 is a request-to-send and type 1 an ack request; other types
            // are ignored.
            case 13: {
                Log.e("PGHidManager", "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST");
                byte requestType = report[(offset + 0)];
                if (requestType == 0) { // request to send
                    Log.d("PGHidManager", "[HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST_ID_REQUEST_TO_SEND");
                    byte lastSeq = report[(offset + 1)];
                    Log.d("PGHidManager", "[HidHandleMessage:Startup] Got RTS: #Param1(Next Sequence Num) : " +
                            ByteUtil.toUnsigned(lastSeq));
                    // The pen announces the next sequence number it will use, and that becomes the
                    // expected seqNum.
                    seqNum = lastSeq;
                    Logger.info("PGHidManager", "[SDK_601][XYZ] reset_seq_number] next seq num --------> "
                            + ByteUtil.toUnsigned(seqNum));

                    // Until device info arrives, each request-to-send sends another pen info
                    // request and spends one retry. Starting from 10 that allows 11 requests; the
                    // next request-to-send throws and resets the budget to 10.
                    if (!deviceInfoReceived && retryCount >= 0) {
                        Log.d("PGHidManager", "[HidHandleMessage:Startup] Request PenInfo sent.....");
                        try {
                            sendPenInfoRequest();
                        } catch (Exception e) {
                            Log.e("PGHidManager", "[HidHandleMessage:Startup] Exception @ request PenInfo " + e.getMessage());
                        }
                        retryCount--;
                        break;
                    }
                    if (retryCount < 0) {
                        Log.e("PGHidManager", "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
                        retryCount = 10;
                        throw new Exception("Abnormal USB State");
                    }
                    // With device info present, a clear-to-send is answered: ADP_601 gets [0x52,
                    // 20, 1, 2] through sendData, TDN_101 and PGD_601 get [0x14, 1, 0] through
                    // writeReport, and other types get nothing.
                    Log.d("PGHidManager", "[HidHandleMessage:Startup] CTS sent.....");
                    Logger.debug("PGHidManager", "[SDK_601] outputReportCts] SEND CTS....." +
                            hexDump(report, 1, 2));
                    if (penType == PGPen.PEN_TYPE.ADP_601) {
                        Logger.debug("PGHidManager", "[SDK_601]outputReportCts] SEND CTS....." + hexDump(report, 1, 2));
                        outputBuffer[0] = (byte) 0x52; // ADP-601 Report ID
                        outputBuffer[1] = 20;
                        outputBuffer[2] = 1;
                        outputBuffer[3] = 2;
                        Logger.debug("PGHidManager", "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_ADP_601");
                        sendData(outputBuffer, 0, 4);
                        break;
                    }
                    if ((penType != PGPen.PEN_TYPE.TDN_101) &&
                            (penType != PGPen.PEN_TYPE.PGD_601)) {
                        break;
                    }
                    outputBuffer[0] = 0x14; // USB Report ID
                    outputBuffer[1] = 1;
                    outputBuffer[2] = 0;
                    writeReport(outputBuffer, 3);
                    Logger.debug("PGHidManager", "[SDK_601] outputReportCts] SEND CTS for PEN_TYPE_USB");
                    break;
                }
                if (requestType == 1) { // Ack Request
                    byte startSeq = report[(offset + 1)];
                    byte endSeq = report[(offset + 2)];
                    Logger.debug("PGHidManager", "[HidHandleMessage:Seq] ACK REQUEST - First: " + ByteUtil.toUnsigned(startSeq)
                            + " Last: " + ByteUtil.toUnsigned(endSeq) + " Next: " + ByteUtil.toUnsigned(seqNum));
                    boolean ack = true;
                    // seqNum is the next expected number, so seqNum - 1 is the last one consumed.
                    // Example: seqNum 10 with endSeq 9 gives an ack, while endSeq 12 gives a nack.
                    byte currentSeq = (byte) (seqNum - 1);

                    Logger.debug("PGHidManager", "[HidHandleMessage:Seq] Current Sequence : " + ByteUtil.toUnsigned(currentSeq));
                    if (forceAck) {
                        ack = true;
                    } else if (currentSeq != endSeq) {
                        Logger.info("PGHidManager", "[HidHandleMessage:Seq:Control] !!!!!! Set NACK : CurrentSeq: "
                                + ByteUtil.toUnsigned(currentSeq) + " NextSeq: "
                                + ByteUtil.toUnsigned(seqNum)
                                + " LastSeq: " + ByteUtil.toUnsigned(endSeq));
                        ack = false;
                    } // end of if-elseif-else
                    // Without device info, pen info is requested again and the range is always
                    // refused, without spending a retry.
                    if (!deviceInfoReceived) {
                        Log.e("PGHidManager", "[HidHandleMessage:Startup] Request PenInfo sent.....");
                        sendPenInfoRequest();

                        Log.e("PGHidManager", "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
                        sendHostSeqAck(false, endSeq);
                    } else {
                        Log.e("PGHidManager", "[HidHandleMessage:Startup] Request HostSeqAck sent.....");
                        sendHostSeqAck(ack, endSeq);
                    }

                    // Only the request-to-send path lowers retryCount, so this throws only after
                    // that budget has run out.
                    if (retryCount < 0) {
                        Log.e("PGHidManager", "[HidHandleMessage:Startup] Max retry to send PenInfo request...something problem in usb port");
                        retryCount = 10;
                        throw new Exception("Abnormal USB State");
                    }
                }
                break;
            }
            // Multistream report: the byte at offset 1 bounds the scan and entries start at offset
            // 4. The top three bits of each entry's first byte select its kind: 0x80 status (2
            // bytes), 0x20 absolute point (10 bytes), 0x40 relative point (6 bytes). Any other
            // kind, or an entry that would run past the report, ends the report. Sequence numbers
            // pass through without a seqNum check.
            case 12: {
                // For multistream data report
                byte size = report[(offset + 1)]; // PacketSize
                int pos = offset + 4;
                // size is a signed byte, so a value of 0x80 or more makes limit negative and no
                // entry is read.
                int limit = Math.min(size, report.length);
                while (pos < limit) {
                    switch ((byte) (report[pos] & 0xE0)) {
                        case (byte) 0x80: {
                            if (pos + 2 > report.length) {
                                break reportSwitch;
                            }
                            // The low five bits are the status code; code 6 sends pen up with
                            // sequence 0, and other codes are skipped.
                            byte code = (byte) (report[pos++] & 0x1F);
                            pos++;
                            switch (code) {
                                case 6:
                                    notifyPenUp((byte) 0);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 0x20: { // Absolute
                            if (pos + 10 > report.length) {
                                break reportSwitch;
                            }
                            // Layout: pressure in the low five bits, x and y as 4-byte
                            // little-endian values, then the sequence byte; the pressure is passed
                            // raw, not through convertPressure.
                            byte fsr = (byte) (report[pos++] & 0x1F);
                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = report[(pos++)];
                            buf[3] = report[(pos++)];
                            // Stored as the base for the relative entries that follow.
                            lastX = (int) bytesToLong(buf);
                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = report[(pos++)];
                            buf[3] = report[(pos++)];
                            lastY = (int) bytesToLong(buf);
                            byte seq = report[pos++];
                            long x1 = lastX & 0xFFFFFFFFL;
                            long y1 = lastY & 0xFFFFFFFFL;

                            this.offsetX = (int) (7L & x1);
                            this.offsetY = (int) (7L & x1);

                            // Coordinates are shifted right by 3 before the grid lookup; a point
                            // on an unsupported grid ends the whole report.
                            if (configureGrid(x1 >> 3, y1 >> 3, 0L) < 0) {
                                Logger.info("PGHidManager", "[HidHandleMessage] Not supported pattern-3");
                                break reportSwitch;
                            }

                            notifyCoord(System.currentTimeMillis(), packedCoord,
                                    (short) (penX << 3), (short) (penY << 3), fsr, seq);
                            break;
                        }
                        // x and y are 2-byte little-endian signed offsets (0xF6, 0xFF gives -10),
                        // added to lastX and lastY from the last absolute entry. Relative entries
                        // do not update lastX or lastY, so consecutive relative entries share one
                        // base.
                        case 0x40: { // relative
                            if (pos + 6 > report.length) {
                                break reportSwitch;
                            }
                            byte fsr = (byte) (report[pos++] & 0x1F);
                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = 0;
                            buf[3] = 0;
                            short x0 = (short) (int) bytesToLong(buf);
                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = 0;
                            buf[3] = 0;
                            short y0 = (short) (int) bytesToLong(buf);
                            byte seq = report[pos++];

                            long x2 = (lastX & 0xFFFFFFFFL) + x0;
                            long y2 = (lastY & 0xFFFFFFFFL) + y0;

                            this.offsetX = (int) (7L & x2);
                            this.offsetY = (int) (7L & x2);

                            if (configureGrid(x2 >> 3, y2 >> 3, 0L) < 0) {
                                Logger.info("PGHidManager", "[HidHandleMessage] Not supported pattern-4");
                                break reportSwitch;
                            }

                            notifyCoord(System.currentTimeMillis(), packedCoord,
                                    (short) (penX << 3), (short) (penY << 3), fsr, seq);
                            break;
                        }
                        default:
                            break reportSwitch;
                    }

                    // Sleeps 1 ms after each entry; an InterruptedException aborts the report in
                    // parseInputData.
                    Thread.sleep(1);
                }
                break;
            }
            // No-position report, carrying a status and a sequence number. Statuses 0-4 go to
            // notifyNoCoord, 5 and 6 become pen down and pen up once a session has been reported,
            // and an unknown status only advances seqNum. A sequence mismatch sends pen up instead
            // and leaves seqNum unchanged.
            case 15: {
                Logger.debug("PGHidManager", "[HidHandleMessage] NO POSITION REPORT <<<<< " + hexDump(report, 0, 1) + hexDump(report, 1, 2));
                boolean isValidSeq = true;
                byte mrStatus = report[(offset + 0)];
                byte seq = report[(offset + 1)];

                if (mrStatus == 0) {
                    Logger.info("PGHidManager", "[HidHandleMessage] SR - DECODE FAILED - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 1) {
                    Logger.info("PGHidManager", "[HidHandleMessage] SR - LOCKED SEGMENT - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 2) {
                    Logger.info("PGHidManager", "[HidHandleMessage] SR - NON ANOTO PAPER - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 3) {
                    Logger.info("PGHidManager", "[HidHandleMessage] SR - FRAME SKIPPED - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 4) {
                    Logger.info("PGHidManager", "[HidHandleMessage] SR - CAMERA RESTARTED - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 5) {
                    Logger.debug("PGHidManager", "[HidHandleMessage] SR - PEN DOWN - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else if (mrStatus == 6) {
                    Logger.debug("PGHidManager", "[HidHandleMessage] SR - PEN UP - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                } else {
                    Logger.debug("PGHidManager", "[HidHandleMessage] SR - Unknown - SEQ:"
                            + ByteUtil.toUnsigned(seq));
                    isValidSeq = false;
                }

                // Checked before the status is acted on; the result stays in discardEvent.
                discardEvent = checkSeqMismatch(seq);
                if (isValidSeq == false) {
                    Log.e("PGHidManager", "[HidHandleMessage] SR - Invalid Packet so skipped!!!!!!!!!!!!");
                    // An unknown status advances the sequence even when the number did not match.
                    advanceSeq();
                } else if (discardEvent && (forceAck == false)) {
                    notifyPenUp(seq);
                    Logger.verbose("PGHidManager", "[HidHandleMessage] SR - onNoCoord()::Discard event");
                } else {

                    if (mrStatus == 0) {
                        notifyNoCoord((short) 0, seq);
                    } else if (mrStatus == 1) {
                        notifyNoCoord((short) 1, seq);
                    } else if (mrStatus == 2) {
                        notifyNoCoord((short) 2, seq);
                    } else if (mrStatus == 3) {
                        notifyNoCoord((short) 3, seq);
                    } else if (mrStatus == 4) {
                        notifyNoCoord((short) 4, seq);
                    } else if (mrStatus == 5) {
                        // A pen down before the first new session is dropped silently, though the
                        // sequence still advances.
                        if (newSessionSent == true) {
                            notifyPenDown(seq);
                        }
                    } else if (mrStatus == 6) {
                        if (newSessionSent == true) {
                            notifyPenUp(seq);
                        }
                    }

                    advanceSeq();
                }
                break;
            }
            // Multi-report: before device info it only sends a reset report. Otherwise the first
            // byte bounds the scan and entries start at offset 1: id 14 is a position (11 bytes),
            // id 15 a no-position status (3 bytes), and any other id skips the rest of the report
            // and advances seqNum.
            case 11: {
                int pos = offset + 1;
                if (!this.deviceInfoReceived) {
                    Log.e("PGHidManager", "[HidHandleMessage] Request PenInfo sent.....");
                    sendResetReport();
                    break;
                }
                byte size = report[offset + 0]; // PacketSize
                int limit = Math.min(size, report.length);
                while (pos < limit) {
                    switch (report[pos]) {
                        // Entry layout: id, x and y as 4-byte little-endian values, raw pressure,
                        // sequence. Example: raw x 80005 keeps offsetX 5 and looks up 10000; with
                        // penX 1808 the x sent is 1808 << 3 | 5 = 14469.
                        case 14: { // absolute position
                            if (pos + 11 > report.length) {
                                break reportSwitch;
                            }
                            pos++;
                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = report[(pos++)];
                            buf[3] = report[(pos++)];
                            int rawX = (int) bytesToLong(buf);

                            buf[0] = report[(pos++)];
                            buf[1] = report[(pos++)];
                            buf[2] = report[(pos++)];
                            buf[3] = report[(pos++)];
                            int rawY = (int) bytesToLong(buf);

                            long x1 = rawX & 0xFFFFFFFFL;
                            long y1 = rawY & 0xFFFFFFFFL;

                            this.offsetX = (int) (7L & x1);
                            this.offsetY = (int) (7L & y1);

                            if (configureGrid(x1 >> 3, y1 >> 3, 0L) < 0) {
                                Logger.info("PGHidManager", "[HidHandleMessage] Not supported pattern-2");
                                break reportSwitch;
                            }

                            // Pressure and sequence are read only after a grid was found; a
                            // rejected grid ends the report before them.
                            byte fsr = convertPressure(report[pos++]);
                            byte seq = report[pos++];

                            discardEvent = checkSeqMismatch(seq);

                            Logger.debug("PGHidManager", "[HidHandleMessage] bTimetoSendNewSession ???? " + newSessionSent);
                            // The first position after a reset starts the session, here with vid
                            // and pid 0.
                            if (!newSessionSent) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] onNewSession()- INPUT_REPORT_ID_DEVICE_POSITION");
                                Logger.debug("PGHidManager", "[HidHandleMessage] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + penId.toString());
                                notifyNewSession(System.currentTimeMillis(), 0, 0, penId.toString());
                                newSessionSent = true;
                            } else {
                                Logger.debug("PGHidManager", "[HidHandleMessage] Don't send NewSession since bTimetoSendNewSession is false");
                            }

                            Logger.info("PGHidManager", "[HidHandleMessage] MR - X: " + (penX << 3) + " Y:" + (penY << 3) + " FSR: " + fsr + ".............................. SEQ: " + ByteUtil.toUnsigned(seq));
                            // A mismatched sequence skips delivery and does not advance seqNum;
                            // pos is already past the entry, so the scan goes on.
                            if (discardEvent && (forceAck == false)) {
                                Logger.verbose("PGHidManager", "[HidHandleMessage] MR - onCoord()::Discard event");
                                break;
                            }
                            this.notifyCoord(System.currentTimeMillis(), packedCoord,
                                    (short) (penX << 3 | offsetX),
                                    (short) (penY << 3 | offsetY),
                                    fsr, seq);
                            advanceSeq();
                            break;
                        }

                        case 15: { // no position
                            Logger.debug("PGHidManager", "[HidHandleMessage] MULTI_REPORT::DEVICE_NON_POSTITION REPORT ID");

                            if (pos + 3 > report.length) {
                                break reportSwitch;
                            }
                            pos++;
                            // Status is the low five bits. Codes 0-4 go to notifyNoCoord, and 5
                            // and 6 become pen down and pen up once a session exists; codes above
                            // 6 make no call but still advance seqNum.
                            status = (byte) (report[pos++] & 0x1F);
                            byte seq = report[pos++];

                            if ((discardEvent = checkSeqMismatch(seq)) && (forceAck == false)) {
                                Logger.verbose("PGHidManager", "[HidHandleMessage] MR - onNoCoord()::Discard event");
                                break;
                            }
                            if (status == 0) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - DECODE FAILED - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                notifyNoCoord((short) 0, seq);
                            } else if (status == 1) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - LOCKED SEGMENT - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                notifyNoCoord((short) 1, seq);
                            } else if (status == 2) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - NON ANOTO PAPER - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                notifyNoCoord((short) 2, seq);
                            } else if (status == 3) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - FRAME SKIPPED - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                notifyNoCoord((short) 3, seq);
                            } else if (status == 4) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - CAMERA RESTARTED - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                notifyNoCoord((short) 4, seq);
                            } else if (status == 5) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - pen down - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                if (newSessionSent == true) {
                                    notifyPenDown(seq);
                                }
                            } else if (status == 6) {
                                Logger.debug("PGHidManager", "[HidHandleMessage] MR - pen up - SEQ:"
                                        + ByteUtil.toUnsigned(seq));
                                if (newSessionSent == true) {
                                    notifyPenUp(seq);
                                }
                            }
                            advanceSeq();
                            break;
                        }

                        default: { // case state - unknown
                            Log.e("PGHidManager", "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                            Log.e("PGHidManager", "[HidHandleMessage] MULTI_REPORT::UNKNOWN ID : " + status + " PacketSize: " + size);
                            Log.e("PGHidManager", "[HidHandleMessage] Input Data dump :" + hexDump(report, 0, Math.max(limit, 0)));
                            Log.e("PGHidManager", "[HidHandleMessage] +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

                            // pos is above 0 and size is at least limit, so adding size always
                            // ends the scan.
                            pos += size;
                            advanceSeq();
                            break;
                        }
                    }

                    Thread.sleep(1);
                }
                break;
            }
            // Single position report: before device info it sends a reset. Otherwise it reads x
            // (offsets 0-3), y (4-7), pressure (8) and sequence (9) and handles them like an id 14
            // entry of report 11, but starts the session with the stored vendorId and productId.
            case 14: {
                if (!this.deviceInfoReceived) {
                    Log.e("PGHidManager", "[HidHandleMessage] Request PenInfo sent.....");
                    sendResetReport();
                    break;
                }
                buf[0] = report[offset];
                buf[1] = report[(offset + 1)];
                buf[2] = report[(offset + 2)];
                buf[3] = report[(offset + 3)];
                int rawX = (int) bytesToLong(buf);
                buf[0] = report[(offset + 4)];
                buf[1] = report[(offset + 5)];
                buf[2] = report[(offset + 6)];
                buf[3] = report[(offset + 7)];
                int rawY = (int) bytesToLong(buf);

                long x1 = rawX & 0xFFFFFFFFL;
                long y1 = rawY & 0xFFFFFFFFL;

                this.offsetX = (int) (7L & x1);
                this.offsetY = (int) (7L & y1);

                // A rejected grid only ends this report, with nothing delivered and seqNum
                // unchanged.
                if (configureGrid(x1 >> 3, y1 >> 3, 0L) < 0) {
                    Logger.info("PGHidManager", "[HidHandleMessage] Not supported pattern-1");
                    break;
                }

                byte fsr = convertPressure(report[(offset + 8)]);
                byte seq = report[(offset + 9)];

                Logger.info("PGHidManager", "[HidHandleMessage] SR - DUMP Length: " + report.length
                        + ":" + hexDump(report, 0, report.length));
                Logger.debug("PGHidManager", "[HidHandleMessage] SR - X:" + (penX << 3)
                        + " Y:" + (penY << 3)
                        + " FSR:" + fsr
                        + " SEQ:" + ByteUtil.toUnsigned(seq)
                );

                discardEvent = checkSeqMismatch(seq);

                Logger.debug("PGHidManager", "[HidHandleMessage:CMLog] bTimetoSendNewSession ?? " + newSessionSent);
                if (!newSessionSent) {
                    Logger.debug("PGHidManager", "[HidHandleMessage:CMLog] onNewSession:INPUT_REPORT_ID_DEVICE_POSITION");
                    notifyNewSession(System.currentTimeMillis(), vendorId, productId, penId.toString());
                    newSessionSent = true;
                    Logger.debug("PGHidManager", "[HidHandleMessage:CMLog] onNewSession: vid = " + vendorId + " : pid = " + productId + " : serial = " + penId.toString());
                } else {
                    Logger.debug("PGHidManager", "[HidHandleMessage:CMLog] Don't send NewSession since bTimetoSendNewSession is false");
                }

                if (discardEvent && (forceAck == false)) {
                    Logger.verbose("PGHidManager", "[HidHandleMessage] SR - onCoord()::Discard event");
                    break;
                }
                this.notifyCoord(System.currentTimeMillis(), packedCoord,
                        (short) (penX << 3 | offsetX),
                        (short) (penY << 3 | offsetY),
                        fsr, seq);
                advanceSeq();
                break;
            }


            // Unknown report ids are logged together with the header byte and otherwise ignored.
            default:
                Log.e("PGHidManager", "[HidHandleMessage] Invalid HID Report type =========================>" + reportType);
                Thread.sleep(1);
                break;
        } // end of switch
    }

    /**
     * Grid geometry for one cell type: pitch cells per block across, each cell sizeX by sizeY grid
     * units. configureGrid assigns the fields after construction, and a pitch of 0 marks the type
     * as unsupported.
     */
    public class GridCell {
        int pitch = 0;
        int sizeX = 0;
        int sizeY = 0;

        GridCell(int pitch, int sizeX, int sizeY) {
        }
    }
}
