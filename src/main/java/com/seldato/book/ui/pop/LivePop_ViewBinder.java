/*
 * Cast hook that turns a generic ButterKnife bind call into a LivePopBinding for a LivePop; any
 * other target type fails the cast.
 */
package com.seldato.book.ui.pop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LivePop_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinding(finder, (LivePop) target, source);
  }

  public Unbinder createBinding(Finder finder, LivePop target, Object source) {
    return new LivePopBinding<>(target, finder, source);
  }
}
