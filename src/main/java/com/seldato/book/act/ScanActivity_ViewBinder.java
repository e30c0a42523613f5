/*
 * Each call builds a new ScanActivityBinder from the target, finder and source and returns it;
 * nothing is kept between calls.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder, whose bind only delegates to bindView.
 */
public final class ScanActivity_ViewBinder implements ViewBinder<ScanActivity> {
  @Override
  public Unbinder bind(Finder finder, ScanActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, ScanActivity target, Object source) {
    return new ScanActivityBinder<>(target, finder, source);
  }
}
