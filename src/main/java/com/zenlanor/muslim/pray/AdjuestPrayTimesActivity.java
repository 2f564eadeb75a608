/*
 * Lets the user shift each of six prayer times by a manual offset of -60 to 60 minutes. The main
 * list shows one row per prayer. Tapping a row opens a dialog listing every offset, with the saved
 * one already chosen. Picking an offset stores it as text under prayer_times_adjuest_<prayer> in
 * the default shared preferences, reschedules the prayer alarms and refreshes both lists. The two
 * adapters read this activity's fields directly, so prefs, context, offsetLabels and
 * selectedPrayer must be set before they draw.
 */
package com.zenlanor.muslim.pray;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

public class AdjuestPrayTimesActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	SharedPreferences prefs;
	private ListView listView;
	/**
	 * 副菜单
	 */
    AlertDialog2 dialog;
    AdjustNameAdapter nameAdapter;
    AdjustTimeAdapter adjustAdapter;
    /**
     * Holds the 121 offset labels shared with AdjustTimeAdapter, which fills them in its
     * constructor; the entries stay null until the first dialog opens.
     */
    String[] offsetLabels = new String[121];
    /**
     * One-based prayer number (list position plus one) that forms the preference key suffix, so
     * the first row edits prayer_times_adjuest_1; AdjustTimeAdapter also reads it to tick the
     * saved offset.
     */
    int selectedPrayer;
    Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_adjuest_pray_times);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		context = this;
		listView = (ListView) this.findViewById(R.id.lv_adjuest_pray_times_settings);
		nameAdapter = new AdjustNameAdapter(this);
		listView.setAdapter(nameAdapter);
		listView.setOnItemClickListener(this);
		setTitle(R.string.setting_manual_corr);
		this.initBackButton();
		this.hideRightIcon1();
		this.hideShareIcon();
		this.hideMoreIcon();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPrayer = position + 1;
		if (!this.isFinishing()) {
			
			AlertBuilder builder = new AlertBuilder(this);

			builder.setTitle(R.string.setting_manual_corr_dlg);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			View textLayout = inflater.inflate(
					R.layout.settings_pray_listview, null);

			ListView listView = (ListView)textLayout.findViewById(R.id.lv_settings_pray);
			// Creating this adapter fills offsetLabels, so the lookup loop below must run after
			// it, or substring would be called on null labels.
			adjustAdapter = new AdjustTimeAdapter(this);
			listView.setAdapter(adjustAdapter);
			listView.setOnItemClickListener(itemListener);
			// The loop compares the stored text with each label's part before the minute suffix; a
			// stored "5" matches index 65 (65 - 60), and 56 is kept only when no label matches.
			int choice = 56;
			String str = prefs.getString("prayer_times_adjuest_"+selectedPrayer, "0");
			for(int i = 0;i<121;i++){
				if(str.equalsIgnoreCase(offsetLabels[i].substring(0, offsetLabels[i].indexOf(getString(R.string.setting_pray_adjuest_time_min))))){
					choice = i;
				}
			}
			listView.setSelection(choice);

			builder.setCustomView(textLayout);
			builder.setCancelable(true);
			builder.setButton1TextColors(getResources().getColorStateList(R.color.dialog_gray_btn_text_selector));

			// This single button only closes the dialog; an offset is saved by tapping a row
			// instead.
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});

			dialog = builder.create();
			dialog.show();
		}	
	}
	private AdapterView.OnItemClickListener itemListener =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/**
			 * 本地通知
			 */
			if(position>=0){
			// Keeps only the number before the minute suffix, so picking index 0 saves "-60".
			String content = offsetLabels[position].substring(0, offsetLabels[position].indexOf(getString(R.string.setting_pray_adjuest_time_min)));
			prefs.edit().putString("prayer_times_adjuest_"+selectedPrayer,content).commit();
			// Reschedules the alarms so the new offset takes effect right away.
			PrayerTimes.getInstance(AdjuestPrayTimesActivity.this).scheduleAlarms();
			/**
			 * 关闭弹出框
			 */
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				
				// Refreshes the prayer list so that its row shows the new offset.
				nameAdapter.notifyDataSetChanged();
			}
			adjustAdapter.notifyDataSetChanged();
			}
		}
	};

}
