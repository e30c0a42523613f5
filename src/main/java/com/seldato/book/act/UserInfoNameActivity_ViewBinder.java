/*
 * Butter Knife view binder for UserInfoNameActivity. bind delegates to createUnbinder, which
 * returns a UserInfoNameActivityBinder built from the target, finder and source as the Unbinder.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserInfoNameActivity_ViewBinder implements ViewBinder<UserInfoNameActivity> {
  @Override
  public Unbinder bind(Finder finder, UserInfoNameActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      UserInfoNameActivity target, Object source) {
    return new UserInfoNameActivityBinder<>(target, finder, source);
  }
}
