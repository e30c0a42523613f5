/*
 * Pairs a url string with an id; LiveMessage carries one as downImg.
 */
package com.seldato.book.bean.live;

public class DownImag {
    public String url;
    public String id;
}
