/*
 * bind delegates to createUnbinder, which returns a new LanguageActivityUnbinder built from the
 * target, finder and source on each call.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LanguageActivity_ViewBinder implements ViewBinder<LanguageActivity> {
  @Override
  public Unbinder bind(Finder finder, LanguageActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      LanguageActivity target, Object source) {
    return new LanguageActivityUnbinder<>(target, finder, source);
  }
}
