/*
 * Represents one pen or touch sample: raw coordinates, pressure and a route flag, plus a device
 * type whose ordinal selects the raw coordinate range. obtain takes instances from a lock-guarded
 * singly linked pool chained through nextPooled before falling back to the constructor. getWindowX
 * and getWindowY return raw values for the TOUCH type and otherwise call scaleX and scaleY, which
 * pick an axis by orientation, mirror it for some types, add an offset and scale to a target size.
 */
package com.seldato.book.ble;

public class TouchEvent {
    /**
     * Head of the free list, read and changed under sPoolLock together with sPoolSize.
     */
    private static TouchEvent sPool;
    private static final Object sPoolLock = new Object();
    private static int sPoolSize = 0;
    private TouchEvent nextPooled;

    /**
     * Fallback sizes returned by getWindowWidth and getWindowHeight when the type's ordinal has no
     * listed range.
     */
    private float defaultHeight;
    private float defaultWidth;

    public TouchEvent() {
    }


    public static TouchEvent obtain( QDType type, int x, int y, int pressure, byte routeFlag) {
        synchronized (sPoolLock) {
            if (sPool != null ) {
                TouchEvent m = sPool;
                sPool = m.nextPooled;
                m.nextPooled = null;
                // Only these fields are reset; isHorizontal, the offsets, windowXRatio,
                // windowHeight and the default sizes keep the values from the instance's earlier
                // use.
                m.pointerIndex = 0;
                m.type = type;
                m.x = x;
                m.y = y;
                m.pressure = (short) pressure;
                m.routeFlag = routeFlag;
                sPoolSize--;
                return m;
            }
        }
        // Built outside the lock when the pool is empty.
        return new TouchEvent(type,x,y,pressure,routeFlag);
    }


    private int pointerIndex;
    private QDType type = QDType.TOUCH;
    /**
     * 1023 is full pressure: normalizePressure maps it to 1.0 and 512 to about 0.5.
     */
    private short pressure = 1023;
    private byte routeFlag = (byte) 0;
    private float x;
    private float y;

    public TouchEvent(QDType type, float x,float y,int pressure, byte routeFlag) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.pressure = (short) pressure;
        this.routeFlag = routeFlag;
    }

    public float getPressure() {
        return normalizePressure(pressure);
    }

    public boolean isRoute() {
        return isRouteCode(routeFlag);
    }

    public float getWindowWidth() {
        float ratio = getMaxWidth(type,isHorizontal);
        // getMaxWidth returns 0 for ordinals it does not list, such as 0, which selects the
        // fallback.
        return ratio > 0 ? ratio : defaultWidth;
    }

    public float getWindowHeight() {
        float ratio = getMaxHeight(type,isHorizontal);
        return ratio > 0 ? ratio : defaultHeight;
    }

    /**
     * getMaxHeight returns the same pairs swapped, so getMaxHeight(t, h) equals getMaxWidth(t,
     * !h); e.g. ordinal 10 horizontal gives 19600 wide and 12550 high.
     */
    public static float getMaxWidth(QDType type, boolean isHorizontal) {
        // cases are QDType ordinals
        switch (type.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
                return isHorizontal ? 22600 : 16650;
            case 10:
                return isHorizontal ? (short) (19600) : (short) (12550);
            case 11:
            case 12:
                return isHorizontal ? (short) (22015) : (short) (15359);
            case 15:
                return isHorizontal ? (short) (14300) : (short) (7950);
            case 16:
                return isHorizontal ? (short) (14435) : (short) (8191);
            case 17:
            case 18:
                return isHorizontal ? (short) (22100) : (short) (14650);
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return isHorizontal ? (short) (14335) : (short) (8191);
            case 28:
            case 29:
            case 30:
                return isHorizontal ? (short) (14335) : (short) (8191);
            case 31:
                return isHorizontal ? (short) (17407) : (short) (10751);
        }
        return 0;
    }


    public static float getMaxHeight(QDType type, boolean isHorizontal) {
        // cases are QDType ordinals
        switch (type.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:

                return isHorizontal ? 16650 : 22600;
            case 10:
                return isHorizontal ? (short) (12550) : (short) (19600);
            case 11:
            case 12:
                return isHorizontal ? (short) (15359) : (short) (22015);
            case 15:
                return isHorizontal ? (short) (7950) : (short) (14300);
            case 16:
                return isHorizontal ? (short) (8191) : (short) (14435);
            case 17:
            case 18:
                return isHorizontal ? (short) (14650) : (short) (22100);
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return isHorizontal ? (short) (8191) : (short) (14335);
            case 28:
            case 29:
            case 30:
                return isHorizontal ? (short) (8191) : (short) (14335);
            case 31:
                return isHorizontal ? (short) (10751) : (short) (17407);

        }
        return 0;
    }

    /**
     * Passed to scaleX as the target width, as windowHeight is to scaleY; a value of 0 or less
     * leaves coordinates unscaled.
     */
    private float windowXRatio;
    private float windowHeight;
    private float offsetX;
    private float offsetY;
    private boolean isHorizontal;

    public float getWindowX() {
        // TOUCH samples come back as raw x, with no axis swap, mirroring or offset.
        return type == QDType.TOUCH ? x
                : scaleX(windowXRatio);
    }

    public float scaleX(float windowWidth) {
        float scaleX = 0;
        // non-reversed elite pads count this axis from the far edge
        if (isHorizontal) {
            scaleX = x;
            if (type.isElite() && !type.isReverse())
                scaleX = this.getWindowWidth() - scaleX;
        } else {
            // In portrait the raw y becomes the window x.
            scaleX = y;
            if (type.isElite() && !type.isReverse())
                scaleX = this.getWindowWidth() - scaleX;
        }
        scaleX += offsetX;
        // Example: horizontal, max width 22600, elite non-reversed, x 2600, offset 0 gives 20000,
        // then 1000 for a target width of 1130.
        if (windowWidth > 0)
            scaleX = scaleX * windowWidth / this.getWindowWidth();
        return scaleX;
    }

    public float getWindowY() {
        return type == QDType.TOUCH ? y
                : scaleY(windowHeight);
    }

    public float scaleY(float windowHeight) {
        float scaleY = 0;
        if (isHorizontal) {
            scaleY = y;
            if (type.isElite() && !type.isReverse())
                scaleY = this.getWindowHeight() - scaleY;
        } else {
            scaleY = x;
            // The mirror condition is inverted here: in portrait every type except elite
            // non-reversed counts x from the far edge, e.g. height 14335 and x 4335 gives 10000.
            if (!(type.isElite() && !type.isReverse()))
                scaleY = this.getWindowHeight() - scaleY;
        }
        scaleY += offsetY;
        // The offset is added in raw units before scaling, so it grows with the target-to-raw
        // ratio.
        if (windowHeight > 0)
            scaleY = scaleY * windowHeight / this.getWindowHeight();
        return scaleY;
    }

    @Override
    public String toString() {
        // Calls getWindowX and getWindowY, so the text shows scaled values as well as raw ones.
        return "isRoute:" + isRoute()+",x:"+x+",y:"+y+
        "\nisHorizontal:" + isHorizontal +
                "  windowX:" + getWindowX() + ",windowY:"+getWindowY()+ ",pressure:" + getPressure() + ",windowHeight:"+ windowHeight;
    }

    public static boolean isRouteCode(byte code) {
        // Only the value 0x11 marks a route sample.
        return code ==0x11;
    }

    public static float normalizePressure(short pressure) {
        return pressure / 1023f;
    }
}
