/*
 * Turns pen packets of at least 14 bytes into stroke events: each packet holds two samples, and
 * for each one the parser decodes two 16-bit lengths and a status field, maps or triangulates them
 * to a raw point, chooses a stroke phase, rejects sudden jumps, smooths the point and hands a
 * PenDataClass to the OnDataListener. parseDualSamples is the full path, and PenFeatures chooses
 * between a layout with a status-code byte and a layout with a contact bit; parseLegacySamples
 * handles the status-code layout with no jump check and no button switching. Both share the
 * mutable fields below, so stroke state carries over from packet to packet until reset is called,
 * and setDataListener must come before any parse call.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

class PNFParsePenPacket {

    public interface OnDataListener {
        void onResultPenEvent(int status, int x, int y, PenDataClass penDataClass);

        void onResultPenRmdErrorEvent();
    }

    boolean _Flag_fr_dn_pp = false;
    boolean _Flag_dn_fr_pp = false;
    /**
     * True while a stroke is open, from the sample that starts it until the one that ends it.
     */
    boolean isWaitPen = false;
    short LengthL2 = 0;
    short LengthR2 = 0;
    short prevLengthL2 = 0;
    short prevLengthR2 = 0;
    int countFrDn = 0;
    /**
     * Rejected jumps counted by handleOutlier.
     */
    int _close_count = 0;
    /**
     * Phase sent with each sample: 1 when a stroke starts, 2 while it continues, 3 when it ends, 4
     * for a sample with no open stroke.
     */
    int countDnFr = 0;
    int prevCountDnFr = 0;
    int isDn_up = 0;
    int temperature = 0;
    int move_x = 0;
    int move_y = 0;
    int rawX = 0;
    int rawY = 0;
    /**
     * The previous accepted point, which is the base for the jump distance and the smoothing.
     */
    int prex = 0;
    int prey = 0;
    int _devX = 0;
    int _devY = 0;
    int _N = 0;
    int diff_d = 0;
    int isDn = 0;
    /**
     * Step length of the previous accepted sample, compared against the current step to spot
     * jumps.
     */
    int diff_d_tmp = 0;
    /**
     * Number of hover samples (status 15) in a row; any contact status clears it.
     */
    int isCalLev = 0;
    /**
     * Largest allowed change in step length before a sample counts as a jump; set to 600 again for
     * every sample.
     */
    int _Dent_a = 600;
    double xoGlobal = 0.0d;
    double yoGlobal = 0.0d;
    double tempD = 0.0d;
    double tempD1 = 0.0d;
    float incline60 = 0.0f;
    float incline30 = 0.0f;
    Point a_deltaPoint = null;
    Point b_deltaPoint = null;
    /**
     * Last sample delivered to the listener, kept so that an end event can be sent for it if a
     * stroke is cut off.
     */
    PenDataClass send_penData = null;
    ArrayList<Point> deltaL = null;
    public byte penDualFlag = 0;
    /**
     * -1 means no button flag has been seen yet, which turns off the flag check for the first
     * sample.
     */
    public byte prevPenDualFlag = -1;
    public int hidePenStatus = 0;
    /**
     * Status code of the previous accepted sample.
     */
    public int livePenStatus = 0;
    /**
     * -1 before any sample, then 1 for the right button bit and 0 for the left, so the first
     * sample never counts as a button switch.
     */
    public int left_right_touch = -1;
    public boolean isStartPen = false;
    public int penFlags = 0;

    // Tuning values; not referenced by the parsing code below
    final float maxRaw = 66535.0f;
    final int _dN_Range = 800;
    final int _dN_Level_630 = 21300;
    final int _dN_Level_634 = 9600;
    final int _dN_Level_636 = 22900;
    final int x_33f = 1000;
    final int x_00 = 1000;
    final int x_dn_fr_38f = 8600;
    final int x_dn_fr_101b = 23900;
    final int _dN_dF = -200;
    final int _dN_len_diff_a = 22300;
    final int _dN_len_diff_b = 1800;
    final int _dF_Level = 2;
    final int x_dn_move_39f = 785;
    final int x_dn_rrr_472l = 2255;
    final int x_dn_rrr_472r = 2255;
    final float x_dn_rrr_99f = 6500.0f;
    private OnDataListener dataListener = null;

    PNFParsePenPacket() {
        a_deltaPoint = new Point();
        b_deltaPoint = new Point();
        send_penData = new PenDataClass();
        deltaL = new ArrayList<>();
    }

    /**
     * Builds a 16-bit value from two bytes, masking each to 8 bits first; for example low 0x34 and
     * high 0x12 give 0x1234, or 4660. A high byte of 0x80 or more comes out negative once it is
     * cast to short.
     */
    short combineBytes(int lowByte, int highByte) {
        short result = 0;
        result = (short) (result + ((highByte & 0xff) << 8));
        return (short) (result + (lowByte & 0xff));
    }

    /**
     * Clears the stroke and distance state and sets the temperature to 100, but leaves isCalLev,
     * _close_count, livePenStatus, left_right_touch, penDualFlag and prevPenDualFlag as they are.
     */
    void reset() {
        _Flag_fr_dn_pp = false;
        _Flag_dn_fr_pp = false;
        deltaL = new ArrayList<>();
        countFrDn = 0;
        isWaitPen = false;
        countDnFr = 0;
        prevCountDnFr = 0;
        isDn_up = 0;
        temperature = 100;
        move_x = 0;
        move_y = 0;
        rawX = 0;
        rawY = 0;
        prex = 0;
        prey = 0;
        _N = 0;
        xoGlobal = 0;
        yoGlobal = 0;
        tempD = 0;
        tempD1 = 0;
        LengthL2 = 0;
        LengthR2 = 0;
        prevLengthL2 = 0;
        prevLengthR2 = 0;
        diff_d = 0;
        isDn = 0;
        diff_d_tmp = 0;
        a_deltaPoint = new Point();
        send_penData = new PenDataClass();
    }

    public void setDataListener(OnDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * The orientation is used only in the status-code layout, and the doughnut_* values only in
     * the contact-bit layout; device_Type picks the pressure source. Holding the object lock keeps
     * the shared fields consistent for one whole packet.
     */
    public void parseDualSamples(byte[] data, int orientation, int device_Type, float doughnut_X, float doughnut_Y, float doughnut_a, float doughnut_b) {
        synchronized (this) {
            // One pen index from byte 13 is stamped on both samples.
            final int penIndex = data[13] & 0xFF;
            // Each packet carries two samples
            for (int i = 0; i < 2; i++) {
                PenDataClass tmppenData_2 = new PenDataClass();
                tmppenData_2.penIndex = penIndex;
                int penStatus;
                short pressure;
                // Status-code layout: sample 0 uses bytes 1 to 6 and sample 1 uses bytes 7 to 12,
                // giving right length, left length, button flag and status.
                if (PenFeatures.usesStatusPackets()) {
                    byte status;
                    if (i == 0) {
                        LengthR2 = combineBytes(data[1], data[2]);
                        // Masking the high byte with 127 keeps the left length between 0 and
                        // 32767; the right length keeps all 16 bits and can be negative as a
                        // short.
                        LengthL2 = combineBytes(data[3], data[4] & 127);
                        penDualFlag = data[5];
                        status = data[6];
                    } else {
                        LengthR2 = combineBytes(data[7], data[8]);
                        LengthL2 = combineBytes(data[9], data[10] & 127);
                        penDualFlag = data[11];
                        status = data[12];
                    }
                    hidePenStatus = status;
                    // Code 80 is handled exactly like 92 from here on.
                    if (hidePenStatus == 80) {
                        hidePenStatus = 92;
                    }
                    switch (hidePenStatus) {
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 86:
                        case 88:
                        case 89:
                        case 92:
                            isCalLev = 0;
                            // A change of status code during an open stroke ends that stroke by
                            // sending its last sample again with status 3; the stroke logic below
                            // then starts a new stroke for this sample.
                            if (isWaitPen && livePenStatus != hidePenStatus) {
                                isWaitPen = false;
                                if (send_penData != null) {
                                    if (send_penData.PenStatus == 1 || send_penData.PenStatus == 2) {
                                        livePenStatus = send_penData.MakerPenStatus;
                                        send_penData.PenStatus = 3;
                                        dataListener.onResultPenEvent(send_penData.PenStatus, (int) send_penData.Pen_RawX, (int) send_penData.Pen_RawY, send_penData);
                                    }
                                    send_penData = null;
                                }
                            }
                            // 64 marks contact in this layout; the stroke logic below tests for
                            // it.
                            penStatus = 64;
                            break;
                        case 15:
                            // Hover: only the first hover sample may continue the previous status
                            if (PenFeatures.hoverEnabled && isCalLev < 1 && livePenStatus != 89 && livePenStatus != 92) {
                                hidePenStatus = livePenStatus;
                                penStatus = 64;
                            } else {
                                penStatus = 0;
                            }
                            isCalLev++;
                            break;
                        default:
                            // Samples with other status codes are skipped
                            continue;
                    }
                    tmppenData_2.MakerPenStatus = hidePenStatus;

                    livePenStatus = hidePenStatus;

                    // Orientation 1 swaps the axes, 4 mirrors both lengths against 66535, and any
                    // other value mirrors only the left length; for example with orientation 0,
                    // right 1000 and left 2000 give (1000, 64535).
                    if (orientation == 1) {
                        rawX = LengthL2;
                        rawY = LengthR2;
                    } else if (orientation != 4) {
                        rawX = LengthR2;
                        rawY = (int) (66535.0f - LengthL2);
                    } else {
                        rawX = (int) (66535.0f - LengthL2);
                        rawY = (int) (66535.0f - LengthR2);
                    }

                    _Dent_a = 600;
                    pressure = 100;
                } else {
                    byte statusByte;
                    // Device type 5 packs a contact bit and an 11-bit pressure: bits 5 to 7 of the
                    // first status byte, bits 0 to 4 of the second, and bits 5 to 7 of the second
                    // as the high part. For example 0xE1 and 0x1F give a low part of 7 | 248 =
                    // 255, a high part of 0, and pressure 255.
                    if (device_Type == 5) {
                        int pressureLow;
                        if (i == 0) {
                            // Masking with 63 limits each length to 14 bits, 0 to 16383, so the
                            // lengths are never negative here.
                            LengthR2 = combineBytes(data[1], data[2] & 63);
                            LengthL2 = combineBytes(data[3], data[4] & 63);
                            penStatus = data[5] & 1;
                            pressureLow = (data[5] & 224) >> 5 | (data[6] & 31) << 3;
                            statusByte = data[6];
                        } else {
                            LengthR2 = combineBytes(data[7], data[8] & 63);
                            LengthL2 = combineBytes(data[9], data[10] & 63);
                            penStatus = data[11] & 1;
                            pressureLow = (data[11] & 224) >> 5 | (data[12] & 31) << 3;
                            statusByte = data[12];
                        }
                        pressure = combineBytes(pressureLow, (statusByte & 224) >> 5);
                    } else {
                        if (i == 0) {
                            LengthR2 = combineBytes(data[1], data[2] & 63);
                            LengthL2 = combineBytes(data[3], data[4] & 63);
                            statusByte = data[5];
                        } else {
                            LengthR2 = combineBytes(data[7], data[8] & 63);
                            LengthL2 = combineBytes(data[9], data[10] & 63);
                            statusByte = data[11];
                        }
                        penStatus = statusByte & 1;
                        pressure = 100;
                    }
                    Log.e("0628", "Len_R==>" + (int) LengthR2);
                    Log.e("0628", "Len_L==>" + (int) LengthL2);

                    // Triangulate the position from the two measured distances
                    tempD = LengthR2 - doughnut_a;
                    tempD1 = tempD * tempD;
                    tempD = LengthL2 - doughnut_b;
                    tempD *= tempD;
                    xoGlobal = (doughnut_X + tempD1 - tempD) / doughnut_Y;
                    tempD = xoGlobal * xoGlobal;
                    yoGlobal = Math.abs(tempD1 - tempD);
                    yoGlobal = Math.sqrt(yoGlobal);
                    // Fixed offsets move the point, so the example above becomes (3050, 697) after
                    // truncation.
                    rawX = (int) (xoGlobal + 3000.0);
                    rawY = (int) (yoGlobal + 200.0);
                    _Dent_a = 600;
                }

                Log.e("0628", "000 xxx==>" + rawX);
                Log.e("0628", "000 yyy==>" + rawY);

                // Picks the phase: a contact sample opens a stroke if none is open (first sending
                // an end for a leftover started or moving sample) or continues the open one with
                // 2; a sample without contact ends the open stroke with 3, or reports 4.
                if (PenFeatures.usesStatusPackets() && penStatus == 64) {
                    if (!isWaitPen) {
                        if (send_penData != null) {
                            if (send_penData.PenStatus == 1 || send_penData.PenStatus == 2) {
                                livePenStatus = send_penData.MakerPenStatus;
                                send_penData.PenStatus = 3;
                                // The PenDataClass instance already delivered is changed to status
                                // 3 and delivered again, so a listener that keeps the earlier
                                // reference sees its status change.
                                dataListener.onResultPenEvent(send_penData.PenStatus, (int) send_penData.Pen_RawX, (int) send_penData.Pen_RawY, send_penData);
                            }
                            send_penData = null;
                        }
                        startStroke();
                    } else {
                        countDnFr = 2;
                    }
                } else if (penStatus != 1) {
                    if (isWaitPen) {
                        isWaitPen = false;
                        countDnFr = 3;
                    } else {
                        if (send_penData != null) {
                            if (send_penData.PenStatus == 1 || send_penData.PenStatus == 2) {
                                livePenStatus = send_penData.MakerPenStatus;
                                send_penData.PenStatus = 3;
                                dataListener.onResultPenEvent(send_penData.PenStatus, (int) send_penData.Pen_RawX, (int) send_penData.Pen_RawY, send_penData);
                            }
                            send_penData = null;
                        }
                        countDnFr = 4;
                    }
                } else if (!isWaitPen) {
                    if (send_penData != null) {
                        if (send_penData.PenStatus == 1 || send_penData.PenStatus == 2) {
                            livePenStatus = send_penData.MakerPenStatus;
                            send_penData.PenStatus = 3;
                            dataListener.onResultPenEvent(send_penData.PenStatus, (int) send_penData.Pen_RawX, (int) send_penData.Pen_RawY, send_penData);
                        }
                        send_penData = null;
                    }
                    startStroke();
                } else {
                    countDnFr = 2;
                }

                // Step length from the previous accepted point; for example (100, 100) to (103,
                // 104) gives 9 + 16 = 25 and diff_d 5, and if the previous step was 2 then isDn is
                // 3.
                float tmppX = Math.abs(rawX - prex);
                float tmppY = Math.abs(rawY - prey);

                move_x = (int) (tmppX * tmppX);
                move_y = (int) (tmppY * tmppY);

                diff_d = (int) Math.sqrt(move_x + move_y);
                isDn = Math.abs(diff_d - diff_d_tmp);

                // When handleOutlier returns true the sample is dropped: nothing is reported, and
                // send_penData and the previous point stay as they were.
                if (!handleOutlier(true)) {
                    diff_d_tmp = diff_d;

                    // Smooth against the previous point
                    rawX = (rawX + rawX + prex) / 3;
                    rawY = (rawY + rawY + prey) / 3;
                    Log.e("0628", "001 xxx==>" + rawX);
                    Log.e("0628", "001 yyy==>" + rawY);

                    // For status 89 or 92, steps shorter than 14 units repeat the previous point
                    // instead.
                    if ((hidePenStatus == 89 || hidePenStatus == 92) && diff_d < 14) {
                        rawX = prex;
                        rawY = prey;
                    }

                    // _devX and _devY must take the old point before prex and prey are overwritten
                    // with the new one.
                    _devX = prex;
                    _devY = prey;
                    prex = rawX;
                    prey = rawY;

                    prevLengthR2 = LengthR2;
                    prevLengthL2 = LengthL2;
                    incline30 = incline60;

                    if (PenFeatures.usesStatusPackets()) {
                        // A change in the button bit is ignored when no stroke is open, or when x
                        // equals the last reported x, so the button switches only during an open
                        // stroke after the point has moved.
                        if (prevPenDualFlag != -1 && ((prevPenDualFlag & 1) != (penDualFlag & 1))) {
                            if (!isWaitPen) {
                                penDualFlag = prevPenDualFlag;
                            } else if (a_deltaPoint.x == rawX) {
                                penDualFlag = prevPenDualFlag;
                            }
                        }

                        // Switching between the two pen buttons ends the current stroke and starts a new one
                        if ((penDualFlag & 1) == 1) {
                            if (left_right_touch == 0) {
                                isWaitPen = false;
                                // The ending stroke belonged to the left button, hence right =
                                // false; a_deltaPoint still holds the previously reported point,
                                // because it is updated only further down.
                                endStrokeOnButtonSwitch(tmppenData_2, false, pressure);
                            }
                            left_right_touch = 1;
                            tmppenData_2.bRight = true;
                        } else {
                            if (left_right_touch == 1) {
                                isWaitPen = false;
                                endStrokeOnButtonSwitch(tmppenData_2, true, pressure);
                            }
                            left_right_touch = 0;
                            tmppenData_2.bRight = false;
                        }
                        prevPenDualFlag = penDualFlag;
                        prevCountDnFr = countDnFr;
                    }

                    a_deltaPoint.x = rawX;
                    a_deltaPoint.y = rawY;
                    b_deltaPoint.x = rawX;
                    b_deltaPoint.y = rawY;

                    tmppenData_2.Pen_RawX = a_deltaPoint.x;
                    tmppenData_2.Pen_RawY = a_deltaPoint.y;
                    // After a button switch countDnFr is 1 here, so this sample opens the new
                    // stroke.
                    tmppenData_2.PenStatus = countDnFr;
                    tmppenData_2.Pen_Temperature = temperature;
                    // Device types below 2 always report pressure 1; the others report the decoded
                    // or fixed pressure.
                    if (device_Type < 2) {
                        tmppenData_2.Pen_Pressure = 1;
                    } else
                        tmppenData_2.Pen_Pressure = pressure;
                    dataListener.onResultPenEvent(countDnFr, a_deltaPoint.x, a_deltaPoint.y, tmppenData_2);
                    send_penData = new PenDataClass();
                    // send_penData now refers to the object just delivered; the object allocated
                    // on the line before is discarded.
                    send_penData = tmppenData_2;
                }
            }
        }
    }

    /**
     * Parses the status-code layout with a fixed mapping and no jump check, button switching or
     * tracking of leftover started samples; any status other than 15 counts as contact. The signal
     * argument is not read.
     */
    void parseLegacySamples(byte[] data, final int penType, boolean signal) {
        final int penIndex = data[13] & 0xFF;
        for (int i = 0; i < 2; i++) {
            PenDataClass tmppenData_2 = new PenDataClass();
            tmppenData_2.penIndex = penIndex;
            byte status;
            if (i == 0) {
                LengthR2 = combineBytes(data[1], data[2]);
                LengthL2 = combineBytes(data[3], data[4] & 127);
                penDualFlag = data[5];
                status = data[6];
            } else {
                LengthR2 = combineBytes(data[7], data[8]);
                LengthL2 = combineBytes(data[9], data[10] & 127);
                penDualFlag = data[11];
                status = data[12];
            }
            hidePenStatus = status;
            int isHover;

            // As in parseDualSamples, only the first hover sample in a row counts as contact, and
            // only when hover is enabled; the previous status is not checked here.
            if (hidePenStatus == 15) {
                if (PenFeatures.hoverEnabled && isCalLev < 1) {
                    isHover = 64;
                } else {
                    isHover = 0;
                }
                isCalLev++;
            } else {
                isCalLev = 0;
                isHover = 64;
            }

            tmppenData_2.MakerPenStatus = hidePenStatus;

            rawX = LengthR2;
            // Always the mapping that parseDualSamples uses for orientations other than 1 and 4.
            rawY = (int) (66535.0f - LengthL2);

            boolean startNew = false;
            if (isHover == 64) {
                if (isWaitPen) {
                    countDnFr = 2;
                } else {
                    startNew = true;
                }
            } else if (isHover != 1) {
                if (isWaitPen) {
                    isWaitPen = false;
                    countDnFr = 3;
                } else {
                    countDnFr = 4;
                }
            } else {
                if (isWaitPen) {
                    countDnFr = 2;
                }
                startNew = true;
            }
            // Does the same as startStroke, inline.
            if (startNew) {
                isWaitPen = true;
                countDnFr = 1;
                _devX = prex = rawX;
                _devY = prey = rawY;
                prevLengthL2 = LengthL2;
                prevLengthR2 = LengthR2;
                incline30 = 0.0f;
                incline60 = 0.0f;
                diff_d_tmp = 0;
            }

            float tmppX = Math.abs(rawX - prex);
            float tmppY = Math.abs(rawY - prey);

            move_x = (int) (tmppX * tmppX);
            move_y = (int) (tmppY * tmppY);

            diff_d = (int) Math.sqrt(move_x + move_y);
            isDn = Math.abs(diff_d - diff_d_tmp);
            // The step length is stored for every sample, because nothing is rejected on this
            // path.
            diff_d_tmp = diff_d;

            rawX = (rawX + rawX + prex) / 3;
            rawY = (rawY + rawY + prey) / 3;

            if ((hidePenStatus == 89 || hidePenStatus == 92) && diff_d < 14) {
                rawX = prex;
                rawY = prey;
            }

            a_deltaPoint.x = rawX;
            a_deltaPoint.y = rawY;
            tmppenData_2.Pen_RawX = a_deltaPoint.x;
            tmppenData_2.Pen_RawY = a_deltaPoint.y;
            tmppenData_2.PenStatus = countDnFr;
            tmppenData_2.Pen_Temperature = temperature;
            // Pen types below 2 report pressure 1 and all others report 0.
            if (penType < 2) {
                tmppenData_2.Pen_Pressure = 1;
            } else
                tmppenData_2.Pen_Pressure = 0;
            dataListener.onResultPenEvent(countDnFr, a_deltaPoint.x, a_deltaPoint.y, tmppenData_2);
        }
    }

    // Rejects a jump larger than _Dent_a; after more than 5 rejections in a row the stroke is ended instead
    boolean handleOutlier(boolean isIgnoredPen) {
        // A sample is a jump when its step length differs from the previous step by more than
        // _Dent_a, outside phases 4, 5 and 6; for example steps of 50 and then 900 give 850 > 600.
        // The position, lengths and step are restored, and true tells the caller to drop the
        // sample.
        boolean flag = false;
        if (countDnFr != 4 && countDnFr != 5 && countDnFr != 6 && isDn > _Dent_a) {
            ++_close_count;

            rawX = prex;
            rawY = prey;
            LengthR2 = prevLengthR2;
            LengthL2 = prevLengthL2;
            diff_d = diff_d_tmp;

            // _close_count is cleared only here, so rejections add up across accepted samples. On
            // the sixth rejection the method returns false, the caller keeps the sample at the
            // restored previous point, and an open stroke ends with phase 3.
            if (_close_count > 5) {
                _close_count = 0;
                if (isWaitPen) {
                    isWaitPen = false;
                    countDnFr = 3;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /** Reports the end, at the last point, of the stroke drawn with the other button, then starts a new stroke. */
    private void endStrokeOnButtonSwitch(PenDataClass current, boolean right, short pressure) {
        PenDataClass endPenData = new PenDataClass();
        endPenData.penIndex = current.penIndex;
        endPenData.MakerPenStatus = current.MakerPenStatus;
        endPenData.Pen_RawX = a_deltaPoint.x;
        endPenData.Pen_RawY = a_deltaPoint.y;
        endPenData.bRight = right;
        endPenData.Pen_Pressure = pressure;
        endPenData.PenStatus = 3;
        endPenData.Pen_Temperature = temperature;
        // The end event carries phase 3 at the last reported point, and startStroke then makes the
        // current sample the first of a new stroke.
        dataListener.onResultPenEvent(3, a_deltaPoint.x, a_deltaPoint.y, endPenData);
        startStroke();
    }

    /**
     * Setting the previous point to the current one makes the first step length 0, and clearing
     * diff_d_tmp keeps the first sample of a stroke from counting as a jump.
     */
    void startStroke() {
        isWaitPen = true;
        countDnFr = 1;

        _devX = prex = rawX;
        _devY = prey = rawY;

        prevLengthL2 = LengthL2;
        prevLengthR2 = LengthR2;

        incline30 = 0.0f;
        incline60 = 0.0f;
        diff_d_tmp = 0;
    }
}
