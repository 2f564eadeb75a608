/*
 * Hands the service object to binding clients through the binder.
 */
package com.zenlanor.muslim.mediaplay;

import android.os.Binder;

public final class MediaPlayBinder extends Binder {

	public MediaPlayBinder(MediaPlayService service) {
		this.service = service;
	}

	protected final MediaPlayService service;
}
