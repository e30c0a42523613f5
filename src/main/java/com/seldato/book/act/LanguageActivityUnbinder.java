/*
 * Binds two check images into the target and sends clicks on two layouts to the target's single
 * OnClick(View) handler. The clicked view is passed along so the handler can tell the two layouts
 * apart. zhLayout and enLayout hold those layouts only so unbind can remove the listeners. Unbind
 * clears the images, then the listeners, then the target, and throws if run twice.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class LanguageActivityUnbinder<T extends LanguageActivity> implements Unbinder {
    protected T target;

    private View zhLayout;

    private View enLayout;

    public LanguageActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.iv_check_zh = finder.findRequiredViewAsType(source, R.id.iv_check_zh, "field 'iv_check_zh'", ImageView.class);
        target.iv_check_en = finder.findRequiredViewAsType(source, R.id.iv_check_en, "field 'iv_check_en'", ImageView.class);
        // Both lookups name the same method, OnClick; the listener passes v, which is the ll_ch
        // view here and the ll_en view below.
        view = finder.findRequiredView(source, R.id.ll_ch, "method 'OnClick'");
        zhLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_en, "method 'OnClick'");
        enLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.iv_check_zh = null;
        target.iv_check_en = null;

        // Removing the listener drops the reference from the view to the activity that the
        // anonymous listener holds through the captured target.
        zhLayout.setOnClickListener(null);
        zhLayout = null;
        enLayout.setOnClickListener(null);
        enLayout = null;

        this.target = null;
    }
}
