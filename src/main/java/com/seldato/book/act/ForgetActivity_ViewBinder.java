/*
 * Each call builds a new ForgetActivityUnbinder from the target, finder and source and returns it;
 * nothing is kept between calls.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder, whose bind only delegates to bindView.
 */
public final class ForgetActivity_ViewBinder implements ViewBinder<ForgetActivity> {
  @Override
  public Unbinder bind(Finder finder, ForgetActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, ForgetActivity target, Object source) {
    return new ForgetActivityUnbinder<>(target, finder, source);
  }
}
