/*
 * Eleven recording states with no values or transition rules defined here.
 */
package cn.valnolor.model.symbol;

public enum RecordState {
    CONTINUE,
    PAUSE,
    START,
    END,
    CANCEL,
    RECORDING,
    RESISTANCE,
    ERROR,
    CODING,
    SAVING,
    COMPLETE
}
