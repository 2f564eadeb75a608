/*
 * Holds one process-wide list of PackageChangeListener objects and passes package added or removed
 * events to each of them. InstallRecevier feeds in events, and listeners register or unregister
 * here.
 */
package com.zenlanor.muslim.receiver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PackageChangeDispatcher {
	private static PackageChangeDispatcher instance;
	private List<PackageChangeListener> listeners;
	private Context context;

	private PackageChangeDispatcher(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public synchronized static PackageChangeDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new PackageChangeDispatcher(context);
		}

		return instance;
	}

	public final boolean addListener(PackageChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<PackageChangeListener>();
		}
		// A listener already in the list is not added again and false is returned, so each
		// listener hears an event once.
		return !listeners.contains(listener) ? listeners.add(listener) : false;
	}

	public final void removeListener(PackageChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public final void notifyPackageAdded(String packageName) {
		if (listeners != null) {
			int size = listeners.size();
			if (size > 0) {
				// Walking from the last index down keeps a listener that removes itself
				// mid-callback from shifting the ones still to be called.
				for (int i = size - 1; i >= 0; i--) {
					PackageChangeListener listener = listeners.get(i);
					if (listener != null) {
						listener.onPackageAdded(packageName);
					}
				}
			}
		}
	}

	public final void notifyPackageRemoved(String packageName) {
		if (listeners != null) {
			int size = listeners.size();
			if (size > 0) {
				for (int i = size - 1; i >= 0; i--) {
					PackageChangeListener listener = listeners.get(i);
					if (listener != null) {
						listener.onPackageRemoved(packageName);
					}
				}
			}
		}
	}
}
