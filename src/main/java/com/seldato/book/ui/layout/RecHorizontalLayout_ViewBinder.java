/*
 * Binds a RecHorizontalLayout. bind() forwards to createUnbinder(), which constructs the unbinder
 * that performs the view lookups and returns it so the caller can clear them later.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecHorizontalLayout_ViewBinder implements ViewBinder<RecHorizontalLayout> {
  @Override
  public Unbinder bind(Finder finder, RecHorizontalLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, RecHorizontalLayout target, Object source) {
    return new RecHorizontalLayoutUnbinder<>(target, finder, source);
  }
}
