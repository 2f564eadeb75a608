package com.zenlanor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that drops every MOVE event before dispatch, so finger movement never scrolls it,
 * while DOWN, UP and other actions pass through.
 */
public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
