/*
 * Binds the registration screen's PhoneLayout, protocol text and register button into the target.
 * Clicks from those two views and from a get-code view go to the target's click(View) handler.
 * Views that are both fields and click sources are found once and then cast. Each clickable view
 * is also kept privately so unbind can remove its listener before releasing the target.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.PhoneLayout;

public class RegisterActivityUnbinder<T extends RegisterActivity> implements Unbinder {
    protected T target;

    private View protocolView;

    private View registerView;

    private View getCodeView;

    public RegisterActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.phoneView = finder.findRequiredViewAsType(source, R.id.phoneView, "field 'phoneView'", PhoneLayout.class);
        // The protocol view is found once, cast to TextView for protocolTV, and then given the
        // shared click listener.
        view = finder.findRequiredView(source, R.id.protocol_tv, "field 'protocolTV' and method 'click'");
        target.protocolTV = finder.castView(view, R.id.protocol_tv, "field 'protocolTV'", TextView.class);
        protocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // Same pattern as protocol_tv: one lookup, a cast to Button for registerBtn, then the
        // shared listener.
        view = finder.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'click'");
        target.registerBtn = finder.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // tv_getCode gets a listener but no target field, so getCodeView is the only reference to
        // it.
        view = finder.findRequiredView(source, R.id.tv_getCode, "method 'click'");
        getCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.phoneView = null;
        target.protocolTV = null;
        target.registerBtn = null;

        // Listeners are removed from all three clickable views, including the two whose target
        // fields were nulled above.
        protocolView.setOnClickListener(null);
        protocolView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        getCodeView.setOnClickListener(null);
        getCodeView = null;

        this.target = null;
    }
}
