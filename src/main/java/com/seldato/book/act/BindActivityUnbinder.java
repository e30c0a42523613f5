/*
 * Looks up the bind screen's text and image views by id and stores them in the target activity's
 * fields, then nulls those same fields in unbind. No listeners are set, so this class keeps no
 * views of its own, only the target reference. Each lookup uses findRequiredViewAsType, so a
 * missing id or a view of the wrong type makes the constructor throw before the later fields are
 * assigned.
 */
package com.seldato.book.act;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class BindActivityUnbinder<T extends BindActivity> implements Unbinder {
    protected T target;

    /**
     * Every id below is resolved from source during construction, so source must already hold the
     * inflated layout when this runs.
     */
    public BindActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // The quoted string only names the field in the error raised when the lookup fails; the
        // view is chosen by the id alone.
        target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_cotent = finder.findRequiredViewAsType(source, R.id.tv_cotent, "field 'tv_cotent'", TextView.class);
        target.iv_circle_1 = finder.findRequiredViewAsType(source, R.id.iv_circle_1, "field 'iv_circle_1'", ImageView.class);
        target.iv_circle_2 = finder.findRequiredViewAsType(source, R.id.iv_circle_2, "field 'iv_circle_2'", ImageView.class);
        target.iv_circle_3 = finder.findRequiredViewAsType(source, R.id.iv_circle_3, "field 'iv_circle_3'", ImageView.class);
        target.iv_ble_phone_connect = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_connect, "field 'iv_ble_phone_connect'", ImageView.class);
        target.iv_ble_phone_nodevice = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_nodevice, "field 'iv_ble_phone_nodevice'", ImageView.class);
        target.iv_ble_phone_bindfail = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_bindfail, "field 'iv_ble_phone_bindfail'", ImageView.class);
        target.iv_ble_phone_bindfail_confirm = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_bindfail_confirm, "field 'iv_ble_phone_bindfail_confirm'", ImageView.class);
        target.iv_ble_phone_bindsuc = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_bindsuc, "field 'iv_ble_phone_bindsuc'", ImageView.class);
        target.iv_ble_phone_close = finder.findRequiredViewAsType(source, R.id.iv_ble_phone_close, "field 'iv_ble_phone_close'", ImageView.class);
        target.tv_bt_1 = finder.findRequiredViewAsType(source, R.id.tv_bt_1, "field 'tv_bt_1'", TextView.class);
        target.tv_bt_2 = finder.findRequiredViewAsType(source, R.id.tv_bt_2, "field 'tv_bt_2'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local once, checked, and then every field set in the
        // constructor is nulled, one for one.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tv_title = null;
        target.tv_cotent = null;
        target.iv_circle_1 = null;
        target.iv_circle_2 = null;
        target.iv_circle_3 = null;
        target.iv_ble_phone_connect = null;
        target.iv_ble_phone_nodevice = null;
        target.iv_ble_phone_bindfail = null;
        target.iv_ble_phone_bindfail_confirm = null;
        target.iv_ble_phone_bindsuc = null;
        target.iv_ble_phone_close = null;
        target.tv_bt_1 = null;
        target.tv_bt_2 = null;

        // Nulling the target last releases the activity and makes any later unbind call hit the
        // "already cleared" check.
        this.target = null;
    }
}
