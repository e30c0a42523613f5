/*
 * Assigns the device screen's three text views and a button to the target's fields, then clears
 * them in unbind. The button is only stored as a field; this class attaches no click listener to
 * it.
 */
package com.seldato.book.act;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class DeviceActivityUnbinder<T extends DeviceActivity> implements Unbinder {
    protected T target;

    public DeviceActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.tv_model = finder.findRequiredViewAsType(source, R.id.tv_model, "field 'tv_model'", TextView.class);
        target.tv_device = finder.findRequiredViewAsType(source, R.id.tv_device, "field 'tv_device'", TextView.class);
        target.tv_firmware = finder.findRequiredViewAsType(source, R.id.tv_firmware, "field 'tv_firmware'", TextView.class);
        // bt_unbind is a view field on the activity and has nothing to do with this class's unbind
        // method.
        target.bt_unbind = finder.findRequiredViewAsType(source, R.id.bt_unbind, "field 'bt_unbind'", Button.class);
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so the call throws instead of clearing the
        // fields twice.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tv_model = null;
        target.tv_device = null;
        target.tv_firmware = null;
        target.bt_unbind = null;

        this.target = null;
    }
}
