/*
 * Base for the app's fragments; it caches the host activity and turns visibility changes into
 * lazyLoad and onLazyStop calls. Pager visibility hints, show and hide changes, and resume and
 * pause all feed these same two hooks. lazyLoad forwards to the subclass's loadData, guarded by
 * the loaded flag, and onLazyStop is an empty hook that subclasses may override.
 */
package com.seldato.book.fgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity activity;

    protected boolean prepared = false;
    protected boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured in onCreate, when the fragment is already attached, so subclasses can use
        // activity from onCreateView on.
        this.activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached; loading then would have no
        // activity, so loading waits for onResume instead.
        if (!isAdded()) {
            return;
        }
        if (isVisibleToUser) {
            lazyLoad();
        } else {
            onLazyStop();
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The framework passes true when the fragment becomes hidden, so hiding calls onLazyStop
        // and showing calls lazyLoad.
        super.onHiddenChanged(isVisibleToUser);
        if (isVisibleToUser) {
            onLazyStop();
        } else {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that is both shown and marked visible to the user loads on resume;
        // onPause applies the same test before stopping.
        if (!isHidden() && getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            onLazyStop();
        }
    }

    // Calls loadData() only once
    protected void lazyLoad() {
        if (loaded || prepared) {
            return;
        }
        loadData();
        loaded = true;
    }

    protected abstract void loadData();

    protected void onLazyStop() {
    }

}
