/*
 * Butter Knife view binder for UserInfoActivity. bind delegates to createUnbinder, which returns a
 * UserInfoActivityBinder built from the target, finder and source as the Unbinder.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserInfoActivity_ViewBinder implements ViewBinder<UserInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, UserInfoActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      UserInfoActivity target, Object source) {
    return new UserInfoActivityBinder<>(target, finder, source);
  }
}
