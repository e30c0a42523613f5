/*
 * Binds the login screen's PhoneLayout and forget text view, and sends clicks from four views to
 * the target's single click(View) handler. The forget view is both a target field and a click
 * source, so it is found once with findRequiredView and then cast. The other three views are held
 * only in private fields so unbind can remove their listeners. Unbind throws if the bindings were
 * already cleared.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.PhoneLayout;

public class LoginActivityUnbinder<T extends LoginActivity> implements Unbinder {
    protected T target;

    private View forgetView;

    private View loginView;

    private View registerView;

    private View wechatView;

    public LoginActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.phoneView = finder.findRequiredViewAsType(source, R.id.phoneView, "field 'phoneView'", PhoneLayout.class);
        // One lookup serves both the field and the listener; the description names both uses so a
        // failed lookup reports each.
        view = finder.findRequiredView(source, R.id.forget_tv, "field 'forget_tv' and method 'click'");
        // castView checks the view already found against TextView instead of searching again; a
        // view of any other type fails here.
        target.forget_tv = finder.castView(view, R.id.forget_tv, "field 'forget_tv'", TextView.class);
        forgetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener forwards the clicked view, so click can tell the four sources
                // apart only by the view it receives.
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.login_btn, "method 'click'");
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.register_tv, "method 'click'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.wechat_ib, "method 'click'");
        wechatView = view;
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
        target.forget_tv = null;

        // forgetView and target.forget_tv are the same view; the target field was cleared above,
        // but this private reference holds it until it is nulled here.
        forgetView.setOnClickListener(null);
        forgetView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;

        this.target = null;
    }
}
