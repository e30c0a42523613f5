/*
 * Looks up three required views from the source and stores them in the target's fields, and wires
 * a debounced click on the ll_crowd view to the target's showRec method; unbind clears the fields
 * and the listener and can run only once per instance.
 */
package com.seldato.book.ui.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class RecCrowdLayoutUnbinder<T extends RecCrowdLayout> implements Unbinder {
  protected T target;

  private View clickView;

  public RecCrowdLayoutUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.tv_crowd_num = finder.findRequiredViewAsType(source, R.id.tv_crowd_num, "field 'tv_crowd_num'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both for
    // ButterKnife's missing-view error.
    view = finder.findRequiredView(source, R.id.ll_crowd, "field 'll_crowd' and method 'showRec'");
    target.ll_crowd = finder.castView(view, R.id.ll_crowd, "field 'll_crowd'", LinearLayout.class);
    // The view is kept here so that unbind can remove the listener later.
    clickView = view;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRec();
      }
    });
    target.rec = finder.findRequiredViewAsType(source, R.id.rec, "field 'rec'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_crowd_num = null;
    target.ll_crowd = null;
    target.rec = null;

    // The anonymous listener holds the target, so removing it lets the target be released along
    // with the view.
    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
