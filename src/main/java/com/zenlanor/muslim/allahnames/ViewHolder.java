/*
 * Caches the four text views of one name row between getView calls.
 */
package com.zenlanor.muslim.allahnames;

import android.widget.TextView;

public final class ViewHolder {
	public TextView phoneticNameView;
	public TextView arabicNameView;
	public TextView meaningView;
	public TextView rankView;

}
