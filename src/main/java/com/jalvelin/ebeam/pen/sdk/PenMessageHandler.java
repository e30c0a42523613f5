package com.jalvelin.ebeam.pen.sdk;

import android.os.Handler;
import android.os.Message;

import com.jalvelin.ebeam.pen.sdk.listener.PenMessageListener;

/** Message handler for notification from the pen */
class PenMessageHandler extends Handler {
	/** Listener for pen messages */
	private PenMessageListener listener;

	/** @see #setListener(PenMessageListener) */
	PenMessageListener getListener() {
		return listener;
	}

	/**
	 * Sets the status listener for the pen.
	 *
	 * @param listener Listener for pen messages.
	 */
	void setListener(PenMessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no listener set, pen messages are silently discarded.
		if (listener != null) {
			listener.onPenMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	}
}
