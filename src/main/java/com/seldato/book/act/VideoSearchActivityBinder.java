/*
 * Binds the video search screen's empty-result text, search input and result list into a
 * VideoSearchActivity, and nulls all three on unbind.
 */
package com.seldato.book.act;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class VideoSearchActivityBinder<T extends VideoSearchActivity> implements Unbinder {
  protected T target;

  public VideoSearchActivityBinder(T target, Finder finder, Object source) {
    this.target = target;

    // These are required lookups: a missing id or a wrong widget type throws here and leaves the
    // later fields unset.
    target.nodataTV = finder.findRequiredViewAsType(source, R.id.nodata_tv, "field 'nodataTV'", TextView.class);
    target.searchET = finder.findRequiredViewAsType(source, R.id.search_et, "field 'searchET'", EditText.class);
    target.videoRV = finder.findRequiredViewAsType(source, R.id.video_rv, "field 'videoRV'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target becomes null at the end of the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nodataTV = null;
    target.searchET = null;
    target.videoRV = null;

    this.target = null;
  }
}
