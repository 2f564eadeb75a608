/*
 * Abstract fragment base that only adds a public activity field, which nothing here assigns.
 */
package com.zenlanor.muslim;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public Activity activity;

}
