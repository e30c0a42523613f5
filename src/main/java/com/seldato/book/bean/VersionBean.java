package com.seldato.book.bean;

/**
 * Plain holder of three strings and two int fields, with no logic.
 */
public class VersionBean {
    public String call;
    public String url;
    public String synopsis;
    public int have_new;
    public int version;
}
