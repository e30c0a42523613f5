/*
 * Public-field record for one entry of HeadBody's nested body lists, with an optional list of Op
 * entries.
 */
package com.seldato.book.bean.cmd;

import java.util.List;

public class Body {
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
   public List<Op> op ;




}
