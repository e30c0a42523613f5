/*
 * Connects ButterKnife's ViewBinder to NoteLayout: bind casts the target and returns a
 * RecViewUnbinder built from the target, finder and source.
 */
package com.seldato.book.video.rec;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NoteLayout_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinder(finder, (NoteLayout) target, source);
  }

  public Unbinder createBinder(Finder finder, NoteLayout target, Object source) {
    return new RecViewUnbinder<>(target, finder, source);
  }
}
