/*
 * Butter Knife entry point for PlayWebActivity: bind wraps target, finder and source in a
 * PlayWebActivityBinding and returns it as the Unbinder.
 */
package com.seldato.book.video.play;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayWebActivity_ViewBinder implements ViewBinder<PlayWebActivity> {
  @Override
  public Unbinder bind(Finder finder, PlayWebActivity target, Object source) {
    return new PlayWebActivityBinding<>(target, finder, source);
  }
}
