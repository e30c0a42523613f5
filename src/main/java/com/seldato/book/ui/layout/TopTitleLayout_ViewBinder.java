/*
 * Binds a TopTitleLayout. bind() forwards to createUnbinder(), which constructs and returns the
 * unbinder that performs the view lookups so they can be cleared later.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopTitleLayout_ViewBinder implements ViewBinder<TopTitleLayout> {
  @Override
  public Unbinder bind(Finder finder, TopTitleLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, TopTitleLayout target, Object source) {
    return new TopTitleLayoutUnbinder<>(target, finder, source);
  }
}
