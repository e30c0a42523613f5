/*
 * Exposes a numeric code, a message and an untyped data object through getters only.
 */
package cn.valnolor.model.entity.trails;

public class Result {
    private int code;
    private Object data;
    private String msg;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
