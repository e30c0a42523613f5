package com.seldato.book.ble;

/**
 * The UB101/UB102 frame parser DefPen names; its rules live in ble/ByteUtils.
 */
public class Ub101Parser extends ByteUtils {
}
