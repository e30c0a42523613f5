/*
 * Looks up ten views of a PlayControlNew by resource id and stores them in the target's fields,
 * then clears them again on unbind. Every lookup runs in the constructor through the Finder, so
 * the target's fields are filled once the unbinder exists. unbind may be called only once: it
 * nulls each bound field and then drops the target reference.
 */
package com.seldato.book.video.play;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.seldato.book.video.ui.LNoteGroup;

public class PlayControlNewUnbinder<T extends PlayControlNew> implements Unbinder {
  /**
   * Holds the bound object until unbind and is null afterwards, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  public PlayControlNewUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // and the quoted text names the field in that error.
    target.noteGroup = finder.findRequiredViewAsType(source, R.id.noteGroup, "field 'noteGroup'", LNoteGroup.class);
    target.topTitleLayout = finder.findRequiredViewAsType(source, R.id.topTitleLayout, "field 'topTitleLayout'", TopTitleLayout.class);
    target.videoLayout = finder.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    target.controlLayout = finder.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", RelativeLayout.class);
    target.im_note_pic = finder.findRequiredViewAsType(source, R.id.im_note_pic, "field 'im_note_pic'", ImageView.class);
    target.seekbar = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.playImg = finder.findRequiredViewAsType(source, R.id.play_iv, "field 'playImg'", ImageView.class);
    target.timeTv = finder.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.sumTimeTv = finder.findRequiredViewAsType(source, R.id.sumTime_tv, "field 'sumTimeTv'", TextView.class);
    target.speedTv = finder.findRequiredViewAsType(source, R.id.speed_tv, "field 'speedTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noteGroup = null;
    target.topTitleLayout = null;
    target.videoLayout = null;
    target.controlLayout = null;
    target.im_note_pic = null;
    target.seekbar = null;
    target.playImg = null;
    target.timeTv = null;
    target.sumTimeTv = null;
    target.speedTv = null;

    this.target = null;
  }
}
