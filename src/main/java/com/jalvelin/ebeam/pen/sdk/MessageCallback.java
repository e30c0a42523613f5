package com.jalvelin.ebeam.pen.sdk;

/** Callback for messages delivered by a CallbackHandler */
interface MessageCallback {
	/**
	 * A message has been received
	 * @param what Identifies the message
	 * @param arg1 Value of parameter 1
	 * @param arg2 Value of parameter 2
	 * @param obj Object attached to the message
	 */
	void onMessage (int what,int arg1, int arg2, Object obj);
}
