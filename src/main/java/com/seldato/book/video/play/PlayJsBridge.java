/*
 * Exposes one showBar method to page JavaScript and forwards each call unchanged to the
 * BarListener given at construction.
 */
package com.seldato.book.video.play;

import android.webkit.JavascriptInterface;

/**
 * WEB端的事件
 */
public class PlayJsBridge {

	private BarListener listener;

	public PlayJsBridge(BarListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void showBar(boolean bar) {
		listener.showBar(bar);
	}

	public interface  BarListener{
		void showBar(boolean bar);
	}
}
