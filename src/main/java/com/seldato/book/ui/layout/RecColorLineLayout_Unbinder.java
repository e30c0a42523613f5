/*
 * Attaches a RecColorLineLayout to its line button and five colour image buttons, found by id
 * through the Finder, and releases them again. Binding happens once in the constructor. unbind()
 * nulls the same six fields and the target, and a second unbind() throws IllegalStateException.
 */
package com.seldato.book.ui.layout;

import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.view.RecButton;

public class RecColorLineLayout_Unbinder<T extends RecColorLineLayout> implements Unbinder {
  protected T target;

  public RecColorLineLayout_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Looked up as RecButton, so the view with this id must be of that class or the lookup fails.
    target.rc_line = finder.findRequiredViewAsType(source, R.id.rc_line, "field 'rc_line'", RecButton.class);
    target.ib_black = finder.findRequiredViewAsType(source, R.id.ib_black, "field 'ib_black'", ImageButton.class);
    target.ib_blue = finder.findRequiredViewAsType(source, R.id.ib_blue, "field 'ib_blue'", ImageButton.class);
    target.ib_red = finder.findRequiredViewAsType(source, R.id.ib_red, "field 'ib_red'", ImageButton.class);
    target.ib_yellow = finder.findRequiredViewAsType(source, R.id.ib_yellow, "field 'ib_yellow'", ImageButton.class);
    target.ib_green = finder.findRequiredViewAsType(source, R.id.ib_green, "field 'ib_green'", ImageButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rc_line = null;
    target.ib_black = null;
    target.ib_blue = null;
    target.ib_red = null;
    target.ib_yellow = null;
    target.ib_green = null;

    // After this the unbinder holds no layout and cannot be reused.
    this.target = null;
  }
}
