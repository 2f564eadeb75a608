/*
 * Builds the one-line text views that the home screen's banner TextSwitcher swaps between: each
 * fills its FrameLayout parent, is vertically centred, 12sp, in the title colour, and ends with an
 * ellipsis when the message is too long.
 */
package com.zenlanor.muslim;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class BannerTextFactory implements ViewSwitcher.ViewFactory {

	BannerTextFactory(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final View makeView() {
		// A new view is made on each call; a ViewSwitcher asks its factory for two of them.
		final TextView tv = new TextView(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(params);
		tv.setMaxLines(1);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(activity.getResources().getColor(R.color.title_color));
		return tv;
	}

	final MainActivity activity;
}
