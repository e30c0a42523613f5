/*
 * Binds the list fragment's views into fields on the target and wires up the title tap, in the way
 * Butter Knife generated binders do. The constructor resolves each required view from the source
 * through the Finder and stores it on the target. A tap on the title calls the target's
 * smoothScrollTop through a debounced listener. unbind reverses this: it clears every bound field,
 * detaches the title listener and drops the target, so it can succeed only once per binder.
 */
package com.seldato.book.fgm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.MainTipsLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ListFragmentBinder<T extends BaseListFragment> implements Unbinder {

  /**
   * Kept so unbind can clear the bound fields; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Held separately from the target's field so unbind can still remove its click listener.
   */
  private View titleView;

  public ListFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, and the quoted description is what Butter Knife puts in its error
    // when the view is missing from the layout.
    target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", RefreshLayout.class);
    target.videoRV = finder.findRequiredViewAsType(source, R.id.video_rv, "field 'videoRV'", RecyclerView.class);
    target.emptyLayout = finder.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.bleTipsView = finder.findRequiredViewAsType(source, R.id.bleTipsView, "field 'bleTipsView'", MainTipsLayout.class);
    target.iv_device = finder.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.tv_bottom_line = finder.findRequiredView(source, R.id.tv_bottom_line, "field 'tv_bottom_line'");
    target.emptyTV = finder.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTV'", TextView.class);
    // Looked up once as a plain View and then cast for the field, so the same instance carries
    // both the field value and the click listener.
    titleView = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title' and method 'smoothScrollTop'");
    target.tv_title = finder.castView(titleView, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The debouncing listener drops taps that arrive while one is still being handled, so a double
    // tap starts a single scroll.
    titleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.smoothScrollTop();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of running against fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.videoRV = null;
    target.emptyLayout = null;
    target.bleTipsView = null;
    target.iv_device = null;
    target.tv_bottom_line = null;
    target.emptyTV = null;
    target.tv_title = null;

    titleView.setOnClickListener(null);
    titleView = null;

    this.target = null;
  }
}
