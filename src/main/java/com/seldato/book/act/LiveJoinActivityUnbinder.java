/*
 * Binds a TopTitleLayout and the room id EditText into the target and attaches a click listener to
 * the bt_left view. The listener calls the target's no-argument OnClick. backView keeps that view
 * only so unbind can detach the listener before releasing the target.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.TopTitleLayout;

public class LiveJoinActivityUnbinder<T extends LiveJoinActivity> implements Unbinder {
    protected T target;

    private View backView;

    public LiveJoinActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.topTitleLayout = finder.findRequiredViewAsType(source, R.id.topTitleLayout, "field 'topTitleLayout'", TopTitleLayout.class);
        target.et_roomId = finder.findRequiredViewAsType(source, R.id.et_roomId, "field 'et_roomId'", EditText.class);
        // bt_left is looked up directly in source, not through topTitleLayout, so it must be
        // findable by id from source; the clicked view is not passed on to OnClick.
        view = finder.findRequiredView(source, R.id.bt_left, "method 'OnClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topTitleLayout = null;
        target.et_roomId = null;

        // The listener is removed before backView is nulled, because the field is this class's
        // only reference to that view.
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
