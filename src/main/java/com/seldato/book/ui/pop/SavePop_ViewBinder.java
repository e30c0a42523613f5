/*
 * Binds a SavePop by passing the finder, target and source to SavePopBinding and returning that
 * binding as the Unbinder. bind simply forwards to createBinding.
 */
package com.seldato.book.ui.pop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SavePop_ViewBinder implements ViewBinder<com.seldato.book.ui.pop.SavePop> {
  @Override
  public Unbinder bind(Finder finder, com.seldato.book.ui.pop.SavePop target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, com.seldato.book.ui.pop.SavePop target, Object source) {
    return new com.seldato.book.ui.pop.SavePopBinding<>(target, finder, source);
  }
}
