package com.seldato.book.bean;

/**
 * Like Result, but the type of data is set by the generic parameter T.
 */
public class ResultData<T> {
    public int code;
    public T data;
    public String msg;
}
