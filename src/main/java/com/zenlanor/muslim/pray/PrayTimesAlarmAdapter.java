/*
 * Supplies the rows of the adhan choice list, reading the names, the selected choice and the
 * download state of each row straight from the owning activity's fields. Each row shows a name, an
 * alarm icon chosen by position, and a marker: selected, needs download, or a round progress bar
 * while a download runs. The selection uses the same "prayer_times_alarmid_" key and defaults as
 * AdhanSettings, 0 for prayer type 2 and 1 otherwise, so a row index equals a stored choice. Rows
 * from index 3 up are download rows, and alarmItems is read at the same position, so it must line
 * up with alarmTypes.
 */
package com.zenlanor.muslim.pray;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.view.RoundProgressBar;

final class PrayTimesAlarmAdapter extends BaseAdapter
{
	final PrayTimesAlarmActivity activity;
	
	public PrayTimesAlarmAdapter(PrayTimesAlarmActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		return activity.alarmTypes.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return activity.alarmTypes[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are simply the row positions.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A view is inflated only when the list offers none to reuse; a reused row keeps
			// whatever state its earlier position left unless a branch below sets it.
			convertView = LayoutInflater.from(activity.context).inflate(R.layout.activity_pray_times_alarm_list_item, null);
		}
		TextView tvAdhanName = (TextView) convertView.findViewById(R.id.tv_adhan_name_list_item);
		ImageView ivSelected = (ImageView) convertView.findViewById(R.id.iv_adhan_selected_list_item);
		RoundProgressBar progress = (RoundProgressBar)convertView.findViewById(R.id.prayer_preview_alarm_progress);
		ImageView ivAlarm = (ImageView)convertView.findViewById(R.id.iv_adhan_alarm_list_item);
		if (activity.alarmTypes == null || activity.alarmTypes.length == 0) {
			return null;
		}
		tvAdhanName.setText(activity.alarmTypes[position]);
		// Position 0 gets a gray icon, position 1 its own green default icon, and every later
		// position the plain green one.
		if(position == 0){
			ivAlarm.setBackgroundResource(R.drawable.prayer_alarm_gray);
		}else if(position == 1){
			ivAlarm.setBackgroundResource(R.drawable.prayer_alarm_green_default);
		}else{
			ivAlarm.setBackgroundResource(R.drawable.prayer_alarm_green);
		}
		ivSelected.setBackgroundColor(255);
		int selected = activity.prefs.getInt("prayer_times_alarmid_" + activity.prayerType, 1);
		if(activity.prayerType == 2){
			selected = activity.prefs.getInt("prayer_times_alarmid_" + activity.prayerType, 0);
		}
		// Example: prayer type 2 with nothing stored marks row 0; any other type with nothing
		// stored marks row 1.
		if (selected == position){
			ivSelected.setBackgroundResource(R.drawable.prayer_time_alarm_selected);
			progress.setVisibility(View.GONE);
			tvAdhanName.setTextColor(activity.context.getResources().getColor(R.color.text_color_green));
		}else{
			tvAdhanName.setTextColor(activity.context.getResources().getColor(R.color.text_color_black));
		}
		// This check runs after the selection check, so a missing download row shows the download
		// marker even when it is the stored choice.
		if(position >= 3 && !activity.isAlarmDownloaded(position)){
			ivSelected.setBackgroundResource(R.drawable.prayer_time_alarm_down_load);
			progress.setVisibility(View.GONE);
		}
		if( activity.alarmItems == null || activity.alarmItems.size() == 0){
			return null;
		}
		PrayTimesAlarmItem item = activity.alarmItems.get(position);
		// The bar shows only while a download is running and not yet finished; otherwise the bar
		// is hidden and the marker is shown.
		if( position >= 3 && item.isDownloading() && !item.downloaded){
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(item.getProgress());
		}else{
			progress.setVisibility(View.GONE);
			ivSelected.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
