/*
 * bind delegates to createUnbinder, which returns a new SettingActivityBinder built from the
 * target, finder and source on each call.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingActivity_ViewBinder implements ViewBinder<SettingActivity> {
  @Override
  public Unbinder bind(Finder finder, SettingActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      SettingActivity target, Object source) {
    return new SettingActivityBinder<>(target, finder, source);
  }
}
