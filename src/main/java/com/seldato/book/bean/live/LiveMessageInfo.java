/*
 * Envelope with time, type, sender, receiver and room_id around a LiveMessage payload.
 */
package com.seldato.book.bean.live;

public class LiveMessageInfo {
    public long time;
    public String type;
    public String receiver;
    public String sender;
    public String room_id;
    public LiveMessage data;
}
