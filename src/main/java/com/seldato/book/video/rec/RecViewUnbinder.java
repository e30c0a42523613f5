/*
 * Binds eleven views of a NoteLayout target by resource id and clears them again, following
 * ButterKnife's Unbinder contract.
 */
package com.seldato.book.video.rec;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.RecCrowdLayout;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.ui.layout.RecOneOpLayout;
import com.seldato.book.ui.layout.RecOperateLayout;
import com.seldato.book.video.ui.LNoteGroup;

public class RecViewUnbinder<T extends NoteLayout> implements Unbinder {

    protected T target;

    /**
     * Each lookup goes through findRequiredViewAsType, which reports the named field when its view
     * is missing or has another type, so a layout change must keep these ids and types.
     */
    public RecViewUnbinder(final T target, Finder finder, Object source) {
        this.target = target;
        target.ll_rec_save_frist_hint = finder.findRequiredViewAsType(source, R.id.ll_rec_save_frist_hint, "field 'll_rec_save_frist_hint'", LinearLayout.class);
        target.operateLayout = finder.findRequiredViewAsType(source, R.id.operateLayout, "field 'operateLayout'", RecOperateLayout.class);
        target.noteGroup = finder.findRequiredViewAsType(source, R.id.noteGroup, "field 'noteGroup'", LNoteGroup.class);
        target.rb_back = finder.findRequiredViewAsType(source, R.id.rb_back, "field 'rb_back'", RecOneOpLayout.class);
        target.rb_rotate = finder.findRequiredViewAsType(source, R.id.rb_rotate, "field 'rb_rotate'", RecOneOpLayout.class);
        target.rollback_forward = finder.findRequiredViewAsType(source, R.id.rollback_forward, "field 'rollback_forward'", RecHorizontalLayout.class);
        target.share_live = finder.findRequiredViewAsType(source, R.id.share_live, "field 'share_live'", RecHorizontalLayout.class);
        target.recCrowdLayout = finder.findRequiredViewAsType(source, R.id.recCrowdLayout, "field 'recCrowdLayout'", RecCrowdLayout.class);
        target.mic_rec = finder.findRequiredViewAsType(source, R.id.mic_rec, "field 'mic_rec'", RecHorizontalLayout.class);
        target.page_layout = finder.findRequiredViewAsType(source, R.id.page_layout, "field 'page_layout'", RecHorizontalLayout.class);
        target.img_layout = finder.findRequiredViewAsType(source, R.id.img_layout, "field 'img_layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call hits this check and throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.ll_rec_save_frist_hint = null;
        target.operateLayout = null;
        target.noteGroup = null;
        target.rb_back = null;
        target.rb_rotate = null;
        target.rollback_forward = null;
        target.share_live = null;
        target.recCrowdLayout = null;
        target.mic_rec = null;
        target.page_layout = null;
        target.img_layout = null;

        // Dropping the target reference lets the layout be collected and marks the bindings as
        // already cleared.
        this.target = null;
    }
}
