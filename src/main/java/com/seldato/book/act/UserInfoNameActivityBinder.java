/*
 * Binds the single name EditText of a UserInfoNameActivity and clears it on unbind. The lookup is
 * required, and calling unbind twice throws because the first call already set target to null.
 */
package com.seldato.book.act;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class UserInfoNameActivityBinder<T extends UserInfoNameActivity> implements Unbinder {
  protected T target;

  public UserInfoNameActivityBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.nameEt = finder.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameEt = null;

    this.target = null;
  }
}
