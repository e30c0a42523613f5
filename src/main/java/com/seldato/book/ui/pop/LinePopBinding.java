/*
 * Looks up the six thickness ImageButtons of a LinePop in a source view and stores them in the
 * target's fields, then clears them again in unbind. Every lookup is required, so a layout missing
 * any of these ids fails during construction instead of leaving a null field.
 */
package com.seldato.book.ui.pop;

import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class LinePopBinding<T extends com.seldato.book.ui.pop.LinePop> implements Unbinder {

    protected T target;

    public LinePopBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.thickness_0 = finder.findRequiredViewAsType(source, R.id.thickness_0, "field \'thickness_0\'", ImageButton.class);
        target.thickness_1 = finder.findRequiredViewAsType(source, R.id.thickness_1, "field \'thickness_1\'", ImageButton.class);
        target.thickness_2 = finder.findRequiredViewAsType(source, R.id.thickness_2, "field \'thickness_2\'", ImageButton.class);
        target.thickness_3 = finder.findRequiredViewAsType(source, R.id.thickness_3, "field \'thickness_3\'", ImageButton.class);
        target.thickness_4 = finder.findRequiredViewAsType(source, R.id.thickness_4, "field \'thickness_4\'", ImageButton.class);
        target.thickness_5 = finder.findRequiredViewAsType(source, R.id.thickness_5, "field \'thickness_5\'", ImageButton.class);
    }

    /**
     * Clears all six fields so the popup no longer holds the views. Target is nulled last, which
     * marks the binding as used up, so a second call reaches the throw above.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.thickness_0 = null;
            target.thickness_1 = null;
            target.thickness_2 = null;
            target.thickness_3 = null;
            target.thickness_4 = null;
            target.thickness_5 = null;
            this.target = null;
        }
    }
}
