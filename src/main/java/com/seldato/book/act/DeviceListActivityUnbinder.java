/*
 * Binds the device list screen's one recycler view into the target's mRecyclerView field and nulls
 * it in unbind. The view is cast to the app's MyRecyclerView type, so the layout must declare that
 * class under this id.
 */
package com.seldato.book.act;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.recycle.MyRecyclerView;

public class DeviceListActivityUnbinder<T extends DeviceListActivity> implements Unbinder {
    protected T target;

    public DeviceListActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", MyRecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mRecyclerView = null;

        this.target = null;
    }
}
