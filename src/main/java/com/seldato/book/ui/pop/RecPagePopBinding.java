/*
 * Binds a RecPagePop's rec list and tv_page label to views found in a source, and routes clicks on
 * the add button to its addPage method. unbind reverses all of this and may run only once; a
 * second call throws IllegalStateException.
 */
package com.seldato.book.ui.pop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class RecPagePopBinding<T extends RecPagePop> implements Unbinder {
  protected T target;

  private View addPageView;

  public RecPagePopBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or of another type. The quoted text
    // names the member in that error.
    target.rec = finder.findRequiredViewAsType(source, R.id.rec, "field 'rec'", RecyclerView.class);
    target.tv_page = finder.findRequiredViewAsType(source, R.id.tv_page, "field 'tv_page'", TextView.class);
    addPageView = finder.findRequiredView(source, R.id.iv_add, "method 'addPage'");
    // The debouncing listener drops rapid repeat clicks.
    addPageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addPage(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields stops the target from holding the views after unbinding.
    target.rec = null;
    target.tv_page = null;

    addPageView.setOnClickListener(null);
    addPageView = null;

    this.target = null;
  }
}
