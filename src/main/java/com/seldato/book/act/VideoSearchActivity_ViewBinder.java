/*
 * Butter Knife view binder for VideoSearchActivity. bind delegates to createUnbinder, which
 * returns a VideoSearchActivityBinder built from the target, finder and source as the Unbinder.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoSearchActivity_ViewBinder implements ViewBinder<VideoSearchActivity> {
  @Override
  public Unbinder bind(Finder finder, VideoSearchActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      VideoSearchActivity target, Object source) {
    return new VideoSearchActivityBinder<>(target, finder, source);
  }
}
