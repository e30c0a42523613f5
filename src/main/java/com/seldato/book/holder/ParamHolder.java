/*
 * Plain holder for a key with a value and an extra object of any type; the one-argument
 * constructor leaves both null.
 */
package com.seldato.book.holder;

public class ParamHolder {

    public String key;

    public Object value;

    public Object extra;

    public ParamHolder(String key) {
        this.key = key;
    }

    public ParamHolder(String key, Object value, Object extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }
}
