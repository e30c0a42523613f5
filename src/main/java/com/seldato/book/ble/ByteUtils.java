/*
 * Helpers for a device byte stream: nibble tests and hex text for single bytes, a little-endian
 * short decoder, and a framing path where extractPacket aligns a caller's byte list on 6-byte
 * frames whose first two bytes both lie in 0x80–0x8F, then removes and returns every whole frame.
 * Separate helpers clamp raw axis readings into a range that depends on landscape and scale them
 * to a window size.
 */
package com.seldato.book.ble;

import java.util.ArrayList;
import java.util.List;

public class ByteUtils {
    public static List<Byte> buffer = new ArrayList<>();
    // little-endian: bytes[0] is the low byte
     public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[1] & 0xff) << 8 | (bytes[0] & 0xff));
    }
    public static String byteToHex(byte b){
        String digits = "0123456789ABCDEF";
        // b>>4 sign-extends negative bytes, but masking with 0x0f keeps the right nibble, so
        // (byte)0x81 gives "81"; the result is always two uppercase digits.
        return ""+digits.charAt((b>>4)&0x0f)+digits.charAt(b&0x0f);
    }

    public static boolean isFrameHeaderAt(byte[] data, int  i) {
        return isEightPairAt(data,i)&&
                (  byteToHex(data[i + 1]).equals("81")
                        ||  byteToHex(data[i + 1]).equals("83"));
    }
    public static boolean bothStartWith8(byte  data1,byte  data2) {
        return   byteToHex(data1).startsWith("8") && byteToHex(data2).startsWith("8") ;
    }

    public static boolean isEightPairAt(byte[] data,int  i) {
        return  bothStartWith8(data[i],data[i + 1]);
    }

    public static byte [] extractPayload(int expectSize, byte[] datas) {
        byte[] valid = datas;
        // With expectSize 2 the first byte is a length: 0x80 or more yields an empty array,
        // otherwise that many following bytes are copied, e.g. {3,a,b,c,d} gives {a,b,c}. Any
        // other expectSize returns the input array itself.
        if (expectSize == 2) {
            if ((datas[0] & 0xff) >= 0x80) return new byte[0];
            int length = datas[0];
            valid = new byte[length];
            System.arraycopy(datas, 1, valid, 0, length);
        }
        return valid;
    }

    public  static  byte[] extractPacket(List<Byte> buffer) {
        if (buffer.size() >= 12) {
            if (alignBuffer(buffer, 2) ) {
                // take whole 6-byte frames, leaving the partial tail in the buffer
                int last = buffer.size() % 6;
                // With 20 bytes after alignment, last is 2, so 18 bytes are removed and returned
                // and 2 stay for the next call.
                byte[] dataArray = new byte[buffer.size() - last];
                for (int i = 0; buffer.size() > last; i++) {
                    dataArray[i] = buffer.remove(0);
                }
                return dataArray;
            }
        }
        return null;
    }

    private static boolean alignBuffer(List<Byte> buffer, int expectCount) {
        boolean alignResult = false;
        int count = 0;
        List<Byte> datas = buffer.subList(0, expectCount * 6);
        int startAt = -1;
        // Each start offset i passes only if every one of the expectCount positions j*6+i holds a
        // pair of 0x8_ bytes. With expectCount 2, offset 5 would need index 12, which the size
        // guard rejects, so only offsets 0 to 4 can succeed.
        for (int i = 0; i < expectCount * 6 - 6; i++) {
            for (int j = 0; j < expectCount; j++) {
                if (datas.size() > j * 6 + i + 1 &&
                        ByteUtils.bothStartWith8(datas.get(j * 6 + i),datas.get(j * 6 + i + 1))) {
                    count++;
                }
            }
            if (count >= expectCount) {
                startAt = i;
                break;
            }
            count = 0;
        }

        if (startAt >= 0) {
            if (startAt > 0) {
                //remove unused
                int remain = buffer.size() - startAt;
                // Drops exactly startAt leading bytes so the first frame header sits at index 0;
                // on failure nothing is removed.
                while (buffer.size() > remain) {
                    buffer.remove(0);
                }
            }
            //find right start position
            alignResult = true;
        }
        return alignResult;
    }

    public static short clampAndScaleLow(boolean landscape,  short raw, int windowWidth) {
        int rawMaxWidth = getLowRange(landscape);
        int compensation = (int) (rawMaxWidth / 2F);
        // Raw values are centred on zero: adding half the range and clamping maps them to
        // 0..range, e.g. landscape raw -2000 gives 3000, then 300 for windowWidth 1000.
        int unfiltered = raw + compensation;
        int filtered = unfiltered < 0 ? 0 : (unfiltered <= rawMaxWidth ? unfiltered : rawMaxWidth);
        int result = (int) (windowWidth > 0 ? filtered * (windowWidth / (float) rawMaxWidth)
                : filtered);

        return (short) result;
    }

    public static short clampAndScaleHigh(boolean landscape,  short raw, int windowHeight) {
        short rawMaxHeight = getHighRange(landscape);
        // Only the upper bound is clamped, so raw below -880 stays negative; e.g. portrait raw
        // 9500 becomes 10380, clamped to 10000.
        int shifted = raw + 880;

        int filtered = shifted > rawMaxHeight ? rawMaxHeight :
                shifted ;

        int result = (int) (windowHeight > 0 ? filtered * (windowHeight / (float) rawMaxHeight)
                : filtered);

        return (short) result;
    }

    /**
     * The low and high ranges swap with landscape, so one axis is always 10000 and the other 14500.
     */
    public static short getLowRange(boolean landscape) {
        return landscape ? (short)10000:(short)14500;
    }
    public static short getHighRange(boolean landscape) {
        return landscape ? (short)14500:(short)10000;
    }

}
