/*
 * Butter Knife view binder for BootActivity: bind delegates to bindView, which returns a new
 * BootActivityUnbinder built from the target, finder and source.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BootActivity_ViewBinder implements ViewBinder<BootActivity> {
  @Override
  public Unbinder bind(Finder finder, BootActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, BootActivity target, Object source) {
    return new BootActivityUnbinder<>(target, finder, source);
  }
}
