/*
 * Plain holder pairing a name with a value of any type; the one-argument constructor leaves the
 * value null.
 */
package com.seldato.book.holder;

public class NamedValue {

    public String name;

    public Object value;

    public NamedValue(String name) {
        this.name = name;
    }

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
