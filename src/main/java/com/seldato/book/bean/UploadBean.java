package com.seldato.book.bean;

/**
 * Plain holder for one media_id string and two long identifiers.
 */
public class UploadBean {
    public String media_id;
    public long note_id;
    public long video_id;
}
