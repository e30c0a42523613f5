/*
 * Cast hook that turns a generic ButterKnife bind call into a LinePopBinding for a LinePop; any
 * other target type fails the cast.
 */
package com.seldato.book.ui.pop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LinePop_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinding(finder, (LinePop) target, source);
  }

  public Unbinder createBinding(Finder finder, LinePop target, Object source) {
    return new LinePopBinding<>(target, finder, source);
  }
}
