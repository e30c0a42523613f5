/*
 * Fills seven view fields of a RecOperateLayout from the source: the operate container, five
 * RecButtons and a RecColorLineLayout. Each lookup is required, so a missing id or a view of
 * another class fails construction. unbind sets all seven back to null and then clears target so
 * that a repeat call throws.
 */
package com.seldato.book.ui.layout;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.view.RecButton;

public class RecOperateLayoutUnbinder<T extends RecOperateLayout> implements Unbinder {
  protected T target;

  public RecOperateLayoutUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.ll_operate = finder.findRequiredViewAsType(source, R.id.ll_operate, "field 'll_operate'", LinearLayout.class);
    target.rb_insert = finder.findRequiredViewAsType(source, R.id.rb_insert, "field 'rb_insert'", RecButton.class);
    target.rb_script = finder.findRequiredViewAsType(source, R.id.rb_script, "field 'rb_script'", RecButton.class);
    target.rb_light = finder.findRequiredViewAsType(source, R.id.rb_light, "field 'rb_light'", RecButton.class);
    target.rb_wipe = finder.findRequiredViewAsType(source, R.id.rb_wipe, "field 'rb_wipe'", RecButton.class);
    target.rb_move = finder.findRequiredViewAsType(source, R.id.rb_move, "field 'rb_move'", RecButton.class);
    // The field is typed as the custom RecColorLineLayout, so the view under this id must be that
    // class or a subclass.
    target.colorLineLayout = finder.findRequiredViewAsType(source, R.id.colorLineLayout, "field 'colorLineLayout'", RecColorLineLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_operate = null;
    target.rb_insert = null;
    target.rb_script = null;
    target.rb_light = null;
    target.rb_wipe = null;
    target.rb_move = null;
    target.colorLineLayout = null;

    this.target = null;
  }
}
