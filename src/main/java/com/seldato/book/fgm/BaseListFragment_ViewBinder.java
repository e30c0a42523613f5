/*
 * ButterKnife entry point for BaseListFragment and its subclasses: bind casts the target, passes
 * target, finder and source to a new ListFragmentBinder, and returns it as the Unbinder.
 */
package com.seldato.book.fgm;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseListFragment_ViewBinder
  implements ViewBinder
{
  @Override
  public Unbinder bind(Finder finder, Object target, Object source)
  {
    return createUnbinder(finder, (BaseListFragment)target, source);
  }
  
  public Unbinder createUnbinder(Finder finder, BaseListFragment target, Object source)
  {
    return new ListFragmentBinder<>(target, finder, source);
  }
}
