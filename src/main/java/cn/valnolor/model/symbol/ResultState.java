/*
 * Result outcomes, each paired with a fixed integer code from 0 to 3 that getValue returns.
 */
package cn.valnolor.model.symbol;

public enum ResultState {
    NOTHING(0),
    OK(1),
    ERROR(2),
    ERROR_CHECKSUM(3);
    
    private final int value;

    ResultState(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
