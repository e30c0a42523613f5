/*
 * Models one sample from a pen or touch device and converts between the device's raw board
 * coordinates and window coordinates. A sample is built in one of three ways: from explicit
 * values, from a five-byte packet decoded in the byte-array constructor, or from window
 * coordinates through init, which maps them back to board units. The static getWidth and getHeight
 * tables give each device type's board size, swapped by orientation. getWindowX and getWindowY use
 * those sizes with the offsets and window size to mirror, shift and scale the stored point. A
 * static pool, guarded by sPoolSync, lets obtain reuse points that recycle has returned.
 */
package cn.valnolor.model;

import cn.valnolor.model.symbol.DeviceType;

public class DevicePoint {

    /**
     * Set on a point when it goes through recycleUnchecked; obtain clears it, so recycle can
     * recognise a point that was already handed to the pool and skip it.
     */
    private static final int FLAG_IN_USE = 1;
    /**
     * Upper bound on pooled points; a point recycled while the pool is full is not linked in and
     * is left for the garbage collector.
     */
    private static final int MAX_POOL_SIZE = 50;
    /**
     * Pen touching the surface; the byte decoder picks it when the decoded pressure is above zero,
     * and isRoute tests for it.
     */
    public static final byte POINT_STATE_DOWN = 17;//0x11;
    /**
     * Also the default state, and the one the byte decoder sets for an empty 0xF0/0xE0 packet;
     * isLeave tests for it.
     */
    public static final byte POINT_STATE_LEAVE = 0;//0x0;
    /**
     * Chosen by the byte decoder when the pressure byte is 0.
     */
    public static final byte POINT_STATE_UP = 16;//0x10;
    /**
     * Board extents in raw device units per device family; getWidth and getHeight return them,
     * swapping each pair when the point is not horizontal.
     */
    public static final int VALUE_A4_HEIGHT = 16650;
    public static final int VALUE_A4_WIDTH = 22600;
    public static final int VALUE_ELITE_HEIGHT = 8191;
    public static final int VALUE_ELITE_PLUS_HEIGHT = 15359;
    public static final int VALUE_ELITE_PLUS_WIDTH = 22015;
    public static final int VALUE_ELITE_WIDTH = 14335;
    public static final int VALUE_J0_HEIGHT = 8191;
    public static final int VALUE_J0_WIDTH = 14435;
    public static final int VALUE_P1_HEIGHT = 10751;
    public static final int VALUE_P1_WIDTH = 17407;
    public static final int VALUE_P7_HEIGHT = 8191;
    public static final int VALUE_P7_WIDTH = 14335;
    private static final short VALUE_PRESSURE = 1023;//0x3ff;
    public static final int VALUE_TEST_HEIGHT = 12550;
    public static final int VALUE_TEST_WIDTH = 19600;
    public static final int VALUE_X8_HEIGHT = 14650;
    public static final int VALUE_X8_WIDTH = 22100;
    public static final int VALUE_XINGYUAN_HEIGHT = 7950;
    public static final int VALUE_XINGYUAN_WIDTH = 14300;
    /**
     * Head of the singly linked free list of recycled points, chained through next.
     */
    private static DevicePoint sPool;
    /**
     * Lock for sPool and sPoolSize; obtain and recycleUnchecked only touch those two fields inside
     * it.
     */
    private static final Object sPoolSync;
    private static int sPoolSize;
    private int flags;
    /**
     * Custom scene size from setCustomScene, used by getWidth and getHeight only when the
     * device-type table yields 0, as for TOUCH.
     */
    private float height;
    private boolean isHorizontal;
    private DevicePoint next;
    /**
     * Shift added to the board coordinate before scaling to the window.
     */
    private float offsetX;
    private float offsetY;
    private float width;
    /**
     * Window size used as the scale target; zero means getWindowX and getWindowY return unscaled
     * board values.
     */
    private float windowHeight;
    private float windowWidth;
    private DeviceType deviceType;
    /**
     * Raw pressure; getPressure divides by 2047, so the constructor default reads as 1.0.
     */
    private short pressureValue;
    private byte stateValue;
    /**
     * Raw position in board units; for TOUCH, getWindowX and getWindowY return these as they are.
     */
    private float originalX;
    private float originalY;


    /**
     * Defaults to a TOUCH point in the leave state at full pressure; every other constructor runs
     * this first.
     */
    public DevicePoint() {
        this.deviceType = DeviceType.TOUCH;
        this.pressureValue = 2047;
        this.stateValue = POINT_STATE_LEAVE;
    }

    /**
     * Stores the given raw values without converting them; orientation, offsets and window size
     * stay zero, so window coordinates come out unscaled until they are set.
     */
    public DevicePoint(final int deviceType, final float offsetX, final float offsetY, final int pressureValue, final byte stateValue) {
        this();
        this.deviceType = DeviceType.toDeviceType(deviceType);
        this.originalX = offsetX;
        this.originalY = offsetY;
        this.pressureValue = (short) pressureValue;
        this.stateValue = stateValue;
    }

    /**
     * Builds a point from window coordinates; init does the mapping back to board units.
     */
    public DevicePoint(final DeviceType deviceType, final boolean horizontal, final float x, final float y, final float windowHeight, final float windowWidth) {
        this();
        init(deviceType, horizontal, x, y, windowHeight, windowWidth);
    }

    /**
     * Decodes one five-byte packet at offset: bytes 2-3 give X, the low bits of byte 0 with byte 1
     * give Y, and byte 4 gives pressure, each scaled by a factor that depends on the device type.
     */
    public DevicePoint(final DeviceType deviceType, byte[] data, int offset) {
        this();
        this.deviceType = deviceType;

        boolean isElitePlus = deviceType.isElitePlus();
        // Rejects the packet unless five bytes remain from offset.
        if (offset > data.length - 5) {
            throw new RuntimeException(offset + "+5 > " + data.length);
        }

        // Accepted only when byte 0 has its two high bits set, since both other patterns also set
        // those bits; any other header throws below.
        if ((data[offset] & 0xF0) == 0xF0 || (data[offset] >> 5 & 7) == 7 || (data[offset] >> 6 & 3) == 3) {
            // A 0xF0/0xE0 header followed by four zero bytes means the pen has left the surface
            if (data[offset] != (byte) 0xf0 && data[offset] != (byte) 0xe0
                    || data[offset + 1] != 0 || data[offset + 2] != 0 || data[offset + 3] != 0 || data[offset + 4] != 0) {
                float originalX;
                float originalY;

                if (deviceType == DeviceType.WC_A5) {
                    // WC types scale the pressure byte by 8 and keep X unscaled; the other types
                    // scale pressure by 4 and double X.
                    this.pressureValue = (short) ((data[offset + 4] & 0xff) * 8);
                    // The short cast makes X negative when byte offset+2 has its high bit set.
                    originalX = (short) ((data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff));
                } else if (deviceType == DeviceType.WC_A4) {
                    this.pressureValue = (short) ((data[offset + 4] & 0xff) * 8);
                    originalX = (short) ((data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff));
                } else {
                    // For bytes C1 23 01 00 05 on a type outside the Elite-plus group: pressure
                    // 5*4 = 20, X 0x0100*2 = 512, Y ((0xC1&0x0F)<<8|0x23)*2 = 291*2 = 582, state
                    // DOWN.
                    this.pressureValue = (short) ((data[offset + 4] & 0xff) * 4);
                    originalX = (short) ((data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff));
                    originalX *= 2;
                }

                this.originalX = originalX;

                // The pressure byte is masked to 0..255 before scaling, so the result is never
                // negative and at most 2040.
                this.stateValue = pressureValue > 0 ? POINT_STATE_DOWN : POINT_STATE_UP;

                // Within the Elite-plus group, J0_A4_P takes six high bits of byte 0 for Y and the
                // default takes five, both doubled; the WC types take four bits with multipliers 4
                // and 8. All other types use four bits doubled.
                if (isElitePlus) {
                    if (deviceType == DeviceType.J0_A4_P) {
                        originalY = (((data[offset] & 0x3f) << 8) | (data[offset + 1] & 0xff)) * 2;
                    } else if (deviceType == DeviceType.WC_A5) {
                        originalY = (((data[offset] & 0x0f) << 8) | (data[offset + 1] & 0xff)) * 4;
                    } else if (deviceType == DeviceType.WC_A4) {
                        originalY = (((data[offset] & 0x0f) << 8) | (data[offset + 1] & 0xff)) * 8;
                    } else {
                        originalY = (((data[offset] & 0x1f) << 8) | (data[offset + 1] & 0xff)) * 2;
                    }
                } else {
                    originalY = (((data[offset] & 0x0f) << 8) | (data[offset + 1] & 0xff)) * 2;
                }

                this.originalY = originalY;
            } else {
                // Empty packet: marks the point as left, keeping the default coordinates and
                // pressure.
                stateValue = 0;
            }
            return;
        }
        // Casting the signed byte to int prints header values above 0x7F as negative numbers.
        throw new RuntimeException((int) data[offset] + " not valid data");
    }

    /**
     * Formats bytes as space-prefixed two-digit uppercase hex, e.g. {0x0A, (byte)0xFF} gives "
     * 0x0A 0xFF"; an empty array gives an empty string.
     */
    public String bytes2Str(byte... bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            sb.append(" 0x");
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }


    /**
     * Horizontal picks the height constant and vertical the width constant, so getWidth is its
     * mirror. TOUCH and any type not listed fall through to 0, which the instance getHeight
     * replaces with the custom scene height.
     */
    public static float getHeight(final DeviceType deviceType, final boolean horizontal) {
        switch (deviceType) {
            case TOUCH: {
                break;
            }
            case ELITE_XINYUAN: {
                if (horizontal) {
                    return (float) VALUE_XINGYUAN_HEIGHT;
                } else {
                    return (float) VALUE_XINGYUAN_WIDTH;
                }
            }
            case P1: {
                if (horizontal) {
                    return (float) VALUE_P1_HEIGHT;
                } else {
                    return (float) VALUE_P1_WIDTH;
                }
            }
            case P7: {
                if (horizontal) {
                    return (float) VALUE_P7_HEIGHT;
                } else {
                    return (float) VALUE_P7_WIDTH;
                }
            }
            case X8: {
                if (horizontal) {
                    return (float) VALUE_X8_HEIGHT;
                } else {
                    return (float) VALUE_X8_WIDTH;
                }
            }
            case TEST: {
                if (horizontal) {
                    return (float) VALUE_TEST_HEIGHT;
                } else {
                    return (float) VALUE_TEST_WIDTH;
                }
            }
            case T7E:
            case T7_TS:
            case T7_LW:
            case T7: {
                if (horizontal) {
                    return (float) VALUE_ELITE_HEIGHT;
                } else {
                    return (float) VALUE_ELITE_WIDTH;
                }
            }
            case J0_A5: {
                if (horizontal) {
                    return (float) VALUE_J0_HEIGHT;
                } else {
                    return (float) VALUE_J0_WIDTH;
                }
            }
            case T7P_NEW:
            case T7P: {
                if (horizontal) {
                    return (float) VALUE_ELITE_PLUS_HEIGHT;
                } else {
                    return (float) VALUE_ELITE_PLUS_WIDTH;
                }
            }
            case T9_J0:
            case J0_A4:
            case J0_T9:
            case J0_A4_P:
            case T9A:
            case T8A:
            case T9E: {
                if (horizontal) {
                    return (float) VALUE_A4_HEIGHT;
                } else {
                    return (float) VALUE_A4_WIDTH;
                }
            }
            case WC_A5: {
                if (horizontal) {
                    // 16650 * 8 / 9 = 14800.
                    return (float) VALUE_A4_HEIGHT * 8f / 9;
                } else {
                    return 21600f;
                }
            }
            case WC_A4: {
                if (horizontal) {
                    return 21600f;
                } else {
                    return 29700f;
                }
            }
        }
        return 0;
    }

    /**
     * Elite-plus types get 22, all others 12.
     */
    public static float getPenWidth(final DeviceType deviceType) {
        return deviceType.isElitePlus() ? 22f : 12;
    }

    /**
     * Maps raw pressure to a fraction of 2047; 1023 gives about 0.5, and values above 2047 exceed
     * 1.
     */
    public static float getPressure(final short pressureValue) {
        return ((float) pressureValue) / 2047f;
    }

    /**
     * Returns the width constant when horizontal and the height constant otherwise, and 0 for
     * TOUCH or unlisted types.
     */
    public static float getWidth(final DeviceType deviceType, final boolean horizontal) {
        switch (deviceType) {
            case TOUCH: {
                break;
            }
            case ELITE_XINYUAN: {
                if (horizontal) {
                    return (float) VALUE_XINGYUAN_WIDTH;
                } else {
                    return (float) VALUE_XINGYUAN_HEIGHT;
                }
            }
            case P1: {
                if (horizontal) {
                    return (float) VALUE_P1_WIDTH;
                } else {
                    return (float) VALUE_P1_HEIGHT;
                }
            }
            case P7: {
                if (horizontal) {
                    return (float) VALUE_P7_WIDTH;
                } else {
                    return (float) VALUE_P7_HEIGHT;
                }
            }
            case X8: {
                if (horizontal) {
                    return (float) VALUE_X8_WIDTH;
                } else {
                    return (float) VALUE_X8_HEIGHT;
                }
            }
            case TEST: {
                if (horizontal) {
                    return (float) VALUE_TEST_WIDTH;
                } else {
                    return (float) VALUE_TEST_HEIGHT;
                }
            }
            case T7E:
            case T7_TS:
            case T7_LW:
            case T7: {
                if (horizontal) {
                    return (float) VALUE_ELITE_WIDTH;
                } else {
                    return (float) VALUE_ELITE_HEIGHT;
                }
            }
            case J0_A5: {
                if (horizontal) {
                    return (float) VALUE_J0_WIDTH;
                } else {
                    return (float) VALUE_J0_HEIGHT;
                }
            }
            case T7P_NEW:
            case T7P: {
                if (horizontal) {
                    return (float) VALUE_ELITE_PLUS_WIDTH;
                } else {
                    return (float) VALUE_ELITE_PLUS_HEIGHT;
                }
            }
            case T9_J0:
            case J0_A4:
            case J0_T9:
            case J0_A4_P:
            case T9A:
            case T8A:
            case T9E: {
                if (horizontal) {
                    return (float) VALUE_A4_WIDTH;
                } else {
                    return (float) VALUE_A4_HEIGHT;
                }
            }
            case WC_A5: {
                if (horizontal) {
                    return 21600f;
                } else {
                    return (float) VALUE_A4_HEIGHT * 8f / 9;
                }
            }
            case WC_A4: {
                if (horizontal) {
                    return 29700f;
                } else {
                    return 21600f;
                }
            }
        }
        return 0;
    }

    public static boolean isLeave(final byte state) {
        return state == POINT_STATE_LEAVE;
    }

    public static boolean isRoute(final byte state) {
        return state == POINT_STATE_DOWN;
    }

    /**
     * Reuses the pool head when there is one, clearing flags so it can be recycled again and
     * assigning the same fields as the matching constructor. Orientation, offsets, window and
     * custom sizes keep whatever the point held before. With an empty pool it allocates outside
     * the lock.
     */
    public static DevicePoint obtain(final int deviceType, final int offsetX, final int offsetY, final int pressureValue, final byte stateValue) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                final DevicePoint m = sPool;
                sPool = m.next;
                m.next = null;
                m.flags = 0;
                m.deviceType = DeviceType.toDeviceType(deviceType);
                m.originalX = (float) offsetX;
                m.originalY = (float) offsetY;
                m.pressureValue = (short) pressureValue;
                m.stateValue = stateValue;
                --sPoolSize;
                return m;
            }
        }
        return new DevicePoint(deviceType, (float) offsetX, (float) offsetY, pressureValue, stateValue);
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    /**
     * A 0 from the table (TOUCH or unlisted) falls back to the custom scene height, which is
     * itself 0 until setCustomScene runs.
     */
    public float getHeight() {
        float i = getHeight(this.deviceType, this.isHorizontal);
        return i > 0 ? i : this.height;
    }

    public boolean getIsHorizontal() {
        return this.isHorizontal;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public float getOriginalX() {
        return this.originalX;
    }

    public float getOriginalY() {
        return this.originalY;
    }

    public float getPressure() {
        return getPressure(this.pressureValue);
    }

    public short getPressureValue() {
        return this.pressureValue;
    }

    public float getWidth() {
        float i = getWidth(this.deviceType, this.isHorizontal);
        return i > 0 ? i : this.width;
    }

    public float getWindowHeight() {
        return this.windowHeight;
    }

    /**
     * Float division: with a zero board width this gives infinity or NaN rather than throwing.
     */
    public float getWindowScale() {
        return this.windowWidth / getWidth();
    }

    public float getWindowWidth() {
        return this.windowWidth;
    }

    /**
     * TOUCH points are already in window units, so they skip the board transform.
     */
    public float getWindowX() {
        if (this.deviceType == DeviceType.TOUCH) {
            return this.originalX;
        } else {
            return getWindowX(this.windowWidth);
        }
    }

    /**
     * Picks originalX when horizontal or originalY when vertical and mirrors it against the board
     * width for Elite types that are not reversed. It then adds offsetX and scales to the window.
     * Example: horizontal non-reversed Elite, width 14335, originalX 1000, offsetX 0, windowWidth
     * 1433.5 gives (14335-1000)*1433.5/14335 = 1333.5.
     */
    public float getWindowX(final float windowWidth) {
        float x;
        if (this.isHorizontal) {
            if ((!this.deviceType.isElite()) || this.deviceType.isReverse()) {
                x = this.originalX;
            } else {
                x = getWidth() - this.originalX;
            }
        } else {
            if ((!this.deviceType.isElite()) || this.deviceType.isReverse()) {
                x = this.originalY;
            } else {
                x = getWidth() - this.originalY;
            }
        }
        x += this.offsetX;
        // Zero or negative window width leaves the value in board units.
        if (windowWidth > 0) {
            x = x * windowWidth / getWidth();
        }
        return x;
    }

    public float getWindowY() {
        if (this.deviceType == DeviceType.TOUCH) {
            return this.originalY;
        } else {
            return getWindowY(this.windowHeight);
        }
    }

    /**
     * Horizontal uses originalY and vertical uses originalX. The mirror against board height
     * applies to non-reversed Elite types when horizontal, but to every other type when vertical.
     */
    public float getWindowY(final float windowHeight) {
        float y = 0;
        if (this.isHorizontal) {
            if ((!this.deviceType.isElite()) || this.deviceType.isReverse()) {
                y = this.originalY;
            } else {
                y = getHeight() - this.originalY;
            }
        } else {
            if (this.deviceType.isElite() && !this.deviceType.isReverse()) {
                y = this.originalX;
            } else {
                y = getHeight() - this.originalX;
            }
        }
        y += this.offsetY;
        if (windowHeight > 0) {
            y = y * windowHeight / getHeight();
        }
        return y;
    }

    /**
     * Converts window coordinates to board units using the current deviceType and isHorizontal,
     * which must be set first because getWidth and getHeight depend on them.
     */
    public void init(float x, float y, final float windowHeight, final float windowWidth) {
        if (!this.isHorizontal) {
            this.windowWidth = windowWidth;
            this.windowHeight = windowHeight;
            // Vertical: board X comes from the window's Y flipped against windowWidth, and board Y
            // comes from the window's X.
            this.originalX = (windowWidth - y) * (getWidth() / windowHeight);
            this.originalY = x * (getHeight() / windowWidth);
            if (this.deviceType.isElite() && !this.deviceType.isReverse()) {
                this.originalX = getHeight() - this.originalX;
                // y is reused as scratch for the board width here.
                y = getWidth();
                this.originalY = y - this.originalY;
            }
        } else {
            // Horizontal stores the window sizes swapped, so the windowWidth field holds the
            // windowHeight argument.
            this.windowWidth = windowHeight;
            this.windowHeight = windowWidth;
            this.originalX = x * (getWidth() / windowHeight);
            this.originalY = y * (getHeight() / windowWidth);
            if (this.deviceType.isElite() && !this.deviceType.isReverse()) {
                this.originalX = getWidth() - this.originalX;
                y = getHeight();
                this.originalY = y - this.originalY;
            }
        }
    }

    /**
     * Device type and orientation are set before the mapping because it reads them through
     * getWidth and getHeight.
     */
    public void init(final DeviceType deviceType, final boolean horizontal, final float x, final float y, final float windowHeight, final float windowWidth) {
        this.deviceType = deviceType;
        this.isHorizontal = horizontal;
        this.init(x, y, windowHeight, windowWidth);
    }

    boolean isInUse() {
        return (this.flags & FLAG_IN_USE) == FLAG_IN_USE;
    }

    public boolean isLeave() {
        return isLeave(this.stateValue);
    }

    public boolean isRoute() {
        return isRoute(this.stateValue);
    }

    /**
     * Skips points already flagged, so recycling the same point twice does not link it into the
     * chain twice.
     */
    public void recycle() {
        if (this.isInUse()) {
            return;
        }
        recycleUnchecked();
    }

    void recycleUnchecked() {
        // The flag is set even when the pool is full and the point is not added, so later recycle
        // calls ignore such a point.
        flags = FLAG_IN_USE;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                ++sPoolSize;
            }
        }
    }

    /**
     * The custom sizes only take effect for device types whose table size is 0; the offsets apply
     * to all types in getWindowX and getWindowY.
     */
    public void setCustomScene(float width, float height, float offsetX, final float offsetY) {
        this.width = width;
        this.height = height;
        this.setOffset(offsetX, offsetY);
    }

    public void setCustomScene(final short width, final short height) {
        this.setCustomScene((float) width, (float) height, 0.0f, 0.0f);
    }

    /**
     * Converts the numeric code through DeviceType.toDeviceType.
     */
    public void setDeviceType(final int deviceType) {
        this.setDeviceType(DeviceType.toDeviceType(deviceType));
    }

    public void setDeviceType(final DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsHorizontal(final boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setOffset(final float offsetX, final float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOriginalX(final float originalX) {
        this.originalX = originalX;
    }

    public void setOriginalY(final float originalY) {
        this.originalY = originalY;
    }

    public void setPressureValue(final short pressureValue) {
        this.pressureValue = pressureValue;
    }

    public void setStateValue(final byte stateValue) {
        this.stateValue = stateValue;
    }

    public void setWindowHeight(final float windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setWindowWidth(final float windowWidth) {
        this.windowWidth = windowWidth;
    }

    @Override
    public String toString() {
        // The window coordinates here depend on the current window size, orientation and offsets,
        // not only on the raw values.
        return "isRoute:" + this.isRoute() + ",x:" + this.originalX + ",y:" + this.originalY + "\nisHorizontal:" + this.isHorizontal + "  windowX:" + this.getWindowX() + ",windowY:" + this.getWindowY() + ",pressure:" + this.getPressure();
    }

    static {
        // Runs at class initialisation, before obtain or recycle can lock on it.
        sPoolSync = new Object();
        sPoolSize = 0;
    }
}
