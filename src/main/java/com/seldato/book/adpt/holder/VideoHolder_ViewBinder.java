package com.seldato.book.adpt.holder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Passes the holder and its view source to VideoHolder_ViewBinding and returns that binding as the
 * Unbinder.
 */
public final class VideoHolder_ViewBinder implements ViewBinder<VideoHolder> {
  @Override
  public Unbinder bind(final Finder finder, final VideoHolder target, Object source) {
    return new VideoHolder_ViewBinding<>(target, finder, source);
  }
}
