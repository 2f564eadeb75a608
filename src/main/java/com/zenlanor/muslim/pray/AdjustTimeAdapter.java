/*
 * Supplies the 121 minute offsets shown in the correction dialog and ticks the one saved for the
 * prayer the activity last selected. It keeps no list of its own. The constructor writes the
 * labels into the activity's offsetLabels array, and getView reads that array together with the
 * activity's preferences and selectedPrayer.
 */
package com.zenlanor.muslim.pray;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlanor.muslim.R;

final class AdjustTimeAdapter extends BaseAdapter {
    final AdjuestPrayTimesActivity activity;
	public AdjustTimeAdapter(AdjuestPrayTimesActivity adjuestPrayTimesActivity) {
		this.activity = adjuestPrayTimesActivity;
		String minuteSuffix = adjuestPrayTimesActivity.context.getString(R.string.setting_pray_adjuest_time_min);
		// Index i becomes i - 60, giving -60 at index 0, 0 at index 60 and 60 at index 120, each
		// followed by the minute suffix.
		for(int i = 0;i<121;i++){
			adjuestPrayTimesActivity.offsetLabels[i] = String.valueOf(i - 60)+minuteSuffix;
		}
	}

	@Override
	public final int getCount() {
		return activity.offsetLabels.length;
	}


	@Override
	public final Object getItem(int position) {
		return activity.offsetLabels[position];
	}


	@Override
	public final long getItemId(int position) {
		return position;
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity.context);
			convertView = inflater.inflate(R.layout.settings_pray_listview_item, null);
		}
		if(activity.offsetLabels == null || activity.offsetLabels.length == 0) {
			return null;
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_settings_pray_item);
		textView.setText(activity.offsetLabels[position]);
		// A missing key counts as "0", so the row at index 60 is ticked by default.
		String content = activity.prefs.getString("prayer_times_adjuest_"+activity.selectedPrayer, "0");
		// Both branches set the box because a recycled view keeps the checked state of the row it
		// showed before.
		if(content.equalsIgnoreCase(activity.offsetLabels[position].substring(0, activity.offsetLabels[position].indexOf(activity.getString(R.string.setting_pray_adjuest_time_min))))){
			CheckBox radioButton =(CheckBox) convertView.findViewById(R.id.setting_choice_cb);
			radioButton.setChecked(true);
		}else{
			CheckBox radioButton =(CheckBox) convertView.findViewById(R.id.setting_choice_cb);
			radioButton.setChecked(false);
		}
		return convertView;
	}

}
