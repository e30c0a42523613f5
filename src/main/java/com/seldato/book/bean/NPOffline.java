package com.seldato.book.bean;

/**
 * Plain data holder of three public int identifiers with no behaviour.
 */
public class NPOffline {
    public int section_id;
    public int note_id;
    public int owner_id;
}
