/*
 * Turns a Bluetooth UART byte stream from a pen receiver into 16-byte packets, decodes them into
 * pen positions, status, battery levels and stored records, and builds the command frames sent
 * back. handleBleData appends incoming bytes to rxBuffer and cuts them into PenPacket objects in
 * rxPackets. A Timer started by startReading posts to dataHandler every readPeriod milliseconds,
 * and each post handles one queued packet through checkPacketKind and then handlePenPacket or
 * handleDiData. A handshake fills four received flags from status packets, answers with sendAck,
 * and sets frameSynced once a 0xC0 acknowledgement frame arrives. Results leave through
 * penEventHandler, penDataHandler and errorHandler, and startPenStream must run before data
 * arrives, because handleBleData discards bytes while rxBuffer is null.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all state for one pen connection. Bytes arrive on the Bluetooth callback thread, the Timer
 * thread only posts messages, and packet handling runs on the Looper of the thread that built this
 * object, since dataHandler uses the no-argument Handler constructor.
 */
@SuppressLint("HandlerLeak")
class PenBluetoothDevice {
    final String tag = "PNFBluetoothDevic";

    /**
     * Set from byte 8 of the hardware-position status packet and range-checked there. A 135
     * acknowledgement overwrites it with penModel.
     */
    int langCode;
    /**
     * Sent as byte 3 of command 130.
     */
    int penVolume = 2;
    /**
     * Padded with spaces or cut to 8 bytes by command 129.
     */
    String penName = "PenUser";
    /**
     * Sent as byte 3 of command 135.
     */
    int penModel = 0;
    int btCode;

    /**
     * Corner points used when PenFeatures.penModelCode is 5. The left calibration packet replaces
     * entries 0 and 1 and the right one replaces 2 and 3. closeConnection and disconnect restore
     * these same values.
     */
    PointF[] rectPointsA = new PointF[]{
            new PointF(+1450.0f, +44100.0f),
            new PointF(+20620.0f, +44100.0f),
            new PointF(+20620.0f, +56150.0f),
            new PointF(+1450.0f, +56150.0f)
    };
    /**
     * Corner points for every other model code. Left calibration replaces entries 0 and 3 and
     * right calibration replaces 2 and 1. The reset methods restore different values from the ones
     * declared here.
     */
    PointF[] rectPointsB = new PointF[]{
            new PointF(1737f, 541f),
            new PointF(5445f, 541f),
            new PointF(5445f, 4818f),
            new PointF(1737f, 4818f)
    };
    /**
     * Filled with entries 0 and 3 from the left calibration and entries 2 and 1 from the right
     * one, so it is complete only after both calibration packets. Entries stay null until then
     * unless copyRectPoints or a reset fills them.
     */
    PointF[] mappedPoints = new PointF[4];
    /**
     * Zero by default. The info packet sets both to 2239 only when PenFeatures.isNewModel() is
     * false, and both are then passed to parseDualSamples.
     */
    float adjustValL;
    float adjustValR;
    /**
     * Defaults that the info packet replaces when the model is not new.
     */
    float sensorDistA = 616225f;
    float sensorDistB = 1570f;

    /**
     * The four received flags must all be true before isHandshakeAck accepts anything, before
     * checkPacketKind routes any packet to DI handling, and before sendAck is sent.
     */
    public boolean infoReceived = false;
    public boolean hwPositionReceived = false;
    public boolean leftCalibReceived = false;
    public boolean rightCalibReceived = false;
    /**
     * Until this is set, classifyPacket accepts only status packets.
     */
    public boolean frameSynced = false;
    /**
     * Modulus for the frame-index correction, which watches for remainders 30 and 60.
     */
    public int frameCycle = 100;

    UartService uartService = null;
    BluetoothDevice bluetoothDevice = null;
    /**
     * Null means reading is stopped, and handleBleData then returns without buffering.
     */
    ByteArrayOutputStream rxBuffer = null;
    TimerTask readTask = null;
    Timer readTimer = null;
    /**
     * Timer period in milliseconds. Each tick handles at most one packet, so 10 ms allows about
     * 100 packets per second.
     */
    int readPeriod = 10;

    /**
     * Created as a Collections.synchronizedList by startReading and set to null by clearBuffers.
     */
    public List<PenPacket> rxPackets = null;
    public List<PenPacket> penEvents = null;

    Timer ackTimer = null;
    TimerTask ackTimerTask = null;

    public Handler penEventHandler = null;
    public Handler penDataHandler = null;
    public Handler errorHandler = null;
    public boolean sendEnabled = false;

    boolean connecting = false;
    boolean handshaking = false;
    /**
     * Starts true. When handlePenPacket sets it false, dataHandler calls closeConnection after the
     * current packet.
     */
    boolean connected = true;
    boolean penInitialized = false;

    short penX = 0;
    short penY = 0;
    /**
     * Set to 600 by every pen event and by new-model status. Older models read it from bytes 5 and
     * 6 of status packets.
     */
    int penAlive = 0;
    public boolean enabled = true;
    boolean ready = false;

    /**
     * packetParser decodes data when RMD recovery is off. packetParserAlt is used during recovery
     * and for the first indexed packet, and packetParserRaw for in-sequence packets. All three
     * report through the same listener methods.
     */
    PNFParsePenPacket packetParser = new PNFParsePenPacket();
    PNFParsePenPacket packetParserAlt = new PNFParsePenPacket();
    PNFParsePenPacket packetParserRaw = new PNFParsePenPacket();

    /**
     * -1 means no frame index has been seen since the last reset.
     */
    int lastFrameIndex = -1;
    int rmdCurrent = 0;
    int rmdStart = 0;
    public boolean rmdActive = false;
    public int rmdLength = 0;
    public int rmdCount = 0;
    /**
     * Set once the frame-index correction has fired, so it fires only once until the index reaches
     * the remainder 60.
     */
    boolean flipFlag = false;
    int unusedCounter = 0;

    /**
     * Each timer message handles only the head packet, so a backlog drains at one packet per tick.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Becomes null after clearBuffers, so ticks that are still queued do nothing.
            if (rxPackets == null) return;

            // A synchronizedList uses the wrapper as its lock, so holding it here blocks
            // handleBleData from adding packets while this one is handled.
            synchronized (rxPackets) {
                if (rxPackets.size() > 0) {
                    handleCounter = 0;

                    PenPacket packet_data = getCurrentPacket();
                    // Kind 0 has no 0xFF 0xFF trailer. It is matched by no case, so it is dropped
                    // without being handled.
                    switch (checkPacketKind(packet_data.data)) {
                        case 1:
                            handlePenPacket(packet_data.data);

                            break;
                        case 2:
                            handleDiData(packet_data.data);
                            break;
                    }

                    // Removal runs after every kind, so a packet that matches no case still leaves
                    // the queue.
                    removeFirstPacket();

                    if (!connected) closeConnection();
                }
            }
        }
    };

    public int byteToInt(byte a) {
        String i = String.format(Locale.US, "", a) + "";
        return Integer.valueOf(i);
    }


    public int bytesToHexInt(byte[] incoming, int count, int loc) {
        String out = "";
        for (int i = 0; i <= count; i++) {
            out = out + String.format(Locale.US, "", incoming[loc - i]);
        }
        return Integer.parseInt(out, 16);
    }


    /**
     * Combines two bytes in little-endian order, with a as the low byte. For example a=0x34 and
     * b=0x12 give 0x1234 = 4660, and a high byte of 0x80 or above gives a negative short.
     */
    public short bytesToShort(int a, int b) {
        short s = (short) (((b & 0xFF) << 8) + 0);
        s = (short) (s + (a & 0xFF));
        return s;
    }

    /**
     * Removes the head that getCurrentPacket returned. An empty or null queue is left alone.
     */
    public void removeFirstPacket() {
        if (rxPackets != null && rxPackets.size() > 0) {
            rxPackets.remove(0);
        }
    }

    /**
     * Records from a state-1 DI transfer, each a date, a time and a count, kept sorted by
     * collatorComparator. resetDiState creates the list.
     */
    ArrayList<DiResult> diResults;

    int pendingCount = 0;
    int pendingIndex = 0;

    /**
     * Percentages from 0 to 100 worked out from status packets. resetDiState sets both to 0.
     */
    int stationBattery = 0;
    int penBattery = 0;

    int handleCounter = 0;
    final int ackTimeout = 30;


    /**
     * True after a reset. The first data or status packet that clears it also sends command 7 with
     * the current time.
     */
    boolean firstPacket = true;
    /**
     * Data packets count only between a start marker (kind 3) and an end marker (kind 4).
     */
    boolean diDataStarted;
    /**
     * While true, every packet with the 0xFF 0xFF trailer that arrives after the handshake goes to
     * handleDiData instead of handlePenPacket.
     */
    public boolean diBusy;
    byte[] pendingBytes = null;
    /**
     * The last command sent. It decides how an end marker or acknowledgement is handled.
     */
    int currentDiState;
    int diState = 0;
    int penIdA = 0;
    int penIdB = 0;
    int hwVersion = 0;
    /**
     * Defaults of 2 and 1 are restored by the reset methods. The hardware-position packet
     * overwrites one of them, depending on the model code.
     */
    int hwPositionA = 2;
    int hwPositionB = 1;
    /**
     * Wrap-around value for the frame index, read unsigned from byte 6 of the hardware-position
     * packet. It is used both to detect wrap and to fix negative index arithmetic.
     */
    int maxQueuePenIndex = 254;
    /**
     * Copied into bytes 3 and 4 of command 64. The reset methods set them to 0x01 and 0xFF.
     */
    byte penCodeHigh;
    byte penCodeLow;
    public Handler rawHandler = null;

    /**
     * Same little-endian join as bytesToShort but kept as an int, so the range is 0 to 65535.
     * Bytes 0xFF 0xFF give 65535 here and -1 from bytesToShort, which is why calibration
     * coordinates use this one.
     */
    public int bytesToUnsignedShort(int a, int b) {
        int s = ((b & 0xFF) << 8) + 0;
        s = s + (a & 0xFF);
        return s;
    }

    /**
     * The Context is ignored. Setup happens in the instance initializer below, which Java runs
     * before the constructor body.
     */
    @SuppressLint("NewApi")
    PenBluetoothDevice(Context context) {
    }

    {
        // Every parser forwards decoded samples to sendPenEvent and reports an RMD error as error
        // code 41.
        packetParser.setDataListener(new PNFParsePenPacket.OnDataListener() {
            @Override
            public void onResultPenEvent(int action, int x, int y, PenDataClass penData) {
                sendPenEvent(action, x, y, penData);
            }

            @Override
            public void onResultPenRmdErrorEvent() {
                sendErrorMessage(41);
            }
        });

        packetParserAlt.setDataListener(new PNFParsePenPacket.OnDataListener() {
            @Override
            public void onResultPenEvent(int action, int x, int y, PenDataClass penData) {
                sendPenEvent(action, x, y, penData);
            }

            @Override
            public void onResultPenRmdErrorEvent() {
                sendErrorMessage(41);
            }
        });

        packetParserRaw.setDataListener(new PNFParsePenPacket.OnDataListener() {
            @Override
            public void onResultPenEvent(int action, int x, int y, PenDataClass penData) {
                sendPenEvent(action, x, y, penData);
            }

            @Override
            public void onResultPenRmdErrorEvent() {
                sendErrorMessage(41);
            }
        });
    }

    /**
     * Posts the event with action as the message what, and x and y cut to int as arg1 and arg2.
     * While skipNextStatus is true, events are dropped up to and including the next action 3,
     * which also clears the flag.
     */
    public void sendPenEvent(int action, float x, float y, PenDataClass data) {
        if (penEventHandler == null) {
            return;
        }
        penAlive = 600;
        if (skipNextStatus) {
            if (action == 3) {
                skipNextStatus = false;
            }
            return;
        }
        // Only logged; the event is still posted.
        if (!data.bRight) {
            Log.e("error", "penData.bRight==>" + data.bRight);
        }
        penEventHandler.obtainMessage(action, (int) x, (int) y, data).sendToTarget();
    }

    /**
     * Stores touch points 0 and 1, which command 131 reads as it builds its frame, so the points
     * must be set first.
     */
    void sendCalibrationA(float y1_x, float y1_y, float x1_x, float x1_y) {
        touchPoints[0] = new PointF(y1_x, y1_y);
        touchPoints[1] = new PointF(x1_x, x1_y);
        setDiState(131);
    }

    /**
     * Entries 0 and 1 come from sendCalibrationA and entries 2 and 3 from sendCalibrationB.
     */
    PointF[] touchPoints = new PointF[4];

    // Builds a DI command frame: 13 bytes for the commands carrying eight payload bytes, 11 bytes otherwise.
    void setDiState(int state) {
        // Nothing is sent until the info status packet has set penInitialized.
        if (!penInitialized) return;
        this.diState = state;

        char[] DI_SOF = {};
        Log.e("0612", "setDIState mDiState==>" + this.diState);

        byte[] response;
        // These five commands carry eight payload bytes and need the 13-byte frame.
        if (state != 129 && state != 130 && state != 131 && state != 132 && state != 135) {
            response = new byte[11];

            response[0] = (byte) DI_SOF[0];
            response[1] = (byte) DI_SOF[1];
            response[2] = (byte) state;

            // Setting diBusy makes checkPacketKind send the replies that follow to handleDiData.
            currentDiState = state;
            diBusy = true;

            // State 1 starts a fresh record transfer, so earlier results are dropped.
            if (state == 1) {
                diResults.clear();
            }

            switch (state) {
                // Pen code in bytes 3 and 4, zeros in bytes 5 to 8.
                case 64:
                    response[3] = penCodeHigh;
                    response[4] = penCodeLow;
                    for (int i = 2; i < 6; i++) {
                        response[i + 3] = 0x00;
                    }
                    break;
                // Puts the first missed frame index in byte 3. The byte cast keeps only its low 8
                // bits.
                case 144:
                    response[3] = (byte) rmdStart;
                    for (int i = 1; i < 6; i++) {
                        response[i + 3] = 0x00;
                    }
                    break;
                // Replaces the frame with one carrying year, month, day, hour, minute and second
                // in bytes 3 to 8. Byte 0 and the trailer are still rewritten below, so the
                // checksum covers this frame too.
                case 7:
                    byte[] time = getCurrentTimeBytes();
                    byte[] sendByte = {(byte) 0xff, (byte) 0x90, 7, time[0], time[1], time[2], time[3], time[4], time[5], (byte) 0xff, (byte) 0xff};
                    response = sendByte;
                    break;
                case 1:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 138:
                case 139:
                case 239:
                    for (int i = 0; i < 6; i++) {
                        response[i + 3] = 0x00;
                    }
                    break;
                // Other states keep bytes 3 to 8 at zero, the default for a new byte array.
                default:
                    break;
            }

            // The checksum is the low 8 bits of the sum of bytes 1 to 8, and signed addition gives
            // the same low bits. For example 0x90 (-112) plus 7 is -105, which casts to 0x97.
            response[0] = (byte) (response[1] + response[2] + response[3] + response[4] + response[5] + response[6] + response[7] + response[8]);
            // Same 0xFF 0xFF trailer that checkPacketKind requires on incoming packets.
            response[9] = (byte) 0xff;
            response[10] = (byte) 0xff;
        } else {
            response = new byte[13];

            response[0] = (byte) DI_SOF[0];
            response[1] = (byte) DI_SOF[1];
            response[2] = (byte) state;

            currentDiState = state;
            diBusy = true;

            switch (state) {
                case 129:
                    // getBytes uses the platform default charset. A 7-byte name such as "PenUser"
                    // gets one trailing space, and names longer than 8 bytes are cut.
                    byte[] str = penName.getBytes();
                    for (int i = 0; i < 8; i++) {
                        if (i < str.length)
                            response[i + 3] = str[i];
                        else
                            response[i + 3] = ' ';
                    }
                    break;

                case 131:
                    // Each coordinate becomes two little-endian bytes through intToBytes, so
                    // values above 65535 lose their high bits.
                    byte[] touch1_1_x = intToBytes((int) touchPoints[0].x);
                    byte[] touch1_1_y = intToBytes((int) touchPoints[0].y);
                    byte[] touch1_2_x = intToBytes((int) touchPoints[1].x);
                    byte[] touch1_2_y = intToBytes((int) touchPoints[1].y);
                    response[3] = touch1_1_x[0];
                    response[4] = touch1_1_x[1];
                    response[5] = touch1_1_y[0];
                    response[6] = touch1_1_y[1];
                    response[7] = touch1_2_x[0];
                    response[8] = touch1_2_x[1];
                    response[9] = touch1_2_y[0];
                    response[10] = touch1_2_y[1];
                    break;

                case 132:
                    byte[] touch2_1_x = intToBytes((int) touchPoints[2].x);
                    byte[] touch2_1_y = intToBytes((int) touchPoints[2].y);
                    byte[] touch2_2_x = intToBytes((int) touchPoints[3].x);
                    byte[] touch2_2_y = intToBytes((int) touchPoints[3].y);
                    response[3] = touch2_1_x[0];
                    response[4] = touch2_1_x[1];
                    response[5] = touch2_1_y[0];
                    response[6] = touch2_1_y[1];
                    response[7] = touch2_2_x[0];
                    response[8] = touch2_2_x[1];
                    response[9] = touch2_2_y[0];
                    response[10] = touch2_2_y[1];
                    break;

                case 135:
                    response[3] = (byte) penModel;
                    for (int i = 1; i < 8; i++) {
                        response[i + 3] = 0x00;
                    }
                    break;

                case 130:
                    response[3] = (byte) penVolume;
                    for (int i = 1; i < 8; i++) {
                        response[i + 3] = 0x00;
                    }
                    break;

                default:
                    break;
            }

            // Same checksum rule as the short frame, taken over bytes 1 to 10.
            response[0] = (byte) (response[1] + response[2] + response[3] + response[4] + response[5] + response[6] + response[7] + response[8] + response[9] + response[10]);
            response[11] = (byte) 0xff;
            response[12] = (byte) 0xff;
        }

        writeRx(response);
    }

    /**
     * The name must be stored before the command is built, because case 129 reads penName.
     * deviceName changes only when the acknowledgement arrives.
     */
    void setPenName(String name) {
        this.penName = name;
        setDiState(129);
    }



    /**
     * Posted with what 13. The temperature is always set to 100.
     */
    public void sendPenStatus(short ir, short us, int alive) {
        if (penDataHandler == null) {
            return;
        }

        PenDataClass penData = new PenDataClass();

        penData.Pen_Temperature = 100;
        penData.Pen_Alive = alive;
        penData.Pen_Ir = ir;
        penData.Pen_Us = us;
        penDataHandler.obtainMessage(13, 0, 0, penData).sendToTarget();
    }

    /**
     * Same as sendPenStatus plus both battery percentages.
     */
    public void sendPenStatusWithBattery(short ir, short us, int alive, float pen_battery, float station_battery) {
        if (penDataHandler == null) {
            return;
        }
        PenDataClass penData = new PenDataClass();
        penData.Pen_Temperature = 100;
        penData.Pen_Alive = alive;
        penData.Pen_Ir = ir;
        penData.Pen_Us = us;
        penData.Pen_Station_Battery = station_battery;
        penData.Pen_Battery = pen_battery;
        penDataHandler.obtainMessage(13, 0, 0, penData).sendToTarget();
    }

    public void setSendEnabled(boolean enabled) {
        this.sendEnabled = enabled;
    }

    boolean skipNextStatus = false;

    /**
     * Makes new PointF copies, so later changes to the source points do not affect mappedPoints.
     * More than four points overrun the array.
     */
    void copyRectPoints(PointF[] points) {
        for (int i = 0; i < points.length; i++) {
            PointF pt = points[i];
            mappedPoints[i] = new PointF(pt.x, pt.y);
        }
    }

    /**
     * uartService must be set before this call. Name, address and device are recorded only when
     * connect succeeds.
     */
    boolean connectDevice(String name, String addr) {
        if (uartService.connect(addr)) {
            deviceName = name;
            deviceAddress = addr;
            bluetoothDevice = uartService.mBluetoothAdapter.getRemoteDevice(addr);
            connected = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the first 16 bytes. They match when byte 2 is 0xC0, byte 11 is 0 or 1, byte 12
     * is 0 and the trailer is 0xFF 0xFF. A match reports code 6 and clears DI state, and it is
     * refused until all four received flags are true.
     */
    boolean isHandshakeAck(byte[] data) {
        if (data == null || data.length < 16) return false;
        boolean r = false;
        if (!infoReceived || !hwPositionReceived || !leftCalibReceived || !rightCalibReceived)
            return false;
        if (data[2] == (byte) 0xC0) {
            if (data[11] == 0x00 && data[12] == 0x00 && (data[14] & 0xFF) == 0xFF && (data[15] & 0xFF) == 0xFF)
                r = true;
            else if (data[11] == 0x01 && data[12] == 0x00 && (data[14] & 0xFF) == 0xFF && (data[15] & 0xFF) == 0xFF)
                r = true;
        }

        if (r) {
            this.sendErrorMessage(6);
            resetDiState();
            return true;
        } else {
            return false;
        }
    }

    String deviceName;
    String deviceAddress;

    /**
     * Returns null on an empty or missing queue, so dataHandler checks the size before calling.
     */
    PenPacket getCurrentPacket() {
        return rxPackets == null || rxPackets.size() <= 0 ? null : rxPackets.get(0);
    }

    /**
     * Stores touch points 2 and 3 for command 132.
     */
    void sendCalibrationB(float y2_x, float y2_y, float x2_x, float x2_y) {
        touchPoints[2] = new PointF(y2_x, y2_y);
        touchPoints[3] = new PointF(x2_x, x2_y);
        setDiState(132);
    }

    void setPenVolume(int volume) {
        this.penVolume = volume;
        setDiState(130);
    }

    void writeRx(byte[] value) {
        uartService.writeRXCharacteristic(value);
    }

    /**
     * Bytes are appended to rxBuffer, and complete 16-byte groups move to rxPackets while any
     * partial tail stays buffered for the next call.
     */
    void handleBleData(byte[] data) {
        try {
            if (rxBuffer == null) return;

            synchronized (rxBuffer) {
                rxBuffer.write(data);
                int total = rxBuffer.size();

                // If more than 160 bytes (ten packets) build up, all of them are dropped and
                // packet boundaries start again from the next call.
                if (total > 160) {
                    rxBuffer.reset();
                    return;
                }

                byte[] buffer = rxBuffer.toByteArray();
                // With fewer than 16 bytes the data stays buffered until more arrives.
                if (total < 16) {
                    Log.e("error", "setBLEDataRead error1 : ");
                    return;
                }

                // This branch does not reset the buffer. The acknowledgement bytes stay and are
                // split into packets on the next call, which is then synced.
                if (!frameSynced && isHandshakeAck(buffer)) {
                    frameSynced = true;
                } else {
                    // For example, 40 buffered bytes give 2 packets of 32 bytes and keep 8 bytes
                    // for the next call.
                    int count = total / 16;
                    for (int i = 0; i < count; i++) {
                        byte[] pkt = new byte[16];
                        System.arraycopy(buffer, i * 16, pkt, 0, pkt.length);
                        rxPackets.add(new PenPacket(pkt));
                    }

                    rxBuffer.reset();
                    int leftover = count * 16;
                    if (total > leftover) {
                        byte[] remaining = new byte[total - leftover];
                        System.arraycopy(buffer, leftover, remaining, 0, remaining.length);
                        rxBuffer.write(remaining);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure drops every buffered byte.
            if (rxBuffer != null) rxBuffer.reset();
            Log.e("error", "setBLEDataRead error2 : " + e);
        }
    }

    /**
     * Returns true when there is no service or adapter to ask.
     */
    public boolean isBluetoothEnabled() {
        if (uartService == null || uartService.mBluetoothAdapter == null) {
            return true;
        } else
            return uartService.mBluetoothAdapter.isEnabled();
    }

    /**
     * Low 16 bits in little-endian order. For example 1450 = 0x05AA gives {0xAA, 0x05}. The |=
     * acts like assignment because the array starts at zero.
     */
    public byte[] intToBytes(int value) {
        byte[] src = new byte[2];
        src[0] |= (byte) (value & 0xFF & 0xff);
        src[1] |= (byte) ((byte) ((value & 0xff00) >>> 8));
        return src;
    }

    // 0: incomplete frame, 1: pen/status packet, 2: DI packet
    int checkPacketKind(byte[] data) {
        // DI routing needs support from PenFeatures, a complete handshake, and either diBusy or a
        // marker: byte 2 0x7F, bytes 8 to 11 zero, and byte 3 one of the four listed codes. The
        // 0xCF, 0xDF, 0xEF and 0xFF markers are not on that list, so they go to handlePenPacket.
        if ((data[14] & 0xFF) == 0xFF && (data[15] & 0xFF) == 0xFF) {
            if (PenFeatures.supportsDiPackets() && infoReceived && hwPositionReceived && leftCalibReceived && rightCalibReceived
                    && (diBusy || data[2] == 0x7F && data[8] == 0 && data[9] == 0 && data[10] == 0 && data[11] == 0 && (
                    data[3] == (byte) 0x9F || data[3] == (byte) 0x8F || data[3] == (byte) 0xAF || data[3] == (byte) 0xBF))) {
                return 2;
            }
            return 1;
        }
         else {
            return 0;
        }
    }

    /**
     * Returns null when there is no service or adapter.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (uartService == null || uartService.mBluetoothAdapter == null) {
            return null;
        } else
            return uartService.mBluetoothAdapter;
    }


    /**
     * The code goes in the message what. arg1, arg2 and obj are all 0.
     */
    public void sendErrorMessage(int action) {
        if (errorHandler == null) {
            return;
        }
        errorHandler.obtainMessage(action, 0, 0, 0).sendToTarget();
    }

    /**
     * Each field is set to null after it is cancelled, so calling this again does nothing.
     */
    void cancelTimers() {
        if (ackTimerTask != null) {
            ackTimerTask.cancel();
            ackTimerTask = null;
        }

        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
    }

    /**
     * Acts on the kind from classifyPacket. Only the first packet of some kinds after a reset
     * reaches the time-sync command at the end; every other path returns first.
     */
    void handlePenPacket(byte[] msg) {
        switch (classifyPacket(msg)) {
            case 1:
                // Each coordinate is a low byte plus the six low bits of the next byte, a 14-bit
                // value from 0 to 16383.
                penX = bytesToShort(msg[1], (msg[2] & 63));
                penY = bytesToShort(msg[3], (msg[4] & 63));
                if (PenFeatures.isNewModel()) {
                    penAlive = 600;
                    // For example, a raw value of 1341 gives (1341-1216)/250*100 = 50. Results of
                    // 0 or below keep the previous value, and results above 100 are capped.
                    int batteryLevel = (int) ((bytesToShort(msg[9], msg[10]) - 1216) / 250.0f * 100);
                    if (batteryLevel > 0) {
                        penBattery = (batteryLevel > 100) ? 100 : batteryLevel;
                    }
                    stationBattery = msg[11];
                    sendPenStatusWithBattery(penX, penY, penAlive, penBattery, stationBattery);
                    // Later status packets stop here. The first one falls through to the time-sync
                    // command.
                    if (!firstPacket) return;
                } else {
                    // Bit 7 of byte 6 marks a new alive value, made from byte 5 and the low three
                    // bits of byte 6.
                    if ((msg[6] & 0x80) > 0) {
                        penAlive = bytesToShort(msg[5], (msg[6] & 0x7));
                    }
                    // Model codes below 3 return before the time-sync step, even on the first
                    // packet.
                    if (PenFeatures.penModelCode < 3) {
                        if (firstPacket) {
                            firstPacket = false;
                        }
                        sendPenStatus(penX, penY, penAlive);
                        return;
                    } else {
                        if (PenFeatures.penModelCode == 6) {
                            // Pen battery: a raw value of 1319 gives 127/254*100 = 50.
                            int battery = (int) ((bytesToShort(msg[7], msg[8]) - 1192) / 254.0f * 100);
                            if (battery > 0) penBattery = battery > 100 ? 100 : battery;
                            int stBattery = (int) ((bytesToShort(msg[9], msg[10]) - 114) / 1177.0f * 100);
                            if (stBattery > 0) stationBattery = stBattery > 100 ? 100 : stBattery;
                            Log.e("0615", "byteToShort(readByte[9], readByte[10])==>" + bytesToShort(msg[9], msg[10]));
                        } else {
                            int battery = (int) ((bytesToShort(msg[7], msg[8]) - 1192) / 254.0f * 100);
                            if (battery > 0) penBattery = battery > 100 ? 100 : battery;
                            // Station battery for other models: a raw value of 1145 gives
                            // 113/227*100 = 49.78, which cuts to 49.
                            int stBattery = (int) ((bytesToShort(msg[9], msg[10]) - 1032) / 227.0f * 100);
                            if (stBattery > 0) stationBattery = stBattery > 100 ? 100 : stBattery;
                        }

                        sendPenStatusWithBattery(penX, penY, penAlive, penBattery, stationBattery);
                        if (!firstPacket) return;
                    }
                }
                firstPacket = false;
                break;
            case 2:
                // dataHandler sees connected is false after this packet and calls closeConnection.
                connected = false;
                sendErrorMessage(11);
                return;
            case 3:
                sendErrorMessage(7);
                return;
            case 4:
                sendErrorMessage(8);
                return;

            case 5:
                // Byte 1 picks the status kind: 0 info, 1 hardware position, 2 left calibration, 3
                // right calibration. Each is accepted once until a reset, and kinds 1 to 3 are
                // ignored before the info packet.
                switch (msg[1]) {
                    case 0:

                        if (!infoReceived) {
                            // The shared static model code is set from byte 3 first, because the
                            // isNewModel checks below read it.
                            PenFeatures.penModelCode = msg[3];
                            if (!PenFeatures.isNewModel()) {
                                sensorDistA = 1.301881E06f;
                                sensorDistB = 2282f;
                                adjustValL = 2239f;
                                adjustValR = adjustValL;
                                Log.e("0628", "sensor_dist==>" + 1141.0f);
                                Log.e("0628", "adjust_val_l==>" + adjustValL);
                            }

                            penInitialized = true;
                            // Turns a signed byte into 0..255. For example -56 becomes 200.
                            penIdA = (msg[10] < 0) ? msg[10] + 256 : msg[10];
                            penIdB = (msg[11] < 0) ? msg[11] + 256 : msg[11];
                            hwVersion = (msg[12] < 0) ? msg[12] + 256 : msg[12];
                            if (PenFeatures.isNewModel()) {
                                penCodeHigh = msg[7];
                                penCodeLow = msg[8];
                            }

                            infoReceived = true;

                            Log.e("1116", "penModelCode==>" + PenFeatures.penModelCode);
                            Log.e("1116", "" + penInitialized);
                            Log.e("1116", "" + penIdA);
                            Log.e("1116", "" + penIdB);
                            Log.e("1116", "hwVersion==>" + hwVersion);
                        }

                        break;

                    case 1:

                        if (infoReceived && !hwPositionReceived) {
                            String msgs = "";
                            if (PenFeatures.penModelCode == 5) {
                                hwPositionA = (int) msg[5];
                                if (hwPositionA == 1) msgs = "hwPosition==>TOP";
                                else if (hwPositionA == 2) msgs = "hwPosition==>LEFT";
                                else if (hwPositionA == 3) msgs = "hwPosition==>RIGHT";
                                else if (hwPositionA == 4) msgs = "hwPosition==>BOTTOM";
                                else if (hwPositionA == 5) msgs = "hwPosition==>BOTH";
                                else msgs = "hwPosition==>NONE";
                            } else {
                                hwPositionB = (int) msg[5];
                                if (hwPositionB == 1) msgs = "hwPosition==>TOP";
                                else if (hwPositionB == 2) msgs = "hwPosition==>LEFT";
                                else if (hwPositionB == 3) msgs = "hwPosition==>RIGHT";
                                else if (hwPositionB == 4) msgs = "hwPosition==>BOTTOM";
                                else if (hwPositionB == 5) msgs = "hwPosition==>BOTH";
                                else msgs = "hwPosition==>NONE";
                            }
                            Log.e("1116", msgs);

                            maxQueuePenIndex = msg[6] & 0xFF;
                            btCode = msg[7];
                            langCode = msg[8];
                            // Hardware versions below 5 accept only codes 0, 1 and 6. Later
                            // versions replace codes of 12 or more with 0.
                            if (hwVersion < 5) {
                                if (langCode != 0 && langCode != 1 && langCode != 6) {
                                    langCode = 0;
                                }
                            } else if (langCode >= 12) {
                                langCode = 0;
                            }

                            Log.e("1116", "maxQueuePenIndex==>" + maxQueuePenIndex);
                            Log.e("1116", "langCode==>" + langCode);
                            Log.e("1116", "btCode==>" + btCode);
                            hwPositionReceived = true;
                        }
                        break;

                    case 2:
                        if (infoReceived && !leftCalibReceived) {
                            if (PenFeatures.penModelCode == 5) {
                                // Each point takes four bytes, x then y, each an unsigned
                                // little-endian pair.
                                rectPointsA[0] = new PointF(this.bytesToUnsignedShort((msg[5]), ((msg[6]))), this.bytesToUnsignedShort((msg[7]), ((msg[8]))));
                                rectPointsA[1] = new PointF(this.bytesToUnsignedShort((msg[9]), ((msg[10]))), this.bytesToUnsignedShort((msg[11]), ((msg[12]))));
                                mappedPoints[0] = new PointF(rectPointsA[0].x, rectPointsA[0].y);
                                mappedPoints[3] = new PointF(rectPointsA[1].x, rectPointsA[1].y);
                            } else {
                                rectPointsB[0] = new PointF(this.bytesToUnsignedShort((msg[5]), ((msg[6]))), this.bytesToUnsignedShort((msg[7]), ((msg[8]))));
                                rectPointsB[3] = new PointF(this.bytesToUnsignedShort((msg[9]), ((msg[10]))), this.bytesToUnsignedShort((msg[11]), ((msg[12]))));
                                mappedPoints[0] = new PointF(rectPointsB[0].x, rectPointsB[0].y);
                                mappedPoints[3] = new PointF(rectPointsB[3].x, rectPointsB[3].y);
                                Log.e("1116", rectPointsB[0].x + " ," + rectPointsB[0].y);
                                Log.e("1116", rectPointsB[1].x + " ," + rectPointsB[1].y);
                            }

                            leftCalibReceived = true;
                        }
                        break;

                    case 3:
                        if (infoReceived && !rightCalibReceived) {

                            if (PenFeatures.penModelCode == 5) {
                                rectPointsA[2] = new PointF(this.bytesToUnsignedShort((msg[5]), ((msg[6]))), this.bytesToUnsignedShort((msg[7]), ((msg[8]))));
                                rectPointsA[3] = new PointF(this.bytesToUnsignedShort((msg[9]), ((msg[10]))), this.bytesToUnsignedShort((msg[11]), ((msg[12]))));
                                mappedPoints[2] = new PointF(rectPointsA[2].x, rectPointsA[2].y);
                                mappedPoints[1] = new PointF(rectPointsA[3].x, rectPointsA[3].y);
                            } else {
                                rectPointsB[2] = new PointF(this.bytesToUnsignedShort((msg[5]), ((msg[6]))), this.bytesToUnsignedShort((msg[7]), ((msg[8]))));
                                rectPointsB[1] = new PointF(this.bytesToUnsignedShort((msg[9]), ((msg[10]))), this.bytesToUnsignedShort((msg[11]), ((msg[12]))));
                                mappedPoints[2] = new PointF(rectPointsB[2].x, rectPointsB[2].y);
                                mappedPoints[1] = new PointF(rectPointsB[1].x, rectPointsB[1].y);
                                Log.e("1116", rectPointsB[2].x + " ," + rectPointsB[2].y);
                                Log.e("1116", rectPointsB[3].x + " ," + rectPointsB[3].y);
                            }

                            rightCalibReceived = true;
                        }
                        break;

                    default:
                        break;
                }

                // Once the handshake is complete, every status packet counts up and every fourth
                // sends an ack. startPenStream sets the count to 3, so the first complete packet
                // gives 4 > 3 and sends the ack at once.
                if (infoReceived && hwPositionReceived && leftCalibReceived && rightCalibReceived) {
                    if (++diCounter > 3) {
                        diCounter = 0;
                        this.sendAck();
                    }
                }
                return;

            case 6:
                sendErrorMessage(9);
                return;

            case 7:
                // Byte 13 is the frame index, read unsigned.
                int mPenIndex = msg[13] & 0xFF;

                // When the index hits remainder 30 of frameCycle, the last index is moved back 5
                // and wrapped by maxQueuePenIndex. For example 2 becomes -3, then 251 with 254.
                // flipFlag stops a repeat until remainder 60.
                if (PenFeatures.frameIndexCorrection && lastFrameIndex >= 0) {
                    if (!flipFlag) {
                        if (mPenIndex % frameCycle == 30) {
                            lastFrameIndex -= 5;
                            if (lastFrameIndex < 0) {
                                lastFrameIndex = maxQueuePenIndex + lastFrameIndex;
                            }
                            flipFlag = true;
                        }
                    } else {
                        if (mPenIndex % frameCycle == 60) {
                            flipFlag = false;
                        }
                    }
                }

                if (PenFeatures.rmdRecovery) {
                    if (lastFrameIndex >= 0) {
                        if (rmdActive) {
                            // Recovery ends on the packet where rmdCount passes rmdLength, that is
                            // the rmdLength+1th packet after the request.
                            if (++rmdCount > rmdLength) {
                                rmdActive = false;
                                penEvents.clear();
                            }
                        }

                        // A difference of 1 means the next frame. A difference equal to
                        // maxQueuePenIndex means wrap-around: with 254, index 254 followed by 0
                        // gives 254.
                        int idxDiff = Math.abs(mPenIndex - lastFrameIndex);
                        if (rmdActive || (idxDiff == 1 || idxDiff == maxQueuePenIndex)) {
                            if (rmdActive) {
                                packetParserAlt.parseLegacySamples(msg, PenFeatures.penModelCode, true);
                            } else {
                                packetParserRaw.parseLegacySamples(msg, PenFeatures.penModelCode, false);
                            }
                            lastFrameIndex = mPenIndex;
                        } else {
                            // a gap in the pen index: ask the device to resend the missed data
                            rmdCurrent = mPenIndex;
                            // For example, last 10 and current 15 give start 11 and length 4. Last
                            // 250 and current 3 give -248, plus 254 = 6. The current packet is not
                            // parsed, and lastFrameIndex keeps its old value.
                            rmdStart = lastFrameIndex + 1;
                            rmdLength = rmdCurrent - rmdStart;
                            rmdCount = 0;
                            if (rmdLength < 0) {
                                rmdLength += maxQueuePenIndex;
                            }
                            diBusy = true;
                            rmdActive = true;
                            penEvents.clear();
                            // Command 144 carries rmdStart in byte 3.
                            setDiState(144);
                        }
                    } else {
                        // The first indexed packet has nothing to compare with, so it is parsed
                        // as-is and seeds lastFrameIndex.
                        packetParserAlt.parseLegacySamples(msg, PenFeatures.penModelCode, false);
                        lastFrameIndex = mPenIndex;
                    }
                } else {
                    // Without recovery, each packet is parsed as dual samples with the hardware
                    // position and sensor values that match the model.
                    if (PenFeatures.penModelCode == 5) {
                        packetParser.parseDualSamples(msg, hwPositionA, PenFeatures.penModelCode, sensorDistA,
                                sensorDistB, adjustValR, adjustValL);
                    } else {
                        packetParser.parseDualSamples(msg, hwPositionB, PenFeatures.penModelCode, sensorDistA,
                                sensorDistB, adjustValR, adjustValL);
                    }
                }
                // Only the first data packet after initialisation reaches the time-sync command.
                if (firstPacket && penInitialized) {
                    firstPacket = false;
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        // the first packet after connecting sets the device time
        setDiState(7);

    }

    /**
     * Counts complete status packets between acks. startPenStream sets it to 3.
     */
    int diCounter = 0;

    /**
     * Before frameSynced, only packets with byte 2 0x7F and byte 3 at least 2 count, as status
     * (5). Byte 3 is signed, so 0x80 and above gives 0, which handlePenPacket ignores. After sync,
     * 0xC0 frames are status (1), the four 0x7F markers give 2, 3, 4 and 6, and everything else is
     * data (7).
     */
    int classifyPacket(byte[] msg) {
        int result = 0;

        if (!frameSynced) {
            if (msg[2] == 0x7F && msg[3] >= 2) {
                result = 5;
            }
        } else if ((msg[2] == (byte) 0xC0 && msg[11] == 0x00 && msg[12] == 0x00)
                || (msg[2] == (byte) 0xC0 && msg[11] == 0x01 && msg[12] == 0x00)) {
            result = 1;
        } else if (msg[2] == 0x7F && msg[3] == (byte) 0xFF) {
            result = 2;
        } else if (msg[2] == 0x7F && msg[3] == (byte) 0xCF) {
            result = 3;
        } else if (msg[2] == 0x7F && msg[3] == (byte) 0xDF) {
            result = 4;
        } else if (msg[2] == 0x7F && msg[3] == (byte) 0xEF) {
            result = 6;
        } else {
            result = 7;
        }

        return result;
    }

    /**
     * Same reset as closeConnection except that it reports bleState 1 and error code 1 instead of
     * 2.
     */
    void disconnect() {
        connected = false;
        cancelTimers();
        resetDiState();

        hwPositionA = 2;
        mappedPoints = new PointF[]{
                new PointF(+1450.0f, +44100.0f),
                new PointF(+20620.0f, +44100.0f),
                new PointF(+20620.0f, +56150.0f),
                new PointF(+1450.0f, +56150.0f)
        };
        rectPointsA = new PointF[]{
                new PointF(+1450.0f, +44100.0f),
                new PointF(+20620.0f, +44100.0f),
                new PointF(+20620.0f, +56150.0f),
                new PointF(+1450.0f, +56150.0f)
        };

        hwPositionB = 1;
        rectPointsB = new PointF[]{
                new PointF(1768f, 563f),
                new PointF(5392f, 563f),
                new PointF(5392f, 5160f),
                new PointF(1768f, 5160f)
        };

        infoReceived = false;
        hwPositionReceived = false;
        leftCalibReceived = false;
        rightCalibReceived = false;
        frameSynced = false;

        penCodeHigh = 0x01;
        penCodeLow = (byte) 0xff;

        penInitialized = false;

        packetParserAlt.reset();
        packetParserRaw.reset();
        PenFeatures.bleState = 1;
        sendErrorMessage(1);

        if (uartService != null) {
            this.uartService.close();
        }
    }

    /**
     * Sets the count to 3 so the first complete status packet sends an ack at once, and resets the
     * RMD state. clearBuffers cancels the old timer and drops the queues, so startReading then
     * builds fresh ones and a new timer.
     */
    public synchronized void startPenStream() {
        diCounter = 3;

        lastFrameIndex = -1;
        rmdCurrent = 0;
        rmdStart = 0;
        rmdActive = false;
        rmdLength = 0;
        rmdCount = 0;
        flipFlag = false;

        uartService.enableTXNotification();

        clearBuffers();

        startReading();

        PenFeatures.bleState = 5;
        sendErrorMessage(5);
    }

    /**
     * Kind 1 is a data packet, kept only after a start marker. Kind 3 starts a transfer, kind 4
     * ends it and processes the collected packets according to currentDiState, and kind 6 is a
     * command acknowledgement. Kinds 2, 5 and 7 are ignored.
     */
    void handleDiData(byte[] msg) {
        switch (classifyDiData(msg)) {
            case 1:
                if (!diDataStarted) return;
                diPackets.add(new PenPacket(msg));
                break;
            case 2:
                return;
            case 3:
                diDataStarted = true;
                sendErrorMessage(30);
                return;
            case 4:
                diDataStarted = false;
                diBusy = false;
                sendErrorMessage(31);

                // An empty transfer for state 1 reports 36 right away. For state 11 it reports 35
                // and then starts a state-1 transfer.
                if (diPackets == null || diPackets.size() == 0) {
                    if (currentDiState == 1)
                        this.sendErrorMessage(36);
                    else if (currentDiState == 11) {
                        sendErrorMessage(35);
                        setDiState(1);
                    }
                    return;
                }

                if (currentDiState == 1) {
                    // Each 16-byte packet holds two 7-byte records, at offsets 0 and 7. For
                    // example 3 packets give 6 records.
                    int halfCount = diPackets.size() * 2;
                    int[] dateTime = {0, 0, 0, 0, 0, 0};

                    boolean headerSeen = false;
                    for (int i = 0; i < halfCount; i++) {
                        byte[] packetData = diPackets.get(i / 2).data;

                        byte[] record = new byte[7];
                        if (i % 2 == 0)
                            System.arraycopy(packetData, 0, record, 0, 7);
                        else
                            System.arraycopy(packetData, 7, record, 0, 7);
                        // An all-zero record ends a group. If a date header came just before it
                        // with no entry after, command 5 is written carrying the header date
                        // bytes.
                        if (record[0] == 0 && record[1] == 0 && record[2] == 0 && record[3] == 0 && record[4] == 0 && record[5] == 0 && record[6] == 0) {
                            if (headerSeen) {
                                byte[] request = {-1, -112, 5, (byte) dateTime[0], (byte) dateTime[1], (byte) dateTime[2], (byte) 0, (byte) 0, (byte) 0, -1, -1};
                                request[0] = (byte) (request[1] + request[2] + request[3] + request[4] + request[5] + request[6] + request[7] + request[8]);
                                uartService.writeRXCharacteristic(request);
                            }
                            headerSeen = false;
                            continue;
                        }

                        // A set top bit marks a date header. Once the bit is cleared, bytes 0 to 2
                        // are year (offset by 2000), month and day. Other records hold time in
                        // bytes 0 to 2 and a count in bytes 3 to 6.
                        if ((record[0] & 0x80) != 0) {
                            record[0] = (byte) (record[0] & 0x7f);

                            for (int k = 0; k < 3; k++) {
                                dateTime[k] = byteToInt(record[k]);
                                if (k == 0) {
                                    dateTime[k] = dateTime[k] + 2000;
                                }
                            }
                            headerSeen = true;
                        } else {
                            for (int k = 0; k < 3; k++) {
                                dateTime[3 + k] = byteToInt(record[k]);
                            }

                            String.format(Locale.US, "", dateTime[0], dateTime[1], dateTime[2], dateTime[3], dateTime[4], dateTime[5], bytesToHexInt(record, 3, 6));
                            String date = String.format(Locale.US, "", dateTime[0], dateTime[1], dateTime[2]);
                            String time = String.format(Locale.US, "", dateTime[3], dateTime[4], dateTime[5]);
                            int count = bytesToHexInt(record, 3, 6);
                            diResults.add(new DiResult(date, time, count));
                            headerSeen = false;
                        }
                    }

                    // Sorted by time string in descending order. See collatorComparator.
                    if (diResults.size() > 1)
                        Collections.sort(diResults, collatorComparator);

                    sendErrorMessage(36);
                } else if (currentDiState == 2 || currentDiState == 11) {
                    int count = diPackets.size();
                    byte[] lastData = new byte[12];
                    for (int k = 0; k < count; k++) {
                        byte[] data = diPackets.get(k).data;
                        System.arraycopy(data, 0, lastData, 0, 12);
                    }
                }

                diPackets.clear();
                break;
            case 6:
                Log.e("0612", "DIACTION_OK_ACK~");
                Log.e("0612", "di_state==>" + currentDiState);

                // An acknowledgement ends the busy state and drops any packets collected so far,
                // then applies what the acknowledged command changed.
                diBusy = false;
                if (diPackets != null) {
                    diPackets.clear();
                }

                switch (currentDiState) {
                    case 129:
                        if (PenFeatures.isNewModel()) {
                            deviceName = "" + penName;
                        } else {
                            deviceName = "" + penName;
                        }
                        break;
                    case 135:
                        langCode = penModel;
                        break;
                    // An acknowledged 145 clears the frame-index and RMD tracking, so the next
                    // data packet starts a new sequence.
                    case 145:
                        lastFrameIndex = -1;
                        rmdCurrent = 0;
                        rmdStart = 0;
                        rmdActive = false;
                        rmdLength = 0;
                        rmdCount = 0;
                        break;
                    default:
                        break;
                }

                this.sendErrorMessage(32);
                break;
            default:
                return;
        }
    }

    /**
     * Defaults to 1, a data packet. A marker needs byte 2 0x7F, bytes 8 to 11 zero and the 0xFF
     * 0xFF trailer, and byte 3 then picks 2, 4, 3, 6, 7 or 5. An unknown byte 3 stays 1.
     */
    int classifyDiData(byte[] msg) {
        int result = 1;

        Log.e("0612", "checkDIData readByte[2]==>" + String.format(Locale.US, "", msg[2]));
        if (msg[2] == (byte) 0x7F && msg[8] == 0 && msg[9] == 0 && msg[10] == 0 && msg[11] == 0 && (msg[14] & 0xFF) == 0xFF && (msg[15] & 0xFF) == 0xFF) {
            Log.e("0612", "checkDIData readByte[3]==>" + String.format(Locale.US, "", msg[3]));
            if (msg[3] == (byte) 0xCF) result = 2;
            else if (msg[3] == (byte) 0x9F) result = 4;
            else if (msg[3] == (byte) 0x8F) result = 3;
            else if (msg[3] == (byte) 0xAF) result = 6;
            else if (msg[3] == (byte) 0xBF) result = 7;
            else if (msg[3] == (byte) 0xFF) result = 5;
        }
        return result;
    }

    /**
     * Resets the handshake and drops all queues and the read timer. After this, handleBleData and
     * dataHandler do nothing until startReading runs.
     */
    public void clearBuffers() {
        infoReceived = false;
        hwPositionReceived = false;
        leftCalibReceived = false;
        rightCalibReceived = false;
        frameSynced = false;

        try {
            if (rxBuffer != null) {
                rxBuffer.close();
                rxBuffer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rxPackets != null) {
            rxPackets.clear();
            rxPackets = null;
        }
        if (penEvents != null) {
            penEvents.clear();
            penEvents = null;
        }
        if (diPackets != null) {
            diPackets.clear();
            diPackets = null;
        }

        if (readTask != null) {
            readTask.cancel();
            readTask = null;
        }
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
    }

    /**
     * Creates only the buffers that are missing and starts a timer only if none is running, so
     * repeated calls do not stack timers. The first tick fires without delay.
     */
    public void startReading() {
        infoReceived = false;
        hwPositionReceived = false;
        leftCalibReceived = false;
        rightCalibReceived = false;
        frameSynced = false;

        if (rxBuffer == null)
            rxBuffer = new ByteArrayOutputStream();
        if (rxPackets == null)
            rxPackets = Collections.synchronizedList(new ArrayList<PenPacket>());
        rxPackets.clear();
        if (penEvents == null)
            penEvents = Collections.synchronizedList(new ArrayList<PenPacket>());
        penEvents.clear();

        if (diPackets == null)
            diPackets = Collections.synchronizedList(new ArrayList<PenPacket>());
        diPackets.clear();

        if (readTimer == null) {
            readTimer = new Timer();

            readTask = new TimerTask() {
                @Override
                public void run() {
                    dataHandler.sendEmptyMessage(0);
                }
            };
            readTimer.schedule(readTask, 0, readPeriod);
        }
    }

    /**
     * Data packets collected between a DI start marker and end marker.
     */
    public List<PenPacket> diPackets = null;

    /**
     * Clears the handshake, calibration points and DI state and closes the UART service.
     * dataHandler calls it once a disconnect status packet has set connected to false.
     */
    public void closeConnection() {
        connected = false;
        cancelTimers();
        resetDiState();

        hwPositionA = 2;
        mappedPoints = new PointF[]{
                new PointF(+1450.0f, +44100.0f),
                new PointF(+20620.0f, +44100.0f),
                new PointF(+20620.0f, +56150.0f),
                new PointF(+1450.0f, +56150.0f)
        };
        rectPointsA = new PointF[]{
                new PointF(+1450.0f, +44100.0f),
                new PointF(+20620.0f, +44100.0f),
                new PointF(+20620.0f, +56150.0f),
                new PointF(+1450.0f, +56150.0f)
        };

        hwPositionB = 1;
        rectPointsB = new PointF[]{
                new PointF(1768f, 563f),
                new PointF(5392f, 563f),
                new PointF(5392f, 5160f),
                new PointF(1768f, 5160f)
        };

        infoReceived = false;
        hwPositionReceived = false;
        leftCalibReceived = false;
        rightCalibReceived = false;
        frameSynced = false;

        penCodeHigh = 0x01;
        penCodeLow = (byte) 0xff;

        penInitialized = false;

        packetParserAlt.reset();
        packetParserRaw.reset();
        PenFeatures.bleState = 2;
        sendErrorMessage(2);

        if (uartService != null) {
            this.uartService.close();
        }
    }

    /**
     * Creates diResults if it is missing. Setting firstPacket back to true makes the next eligible
     * packet send the time-sync command again.
     */
    void resetDiState() {
        if (diResults == null) {
            diResults = new ArrayList<DiResult>();
        }
        diResults.clear();

        pendingCount = 0;
        pendingIndex = 0;
        penBattery = 0;
        stationBattery = 0;

        firstPacket = true;
        diDataStarted = false;
        diBusy = false;
        currentDiState = 0;
    }

    /**
     * Compares only the time strings, and in reverse (f2 before f1), with the default-locale
     * Collator. Records with equal times on different dates compare as equal.
     */
    public static Comparator<DiResult> collatorComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object o1, Object o2) {
            return compareDiResults((DiResult) o1, (DiResult) o2);
        }

        public int compareDiResults(DiResult f1, DiResult f2) {
            return collator.compare(f2.time, f1.time);
        }
    };

    void sendAck() {
        byte[] ack;
        if (PenFeatures.useChecksum()) {
            ack = new byte[]{};
            ack[0] = (byte) (ack[1] + ack[2] + ack[3] + ack[4] + ack[5] + ack[6] + ack[7] + ack[8]);
        } else {
            ack = new byte[]{};
        }
        uartService.writeRXCharacteristic(ack);
    }

    /**
     * Year minus 2000, month moved from Calendar's 0-based count to 1-based (index 0 becomes 1),
     * and hour in 24-hour form.
     */
    byte[] getCurrentTimeBytes() {
        byte[] d = new byte[6];
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR) - 2000;
        int m = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);

        d[0] = (byte) y;
        d[1] = (byte) m;
        d[2] = (byte) date;
        d[3] = (byte) h;
        d[4] = (byte) mi;
        d[5] = (byte) s;

        return d;
    }

    /**
     * Commands 138 and 139 go out with a zero payload.
     */
    void sendClearA() {
        setDiState(138);
    }

    void sendClearB() {
        setDiState(139);
    }
}
