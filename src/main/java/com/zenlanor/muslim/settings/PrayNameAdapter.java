/*
 * Shows the prayer-name styles from the pray_name_list string array as rows, each with a text
 * label and a check box. The check mark follows the code returned by the settings activity's
 * getPrayerNameSet, matched without regard to case. "generic" checks row 0, "ar" row 1, "zh" row
 * 2, "fr" row 3, "id" row 4 and "ru" row 5. Every other row is left unchecked.
 */
package com.zenlanor.muslim.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlanor.muslim.R;

final class PrayNameAdapter extends BaseAdapter {

	private String[] prayNames;
	private Context context;

	/**
	 * The owning activity is asked again on every getView call, so the check mark tracks its
	 * current choice whenever the list redraws.
	 */
	final SettingsActivity settingsActivity;
	
	public PrayNameAdapter(SettingsActivity settingsActivity, Context context) {
		this.settingsActivity = settingsActivity;
		this.context = context;
		prayNames = context.getResources().getStringArray(
				R.array.pray_name_list);
	}

	@Override
	public final int getCount() {
		return prayNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return getPrayName(position);
	}

	/**
	 * Returns null for an empty array; any other position must be in range, or the array access
	 * throws.
	 */
	private String getPrayName(int position) {
		if (prayNames == null || prayNames.length == 0) {
			return null;
		}
		return prayNames[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.settings_pray_listview_item, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.tv_settings_pray_item);
		String name = getPrayName(position);
		if (name == null) {
			return null;
		}
		tv.setText(name);
		String language = settingsActivity.getPrayerNameSet();
		// Every branch sets the box, the else included, because a recycled row keeps the checked
		// state of the row it showed before. Example: with "FR" set, row 3 is checked and rows 0
		// to 2, 4 and 5 are cleared.
		if (language.equalsIgnoreCase("zh") && position == 2) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else if (language.equalsIgnoreCase("ar") && position == 1) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else if (language.equalsIgnoreCase("generic") && position == 0) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else if (language.equalsIgnoreCase("fr") && position == 3) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else if (language.equalsIgnoreCase("id") && position == 4) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else if (language.equalsIgnoreCase("ru") && position == 5) {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(true);
		} else {
			((CheckBox) v.findViewById(R.id.setting_choice_cb)).setChecked(false);
		}
		return v;
	}

}
