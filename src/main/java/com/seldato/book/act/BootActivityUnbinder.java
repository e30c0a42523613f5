/*
 * Binds the boot screen's video view and login button into the target's fields and nulls them
 * again in unbind, which throws if called a second time.
 */
package com.seldato.book.act;

import android.widget.Button;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class BootActivityUnbinder<T extends BootActivity> implements Unbinder {
    protected T target;

    public BootActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // The field is videoView but the id is boot_vv; binding goes by id, so renaming either
        // side must keep the two paired.
        target.videoView = finder.findRequiredViewAsType(source, R.id.boot_vv, "field 'videoView'", VideoView.class);
        target.loginBtn = finder.findRequiredViewAsType(source, R.id.login_btn, "field 'loginBtn'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.videoView = null;
        target.loginBtn = null;

        this.target = null;
    }
}
