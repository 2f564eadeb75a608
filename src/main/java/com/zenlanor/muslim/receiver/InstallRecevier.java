/*
 * Turns package install and removal broadcasts into calls on the shared PackageChangeDispatcher,
 * passing along the package name; any other action is ignored.
 */
package com.zenlanor.muslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenlanor.muslim.util.Logger;

public class InstallRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebugTag("InstallRecevier", ":" + System.currentTimeMillis());
		// The application context is passed because the singleton keeps whatever context creates
		// it, and the receiver's own context is short-lived.
		PackageChangeDispatcher dispatcher = PackageChangeDispatcher.getInstance(context.getApplicationContext());

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Uri uri = intent.getData();
				// For a data URI like "package:com.example.app", the scheme-specific part is the
				// bare package name.
				String packageName = uri.getSchemeSpecificPart();
				dispatcher.notifyPackageAdded(packageName);
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Uri uri = intent.getData();
				String packageName = uri.getSchemeSpecificPart();
				dispatcher.notifyPackageRemoved(packageName);
			}
		}
	}

}
