/*
 * Binds RegisterActivity's views: bind delegates to bindActivity, which returns a
 * RegisterActivityUnbinder built from the target, finder and source.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegisterActivity_ViewBinder implements ViewBinder<RegisterActivity> {
  @Override
  public Unbinder bind(Finder finder, RegisterActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, RegisterActivity target, Object source) {
    return new RegisterActivityUnbinder<>(target, finder, source);
  }
}
