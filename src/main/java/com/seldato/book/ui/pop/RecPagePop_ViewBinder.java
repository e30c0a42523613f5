/*
 * Binds a RecPagePop by passing the finder, target and source unchanged to RecPagePopBinding. bind
 * simply forwards to createBinding, which returns that binding as the Unbinder.
 */
package com.seldato.book.ui.pop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecPagePop_ViewBinder implements ViewBinder<com.seldato.book.ui.pop.RecPagePop> {
  @Override
  public Unbinder bind(Finder finder, com.seldato.book.ui.pop.RecPagePop target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, com.seldato.book.ui.pop.RecPagePop target, Object source) {
    return new com.seldato.book.ui.pop.RecPagePopBinding<>(target, finder, source);
  }
}
