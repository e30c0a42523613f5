/*
 * Binds the about screen's version text view into the target and wires four clickable views to the
 * target's version, score, protocol and privacy handlers, then undoes all of it in unbind. The
 * constructor looks up each view by id through the Finder. Each listener calls the matching
 * no-argument method on the target captured at construction. The four private View fields exist
 * only so unbind can clear the listeners it set. Unbind works once; a second call throws.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class AboutActivityUnbinder<T extends AboutActivity> implements Unbinder {
    protected T target;

    private View versionView;

    private View scoreView;

    private View protocolView;

    private View privacyView;

    public AboutActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        // One local is reused for each clickable view, so each view is copied into its own field
        // right away, before the next lookup overwrites the local.
        View view;
        target.tv_version = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
        view = finder.findRequiredView(source, R.id.ll_version, "method 'version'");
        versionView = view;
        // The target parameter is final so this anonymous listener can capture it; doClick ignores
        // the clicked view and just calls version on the target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.version();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_score, "method 'score'");
        scoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.score();
            }
        });
        view = finder.findRequiredView(source, R.id.protocol_tv, "method 'protocol'");
        protocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.protocol();
            }
        });
        view = finder.findRequiredView(source, R.id.privacy_tv, "method 'privacy'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.privacy();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // This check fires on any second call because the last step below nulls this.target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tv_version = null;

        // Each listener is removed before its field is nulled, since the field is the only handle
        // this class keeps on that view.
        versionView.setOnClickListener(null);
        versionView = null;
        scoreView.setOnClickListener(null);
        scoreView = null;
        protocolView.setOnClickListener(null);
        protocolView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;

        this.target = null;
    }
}
