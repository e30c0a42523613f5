/*
 * Binds the child views of a PhoneLayout into its fields and later clears them. The constructor
 * looks up each view by resource id through the given Finder and stores it directly in the
 * target's fields, so the layout must already contain every listed id. unbind() nulls those same
 * fields and drops the target reference. It can run only once: a second call finds the target gone
 * and throws.
 */
package com.seldato.book.ui.layout;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class PhoneLayout_Unbinder<T extends PhoneLayout> implements Unbinder {
  /**
   * The bound layout. The constructor sets it and unbind() clears it, and the null value is what
   * marks this unbinder as already released.
   */
  protected T target;

  public PhoneLayout_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of the wrong class for the typed lookups,
    // fails here with the quoted field name in the message instead of leaving a null field.
    target.v_line = finder.findRequiredView(source, R.id.line, "field 'v_line'");
    target.tv_countryCode = finder.findRequiredViewAsType(source, R.id.tv_countryCode, "field 'tv_countryCode'", TextView.class);
    target.pwdLayout = finder.findRequiredViewAsType(source, R.id.pwdLayout, "field 'pwdLayout'", TextInputLayout.class);
    target.tv_phone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_pwd = finder.findRequiredViewAsType(source, R.id.tv_pwd, "field 'tv_pwd'", TextView.class);
    target.tv_pwdset = finder.findRequiredViewAsType(source, R.id.tv_pwdset, "field 'tv_pwdset'", TextView.class);
    target.tv_code = finder.findRequiredViewAsType(source, R.id.tv_code, "field 'tv_code'", TextView.class);
    target.tv_getCode = finder.findRequiredViewAsType(source, R.id.tv_getCode, "field 'tv_getCode'", TextView.class);
    target.et_phone = finder.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_pwd = finder.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    target.et_pwdset = finder.findRequiredViewAsType(source, R.id.et_pwdset, "field 'et_pwdset'", EditText.class);
    target.et_code = finder.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the null check and the clearing below act on one reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.v_line = null;
    target.tv_countryCode = null;
    target.pwdLayout = null;
    target.tv_phone = null;
    target.tv_pwd = null;
    target.tv_pwdset = null;
    target.tv_code = null;
    target.tv_getCode = null;
    target.et_phone = null;
    target.et_pwd = null;
    target.et_pwdset = null;
    target.et_code = null;

    // Clearing this reference is what makes a repeated unbind() throw at the check above.
    this.target = null;
  }
}
