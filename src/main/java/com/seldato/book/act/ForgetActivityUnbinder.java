/*
 * Binds a button and a PhoneLayout into the target's modifyBtn and phoneView fields, then clears
 * both in unbind. No click handling is wired here.
 */
package com.seldato.book.act;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.PhoneLayout;

public class ForgetActivityUnbinder<T extends ForgetActivity> implements Unbinder {
    protected T target;

    public ForgetActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // The button comes from id bt_modify while the field is modifyBtn; the id, not the field
        // name, decides which view is bound.
        target.modifyBtn = finder.findRequiredViewAsType(source, R.id.bt_modify, "field 'modifyBtn'", Button.class);
        target.phoneView = finder.findRequiredViewAsType(source, R.id.phoneView, "field 'phoneView'", PhoneLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.modifyBtn = null;
        target.phoneView = null;

        this.target = null;
    }
}
