/*
 * Forwards each Message's what, arg1, arg2 and obj to the MessageCallback, and drops messages
 * while no callback is set.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
	private MessageCallback callback;

	void setCallback (MessageCallback callback) {
		this.callback = callback;
	}

	public void handleMessage (Message msg) {
		if (callback != null) {
			callback.onMessage (msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	}
}
