/*
 * Single-method callback that hands over a VideoInfo once loading is done.
 */
package com.seldato.book.video.callback;

import com.seldato.book.bean.cmd.VideoInfo;

/**
 * 视频加载完成监听
 */

public interface VideoLoadListener {
    void loadOver(VideoInfo videoInfo);
}
