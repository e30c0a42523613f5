/*
 * List screen for notes: the shared list requests the "note" type and uses the no-note empty text.
 */
package com.seldato.book.fgm;

import com.seldato.book.R;

public class VideoNoteFragment extends BaseListFragment {

    @Override
    protected boolean isVideoList() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.rec_no_note);
    }

}
