package com.seldato.book.bean;

/**
 * Response holder with an int code, a string data field and a message.
 */
public class Result {
    public int code;
    public String data;
    public String msg;
}
