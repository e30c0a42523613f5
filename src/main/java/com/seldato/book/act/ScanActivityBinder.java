/*
 * Binds an already inflated scan screen's views into fields of a ScanActivity, then clears them
 * again. The constructor looks up ten views by resource id in source through the ButterKnife
 * Finder and casts each to its declared widget type. It stores the activity so that unbind can
 * null the same ten fields later. unbind may run only once per binder; a second call throws
 * because target has already been cleared.
 */
package com.seldato.book.act;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class ScanActivityBinder<T extends ScanActivity> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required: if an id is missing from source or its view has another type, Finder
   * throws, and the fields after it stay unassigned.
   */
  public ScanActivityBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.headIV = finder.findRequiredViewAsType(source, R.id.head_iv, "field 'headIV'", ImageView.class);
    target.searchLayout = finder.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.deviceLayout = finder.findRequiredViewAsType(source, R.id.device_layout, "field 'deviceLayout'", LinearLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshImg = finder.findRequiredViewAsType(source, R.id.imgRefresh, "field 'refreshImg'", ImageView.class);
    target.recTv = finder.findRequiredViewAsType(source, R.id.rec_tv, "field 'recTv'", TextView.class);
    target.videoTv = finder.findRequiredViewAsType(source, R.id.video_tv, "field 'videoTv'", TextView.class);
    target.tipTV1 = finder.findRequiredViewAsType(source, R.id.tip_tv1, "field 'tipTV1'", TextView.class);
    target.tipTV2 = finder.findRequiredViewAsType(source, R.id.tip_tv2, "field 'tipTV2'", TextView.class);
    target.refreshBtn = finder.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refreshBtn'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target marks a binder that has already been unbound, so a repeated unbind fails
    // loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIV = null;
    target.searchLayout = null;
    target.deviceLayout = null;
    target.mRecyclerView = null;
    target.refreshImg = null;
    target.recTv = null;
    target.videoTv = null;
    target.tipTV1 = null;
    target.tipTV2 = null;
    target.refreshBtn = null;

    this.target = null;
  }
}
