/*
 * Dispatches worker messages: what 1 calls finish with the first argument, what 2 passes all
 * arguments to onProgress, and other values are ignored.
 */
package com.zenlanor.muslim.bitmapfetcher;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		TaskParams message = (TaskParams) msg.obj;

		switch (msg.what) {
		case 1:
			message.worker.finish(message.args[0]);
			break;
		case 2:
			message.worker.onProgress(message.args);
			break;
		default:
			break;
		}
	}
}
