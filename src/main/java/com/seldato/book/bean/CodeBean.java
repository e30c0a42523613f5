/*
 * Plain data holder with a single public int field, is_exists.
 */
package com.seldato.book.bean;

public class CodeBean {
    public int is_exists;
}
