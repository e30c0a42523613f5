/*
 * Has no constants, so no instance can exist and its value field is never set.
 */
package cn.valnolor.model.symbol;

public enum UploadFirmwareState {
    ;

    private int value;
}
