/*
 * Binds the WebView and ProgressBar of a WebActivity from the source view hierarchy and releases
 * both references on unbind. Both lookups are required, and a second unbind throws because the
 * first one clears target.
 */
package com.seldato.book.act;

import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;

public class WebActivityBinder<T extends WebActivity> implements Unbinder {
  protected T target;

  public WebActivityBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.progressBar = null;

    this.target = null;
  }
}
