/*
 * Supplies the six rows of the manual correction list, each showing a prayer name and its saved
 * minute offset. The constructor reads the activity's context, so the activity must set that field
 * before building the adapter. Rows read the activity's preferences each time they are drawn, so
 * notifyDataSetChanged is enough to show a new offset.
 */
package com.zenlanor.muslim.pray;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;

final class AdjustNameAdapter extends BaseAdapter {
    final AdjuestPrayTimesActivity activity;
	public AdjustNameAdapter(AdjuestPrayTimesActivity adjuestPrayTimesActivity) {
		this.activity = adjuestPrayTimesActivity;
		// Prayers are numbered 1 to 6, hence i + 1.
		for(int i = 0;i<6;i++){
			names[i] = MuslimApplication.getInstance().getResources().getString(PrayerTimes.prayerNameResId(adjuestPrayTimesActivity.context,i+1));
		}
	}

	@Override
	public final int getCount() {
		return names.length;
	}

	@Override
	public final Object getItem(int position) {
		return names[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}


	/**
	 * The array initializer runs before the constructor body, so the loop above can fill it even
	 * though it is declared later.
	 */
	private String[] names = new String[6];

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity.context);
			convertView = inflater.inflate(R.layout.settings_pray_adjuest_listview_item, null);
		}
		if(names == null || names.length == 0) {
			return null;
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_settings_pray_adjuest_name);
		textView.setText(names[position]);
		TextView adjuesttimeTV = (TextView) convertView.findViewById(R.id.tv_settings_pray_adjuest_time); 
		// Position p reads key prayer_times_adjuest_(p+1), matching how the activity saves; a
		// missing key shows 0.
		adjuesttimeTV.setText(activity.prefs.getString("prayer_times_adjuest_"+(position+1), "0")+" "+activity.getString(R.string.setting_pray_adjuest_time_min));
		return convertView;
	}

}
