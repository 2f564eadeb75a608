/*
 * Feeds the calculation_method string array to a list, one row per name, and ticks the row whose
 * position equals the stored "prayer_times_calculation" index. That index is read through the
 * owning SettingsActivity's prefs, and is 3 when nothing is stored. A row's position serves as its
 * item id and as the stored value.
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

final class CalculationMethodAdapter extends BaseAdapter {
	
	/**
	 * Held so every getView reads the current preference, so the tick follows the stored value
	 * each time rows are rebound.
	 */
	final SettingsActivity settingsActivity;
	private Context context;
	private String[] methodNames;

	public CalculationMethodAdapter(SettingsActivity settingsActivity, Context context) {
		this.settingsActivity = settingsActivity;
		this.context = context;
		
		methodNames = context.getResources().getStringArray(R.array.calculation_method);
	}

	@Override
	public final int getCount() {
		return methodNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return methodNames[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.settings_pray_listview_item, null);
		}
		if(methodNames == null || methodNames.length == 0 ) {
			return null;
		}
		
		TextView calcMethodName = (TextView) view.findViewById(R.id.tv_settings_pray_item);
		calcMethodName.setText(methodNames[position]);
		
		// The box is set both ways on each bind because a recycled convertView may still carry the
		// previous row's tick. For example, with no value stored, only position 3 ends up checked.
		if(position == settingsActivity.prefs.getInt("prayer_times_calculation",3)){
			((CheckBox)view.findViewById(R.id.setting_choice_cb)).setChecked(true);
		}else{
			((CheckBox)view.findViewById(R.id.setting_choice_cb)).setChecked(false);
		}
		
		return view;
	}

}
