/*
 * Mutable command record with the same fields as Body, minus the op list, plus p, which Op also
 * has, and i. Each setter assigns one field and returns this, so a command can be built in one
 * chained expression such as new PlayCmd().setType(t).setX(x).setY(y). The fields are public, so
 * the setters are optional. Unset ints stay 0 and unset strings stay null. LiveMessage carries one
 * as its canvas field.
 */
package com.seldato.book.bean.cmd;

public class PlayCmd {
    public String type;
    public int index;
    public String co;
    public String id;
    public String c;
    public int x;
    public int y;
    public long t;
    public int h;
    public int w;
    public int r;
    public int p;
    public int i;

    public PlayCmd setC(String c) {
        this.c = c;
        return this;
    }

    public PlayCmd setType(String type) {
        this.type = type;
        return this;
    }

    public PlayCmd setIndex(int index) {
        this.index = index;
        return this;
    }

    public PlayCmd setId(String id) {
        this.id = id;
        return this;
    }

    public PlayCmd setT( long t) {
        this.t = t;
        return this;
    }

    public PlayCmd setX(int x) {
        this.x = x;
        return this;
    }

    public PlayCmd setY(int y) {
        this.y = y;
        return this;
    }

    public PlayCmd setW(int w) {
        this.w = w;
        return this;
    }

    public PlayCmd setH(int h) {
        this.h = h;
        return this;
    }

    public PlayCmd setP(int p) {
        this.p = p;
        return this;
    }

    public PlayCmd setR(int r) {
        this.r = r;
        return this;
    }

    public PlayCmd setI(int i) {
        this.i = i;
        return this;
    }

    public PlayCmd setCo(String co) {
        this.co = co;
        return this;
    }
}
