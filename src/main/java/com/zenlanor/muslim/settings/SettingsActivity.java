/*
 * Builds the prayer-time settings screen: each tappable row either opens another screen or pops up
 * a single-choice dialog whose selection is written straight to the default SharedPreferences. The
 * dialogs are built inline in onClick and kept in fields, so the per-dialog listeners can close
 * the dialog that is showing. Choices that affect alarm times then call
 * PrayerTimes.scheduleAlarms. Choices that change displayed names or time format refresh the
 * summary text on this screen and broadcast the widget-update action. getPrayerNameSet resolves
 * the prayer-name key, falling back to the system locale when no key is stored, and
 * getPrayerNameLabel turns that key into display text.
 */
package com.zenlanor.muslim.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.pray.AdjuestPrayTimesActivity;
import com.zenlanor.muslim.pray.PrayerTimeNotificationReceiver;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.quran.QuranAudioSettingActivity;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

import java.util.Locale;

/**
 * One View.OnClickListener, this activity itself, serves every settings row and tells rows apart
 * by view id; the dialog rows use the separate listener fields declared at the end of the class.
 */
public class SettingsActivity extends BaseActivity implements OnClickListener{

	/**
	 * Each dialog field holds the most recently created dialog of its kind. Its listeners check it
	 * for null and isShowing before dismissing, so a tap that arrives after the dialog is gone is
	 * harmless.
	 */
	AlertDialog2 prayerNameDialog;
	AlertDialog2 calculationMethodDialog;
	AlertDialog2 juristicMethodDialog;
	AlertDialog2 higherLatitudeDialog;
	AlertDialog2 daylightSavingDialog;
	AlertDialog2 hijriAdjustDialog;
	AlertDialog2 timeFormatDialog;
	/**
	 * Default SharedPreferences, assigned in onCreate; every handler below reads and writes
	 * through it, so nothing here may run before onCreate.
	 */
	SharedPreferences prefs;
	TextView prayerNameText;
	TextView timeFormatText;
	/**
	 * Adapters are recreated each time their dialog opens, and are kept here so the item listeners
	 * can call notifyDataSetChanged after a choice is stored.
	 */
	CalculationMethodAdapter calculationMethodAdapter;
	PrayNameAdapter prayerNameAdapter;

	/**
	 * Wires every row to this activity's onClick, caches the two summary TextViews that are
	 * updated later, and fills them from the stored preferences before sending a screen-view
	 * analytics event.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Every id registered here needs a matching case in onClick; an id without one falls
		// through to the empty default case and the tap does nothing.
		findViewById(R.id.layout_pray_name_list).setOnClickListener(this);
		findViewById(R.id.layout_adjuest_settings).setOnClickListener(this);
		findViewById(R.id.layout_calculation_method_settings).setOnClickListener(this);
		findViewById(R.id.layout_juristic_method_settings).setOnClickListener(this);
		findViewById(R.id.layout_higher_latitude_settings).setOnClickListener(this);
		findViewById(R.id.layout_daylight_savtime_settings).setOnClickListener(this);
		findViewById(R.id.layout_hijri_adjuest_settings).setOnClickListener(this);
		findViewById(R.id.layout_time_format_settings).setOnClickListener(this);
		findViewById(R.id.layout_test_notification_settings).setOnClickListener(this);
		findViewById(R.id.layout_setting_quran_text).setOnClickListener(this);
		findViewById(R.id.layout_setting_quran_audio).setOnClickListener(this);
		// These two views are refreshed after a prayer-name or time-format choice, so they must be
		// looked up before any dialog can open.
		prayerNameText = (TextView) findViewById(R.id.setting_prayer_name_content);
		timeFormatText = (TextView) findViewById(R.id.setting_time_format_content);
		setTitle(R.string.settings_title);
		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();
		// Shows the label of the prayer-name set in effect. If nothing is stored yet, that set
		// follows the system locale (see getPrayerNameSet).
		prayerNameText.setText(getPrayerNameLabel());
		timeFormatText.setText(getTimeFormatLabel());
		// The event is sent once per creation of the activity, so a configuration change that
		// recreates it sends it again.
		AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_set", null, 1);
	}

	/**
	 * Dispatches on the id of the tapped row. Dialog cases first check isFinishing, so no dialog
	 * is built on an activity that is being torn down.
	 */
	@Override
	public void onClick(View v) {
		// A null view is ignored rather than dereferenced by getId.
		if (v != null) {
			switch (v.getId()) {
			case R.id.layout_pray_name_list:
				// The prayer-name choices come from PrayNameAdapter in a list. Tapping an item is
				// handled by prayerNameItemClickListener, which stores the key by list position.
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_pray_name_list);

					View view = LayoutInflater.from(this).inflate(R.layout.settings_pray_listview, null);
					ListView lv = (ListView) view.findViewById(R.id.lv_settings_pray);
					// A fresh adapter replaces any earlier one, so the field always points at the
					// adapter of the dialog now being shown.
					prayerNameAdapter = new PrayNameAdapter(this, this);
					lv.setAdapter(prayerNameAdapter);
					lv.setOnItemClickListener(prayerNameItemClickListener);
					lv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						// The button is labelled cancel and its listener does nothing itself, so
						// cancelling leaves every preference unchanged.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					// The dialog is assigned before show so that the listeners, which dismiss
					// through this field, find it once the user taps a row.
					prayerNameDialog = builder.create();
					prayerNameDialog.show();
				}
				break;
			case R.id.layout_adjuest_settings:
				// Pray-time adjustment is edited on its own screen, not in a dialog.
				Intent intent = new Intent(this, AdjuestPrayTimesActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_juristic_method_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_juristic_method);

					// dialog_view_settings is a shared row template: each case shows the rows it
					// uses and hides separator lines by id. The juristic dialog uses two rows and
					// hides separators 3 to 6.
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_settings, null);
					RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_1);
					RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_2);
					layout2.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.VISIBLE);
					view.findViewById(R.id.sep_line_6).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_5).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_4).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_3).setVisibility(View.GONE);
					TextView textview1 = (TextView) view.findViewById(R.id.tv_dlg_settings_1);
					TextView textview2 = (TextView) view.findViewById(R.id.tv_dlg_settings_2);
					// Row order must match the stored value: row 1 stores 0 and row 2 stores 1, so
					// the array's first two entries must keep that order.
					textview1.setText(getResources().getStringArray(R.array.juristic_method)[0]);
					textview2.setText(getResources().getStringArray(R.array.juristic_method)[1]);
					// The row listener dismisses the dialog, commits the new value and then
					// reschedules alarms, so scheduleAlarms runs after the write has been
					// committed.
					layout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (juristicMethodDialog != null && juristicMethodDialog.isShowing()) {
								juristicMethodDialog.dismiss();
							}
							prefs.edit().putInt("prayer_times_asr_juristic", 0).commit();
							PrayerTimes.getInstance(SettingsActivity.this).scheduleAlarms();
						}
					});

					layout2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (juristicMethodDialog != null && juristicMethodDialog.isShowing()) {
								juristicMethodDialog.dismiss();
							}
							prefs.edit().putInt("prayer_times_asr_juristic", 1).commit();
							PrayerTimes.getInstance(SettingsActivity.this).scheduleAlarms();
						}
					});

					// Pre-checks the row for the stored value. An unknown stored int, such as 5,
					// falls to the default case and checks row 1, the same as 0.
					switch (prefs.getInt("prayer_times_asr_juristic", 0)) {
					case 0:
						CheckBox cb1 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb1.setChecked(true);
						break;
					case 1:
						CheckBox cb2 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_2);
						cb2.setChecked(true);
						break;
					default:
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb.setChecked(true);
						break;
					}

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					juristicMethodDialog = builder.create();
					juristicMethodDialog.show();
				}
				break;
			case R.id.layout_calculation_method_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_calculation_method);

					// The calculation-method list reuses the prayer-name list layout but, unlike
					// that case, leaves the ListView's layout params as inflated.
					View view = LayoutInflater.from(this).inflate(R.layout.settings_pray_listview, null);
					ListView lv = (ListView) view.findViewById(R.id.lv_settings_pray);
					calculationMethodAdapter = new CalculationMethodAdapter(this, this);
					lv.setAdapter(calculationMethodAdapter);
					// The listener stores the tapped position as the method index, so the
					// adapter's item order defines what each stored int means.
					lv.setOnItemClickListener(calculationMethodItemClickListener);

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					calculationMethodDialog = builder.create();
					calculationMethodDialog.show();
				}
				break;
			case R.id.layout_higher_latitude_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_higher_latitude);

					// Four rows are used, so separators 5 and 6 are hidden. All four rows share
					// one listener that tells them apart by row id.
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_settings, null);
					RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_1);
					RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_2);
					RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_3);
					RelativeLayout layout4 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_4);
					view.findViewById(R.id.sep_line_6).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_5).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.VISIBLE);
					layout1.setOnClickListener(higherLatitudeClickListener);
					layout2.setOnClickListener(higherLatitudeClickListener);
					layout3.setOnClickListener(higherLatitudeClickListener);
					layout4.setOnClickListener(higherLatitudeClickListener);
					TextView textview1 = (TextView) view.findViewById(R.id.tv_dlg_settings_1);
					TextView textview2 = (TextView) view.findViewById(R.id.tv_dlg_settings_2);
					TextView textview3 = (TextView) view.findViewById(R.id.tv_dlg_settings_3);
					TextView textview4 = (TextView) view.findViewById(R.id.tv_dlg_settings_4);
					// Label index and stored int line up: row n shows higher_latitude[n-1] and
					// stores n-1.
					textview1.setText(getResources().getStringArray(R.array.higher_latitude)[0]);
					textview2.setText(getResources().getStringArray(R.array.higher_latitude)[1]);
					textview3.setText(getResources().getStringArray(R.array.higher_latitude)[2]);
					textview4.setText(getResources().getStringArray(R.array.higher_latitude)[3]);

					// Same fallback as the juristic dialog: a stored value outside 0 to 3 checks
					// row 1.
					switch (prefs.getInt("prayer_times_higher_latitude", 0)) {
					case 0:
						CheckBox cb1 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb1.setChecked(true);
						break;
					case 1:
						CheckBox cb2 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_2);
						cb2.setChecked(true);
						break;
					case 2:
						CheckBox cb3 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_3);
						cb3.setChecked(true);
						break;
					case 3:
						CheckBox cb4 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_4);
						cb4.setChecked(true);
						break;
					default:
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb.setChecked(true);
						break;
					}

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					higherLatitudeDialog = builder.create();
					higherLatitudeDialog.show();
				}
				break;
			case R.id.layout_daylight_savtime_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_daylignt_savtime);

					// Three rows: automatic, then two offsets. Separators 4 to 6 are hidden.
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_settings, null);
					RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_1);
					RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_2);
					RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_3);
					view.findViewById(R.id.sep_line_6).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_5).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_4).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout1.setOnClickListener(daylightSavingClickListener);
					layout2.setOnClickListener(daylightSavingClickListener);
					layout3.setOnClickListener(daylightSavingClickListener);
					TextView textview1 = (TextView) view.findViewById(R.id.tv_dlg_settings_1);
					TextView textview2 = (TextView) view.findViewById(R.id.tv_dlg_settings_2);
					TextView textview3 = (TextView) view.findViewById(R.id.tv_dlg_settings_3);
					textview1.setText(getString(R.string.settings_day_light_save_auto));
					// The two offset rows show daylight_savetime entries 1 and 2 followed by the
					// hour word. Entry 0 is not shown; row 1 uses its own automatic label instead.
					textview2.setText(new StringBuilder().append(getResources().getStringArray(R.array.daylight_savetime)[1])
							.append(" ").append(getString(R.string.settings_day_light_save_hour)).toString());
					textview3.setText(new StringBuilder().append(getResources().getStringArray(R.array.daylight_savetime)[2])
							.append(" ").append(getString(R.string.settings_day_light_save_hour)).toString());

					// The value is kept as a string. Row 2 is checked for "1" and row 3 for "-1".
					// Any other string, including the default "0", checks row 1, the automatic
					// row.
					String value = prefs.getString("prayer_times_dst", "0");
					if (value.equalsIgnoreCase("1")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_2);
						cb.setChecked(true);
					} else if (value.equalsIgnoreCase("-1")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_3);
						cb.setChecked(true);
					} else {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb.setChecked(true);
					}

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					daylightSavingDialog = builder.create();
					daylightSavingDialog.show();
				}
				break;
			case R.id.layout_hijri_adjuest_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_hijri_adjuest);

					// All five rows are used and only separator 6 is hidden. Rows 1 to 5 stand for
					// offsets -2 to 2, in the order hijriAdjustClickListener stores them.
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_settings, null);
					RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_1);
					RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_2);
					RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_3);
					RelativeLayout layout4 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_4);
					RelativeLayout layout5 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_5);
					view.findViewById(R.id.sep_line_6).setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.VISIBLE);
					layout1.setOnClickListener(hijriAdjustClickListener);
					layout2.setOnClickListener(hijriAdjustClickListener);
					layout3.setOnClickListener(hijriAdjustClickListener);
					layout4.setOnClickListener(hijriAdjustClickListener);
					layout5.setOnClickListener(hijriAdjustClickListener);
					TextView textview1 = (TextView) view.findViewById(R.id.tv_dlg_settings_1);
					TextView textview2 = (TextView) view.findViewById(R.id.tv_dlg_settings_2);
					TextView textview3 = (TextView) view.findViewById(R.id.tv_dlg_settings_3);
					TextView textview4 = (TextView) view.findViewById(R.id.tv_dlg_settings_4);
					TextView textview5 = (TextView) view.findViewById(R.id.tv_dlg_settings_5);
					// Suffixes follow the row: rows 1 and 5 take the plural word, rows 2 and 4 the
					// singular, and row 3, the centre entry, is shown alone.
					textview1.setText(new StringBuilder().append(getResources().getStringArray(R.array.hijri_adjuest)[0])
							.append(" ").append(getString(R.string.settings_hijri_adjuest_days)).toString());
					textview2.setText(new StringBuilder().append(getResources().getStringArray(R.array.hijri_adjuest)[1])
							.append(" ").append(getString(R.string.settings_hijri_adjuest_day)).toString());
					textview3.setText(getResources().getStringArray(R.array.hijri_adjuest)[2]);
					textview4.setText(new StringBuilder().append(getResources().getStringArray(R.array.hijri_adjuest)[3])
							.append(" ").append(getString(R.string.settings_hijri_adjuest_day)).toString());
					textview5.setText(new StringBuilder().append(getResources().getStringArray(R.array.hijri_adjuest)[4])
							.append(" ").append(getString(R.string.settings_hijri_adjuest_days)).toString());
					// Strings "-2", "-1", "1" and "2" check rows 1, 2, 4 and 5. Everything else,
					// including the default "0", checks the centre row 3.
					String value = prefs.getString("prayer_times_hijri_adjuest", "0");
					if (value.equalsIgnoreCase("-2")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb.setChecked(true);
					} else if (value.equalsIgnoreCase("-1")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_2);
						cb.setChecked(true);
					} else if (value.equalsIgnoreCase("1")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_4);
						cb.setChecked(true);
					} else if (value.equalsIgnoreCase("2")) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_5);
						cb.setChecked(true);
					} else {
						CheckBox cb = (CheckBox) view.findViewById(R.id.cb_dlg_settings_3);
						cb.setChecked(true);
					}

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					hijriAdjustDialog = builder.create();
					hijriAdjustDialog.show();
				}
				break;
			case R.id.layout_time_format_settings:
				if (!isFinishing()) {
					AlertBuilder builder = new AlertBuilder(this);
					builder.setTitle(R.string.setting_time_format);

					// Two rows: 24-hour stores 0 and 12-hour stores 1. This case hides separators
					// 2 to 6, one more than the juristic dialog hides.
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_settings, null);
					RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_1);
					RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_dlg_settins_2);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					view.findViewById(R.id.sep_line_6).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_5).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_4).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_3).setVisibility(View.GONE);
					view.findViewById(R.id.sep_line_2).setVisibility(View.GONE);
					TextView textview1 = (TextView) view.findViewById(R.id.tv_dlg_settings_1);
					TextView textview2 = (TextView) view.findViewById(R.id.tv_dlg_settings_2);
					textview1.setText(getResources().getString(R.string.setting_time_format_Twenty_four));
					textview2.setText(getResources().getString(R.string.setting_time_format_twelve));

					// Only 0 means 24-hour; any other stored int checks the 12-hour row, which
					// matches getTimeFormatLabel.
					if (prefs.getInt("prayer_times_format", 0) == 0) {
						CheckBox cb1 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_1);
						cb1.setChecked(true);
					} else {
						CheckBox cb2 = (CheckBox) view.findViewById(R.id.cb_dlg_settings_2);
						cb2.setChecked(true);

					}

					// Unlike the other dialogs, this one commits before dismissing. It then
					// updates the summary text and tells widgets to redraw, without rescheduling
					// alarms.
					layout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							prefs.edit().putInt("prayer_times_format", 0).commit();
							if (timeFormatDialog != null && timeFormatDialog.isShowing()) {
								timeFormatDialog.dismiss();
							}
							timeFormatText.setText(getTimeFormatLabel());
							// The broadcast goes through the application context, so it does not
							// depend on this activity still being alive.
							MuslimApplication.getInstance().sendBroadcast(
									new Intent(PrayerTimeNotificationReceiver.widgetUpdateAction));
						}
					});

					layout2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							prefs.edit().putInt("prayer_times_format", 1).commit();
							if (timeFormatDialog != null && timeFormatDialog.isShowing()) {
								timeFormatDialog.dismiss();
							}
							timeFormatText.setText(getTimeFormatLabel());
							MuslimApplication.getInstance().sendBroadcast(
									new Intent(PrayerTimeNotificationReceiver.widgetUpdateAction));
						}
					});

					builder.setCustomView(view);
					// set cancelable
					builder.setCancelable(true);
					builder.setButton1TextColors(getResources().getColorStateList(
							R.color.dialog_gray_btn_text_selector));
					// set the cancel button
					builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					timeFormatDialog = builder.create();
					timeFormatDialog.show();
				}
				break;
			case R.id.layout_test_notification_settings:
				// Asks PrayerTimes for its next check and shows a toast at once; the toast does
				// not wait for any notification to appear.
				PrayerTimes.getInstance(this).scheduleNextCheck();
				Toast.makeText(getApplicationContext(), getString(R.string.setting_toast_test_notification),
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.layout_setting_quran_text:
				// QuranTextAudioSettingActivity is referenced without an import, so it must
				// resolve to a class in this package.
				Intent textIntent = new Intent(this, QuranTextAudioSettingActivity.class);
				startActivity(textIntent);
				break;
			case R.id.layout_setting_quran_audio:
				Intent audioIntent = new Intent(this, QuranAudioSettingActivity.class);
				startActivity(audioIntent);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * The stored int 0 gives the 24-hour label; any other value gives the 12-hour label.
	 */
	final String getTimeFormatLabel(){
		return prefs.getInt("prayer_times_format", 0) == 0 ? getResources().getString(
				R.string.setting_time_format_Twenty_four) : getResources().getString(
				R.string.setting_time_format_twelve);
	}
	
	/**
	 * Maps the resolved key to a display label, comparing without regard to case. "generic" and
	 * any unrecognised key both give the English label.
	 */
	public final String getPrayerNameLabel() {
		String prayerNameSet = getPrayerNameSet();
		if (prayerNameSet.equalsIgnoreCase("zh")) {
			return getResources().getString(R.string.setting_pray_name_zh);
		} else if (prayerNameSet.equalsIgnoreCase("ar")) {
			return getResources().getString(R.string.setting_pray_name_ar);
		} else if (prayerNameSet.equalsIgnoreCase("generic")) {
			return getResources().getString(R.string.setting_pray_name_en);
		} else if (prayerNameSet.equalsIgnoreCase("fr")) {
			return getResources().getString(R.string.setting_pray_name_fr);
		} else if (prayerNameSet.equalsIgnoreCase("id")) {
			return getResources().getString(R.string.setting_pray_name_id);
		} else if (prayerNameSet.equalsIgnoreCase("ru")) {
			return getResources().getString(R.string.setting_pray_name_ru);
		} else {
			return getResources().getString(R.string.setting_pray_name_en);
		}
	}

	/**
	 * Returns the stored prayer-name key, such as "generic", "ar" or "zh".
	 */
	public final String getPrayerNameSet() {
		// The default "generic" is returned when the key is missing, and the same value comes back
		// when "generic" has been stored, so these two cases cannot be told apart here.
		String value = prefs.getString("prayer_names", "generic");
		// with the generic value, fall back to the system language when no
		// prayer name set has been stored yet
		if (value.equalsIgnoreCase("generic")) {
			// Each check below re-reads the preference with a locale-specific default. The default
			// only takes effect when the key is missing; a stored value, "generic" included, is
			// returned unchanged.
			Locale locale = getResources().getConfiguration().locale;
			String lang = locale.getLanguage();

			// The checks are not exclusive and run in order, so the last matching one wins. For
			// example, language "ru" with country "ID" matches the country test and then the "ru"
			// test, and yields "ru" when nothing is stored.
			if ("zh".equalsIgnoreCase(lang)) {
				value = prefs.getString("prayer_names", "zh");
			}
			if ("ar".equalsIgnoreCase(lang)) {
				value = prefs.getString("prayer_names", "ar");
			}
			if ("fr".equalsIgnoreCase(lang)) {
				value = prefs.getString("prayer_names", "fr");
			}
			// This test reads the locale's country, not its language, unlike the other four.
			if ("id".equalsIgnoreCase(locale.getCountry())) {
				value = prefs.getString("prayer_names", "id");
			}
			if ("ru".equalsIgnoreCase(lang)) {
				value = prefs.getString("prayer_names", "ru");
			}
		}
		// The result is never null, since every read has a non-null default.
		return value;

	}

	/**
	 * Handles a tap in the prayer-name list. It dismisses the dialog first, then stores a key
	 * chosen by position: 0 generic, 1 ar, 2 zh, 3 fr, 4 id, 5 ru.
	 */
	private AdapterView.OnItemClickListener prayerNameItemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
			if (prayerNameDialog != null && prayerNameDialog.isShowing()) {
				prayerNameDialog.dismiss();
			}
			// A negative position stores nothing, and the summary and widgets are not refreshed.
			if (position >= 0) {
				switch (position) {
				case 0:
					// Once "generic" is stored explicitly, the key exists. From then on
					// getPrayerNameSet's locale fallback re-reads "generic" and always shows the
					// English names.
					prefs.edit().putString("prayer_names", "generic").commit();
					break;
				case 1:
					prefs.edit().putString("prayer_names", "ar").commit();
					break;
				case 2:
					prefs.edit().putString("prayer_names", "zh").commit();
					break;

				case 3:
					prefs.edit().putString("prayer_names", "fr").commit();
					break;
				case 4:
					prefs.edit().putString("prayer_names", "id").commit();
					break;
				case 5:
					prefs.edit().putString("prayer_names", "ru").commit();
					break;
				default:
					// default, full English names
					prefs.edit().putString("prayer_names", "generic").commit();
					break;
				}
				// After storing, the adapter, the summary label and the widgets are refreshed. The
				// label goes through getPrayerNameLabel, so it reflects the key just committed.
				prayerNameAdapter.notifyDataSetChanged();
				prayerNameText.setText(getPrayerNameLabel());
				MuslimApplication.getInstance().sendBroadcast(
						new Intent(PrayerTimeNotificationReceiver.widgetUpdateAction));
			}

		}
	};

	/**
	 * Stores the tapped position as the calculation-method int, for positions 0 to 7.
	 */
	private AdapterView.OnItemClickListener calculationMethodItemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
			if (calculationMethodDialog != null && calculationMethodDialog.isShowing()) {
				calculationMethodDialog.dismiss();
			}
			// Any other non-negative position matches no case and stores nothing. The adapter is
			// still refreshed and alarms are still rescheduled with the previous method.
			if (position >= 0) {
				switch (position) {
				case 0:
					prefs.edit().putInt("prayer_times_calculation", 0).commit();
					break;
				case 1:
					prefs.edit().putInt("prayer_times_calculation", 1).commit();
					break;
				case 2:
					prefs.edit().putInt("prayer_times_calculation", 2).commit();
					break;
				case 3:
					prefs.edit().putInt("prayer_times_calculation", 3).commit();
					break;
				case 4:
					prefs.edit().putInt("prayer_times_calculation", 4).commit();
					break;
				case 5:
					prefs.edit().putInt("prayer_times_calculation", 5).commit();
					break;
				case 6:
					prefs.edit().putInt("prayer_times_calculation", 6).commit();
					break;
				case 7:
					prefs.edit().putInt("prayer_times_calculation", 7).commit();
					break;
				default:
					break;
				}
				// Rescheduling follows the commit, so it runs after the new method index has been
				// written.
				calculationMethodAdapter.notifyDataSetChanged();
				PrayerTimes.getInstance(SettingsActivity.this).scheduleAlarms();
			}

		}
	};

	/**
	 * Maps row ids 1 to 5 to the strings "-2" to "2". It only stores the value: it neither
	 * refreshes any view nor reschedules alarms.
	 */
	private View.OnClickListener hijriAdjustClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			if (hijriAdjustDialog != null && hijriAdjustDialog.isShowing()) {
				hijriAdjustDialog.dismiss();
			}
			// An unrecognised row id leaves the stored offset unchanged.
			if (view != null) {
				switch (view.getId()) {
				case R.id.layout_dlg_settins_1:
					prefs.edit().putString("prayer_times_hijri_adjuest", "-2").commit();
					break;
				case R.id.layout_dlg_settins_2:
					prefs.edit().putString("prayer_times_hijri_adjuest", "-1").commit();
					break;
				case R.id.layout_dlg_settins_3:
					prefs.edit().putString("prayer_times_hijri_adjuest", "0").commit();
					break;
				case R.id.layout_dlg_settins_4:
					prefs.edit().putString("prayer_times_hijri_adjuest", "1").commit();
					break;
				case R.id.layout_dlg_settins_5:
					prefs.edit().putString("prayer_times_hijri_adjuest", "2").commit();
					break;
				default:
					break;
				}
			}

		}
	};

	/**
	 * Row 1 stores "0" (automatic), row 2 stores "1" and row 3 stores "-1", all as strings,
	 * matching the checks used to pre-check the rows.
	 */
	private View.OnClickListener daylightSavingClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			if (daylightSavingDialog != null && daylightSavingDialog.isShowing()) {
				daylightSavingDialog.dismiss();
			}
			if (view != null) {
				switch (view.getId()) {
				case R.id.layout_dlg_settins_1:
					prefs.edit().putString("prayer_times_dst", "0").commit();
					break;
				case R.id.layout_dlg_settins_2:
					prefs.edit().putString("prayer_times_dst", "1").commit();
					break;
				case R.id.layout_dlg_settins_3:
					prefs.edit().putString("prayer_times_dst", "-1").commit();
					break;
				default:
					break;
				}
				// Alarms are rescheduled on every non-null tap, including an unrecognised row id
				// that stored nothing.
				PrayerTimes.getInstance(SettingsActivity.this).scheduleAlarms();
			}

		}
	};

	/**
	 * Row n stores the int n-1, in the same order as the labels and the pre-check switch in
	 * onClick.
	 */
	private View.OnClickListener higherLatitudeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			if (higherLatitudeDialog != null && higherLatitudeDialog.isShowing()) {
				higherLatitudeDialog.dismiss();
			}

			if (view != null) {
				switch (view.getId()) {
				case R.id.layout_dlg_settins_1:
					prefs.edit().putInt("prayer_times_higher_latitude", 0).commit();
					break;
				case R.id.layout_dlg_settins_2:
					prefs.edit().putInt("prayer_times_higher_latitude", 1).commit();
					break;
				case R.id.layout_dlg_settins_3:
					prefs.edit().putInt("prayer_times_higher_latitude", 2).commit();
					break;
				case R.id.layout_dlg_settins_4:
					prefs.edit().putInt("prayer_times_higher_latitude", 3).commit();
					break;
				default:
					break;
				}
				// Rescheduling comes after the commit, so it runs after the new higher-latitude
				// mode has been written.
				PrayerTimes.getInstance(SettingsActivity.this).scheduleAlarms();
			}

		}
	};
}
