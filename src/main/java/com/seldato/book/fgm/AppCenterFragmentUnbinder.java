/*
 * Connects an AppCenterFragment to its inflated views and later undoes that connection. The
 * constructor looks up three fields and five clickable rows through the Finder, which fails if a
 * required view is absent. It routes each row's click to target.OnClick with the clicked view, so
 * OnClick's switch on the id decides what happens. unbind clears the fields, removes the listeners
 * and drops the target.
 */
package com.seldato.book.fgm;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class AppCenterFragmentUnbinder<T extends AppCenterFragment>
  implements Unbinder
{
  private View aboutView;
  private View hintView;
  /**
   * Non-null from construction until unbind; unbind treats null as the mark that it has already
   * run.
   */
  protected T target;
  private View setView;
  private View suggestView;
  private View userView;
  
  public AppCenterFragmentUnbinder(final T target, Finder finder, Object source)
  {
    this.target = target;
    target.iv_head = finder.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_name = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.fl_device = finder.findRequiredViewAsType(source, R.id.fl_device, "field 'fl_device'", FrameLayout.class);
    this.userView = finder.findRequiredView(source, R.id.ll_user, "method 'OnClick'");
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable has run, so
    // rapid repeated taps fire once.
    this.userView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.OnClick(view);
      }
    });
    this.hintView = finder.findRequiredView(source, R.id.hint_item_layout, "method 'OnClick'");
    this.hintView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.OnClick(view);
      }
    });
    this.suggestView = finder.findRequiredView(source, R.id.suggest_item_layout, "method 'OnClick'");
    this.suggestView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.OnClick(view);
      }
    });
    this.setView = finder.findRequiredView(source, R.id.set_item_layout, "method 'OnClick'");
    this.setView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.OnClick(view);
      }
    });
    this.aboutView = finder.findRequiredView(source, R.id.about_item_layout, "method 'OnClick'");
    this.aboutView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.OnClick(view);
      }
    });
  }
  
  @Override
  public void unbind()
  {
    T boundTarget = this.target;
    // A second unbind throws instead of running again.
    if (boundTarget == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling these fields is what makes AppCenterFragment.refreshDevices return early once the
    // views are unbound.
    boundTarget.iv_head = null;
    boundTarget.tv_name = null;
    boundTarget.fl_device = null;
    this.userView.setOnClickListener(null);
    this.userView = null;
    this.hintView.setOnClickListener(null);
    this.hintView = null;
    this.suggestView.setOnClickListener(null);
    this.suggestView = null;
    this.setView.setOnClickListener(null);
    this.setView = null;
    this.aboutView.setOnClickListener(null);
    this.aboutView = null;
    this.target = null;
  }
}
