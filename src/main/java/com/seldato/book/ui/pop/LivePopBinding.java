/*
 * Connects a LivePop to its layout by finding thirteen views by id and storing them in the popup's
 * fields. Clicks on the room id, link and start text views and on the public and private rows all
 * go to the popup's single OnClick method. DebouncingOnClickListener drops rapid repeat clicks,
 * and the clicked view is passed on so that one method can tell the five sources apart. The
 * binding keeps its own references to those five views so unbind can detach their listeners after
 * clearing the target's fields. unbind may run only once.
 */
package com.seldato.book.ui.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class LivePopBinding<T extends com.seldato.book.ui.pop.LivePop> implements Unbinder {

    protected T target;
    /**
     * These five fields exist only so unbind can remove the listeners set on the same views.
     */
    private View roomIdView;
    private View linkView;
    private View startView;
    private View publicView;
    private View privateView;

    public LivePopBinding(final T target, Finder finder, Object source) {
        this.target = target;
        // findRequiredView fails if the id is not found, and castView checks the type before the
        // field is assigned. The untyped View is kept for unbind.
        View roomIdView = finder.findRequiredView(source, R.id.tv_roomid, "field \'tv_roomid\' and method \'OnClick\'");
        target.tv_roomid = finder.castView(roomIdView, R.id.tv_roomid, "field \'tv_roomid\'", TextView.class);
        this.roomIdView = roomIdView;
        // Each of the five listeners calls the same target.OnClick, passing the clicked view so
        // the popup can tell which one it was.
        roomIdView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.OnClick(p_clickedView);
            }
        });
        View linkView = finder.findRequiredView(source, R.id.tv_link, "field \'tv_link\' and method \'OnClick\'");
        target.tv_link = finder.castView(linkView, R.id.tv_link, "field \'tv_link\'", TextView.class);
        this.linkView = linkView;
        linkView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.OnClick(p_clickedView);
            }
        });
        View startView = finder.findRequiredView(source, R.id.tv_start, "field \'tv_start\' and method \'OnClick\'");
        target.tv_start = finder.castView(startView, R.id.tv_start, "field \'tv_start\'", TextView.class);
        this.startView = startView;
        startView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.OnClick(p_clickedView);
            }
        });
        View publicView = finder.findRequiredView(source, R.id.rl_public, "field \'rl_public\' and method \'OnClick\'");
        target.rl_public = finder.castView(publicView, R.id.rl_public, "field \'rl_public\'", RelativeLayout.class);
        this.publicView = publicView;
        publicView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.OnClick(p_clickedView);
            }
        });
        // The icon and title views inside the public row are only looked up and stored; no click
        // handler is set on them here.
        target.iv_public = finder.findRequiredViewAsType(source, R.id.iv_public, "field \'iv_public\'", ImageView.class);
        target.iv_public_select = finder.findRequiredViewAsType(source, R.id.iv_public_select, "field \'iv_public_select\'", ImageView.class);
        target.iv_public_title = finder.findRequiredViewAsType(source, R.id.iv_public_title, "field \'iv_public_title\'", TextView.class);
        target.iv_public_title_ = finder.findRequiredViewAsType(source, R.id.iv_public_title_, "field \'iv_public_title_\'", TextView.class);
        View privateView = finder.findRequiredView(source, R.id.rl_private, "field \'rl_private\' and method \'OnClick\'");
        target.rl_private = finder.castView(privateView, R.id.rl_private, "field \'rl_private\'", RelativeLayout.class);
        this.privateView = privateView;
        privateView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p_clickedView) {
                target.OnClick(p_clickedView);
            }
        });
        // Same for the private row: these four views are stored without click handlers.
        target.iv_private = finder.findRequiredViewAsType(source, R.id.iv_private, "field \'iv_private\'", ImageView.class);
        target.iv_private_select = finder.findRequiredViewAsType(source, R.id.iv_private_select, "field \'iv_private_select\'", ImageView.class);
        target.iv_private_title = finder.findRequiredViewAsType(source, R.id.iv_private_title, "field \'iv_private_title\'", TextView.class);
        target.iv_private_title_ = finder.findRequiredViewAsType(source, R.id.iv_private_title_, "field \'iv_private_title_\'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the null check and the clearing below work on one reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.tv_roomid = null;
            target.tv_link = null;
            target.tv_start = null;
            target.rl_public = null;
            target.iv_public = null;
            target.iv_public_select = null;
            target.iv_public_title = null;
            target.iv_public_title_ = null;
            target.rl_private = null;
            target.iv_private = null;
            target.iv_private_select = null;
            target.iv_private_title = null;
            target.iv_private_title_ = null;
            // Listeners are removed before the references are dropped, so the views no longer call
            // into a popup whose fields are now null.
            this.roomIdView.setOnClickListener(null);
            this.roomIdView = null;
            this.linkView.setOnClickListener(null);
            this.linkView = null;
            this.startView.setOnClickListener(null);
            this.startView = null;
            this.publicView.setOnClickListener(null);
            this.publicView = null;
            this.privateView.setOnClickListener(null);
            this.privateView = null;
            // Nulling target last marks the binding as cleared for the check at the top.
            this.target = null;
        }
    }
}
