/*
 * Binds a RecCrowdLayout. bind() passes straight to createUnbinder(), which builds the unbinder
 * whose constructor performs the view lookups, and returns it so the caller can release the views
 * later.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecCrowdLayout_ViewBinder implements ViewBinder<RecCrowdLayout> {
  @Override
  public Unbinder bind(Finder finder, RecCrowdLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, RecCrowdLayout target, Object source) {
    return new RecCrowdLayoutUnbinder<>(target, finder, source);
  }
}
