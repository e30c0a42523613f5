/*
 * Result callbacks for loading one page of the video list.
 */
package com.seldato.book.contract;

import com.seldato.book.bean.VideoBeans;

public class VideoListContract {

    public interface VideoListView {
        void onVideoListSucc(VideoBeans videoBeans);

        void onVideoListFail();
    }
}
