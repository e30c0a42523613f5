/*
 * Adapts ButterKnife's generic ViewBinder call to WebActivity by casting the target and creating a
 * WebActivityBinder for it.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if this binder gets a target that is not a WebActivity.
    return bindWebActivity(finder, (WebActivity) target, source);
  }

  public Unbinder bindWebActivity(Finder finder, WebActivity target, Object source) {
    return new WebActivityBinder<>(target, finder, source);
  }
}
