/*
 * Cast hook that turns a generic ButterKnife bind call into a PicPopBinding for a PicPop; any
 * other target type fails the cast.
 */
package com.seldato.book.ui.pop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PicPop_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinding(finder, (PicPop) target, source);
  }

  public Unbinder createBinding(Finder finder, PicPop target, Object source) {
    return new PicPopBinding<>(target, finder, source);
  }
}
