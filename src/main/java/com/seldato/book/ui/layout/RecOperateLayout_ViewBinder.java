/*
 * Binds a RecOperateLayout. bind() forwards to createUnbinder(), which builds and returns the
 * unbinder that performs the view lookups so the caller can clear them later.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecOperateLayout_ViewBinder implements ViewBinder<RecOperateLayout> {
  @Override
  public Unbinder bind(Finder finder, RecOperateLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, RecOperateLayout target, Object source) {
    return new RecOperateLayoutUnbinder<>(target, finder, source);
  }
}
