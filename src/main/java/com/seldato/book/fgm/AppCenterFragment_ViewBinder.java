/*
 * ButterKnife entry point for AppCenterFragment: bind casts the target and passes target, finder
 * and source to a new AppCenterFragmentUnbinder, which does the view lookups.
 */
package com.seldato.book.fgm;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppCenterFragment_ViewBinder
  implements ViewBinder
{
  @Override
  public Unbinder bind(Finder finder, Object target, Object source)
  {
    // A target that is not an AppCenterFragment fails here with a ClassCastException.
    return createUnbinder(finder, (AppCenterFragment)target, source);
  }
  
  public Unbinder createUnbinder(Finder finder, AppCenterFragment target, Object source)
  {
    return new AppCenterFragmentUnbinder<>(target, finder, source);
  }
}
