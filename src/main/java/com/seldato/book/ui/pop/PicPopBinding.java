/*
 * Attaches debounced click listeners to the photo, take and insert buttons of a PicPop, each
 * passing the click to the popup's onClick, and removes them in unbind. No view is stored on the
 * target. The binding itself holds the three views so it can detach their listeners later.
 */
package com.seldato.book.ui.pop;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class PicPopBinding<T extends com.seldato.book.ui.pop.PicPop> implements Unbinder {

    protected T target;
    private View photoView;
    private View takeView;
    private View insertView;

    public PicPopBinding(final T target, Finder finder, Object source) {
        this.target = target;
        // The description names only the method because no field is bound here; it is used to
        // describe the view if the id is not found.
        View photoView = finder.findRequiredView(source, R.id.bt_photo, "method \'onClick\'");
        this.photoView = photoView;
        photoView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.onClick(p_clickedView);
            }
        });
        View takeView = finder.findRequiredView(source, R.id.bt_take, "method \'onClick\'");
        this.takeView = takeView;
        takeView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.onClick(p_clickedView);
            }
        });
        View insertView = finder.findRequiredView(source, R.id.bt_insert, "method \'onClick\'");
        this.insertView = insertView;
        insertView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.onClick(p_clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws. The first call detaches all three listeners and then nulls target.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.photoView.setOnClickListener(null);
            this.photoView = null;
            this.takeView.setOnClickListener(null);
            this.takeView = null;
            this.insertView.setOnClickListener(null);
            this.insertView = null;
            this.target = null;
        }
    }
}
