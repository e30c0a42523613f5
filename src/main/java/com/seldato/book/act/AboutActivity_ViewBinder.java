/*
 * Butter Knife view binder for AboutActivity: bind delegates to bindView, which returns a new
 * AboutActivityUnbinder built from the target, finder and source.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder implements ViewBinder<AboutActivity> {
  @Override
  public Unbinder bind(Finder finder, AboutActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, AboutActivity target, Object source) {
    return new AboutActivityUnbinder<>(target, finder, source);
  }
}
