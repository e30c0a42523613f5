/*
 * Binds the five views of the user info screen, a head image and four text views, into
 * UserInfoActivity fields, and nulls the same fields on unbind. Every lookup is required, so a
 * layout that lacks any of these ids makes the constructor throw. unbind can run only once; after
 * it, target is null and another call throws.
 */
package com.seldato.book.act;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class UserInfoActivityBinder<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  public UserInfoActivityBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.headIV = finder.findRequiredViewAsType(source, R.id.head_iv, "field 'headIV'", ImageView.class);
    target.nameTV = finder.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTV'", TextView.class);
    target.sexTV = finder.findRequiredViewAsType(source, R.id.sex_tv, "field 'sexTV'", TextView.class);
    target.wechatTV = finder.findRequiredViewAsType(source, R.id.wechat_tv, "field 'wechatTV'", TextView.class);
    target.accountTV = finder.findRequiredViewAsType(source, R.id.account_tv, "field 'accountTV'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIV = null;
    target.nameTV = null;
    target.sexTV = null;
    target.wechatTV = null;
    target.accountTV = null;

    this.target = null;
  }
}
