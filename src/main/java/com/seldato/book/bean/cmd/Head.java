/*
 * Header of a HeadBody with version, date, a string-to-string res map, a Background, and start and
 * end times.
 */
package com.seldato.book.bean.cmd;

import java.util.Map;

public class Head {
    public String version;
    public long date;
    public Map<String,String> res;
    public Background  background;
    public long startTime;
    public long  endTime;




}
