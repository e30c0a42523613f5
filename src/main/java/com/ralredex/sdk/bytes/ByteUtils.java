package com.ralredex.sdk.bytes;

/**
 * 数值合成工具类
 *
 */
public class ByteUtils {

    /**
     * 小端模式 组合
     * @param b1 低位
     * @param b2 高位
     */
    public static int combineLittleEndian(byte b1, byte b2){
        // The masks keep only 8 bits of each byte, so sign extension is dropped; bytes 0x34, 0x12
        // give 0x1234, and 0xFF, 0xFF gives 65535, never -1.
        return (b1&0x000000FF) + ((b2<<8)&0x0000ff00);
    }

    /**
     * 字节转换为字符串（十六进制）
     **/
    public static String byteToHex(byte b) {
        return String.format("%02x", b);
    }

    /**
     * 字节数组转换为字符串（十六进制）
     */
    public static String bytesToHex(byte[] keyData) {
        if (keyData != null && keyData.length > 0) {
            StringBuilder sb = new StringBuilder(keyData.length);
            for (byte keyDatum : keyData) {
                sb.append(byteToHex(keyDatum));
            }
            return sb.toString();
        } else {
            // An empty or null array yields null rather than an empty string, so callers that
            // concatenate it will print "null".
            return null;
        }
    }

    /**
     * 大端模式 组合
     * @param b1 高位
     * @param b2 低位
     */
    public static int combineBigEndian(byte b1, byte b2){
        return ((b1&0x000000ff)<<8) + (b2&0x000000ff);
    }

}
