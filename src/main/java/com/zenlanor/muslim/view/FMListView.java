/*
 * A plain ListView that adds only the two-argument constructor used when inflating from a layout.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FMListView extends ListView {

	public FMListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

}
