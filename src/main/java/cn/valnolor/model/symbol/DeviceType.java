/*
 * Maps pen and board models to integer codes and string prefixes, and groups them by capability.
 * getBleType and the two toDeviceType methods turn a code or an identifier into a constant, each
 * with its own fallback, and getDeviceIdent supplies the prefixes the string lookup matches
 * against. The two int lookups differ: toDeviceType(int) matches getValue exactly and falls back
 * to TOUCH, while getBleType falls back to P7.
 */
package cn.valnolor.model.symbol;

import android.text.TextUtils;

public enum DeviceType {
    TOUCH(0),
    P7(1),
    T7(2),
    T7P(3),
    P1(4),
    T7P_NEW(5),
    /**
     * Declaration order is not value order, and the string lookup breaks ties by declaration
     * order, so moving constants can change its result.
     */
    T7PL(14),
    T7E(15),
    T7_TS(16),
    T7_LW(17),
    T8A(6),
    ELITE_XINYUAN(7),
    J0_A5(8),
    J0_A4(11),
    J0_A4_P(19),
    T9_J0(18),
    T9A(12),
    X8(13),
    T9E(20),
    J0_T9(21),
    TEST(100),
    WC_A5(9),
    WC_A4(10);
    
    /**
     * Every constant has a distinct value, so toDeviceType(int) finds at most one match.
     */
    private final int value;

    /**
     * Codes 2 to 21 except 4, plus 100, map to the constant with that value. Anything else,
     * including 0, 4 and negatives, gives P7, so TOUCH and P1 never come back; for example 4 gives
     * P7, not P1.
     */
    public static DeviceType getBleType(int v) {
        if (v == 12) {
            return T9A;
        }
        if (v == 100) {
            return TEST;
        }
        switch (v) {
            case 2:
                return T7;
            case 3:
                return T7P;
            case 5:
                return T7P_NEW;
            case 6:
                return T8A;
            case 7:
                return ELITE_XINYUAN;
            case 8:
                return J0_A5;
            case 9:
                return WC_A5;
            case 10:
                return WC_A4;
            case 11:
                return J0_A4;
            case 13:
                return X8;
            case 14:
                return T7PL;
            case 15:
                return T7E;
            case 16:
                return T7_TS;
            case 17:
                return T7_LW;
            case 18:
                return T9_J0;
            case 19:
                return J0_A4_P;
            case 20:
                return T9E;
            case 21:
                return J0_T9;
            default:
                return P7;
        }
    }

    DeviceType(int v) {
        this.value = v;
    }

    public static DeviceType toDeviceType(int value) {
        DeviceType[] types = values();
        // Negative values skip the search, and they and unmatched values such as 22 both give
        // TOUCH.
        if (value >= 0) {
            for (DeviceType type : types) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return TOUCH;
        }
        return TOUCH;
    }

    /**
     * The longest matching prefix wins, and among equal prefixes the first declared. Because T7P and T7P_NEW
     * share "T7P_", this lookup never returns T7P_NEW. Null or empty input gives TOUCH.
     */
    public static DeviceType toDeviceType(String deviceIdent) {
        DeviceType match = null;
        if (!TextUtils.isEmpty(deviceIdent)) {
            for (DeviceType type : values()) {
                // Example: "T7_TS_01" matches both T7_ (3 characters) and T7_TS_ (6 characters),
                // so T7_TS wins; "TOUCH_1" matches TOUCH's own prefix.
                if (deviceIdent.startsWith(type.getDeviceIdent()) && (match == null || type.getDeviceIdent().length() > match.getDeviceIdent().length())) {
                    match = type;
                }
            }
        }
        return match != null ? match : TOUCH;
    }

    public final int getValue() {
        return this.value;
    }

    public boolean isReverse() {
        // Nine constants return true; J0_A5, T7P_NEW, WC_A5 and WC_A4 are left out even though
        // isElitePlus includes them.
        return this == T7P || this == T8A || this == T9E || this == J0_A4 || this == T9_J0 || this == J0_A4_P || this == J0_T9 || this == TEST || this == T9A;
    }

    public boolean isElite() {
        // isElitePlus implies isElite, so TOUCH, P1, P7 and T7PL are the only constants that are
        // neither.
        return this == T7 || this == ELITE_XINYUAN || this == X8 || this == T7_LW || this == T7E || this == T7_TS || isElitePlus();
    }

    public boolean isElitePlus() {
        return this == TEST || this == T8A || this == X8 || this == T9A || this == J0_A4 || this == T9_J0 || this == T9E || this == J0_A4_P || this == J0_T9 || this == J0_A5 || this == T7P || this == T7P_NEW || this == WC_A5 || this == WC_A4;
    }

    public boolean isBleDevice() {
        // True for P7 and every elite model, so only TOUCH, P1 and T7PL are excluded.
        return this == P7 || isElite();
    }

    public String getDeviceIdent() {
        if (this == P1) {
            return "P1_";
        }
        if (this == P7) {
            return "P7_";
        }
        if (this == T7) {
            return "T7_";
        }
        // Both constants share one prefix, so an identifier cannot tell them apart.
        if (this == T7P || this == T7P_NEW) {
            return "T7P_";
        }
        if (this == T7PL) {
            return "T7PL_";
        }
        if (this == ELITE_XINYUAN) {
            return "XINYUAN_";
        }
        if (this == J0_A4) {
            // Uses a hyphen, unlike J0_A4_P's "J0_A4_P_", so neither prefix matches the other's
            // identifiers.
            return "J0-A4_";
        }
        if (this == J0_A5) {
            return "J0-A5_";
        }
        if (this == T8A) {
            return "T8A_";
        }
        if (this == T9A) {
            return "T9A_";
        }
        if (this == X8) {
            return "X8_";
        }
        if (this == T7E) {
            return "T7E_";
        }
        if (this == T7_TS) {
            return "T7_TS_";
        }
        if (this == T7_LW) {
            return "T7_LW_";
        }
        if (this == T9_J0) {
            return "T9_J0_";
        }
        if (this == J0_A4_P) {
            return "J0_A4_P_";
        }
        if (this == J0_T9) {
            return "J0_T9_";
        }
        if (this == T9E) {
            return "T9E_";
        }
        if (this == TEST) {
            return "TEST_";
        }
        if (this == WC_A5) {
            return "WC_A5_";
        }
        if (this == WC_A4) {
            return "WC_A4_";
        }
        // Only TOUCH reaches here, since every other constant has its own branch.
        return "TOUCH_";
    }
}
