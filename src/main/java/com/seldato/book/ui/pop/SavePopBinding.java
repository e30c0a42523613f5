/*
 * Routes clicks on the save and cancel rows of a SavePop's layout to its single onClick method,
 * which receives the clicked view to tell the two apart. unbind detaches both listeners and drops
 * the target; calling it twice throws IllegalStateException.
 */
package com.seldato.book.ui.pop;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class SavePopBinding<T extends SavePop> implements Unbinder {
  protected T target;

  private View saveView;

  private View cancelView;

  public SavePopBinding(final T target, Finder finder, Object source) {
    this.target = target;

    saveView = finder.findRequiredView(source, R.id.ll_save, "method 'onClick'");
    saveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // Each lookup throws if the id is absent from the source, so both rows must exist in the
    // layout.
    cancelView = finder.findRequiredView(source, R.id.ll_cancel, "method 'onClick'");
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that has already been unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
