/*
 * Binds the two views of a PlayWebActivity to its fields by resource id, and clears them again on
 * unbind.
 */
package com.seldato.book.video.play;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.tencent.smtt.sdk.WebView;

public class PlayWebActivityBinding<T extends PlayWebActivity> implements Unbinder {
  protected T target;

  public PlayWebActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.topTitleLayout = finder.findRequiredViewAsType(source, R.id.topTitleLayout, "field 'topTitleLayout'", TopTitleLayout.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topTitleLayout = null;
    target.webView = null;

    this.target = null;
  }
}
