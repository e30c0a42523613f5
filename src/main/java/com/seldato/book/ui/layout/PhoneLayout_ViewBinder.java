/*
 * Connects PhoneLayout to ButterKnife: bind forwards to createUnbinder, which builds a
 * PhoneLayout_Unbinder from the target view, the finder and the source.
 */
package com.seldato.book.ui.layout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneLayout_ViewBinder implements ViewBinder<PhoneLayout> {
  @Override
  public Unbinder bind(Finder finder, PhoneLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, PhoneLayout target, Object source) {
    return new PhoneLayout_Unbinder<>(target, finder, source);
  }
}
