/*
 * Each call builds a new DeviceActivityUnbinder from the target, finder and source and returns it;
 * nothing is kept between calls.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder, whose bind only delegates to bindView.
 */
public final class DeviceActivity_ViewBinder implements ViewBinder<DeviceActivity> {
  @Override
  public Unbinder bind(Finder finder, DeviceActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, DeviceActivity target, Object source) {
    return new DeviceActivityUnbinder<>(target, finder, source);
  }
}
