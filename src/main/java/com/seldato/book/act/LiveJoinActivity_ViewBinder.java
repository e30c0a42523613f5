/*
 * bind delegates to createUnbinder, which returns a new LiveJoinActivityUnbinder built from the
 * target, finder and source on each call.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveJoinActivity_ViewBinder implements ViewBinder<LiveJoinActivity> {
  @Override
  public Unbinder bind(Finder finder, LiveJoinActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      LiveJoinActivity target, Object source) {
    return new LiveJoinActivityUnbinder<>(target, finder, source);
  }
}
