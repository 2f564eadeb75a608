/*
 * Callbacks that PackageChangeDispatcher invokes with the affected package name.
 */
package com.zenlanor.muslim.receiver;

public interface PackageChangeListener {

	public void onPackageAdded(String packageName);

	public void onPackageRemoved(String packageName);
}
