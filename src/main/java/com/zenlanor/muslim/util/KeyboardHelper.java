/*
 * Hides the soft keyboard when a touch gesture starts. It uses the input method service taken from
 * the application instance, so that instance must exist before construction.
 */
package com.zenlanor.muslim.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.zenlanor.muslim.MuslimApplication;

public final class KeyboardHelper
{
    private InputMethodManager inputMethodManager;
    /**
     * Set once the keyboard has been hidden for the current gesture and cleared on ACTION_UP, so
     * each press sends at most one hide request.
     */
    private boolean keyboardHidden;

    public KeyboardHelper()
    {
        inputMethodManager = (InputMethodManager) MuslimApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public final void hideKeyboardOnTouch(MotionEvent motionEvent, IBinder windowToken)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!keyboardHidden)
                {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                    keyboardHidden = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                keyboardHidden = false;
                break;
        }
    }
}
