/*
 * Single-method callback a caller invokes to report changed data.
 */
package com.zenlanor.muslim.quran;

public interface DataChangedListener {

	public void onDataChanged();

}
