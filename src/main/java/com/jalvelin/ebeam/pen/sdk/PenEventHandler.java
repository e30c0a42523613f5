package com.jalvelin.ebeam.pen.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvelin.ebeam.pen.sdk.listener.PenEventListener;

/** Used to get pen events */
class PenEventHandler extends Handler{
	
	/** Listener for pen events */
	private PenEventListener listener;
	
	/** Creates a PenEventHandler */
	PenEventHandler() {
		// Binds to the Looper of the creating thread, so that thread must have one.
		super();
	}
	
	/**
	 * Creates a PenEventHandler linked to the <code>Looper</code>
	 * @param looper The <code>Looper</code> that will be used to process <code>Messages</code>
	 */
	PenEventHandler(Looper looper) {
		// Messages are delivered on the given looper's thread, so the listener runs there.
		super(looper);
	}

	/** @see #setListener(PenEventListener) */
	PenEventListener getListener() {
		return listener;
	}

	/**
	 * Sets the listener for pen events
	 * @param listener <code>PenEventListener</code> that will receive the events
	 */
	void setListener(PenEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arriving before a listener is set are discarded, not queued.
		if (listener != null) {
			listener.onPenEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	}
}
