/*
 * Binds the title bar views of a TopTitleLayout from the source: a container, two image buttons, a
 * title image and three TextViews, plus a bottom line held as a plain View. Every lookup is
 * required and type checked except the last, which only checks presence. unbind clears all eight
 * fields and can be called once.
 */
package com.seldato.book.ui.layout;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class TopTitleLayoutUnbinder<T extends TopTitleLayout> implements Unbinder {
  protected T target;

  public TopTitleLayoutUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.title_layout = finder.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", LinearLayout.class);
    target.bt_left = finder.findRequiredViewAsType(source, R.id.bt_left, "field 'bt_left'", ImageView.class);
    target.bt_right = finder.findRequiredViewAsType(source, R.id.bt_right, "field 'bt_right'", ImageView.class);
    target.iv_title_top = finder.findRequiredViewAsType(source, R.id.iv_title_top, "field 'iv_title_top'", ImageView.class);
    target.tv_left = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
    target.tv_right = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.tv_title_top = finder.findRequiredViewAsType(source, R.id.tv_title_top, "field 'tv_title_top'", TextView.class);
    // findRequiredView returns an untyped View, so the view under this id may be of any class; no
    // cast is checked.
    target.tv_bottom_line = finder.findRequiredView(source, R.id.tv_bottom_line, "field 'tv_bottom_line'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_layout = null;
    target.bt_left = null;
    target.bt_right = null;
    target.iv_title_top = null;
    target.tv_left = null;
    target.tv_right = null;
    target.tv_title_top = null;
    target.tv_bottom_line = null;

    this.target = null;
  }
}
