/*
 * Payload of a LiveMessageInfo, with one field per kind of content; each string constant equals
 * the name of one field: canvas, liveInfo, user and downImg.
 */
package com.seldato.book.bean.live;

import com.seldato.book.bean.cmd.PlayCmd;

public class LiveMessage {
    public static final String CANVAS = "canvas";
    public static final String LIVEINFO = "liveInfo";
    public static final String  USER = "user";
    public static final String  DOWNIMG = "downImg";
    public PlayCmd canvas;
    public LiveUserInfo user;
    public DownImag downImg;

    public LiveInfo liveInfo;
    }
