/*
 * Assigns four required views, two RecButtons and two TextViews, from the source to the target's
 * fields, failing if any is missing or of the wrong type; unbind nulls them and throws if called a
 * second time.
 */
package com.seldato.book.ui.layout;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.view.RecButton;

public class RecHorizontalLayoutUnbinder<T extends RecHorizontalLayout> implements Unbinder {
  protected T target;

  public RecHorizontalLayoutUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.rb_left = finder.findRequiredViewAsType(source, R.id.rb_left, "field 'rb_left'", RecButton.class);
    target.rb_right = finder.findRequiredViewAsType(source, R.id.rb_right, "field 'rb_right'", RecButton.class);
    target.tv_center = finder.findRequiredViewAsType(source, R.id.tv_center, "field 'tv_center'", TextView.class);
    target.tv = finder.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rb_left = null;
    target.rb_right = null;
    target.tv_center = null;
    target.tv = null;

    // Clearing target is what makes a second unbind reach the IllegalStateException above.
    this.target = null;
  }
}
