/*
 * Connects RecColorLineLayout to ButterKnife: bind forwards to createUnbinder, which returns a
 * RecColorLineLayout_Unbinder built from the target view, the finder and the source object.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecColorLineLayout_ViewBinder implements ViewBinder<RecColorLineLayout> {
  @Override
  public Unbinder bind(Finder finder, RecColorLineLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, RecColorLineLayout target, Object source) {
    return new RecColorLineLayout_Unbinder<>(target, finder, source);
  }
}
