/*
 * Butter Knife view binder for BindActivity: bind delegates to bindView, which returns a new
 * BindActivityUnbinder built from the target, finder and source.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BindActivity_ViewBinder implements ViewBinder<BindActivity> {
  @Override
  public Unbinder bind(Finder finder, BindActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, BindActivity target, Object source) {
    return new BindActivityUnbinder<>(target, finder, source);
  }
}
