/*
 * Public-field record for one Op entry inside a Body's op list.
 */
package com.seldato.book.bean.cmd;

public class Op {
    public String id;
    public int x;
    public int y;
    public long t;
    public int h;
    public int w;
    public int p;
}
