/*
 * Assigns the main screen's two FrameLayouts, a NoScrollViewPager and a CustomTabLayout to the
 * target's fields, then clears them in unbind. This class does not connect the pager and the tab
 * layout to each other.
 */
package com.seldato.book.act;

import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.NoScrollViewPager;
import com.seldato.book.ui.layout.CustomTabLayout;

public class MainActivityUnbinder<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.fl_bottom = finder.findRequiredViewAsType(source, R.id.fl_bottom, "field 'fl_bottom'", FrameLayout.class);
        target.fl_editor = finder.findRequiredViewAsType(source, R.id.fl_editor, "field 'fl_editor'", FrameLayout.class);
        // The field viewPager is bound from the id view_pager; the id spelling differs from the
        // field name.
        target.viewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NoScrollViewPager.class);
        target.tabLayout = finder.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", CustomTabLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws because the first call nulled the target reference.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.fl_bottom = null;
        target.fl_editor = null;
        target.viewPager = null;
        target.tabLayout = null;

        this.target = null;
    }
}
