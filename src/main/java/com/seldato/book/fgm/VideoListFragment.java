/*
 * List screen for videos: the shared list requests the "video" type and uses the no-video empty
 * text.
 */
package com.seldato.book.fgm;

import com.seldato.book.R;

public class VideoListFragment extends BaseListFragment {

    @Override
    protected boolean isVideoList() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.rec_no_video);
    }

}
