/*
 * Lists the pen and board models, each with a fixed integer code, and groups them with predicates
 * in which every elite-plus type is also elite and every elite type is also a BLE device. Each
 * model also has a name prefix. Lookups turn a code or a device name back into a constant:
 * getBleType and toDeviceType(int) work from codes, and toDeviceType(String) matches the prefixes
 * from getDeviceIdent. Static helpers format a version byte array as a dotted string and map a
 * battery level code to a percentage.
 */
package com.seldato.book.ble;

import android.text.TextUtils;

public enum QDType {

    TOUCH(0),

    P7(1),

    T7(2),

    T7_A(28),

    T7_HI(29),

    T7B_HF(32),

    T7P(3),

    P1(4),

    T7P_NEW(5),

    T7PL(14),

    T7E(15),

    T7_TS(16),

    T7_LW(17),

    T8A(6),


    T8B(30),


    T8C(35),
    ELITE_XINYUAN(7),
    J0_A5(8),
    J0_A4(11),

    J0_A4_P(19),

    T9_J0(18),
    T9A(12),
    T9W(34),
    T9B_YD(31),
    X8(13),

    X8E_A5(33),

    T9E(20),
    J0_T9(21),
    C7(24),
    T7_CY(22),

    S7_JD(26),

    S7_SD(36),

    DM6(27),

    TEST(100),
    ;

    /**
     * getBleType hard-codes these same numbers, so a changed code must be changed there as well.
     */
    private final int value;

    QDType(int i) {
        value = i;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Checked constant by constant, only TOUCH, P1, T7PL and DM6 return false.
     */
    public boolean isBleDevice() {
        return this == P7
                || this == S7_JD
                || this == S7_SD
                || isElite();
    }

    /**
     * X8 and X8E_A5 are listed both here and in isElitePlus. Since isElitePlus is included, every
     * elite-plus type is elite, and so also counts as a BLE device.
     */
    public boolean isElite() {
        return this == T7
                || this == T7_A
                || this == T7_HI
                || this == T7B_HF
                || this == ELITE_XINYUAN || this == X8 || this == X8E_A5 || this == T7_LW || this == T7E || this == T7_TS || this == T7_CY || this == C7
                || isElitePlus();
    }

    public boolean isElitePlus() {

        return this == TEST || this == T8A || this == T8C || this == T8B || this == T9B_YD || this == X8 || this == X8E_A5 || this == T9A || this == T9W || this == J0_A4 || this == T9_J0
                || this == T9E || this == J0_A4_P || this == J0_T9 || this == J0_A5 || this == T7P || this == T7P_NEW;
    }

    /**
     * This group is tested apart from the elite groups. It includes TEST, but it leaves out some
     * elite-plus types such as J0_A5 and X8.
     */
    public boolean isReverse() {
        return this == T7P || this == T8A || this == T8B || this == T8C || this == T9B_YD || this == T9E || this == J0_A4 || this == T9_J0
                || this == J0_A4_P || this == J0_T9 || this == TEST || this == T9W || this == T9A;
    }

    /**
     * Each constant gets its own prefix except T7P and T7P_NEW, which share "T7P_". TOUCH is the
     * only constant that falls through to "TOUCH_". Some prefixes overlap, as "T7_" begins
     * "T7_TS_" and "T7_LW_", so toDeviceType(String) keeps the longest match.
     */
    public String getDeviceIdent() {
        return this == P1 ? "P1_"
                : this == S7_JD ? "S7_JD_"
                : this == S7_SD ? "S7_SD_"
                : this == P7 ? "P7_"
                : this == T7 ? "T7_"
                : this == T7_A ? "T7A_"
                : this == T7_HI ? "T7-HI_"
                : this == T7B_HF ? "T7B-HF_"
                : this == T7_CY ? "T7-CY_" :
                this == T7P || this == T7P_NEW ? "T7P_"
                        : this == ELITE_XINYUAN ? "XINYUAN_"
                        : this == J0_A4 ? "J0-A4_" :
                        this == J0_A5 ? "J0-A5_" :
                                this == T8A ? "T8A_" :
                                        this == T8B ? "T8B_" :
                                                this == T8C ? "T8C_" :
                                                        this == T9B_YD ? "T9B_YD_" :
                                                                this == T9A ? "T9A_" :
                                                                        this == T9W ? "T9W_" :
                                                                                this == X8 ? "X8_" :
                                                                                        this == X8E_A5 ? "X8E_A5_" :
                                                                                                this == T7PL ? "T7PL_" :
                                                                                                        this == T7E ? "T7E_" :
                                                                                                                this == T7_TS ? "T7_TS_" :
                                                                                                                        this == T7_LW ? "T7_LW_" :

                                                                                                                                this == T9_J0 ? "T9_J0_" :
                                                                                                                                        this == J0_A4_P ? "J0_A4_P_" :
                                                                                                                                                this == J0_T9 ? "J0_T9_" :
                                                                                                                                                        this == T9E ? "T9E_" :
                                                                                                                                                                this == C7 ? "C7_" : this == TEST ? "TEST_" : this == DM6 ? "DM6_" : "TOUCH_";
    }


    /**
     * Each mapped code equals the getValue of the constant it returns. Any other code gives P7, so
     * this method never returns TOUCH, P1 or DM6. For example, 4 gives P7 even though P1's value
     * is 4, and 27 gives P7 rather than DM6.
     */
    public static QDType getBleType(int type) {
        return type == 2 ? T7
                : type == 28 ? T7_A
                : type == 29 ? T7_HI
                : type == 32 ? T7B_HF
                : type == 3 ? T7P
                : type == 5 ? T7P_NEW
                : type == 6 ? T8A
                : type == 30 ? T8B
                : type == 35 ? T8C
                : type == 31 ? T9B_YD
                : type == 7 ? ELITE_XINYUAN
                : type == 8 ? J0_A5
                : type == 11 ? J0_A4
                : type == 12 ? T9A
                : type == 34 ? T9W
                : type == 13 ? X8
                : type == 33 ? X8E_A5
                : type == 100 ? TEST
                : type == 14 ? T7PL :
                type == 15 ? T7E :
                        type == 16 ? T7_TS :
                                type == 17 ? T7_LW :
                                        type == 18 ? T9_J0 : type == 19 ? J0_A4_P : type == 20 ? T9E : type == 21 ? J0_T9 : type == 24 ? C7 : type == 26 ? S7_JD : type == 36 ? S7_SD : type == 22 ? T7_CY : P7;
    }


    /**
     * The longest matching prefix wins, and among equal prefixes the first in declaration order,
     * so T7P is returned for "T7P_" names before T7P_NEW. Empty or null input, or input with no
     * matching prefix, gives TOUCH.
     */
    public static QDType toDeviceType(String str) {
        // Example: for "T7_TS_01", T7 matches first with length 3, and T7_TS then replaces it with
        // length 6.
        QDType match = TOUCH;
        int matchLen = 0;
        if (!TextUtils.isEmpty(str)) {
            for (final QDType device : QDType.values()) {
                final String ident = device.getDeviceIdent();
                if (str.startsWith(ident) && ident.length() > matchLen) {
                    match = device;
                    matchLen = ident.length();
                }
            }
        }
        return match;
    }


    public static QDType toDeviceType(int i) {
        final QDType[] values = QDType.values();
        // The upper bound is the value of the last declared constant, TEST at 100, so a constant
        // with a larger code must be declared last. A value inside the range with no constant,
        // such as 9, passes the check and still gives TOUCH after the loop.
        if (i < 0 || i > values[values.length - 1].getValue()) {
            return TOUCH;
        }
        for (final QDType deviceType : values) {
            if (deviceType.getValue() == i) {
                return deviceType;
            }
        }
        return TOUCH;
    }


    /**
     * 获取版本信息
     */

    public static String getVStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        final StringBuffer buffer = new StringBuffer();
        for (final byte b : bytes) {
            // Each byte is written as an unsigned decimal, so {1, 2, (byte) 0xC8} becomes
            // "1.2.200".
            buffer.append(b & 0xff).append(".");
        }
        final int len = buffer.length();
        // Dropping the last character removes the trailing dot, and an empty array leaves the
        // buffer empty, so the result is "".
        return len > 1 ? buffer.substring(0, len - 1) : "";
    }


    /**
     * 获取电量信息
     */
    public static int getBattery(int i) {

        // Level codes 1 to 6 map to stepped percentages, so 4 gives 50. The codes 7, 254 and 255,
        // and any other value such as 0 or a negative, give 100.
        switch (i) {
            case 1:
                return 1;
            case 2:
                return 10;
            case 3:
                return 20;
            case 4:
                return 50;
            case 5:
                return 75;
            case 6:
                return 90;
            case 7:
            case 254:
            case 255:
            default:
                return 100;
        }
    }

}
