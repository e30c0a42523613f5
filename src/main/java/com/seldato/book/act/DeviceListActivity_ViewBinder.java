/*
 * Each call builds a new DeviceListActivityUnbinder from the target, finder and source and returns
 * it; nothing is kept between calls.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder, whose bind only delegates to bindView.
 */
public final class DeviceListActivity_ViewBinder implements ViewBinder<DeviceListActivity> {
  @Override
  public Unbinder bind(Finder finder, DeviceListActivity target, Object source) {
    return bindView(finder, target, source);
  }

  public Unbinder bindView(Finder finder, DeviceListActivity target, Object source) {
    return new DeviceListActivityUnbinder<>(target, finder, source);
  }
}
