/*
 * An EditText that catches the Back key before the input method sees it and finishes its host,
 * which must be a CardEditActivity, so a single Back press closes the screen.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenlanor.muslim.CardEditActivity;

public class CardEditText extends EditText {

	private Context context;

	public CardEditText(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((CardEditActivity) context).finish();
			return true;
		} else {
			return false;
		}
	}

}
