/*
 * Binds the settings screen's views to a SettingActivity and sends clicks from six views into its
 * single OnClick method. The three option text views, the switch and the seek bar are stored in
 * activity fields. Each clickable view is also kept in a private field of this binder, so unbind
 * can remove its listener. The three layouts are kept only here, not on the activity. OnClick
 * receives the clicked View and must tell the sources apart by it.
 */
package com.seldato.book.act;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.view.SwitchButton;

public class SettingActivityBinder<T extends SettingActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are held here as well as on the activity because unbind nulls the activity's
   * fields first and still needs these references to detach the listeners.
   */
  private View norView;

  private View pView;

  private View lView;

  private View userinfoLayoutView;

  private View cloudLayoutView;

  private View langLayoutView;

  public SettingActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Looking up and casting separately lets one lookup serve both the field and the click
    // listener. The description names both uses, so an error for a missing id reports both.
    View norTv = finder.findRequiredView(source, R.id.tv_o_nor, "field 'tv_o_nor' and method 'OnClick'");
    target.tv_o_nor = finder.castView(norTv, R.id.tv_o_nor, "field 'tv_o_nor'", TextView.class);
    norView = norTv;
    // DebouncingOnClickListener collapses rapid repeated clicks into one doClick, so a fast double
    // tap reaches OnClick once.
    norTv.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    View pTv = finder.findRequiredView(source, R.id.tv_o_p, "field 'tv_o_p' and method 'OnClick'");
    target.tv_o_p = finder.castView(pTv, R.id.tv_o_p, "field 'tv_o_p'", TextView.class);
    pView = pTv;
    pTv.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    View lTv = finder.findRequiredView(source, R.id.tv_o_l, "field 'tv_o_l' and method 'OnClick'");
    target.tv_o_l = finder.castView(lTv, R.id.tv_o_l, "field 'tv_o_l'", TextView.class);
    lView = lTv;
    lTv.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.sb_save = finder.findRequiredViewAsType(source, R.id.sb_save, "field 'sb_save'", SwitchButton.class);
    target.seekbar = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    // The layouts are only click targets and no activity field receives them, so this binder's own
    // fields are the only references kept for unbind.
    View userinfoLayoutView = finder.findRequiredView(source, R.id.userinfo_layout, "method 'OnClick'");
    this.userinfoLayoutView = userinfoLayoutView;
    userinfoLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    View cloudLayoutView = finder.findRequiredView(source, R.id.cloud_layout, "method 'OnClick'");
    this.cloudLayoutView = cloudLayoutView;
    cloudLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    View langLayoutView = finder.findRequiredView(source, R.id.lang_layout, "method 'OnClick'");
    this.langLayoutView = langLayoutView;
    langLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_o_nor = null;
    target.tv_o_p = null;
    target.tv_o_l = null;
    target.sb_save = null;
    target.seekbar = null;

    // Each listener is removed before its reference is dropped, so the views no longer route
    // clicks into an unbound activity.
    norView.setOnClickListener(null);
    norView = null;
    pView.setOnClickListener(null);
    pView = null;
    lView.setOnClickListener(null);
    lView = null;
    userinfoLayoutView.setOnClickListener(null);
    userinfoLayoutView = null;
    cloudLayoutView.setOnClickListener(null);
    cloudLayoutView = null;
    langLayoutView.setOnClickListener(null);
    langLayoutView = null;

    this.target = null;
  }
}
