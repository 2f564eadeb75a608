/*
 * Shows one day's six prayer times for the stored location, enlarges and recolors the row of the
 * period the clock is in, and runs a once-per-second countdown on that row. onResume calls
 * showToday, which builds a PrayerTimes for the current moment, fills the place and date views,
 * and calls loadPrayerTimes to fill four timestamp lists. refreshHighlight then resets every row
 * and calls highlightCurrentPeriod. That method picks a period through
 * PrayerTimes.currentPrayerIndex and posts its message id to handler, which redraws the countdown
 * through updateCountdown until the period's window ends and then calls refreshHighlight again.
 * The day buttons move the shown date, each row opens its alarm settings, and onPause drops every
 * pending tick.
 */
package com.zenlanor.muslim.pray;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.qibla.LocationPickListener;
import com.zenlanor.muslim.qibla.LocationPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Displays the prayer times
 */
public class PrayActivity extends BaseActivity implements View.OnClickListener,
		LocationPickListener {
	/**
	 * Source of the place and country names shown on the place row and of the stored alarm id for
	 * each row.
	 */
	private SharedPreferences preferences;
	/**
	 * Timestamps in milliseconds for the shown day, from prayTimes.getPrayerTimes(). Index k feeds
	 * row k (0 is the Fajr text, 5 the Ishaa text), and countdown period n runs from index n-1 to
	 * index n.
	 */
	ArrayList<Long> prayerTimes;
	/**
	 * Filled from PrayerTimes.getInstance(this). Only its first entry is read, and one hour before
	 * it marks the end of the late-evening highlight.
	 */
	ArrayList<Long> tomorrowTimes;
	/**
	 * Filled from PrayerTimes.forTomorrow. It is passed to currentPrayerIndex, and its first entry
	 * less one hour ends the period 6 countdown.
	 */
	ArrayList<Long> lastNightTimes;
	/**
	 * Filled from PrayerTimes.forYesterday. Only index 5 is read, as the start of the period 0
	 * window.
	 */
	ArrayList<Long> yesterdayTimes;
	/**
	 * Holds the shown date. The day buttons move it, and showToday replaces it with one built for
	 * the current moment.
	 */
	private PrayerTimes prayTimes;
	/**
	 * Clock strings made by PrayerTimes.formatTimes from prayerTimes, in the same order, written
	 * into the six time texts.
	 */
	private ArrayList<String> prayerNames;

	/**
	 * Created on the first tap of the place row and reused after that. Once it exists, it also
	 * sees every touch through dispatchTouchEvent.
	 */
	private LocationPickerDialog locationPicker;
	private TextView placeText;
	private TextView hijriDate;
	private TextView hijriWeek;
	private TextView hijriDay;
	private TextView gregYear;
	private TextView gregWeek;
	private TextView gregDay;
	private TextView fajrLabel;
	private TextView sunriseLabel;
	private TextView dhuhrLabel;
	private TextView asrLabel;
	private TextView maghribLabel;
	private TextView ishaaLabel;
	private TextView fajrText;
	private TextView sunriseText;
	private TextView dhuhrText;
	private TextView asrText;
	private TextView maghribText;
	private TextView ishaaText;
	private ImageView fajrAlarmIcon;
	private ImageView sunriseAlarmIcon;
	private ImageView dhuhrAlarmIcon;
	private ImageView asrAlarmIcon;
	private ImageView maghribAlarmIcon;
	private ImageView ishaaAlarmIcon;
	/**
	 * Each row switches between the normal and the big item height, and each one is a click target
	 * that opens alarm settings.
	 */
	private RelativeLayout fajrLayout;
	private RelativeLayout sunriseLayout;
	private RelativeLayout dhuhrLayout;
	private RelativeLayout asrLayout;
	private RelativeLayout maghribLayout;
	private RelativeLayout ishaaLayout;

	/**
	 * Per-row countdown bar and remaining-time text. All are hidden except on the row whose period
	 * is ticking.
	 */
	ProgressBar fajrProgress;
	TextView fajrProgressTime;
	ProgressBar sunriseProgress;
	TextView sunriseProgressTime;
	ProgressBar dhuhrProgress;
	TextView dhuhrProgressTime;
	ProgressBar asrProgress;
	TextView asrProgressTime;
	ProgressBar maghribProgress;
	TextView maghribProgressTime;
	ProgressBar ishaaProgress;
	TextView ishaaProgressTime;

	/**
	 * Draws the bar for period position as the share of its window still left, with the remaining
	 * time as "-H:mm:ss". It is static and takes the activity explicitly, so the Handler's ticks
	 * can call it.
	 */
	static void updateCountdown(PrayActivity activity, ProgressBar progress,
			TextView text, int position) {
		// Periods 2, 10 and 11 have no countdown, so their ticks only hide the bar and text.
		if (position == 2 || position == 10 || position == 11) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		} else {
			long now = System.currentTimeMillis();
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			long prevTime = 0;
			long nextTime = 0;
			// When the condition below fails, prevTime and nextTime stay 0. The span is then 0,
			// and the bar falls to the empty branch.
			if (position == 6) {
				// Counts down to one hour before the first of lastNightTimes
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(activity.lastNightTimes.get(0));
				next.add(Calendar.HOUR_OF_DAY, -1);
				if (now > activity.prayerTimes.get(5)
						&& activity.lastNightTimes != null
						&& activity.lastNightTimes.size() > 0
						&& now < next.getTimeInMillis()) {
					prevTime = activity.prayerTimes.get(position - 1);
					nextTime = next.getTimeInMillis();
				}
			} else if (position == 0) {
				// From yesterday's last time to one hour before the first time of the day
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(activity.prayerTimes.get(0));
				next.add(Calendar.HOUR_OF_DAY, -1);
				// Period 0 starts at the previous day's index 5 and ends one hour before today's
				// index 0.
				prevTime = activity.yesterdayTimes.get(5);
				nextTime = next.getTimeInMillis();
			} else if (position == 4) {
				// Counts down to 15 minutes before the next time
				prevTime = activity.prayerTimes.get(position - 1);
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(activity.prayerTimes.get(position));
				next.add(Calendar.MINUTE, -15);
				nextTime = next.getTimeInMillis();
			} else {
				// General case: for position 3, the window runs from index 2 to index 3.
				prevTime = activity.prayerTimes.get(position - 1);
				nextTime = activity.prayerTimes.get(position);
			}
			long span = nextTime - prevTime;
			long remaining = nextTime - now;
			// Both values are positive only while now lies before nextTime and the window has a
			// length.
			if (span > 0 && remaining > 0) {
				// Gives the percentage of the window still ahead, rounded down. For example, a
				// span of 3,600,000 ms with 900,000 ms remaining gives 100 * 900,000 / 3,600,000 =
				// 25.
				int percent = (int) (100L * remaining / (int) span);
				// Under 1% rounds down to 0. It is raised to 1 so the bar is never empty while
				// time still remains.
				if (percent <= 0) {
					percent = 1;
				}
				progress.setMax(100);
				progress.setProgress(percent);
				// Formatting the remaining milliseconds as a Date in GMT+0 turns the duration into
				// a clock reading. For example, 3,725,000 ms becomes "1:02:05", shown as
				// "-1:02:05".
				SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				text.setText("-" + formatter.format(new Date(remaining)));
			} else {
				progress.setMax(100);
				progress.setProgress(0);
			}
		}

	}

	/**
	 * Each message id is a once-per-second tick for one period. While the period's window holds,
	 * the tick redraws its countdown and posts itself again. When the window ends, it falls
	 * through to refreshHighlight, which clears every tick and highlights the period that now
	 * applies. This Handler is built without a Looper, so it runs on the thread that creates the
	 * activity.
	 */
	Handler handler = new Handler() {
		final PrayActivity activity = PrayActivity.this;

		@Override
		public final void handleMessage(Message msg) {
			// Read once per message, so every check in one tick compares against the same instant.
			long now = System.currentTimeMillis();
			switch (msg.what) {
			// Id 10 covers the last 15 minutes before index 4. It draws no countdown and only
			// re-posts itself until index 4 passes.
			case 10:
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(activity.prayerTimes.get(4));
				next.add(Calendar.MINUTE, -15);
				if (now > next.getTimeInMillis()
						&& now < activity.prayerTimes.get(4)) {
					// Removing before re-posting keeps at most one pending tick of this id, even
					// if highlightCurrentPeriod has already sent one.
					activity.handler.removeMessages(10);
					activity.handler.sendEmptyMessageDelayed(10, 1000);
					return;
				}
				break;
			// Id 11 covers the last hour before the shown day's index 0. Like id 10, it only
			// waits.
			case 11:
				next = Calendar.getInstance();
				next.setTimeInMillis(activity.prayerTimes.get(0));
				next.add(Calendar.HOUR_OF_DAY, -1);
				if (now > next.getTimeInMillis()
						&& now < activity.prayerTimes.get(0)) {
					activity.handler.removeMessages(11);
					activity.handler.sendEmptyMessageDelayed(11, 1000);
					return;
				}
				break;
			// Id 5 redraws the Maghrib-row countdown while now has not passed index 5.
			case 5:
				if (now <= activity.prayerTimes.get(5)) {
					updateCountdown(activity, activity.maghribProgress,
							activity.maghribProgressTime, 5);
					activity.handler.removeMessages(5);
					activity.handler.sendEmptyMessageDelayed(5, 1000);
					return;
				}
				break;
			// Id 6 keeps ticking in either of two windows. The first runs from after index 5 until
			// one hour before lastNightTimes[0]. The second is the hour before tomorrowTimes[0].
			// Only the first range makes updateCountdown draw a nonzero bar.
			case 6:
				next = Calendar.getInstance();
				next.setTimeInMillis(activity.tomorrowTimes.get(0));
				next.add(Calendar.HOUR_OF_DAY, -1);
				Calendar lastNightNext = Calendar.getInstance();
				lastNightNext.setTimeInMillis(activity.lastNightTimes.get(0));
				lastNightNext.add(Calendar.HOUR_OF_DAY, -1);

				if (now > activity.prayerTimes.get(5)
						&& now < lastNightNext.getTimeInMillis()) {
					updateCountdown(activity, activity.ishaaProgress,
							activity.ishaaProgressTime, 6);
					activity.handler.removeMessages(6);
					activity.handler.sendEmptyMessageDelayed(6, 1000);
					return;
				} else if (now < activity.tomorrowTimes.get(0)
						&& now > next.getTimeInMillis()) {
					updateCountdown(activity, activity.ishaaProgress,
							activity.ishaaProgressTime, 6);
					activity.handler.removeMessages(6);
					activity.handler.sendEmptyMessageDelayed(6, 1000);
					return;
				}
				break;
			// Id 4 stops 15 minutes before index 4. The refresh that follows then moves to the
			// period that applies from there.
			case 4:
				next = Calendar.getInstance();
				next.setTimeInMillis(activity.prayerTimes.get(4));
				next.add(Calendar.MINUTE, -15);
				if (now <= next.getTimeInMillis()) {
					updateCountdown(activity, activity.asrProgress,
							activity.asrProgressTime, 4);
					activity.handler.removeMessages(4);
					activity.handler.sendEmptyMessageDelayed(4, 1000);
					return;
				}
				break;
			// updateCountdown hides the bars for 2, so this tick only waits for index 2 to pass.
			case 2:
				if (now <= activity.prayerTimes.get(2)) {
					updateCountdown(activity, activity.sunriseProgress,
							activity.sunriseProgressTime, 2);
					activity.handler.removeMessages(2);
					activity.handler.sendEmptyMessageDelayed(2, 1000);
					return;
				}
				break;
			case 1:
				if (now <= activity.prayerTimes.get(1)) {
					updateCountdown(activity, activity.fajrProgress,
							activity.fajrProgressTime, 1);
					activity.handler.removeMessages(1);
					activity.handler.sendEmptyMessageDelayed(1, 1000);
					return;
				}
				break;
			case 3:
				if (now <= activity.prayerTimes.get(3)) {
					updateCountdown(activity, activity.dhuhrProgress,
							activity.dhuhrProgressTime, 3);
					activity.handler.removeMessages(3);
					activity.handler.sendEmptyMessageDelayed(3, 1000);
					return;
				}
				break;
			// Id 0 only waits until one hour before index 0 and draws nothing.
			case 0:
				Calendar yesterdayNextDay = Calendar.getInstance();
				yesterdayNextDay.setTimeInMillis(activity.prayerTimes.get(0));
				yesterdayNextDay.add(Calendar.HOUR_OF_DAY, -1);
				if (now < yesterdayNextDay.getTimeInMillis()) {
					activity.handler.removeMessages(0);
					activity.handler.sendEmptyMessageDelayed(0, 1000);
					return;
				}
				break;
			// Unknown ids return without refreshing, so a stray message never resets the rows.
			default:
				return;
			}
			// Reached only when the tick's window has ended. The refresh cancels all ticks and
			// posts the id of whichever period applies now.
			activity.refreshHighlight();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pray);
		// Registers in MuslimApplication's activity list, which onDestroy leaves and onBackPressed
		// may clear entirely.
		MuslimApplication.addActivity(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setTitle(R.string.main_pray_label);
		initBackButton();
		hideRightIcon1();
		// Routes the share icon's clicks to onClick, which handles them under title_right_iv2.
		setShareClickListener(this);
		findViewById(R.id.btn_next_day).setOnClickListener(this);
		findViewById(R.id.btn_pre_day).setOnClickListener(this);

		fajrLayout = (RelativeLayout) findViewById(R.id.fajrLayout);
		fajrLayout.setOnClickListener(this);
		sunriseLayout = (RelativeLayout) findViewById(R.id.sunriseLayout);
		sunriseLayout.setOnClickListener(this);
		dhuhrLayout = (RelativeLayout) findViewById(R.id.dhuhrLayout);
		dhuhrLayout.setOnClickListener(this);
		asrLayout = (RelativeLayout) findViewById(R.id.layout_asr);
		asrLayout.setOnClickListener(this);
		maghribLayout = (RelativeLayout) findViewById(R.id.layout_maghrib);
		maghribLayout.setOnClickListener(this);
		ishaaLayout = (RelativeLayout) findViewById(R.id.layout_ishaa);
		ishaaLayout.setOnClickListener(this);
		findViewById(R.id.layout_place_prayer).setOnClickListener(this);
		placeText = (TextView) findViewById(R.id.tv_place_prayer);

		hijriWeek = (TextView) findViewById(R.id.tv_hijri_calendar_week);
		hijriDay = (TextView) findViewById(R.id.tv_hijri_calendar_day);
		hijriDate = (TextView) findViewById(R.id.tv_hijri_date);

		gregWeek = (TextView) findViewById(R.id.tv_greg_calendar_week);
		gregDay = (TextView) findViewById(R.id.tv_greg_calendar_day);
		gregYear = (TextView) findViewById(R.id.tv_greg_calendar_year);

		fajrLabel = (TextView) findViewById(R.id.fajrLabel);
		sunriseLabel = (TextView) findViewById(R.id.sunriseLabel);
		dhuhrLabel = (TextView) findViewById(R.id.dhuhrLabel);
		asrLabel = (TextView) findViewById(R.id.asrlabel);
		maghribLabel = (TextView) findViewById(R.id.maghribLabel);
		ishaaLabel = (TextView) findViewById(R.id.ishaaLabel);

		fajrText = (TextView) findViewById(R.id.fajrText);
		sunriseText = (TextView) findViewById(R.id.sunriseText);
		dhuhrText = (TextView) findViewById(R.id.dhuhrText);
		asrText = (TextView) findViewById(R.id.asrText);
		maghribText = (TextView) findViewById(R.id.maghribText);
		ishaaText = (TextView) findViewById(R.id.ishaaText);

		fajrAlarmIcon = (ImageView) findViewById(R.id.alarm_fajr_iv);
		sunriseAlarmIcon = (ImageView) findViewById(R.id.alarm_sunrise_iv);
		dhuhrAlarmIcon = (ImageView) findViewById(R.id.alarm_dhuhr_iv);
		asrAlarmIcon = (ImageView) findViewById(R.id.alarm_asr_iv);
		maghribAlarmIcon = (ImageView) findViewById(R.id.alarm_maghrib_iv);
		ishaaAlarmIcon = (ImageView) findViewById(R.id.alarm_ishaa_iv);

		fajrProgress = (ProgressBar) findViewById(R.id.pb_fajr_progress);
		fajrProgressTime = (TextView) findViewById(R.id.tv_fajr_progress_time);
		sunriseProgress = (ProgressBar) findViewById(R.id.pb_sunrise_progress);
		sunriseProgressTime = (TextView) findViewById(R.id.tv_sunrise_progress_time);
		dhuhrProgress = (ProgressBar) findViewById(R.id.pb_dhuhr_progress);
		dhuhrProgressTime = (TextView) findViewById(R.id.tv_dhuhr_progress_time);
		asrProgress = (ProgressBar) findViewById(R.id.pb_asr_progress);
		asrProgressTime = (TextView) findViewById(R.id.tv_asr_progress_time);
		maghribProgress = (ProgressBar) findViewById(R.id.pb_maghrib_progress);
		maghribProgressTime = (TextView) findViewById(R.id.tv_maghrib_progress_time);
		ishaaProgress = (ProgressBar) findViewById(R.id.pb_ishaa_progress);
		ishaaProgressTime = (TextView) findViewById(R.id.tv_ishaa_progress_time);
		
		// Records the launch intent. Later intents arrive through onNewIntent.
		handleIntent(getIntent());

	}

	/**
	 * Sends one analytics event per intent, choosing its label by the action compared without
	 * regard to case. A null or other action counts as "view_prayer".
	 */
	private static void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (action != null && action.equalsIgnoreCase("action_notification_prayer_time")) {
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "notification_prayer_time", null, 1);
		} else if (action != null && action.equalsIgnoreCase("widget_prayertime")){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "widget_prayertime", null, 1);
		} else {
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_prayer", null, 1);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

    /**
     * Always resets the shown date to the current moment. It runs from onResume and after a
     * location pick, so returning to the screen shows today even after day navigation.
     */
    private void showToday() {
        prayTimes = PrayerTimes.forDate(PrayActivity.this, new Date(
                System.currentTimeMillis()));
        String placeName = preferences.getString("location_placename", "");
        String countryName = preferences.getString("location_countryname",
                "");
        // Both names present give "place,country" with no space. Otherwise one name alone is
        // shown, or the "none" string if both are empty.
        if (!TextUtils.isEmpty(placeName) && !TextUtils.isEmpty(countryName))
            placeText.setText(placeName + "," + countryName);
        else if (!TextUtils.isEmpty(placeName))
            placeText.setText(placeName);
        else if (!TextUtils.isEmpty(countryName))
            placeText.setText(countryName);
        else
            placeText.setText(getString(R.string.prayer_place_none));
        updateDateViews();
        // Without a location name, the rows are only reset: no tick is posted, and the time texts
        // keep their previous contents.
        if (!PrayerTimes.hasLocationName(PrayActivity.this)) {
            resetLayoutParams();
            hideProgressBars();
            resetBackgrounds();
        } else {
            loadPrayerTimes();
            // The labels use indexes 1 to 6, the same numbering as openAlarmSettings and the alarm
            // preference keys.
            fajrLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 1)));
            sunriseLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 2)));
            dhuhrLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 3)));
            asrLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 4)));
            maghribLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 5)));
            ishaaLabel.setText(getString(PrayerTimes.prayerNameResId(
                    PrayActivity.this, 6)));
            // The rows are drawn only after loadPrayerTimes has filled the lists, since
            // updatePrayerNames and refreshHighlight read them.
            updateAlarmIcons();
            updatePrayerNames();
            refreshHighlight();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the current period's tick again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuslimApplication.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        showToday();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String action = getIntent().getAction();
        if (action != null
                && (action.equals("action_notification_prayer_time") || action
                        .equals("widget_prayertime"))) {
            startActivity(new Intent(this, MainActivity.class));
            Stack<Activity> stack = MuslimApplication.getActivityStack();
            if (stack != null && stack.size() > 0)
                MuslimApplication.finishAllActivities();
        }
    }

	/**
	 * Clears every row and cancels all nine tick ids, so at most one tick chain runs afterwards.
	 * It highlights only when the shown date is the current day, or in the late-evening case
	 * below.
	 */
	final void refreshHighlight() {
		resetLayoutParams();
		hideProgressBars();
		resetBackgrounds();
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(0);
		handler.removeMessages(10);
		handler.removeMessages(11);

		// The shown date counts as today when its year and day-of-year both equal the current
		// ones.
		Calendar cal = Calendar.getInstance();
		cal.setTime(prayTimes.getDate());
		Calendar todayCal = Calendar.getInstance();
		if (todayCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& todayCal.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR)) {
			highlightCurrentPeriod();
		}

		// The shown day is tomorrow: highlight only before the next day's first time
		Calendar tomorrowCal = Calendar.getInstance();
		// The shown date plus one day is compared with the current day, so this matches when the
		// shown date is the day before today. The highlight then applies only from after its index
		// 5 until one hour before tomorrowTimes[0].
		tomorrowCal.setTime(prayTimes.getDate());
		tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
		if (todayCal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR)
				&& todayCal.get(Calendar.DAY_OF_YEAR) == tomorrowCal
						.get(Calendar.DAY_OF_YEAR)) {
			if (tomorrowTimes != null && tomorrowTimes.size() > 0) {
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(tomorrowTimes.get(0));
				next.add(Calendar.HOUR_OF_DAY, -1);

				if (System.currentTimeMillis() > prayerTimes.get(5)
						&& System.currentTimeMillis() < next.getTimeInMillis()) {
					highlightCurrentPeriod();
				}
			}
		}
	}

	/**
	 * Enlarges and recolors the row for periods 1, 3, 4 and 5, and for period 6 outside the hour
	 * before tomorrowTimes[0]. Periods 0, 2, 10 and 11 only start their tick. Each handled period
	 * posts its id at once, and the handler decides whether to keep ticking. A negative index
	 * starts nothing.
	 */
	private void highlightCurrentPeriod() {
		LinearLayout.LayoutParams highlightedPrayerLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) getResources().getDimension(
						R.dimen.prayer_time_item_big));
		long now = System.currentTimeMillis();
		int currentPeriod = PrayerTimes.currentPrayerIndex(prayerTimes,
				lastNightTimes, now);
		if (currentPeriod >= 0)
			switch (currentPeriod) {
			case 0:
				handler.sendEmptyMessage(0);
				break;
			case 1:
				// Period 1 runs from index 0 to index 1, so it is the Fajr row, holding index 0,
				// that gets highlighted.
				fajrLayout.setLayoutParams(highlightedPrayerLayout);
				fajrText.setBackgroundResource(R.drawable.color_ffb400);
				handler.sendEmptyMessage(1);
				break;
			case 2:
				handler.sendEmptyMessage(2);
				break;
			case 3:
				dhuhrLayout.setLayoutParams(highlightedPrayerLayout);
				dhuhrText.setBackgroundResource(R.drawable.color_ffb400);
				handler.sendEmptyMessage(3);
				break;
			case 4:
				asrLayout.setLayoutParams(highlightedPrayerLayout);
				asrText.setBackgroundResource(R.drawable.color_ffb400);
				handler.sendEmptyMessage(4);
				break;
			case 5:
				maghribLayout.setLayoutParams(highlightedPrayerLayout);
				maghribText.setBackgroundResource(R.drawable.color_ffb400);
				handler.sendEmptyMessage(5);
				break;
			case 6:
				if (tomorrowTimes != null && tomorrowTimes.size() > 0) {
					Calendar next = Calendar.getInstance();
					next.setTimeInMillis(tomorrowTimes.get(0));
					next.add(Calendar.HOUR_OF_DAY, -1);
					// False only while now lies in the hour before tomorrowTimes[0]. The Ishaa row
					// then stays normal, although tick 6 still starts.
					if (System.currentTimeMillis() >= tomorrowTimes.get(0)
							|| System.currentTimeMillis() <= next
									.getTimeInMillis()) {
						ishaaLayout.setLayoutParams(highlightedPrayerLayout);
						ishaaText.setBackgroundResource(R.drawable.color_ffb400);
					}
				}
				handler.sendEmptyMessage(6);
				break;
     		case 10:
			handler.sendEmptyMessage(10);
			break;
		case 11:
			handler.sendEmptyMessage(11);
			break;
		default:
			break;
			}
	}

	/**
	 * Restores each row's own base color, undoing the highlight color.
	 */
	private void resetBackgrounds() {
		fajrText.setBackgroundResource(R.drawable.color_00cd8b);
		sunriseText.setBackgroundResource(R.drawable.color_00c183);
		dhuhrText.setBackgroundResource(R.drawable.color_00b67b);
		asrText.setBackgroundResource(R.drawable.color_01aa74);
		maghribText.setBackgroundResource(R.drawable.color_019f6c);
		ishaaText.setBackgroundResource(R.drawable.color_019364);
	}

	/**
	 * A fresh params object at the normal height is applied to all six rows, undoing the big
	 * height.
	 */
	private void resetLayoutParams() {
		LinearLayout.LayoutParams clearLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) getResources().getDimension(
						R.dimen.prayer_time_item_normal));
		fajrLayout.setLayoutParams(clearLayout);
		sunriseLayout.setLayoutParams(clearLayout);
		dhuhrLayout.setLayoutParams(clearLayout);
		asrLayout.setLayoutParams(clearLayout);
		maghribLayout.setLayoutParams(clearLayout);
		ishaaLayout.setLayoutParams(clearLayout);
	}

	private void hideProgressBars() {
		fajrProgress.setVisibility(View.GONE);
		fajrProgressTime.setVisibility(View.GONE);
		sunriseProgress.setVisibility(View.GONE);
		sunriseProgressTime.setVisibility(View.GONE);
		dhuhrProgress.setVisibility(View.GONE);
		dhuhrProgressTime.setVisibility(View.GONE);
		asrProgress.setVisibility(View.GONE);
		asrProgressTime.setVisibility(View.GONE);
		maghribProgress.setVisibility(View.GONE);
		maghribProgressTime.setVisibility(View.GONE);
		ishaaProgress.setVisibility(View.GONE);
		ishaaProgressTime.setVisibility(View.GONE);
	}

	/**
	 * Updates the Islamic and Gregorian dates shown on screen
	 */
	private void updateDateViews() {
		// The weekday slot reads "today" or "tomorrow" against the current moment, or otherwise
		// the full weekday name from SimpleDateFormat "EEEE" in the default locale.
		Date currentDate = prayTimes.getDate();
		// Islamic date
		hijriDate.setText(prayTimes.getHijriMonthYear());
		hijriDay.setText(prayTimes.getHijriDayOfMonth());
		hijriWeek.setText(prayTimes.getIslamicDayName());
		// Gregorian date
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		Calendar nowCal = Calendar.getInstance();
		// Built from now plus one day, unlike the calendar in refreshHighlight, which adds a day
		// to the shown date.
		Calendar tomorrowCal = Calendar.getInstance();
		tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
		if (nowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& nowCal.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR))
			gregWeek.setText(getString(R.string.prayer_calendar_today));
		else if (tomorrowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& tomorrowCal.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR))
			gregWeek.setText(getString(R.string.prayer_calendar_tomorrow));
		else
			gregWeek.setText(new SimpleDateFormat("EEEE")
					.format(currentDate));
		// Writes a two-digit month, a slash and a four-digit year. The day below has no leading
		// zero.
		gregYear.setText(new SimpleDateFormat("MM/yyyy")
				.format(currentDate));
		gregDay.setText(new SimpleDateFormat("d").format(currentDate));

	}

	/**
	 * For each row 1 to 6, first lets AdhanSettings reset missing adhan selections, then reads
	 * "prayer_times_alarmid_" plus the row number. An id of 0 shows gray, 1 the default green and
	 * anything above 1 plain green. A negative id leaves the icon as it was.
	 */
	private void updateAlarmIcons() {
		for (int i = 1; i < 7; i++) {
			AdhanSettings.getInstance(this).resetMissingAdhanSelections(i);
			int alarmId;
			switch (i) {
			case 1:
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 1);
				if (alarmId == 0)
					fajrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					fajrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					fajrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			case 2:
				// Sunrise alone defaults to 0, so with nothing stored its icon is gray while the
				// other rows default to 1.
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 0);
				if (alarmId == 0)
					sunriseAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					sunriseAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					sunriseAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			case 3:
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 1);
				if (alarmId == 0)
					dhuhrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					dhuhrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					dhuhrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			case 4:
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 1);
				if (alarmId == 0)
					asrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					asrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					asrAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			case 5:
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 1);
				if (alarmId == 0)
					maghribAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					maghribAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					maghribAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			case 6:
				alarmId = preferences.getInt(
						"prayer_times_alarmid_" + i, 1);
				if (alarmId == 0)
					ishaaAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_gray);
				if (alarmId == 1)
					ishaaAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green_default);
				if (alarmId > 1)
					ishaaAlarmIcon
							.setBackgroundResource(R.drawable.prayer_alarm_green);
				break;
			}
		}
	}

	/**
	 * Updates the prayer times on screen
	 */
	private void updatePrayerNames() {
		// A non-empty list must hold at least six entries, one per time text.
		if (prayerNames == null || prayerNames.size() == 0)
			return;
		fajrText.setText(prayerNames.get(0));
		sunriseText.setText(prayerNames.get(1));
		dhuhrText.setText(prayerNames.get(2));
		asrText.setText(prayerNames.get(3));
		maghribText.setText(prayerNames.get(4));
		ishaaText.setText(prayerNames.get(5));
	}

	/**
	 * 
	 * @return a boolean on success of times loaded
	 */
	private boolean loadPrayerTimes() {
		// Rebuilds the lists from prayTimes' current date. Callers change that date first, then
		// call this, then redraw.
		boolean loaded = false;
		if (prayerNames == null)
			prayerNames = new ArrayList<String>();
		if (prayerTimes == null)
			prayerTimes = new ArrayList<Long>();
		prayerNames.clear();
		prayerTimes.clear();
		prayerTimes = prayTimes.getPrayerTimes();
		prayerNames = PrayerTimes.formatTimes(prayerTimes);
		if (prayerTimes != null && prayerTimes.size() != 0) {
			// The three neighbouring lists are refreshed only when the shown day produced times.
			// Otherwise they keep their earlier contents.
			tomorrowTimes = PrayerTimes
					.getInstance(this).getPrayerTimes();
			lastNightTimes = PrayerTimes
					.forTomorrow(this).getPrayerTimes();
			loaded = true;
			yesterdayTimes = PrayerTimes.forYesterday(PrayActivity.this).getPrayerTimes();
		}
		return loaded;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_place_prayer:
			// Shows the picker only while the activity is not finishing. The analytics event is
			// sent either way.
			if (!isFinishing()) {
				if (locationPicker == null) {
					locationPicker = new LocationPickerDialog(this);
					locationPicker.setListener(this);
				}
				locationPicker.show();
			}
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "prayer_location", null, 1);
			break;
		case R.id.btn_pre_day:
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "prayer_left", null, 1);
			// Moves the shown date back one day. The date views always update, but the times and
			// highlight only update with a location. Since refreshHighlight matches only today or
			// the day before, days further back show no highlight and run no tick.
			Calendar today = Calendar.getInstance();
		today.setTime(prayTimes.getDate());
		today.add(Calendar.DAY_OF_YEAR, -1);
		prayTimes.setDate(today.getTime());
		updateDateViews();
		if (PrayerTimes.hasLocationName(PrayActivity.this)) {
			loadPrayerTimes();
			updatePrayerNames();
			refreshHighlight();
		}
		break;
		case R.id.btn_next_day:
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "prayer_right", null, 1);
			// Same as the previous-day case, but moves one day forward. A shown date after today
			// gets no highlight.
			today = Calendar.getInstance();
			today.setTime(prayTimes.getDate());
			today.add(Calendar.DAY_OF_YEAR, 1);
			prayTimes.setDate(today.getTime());
			updateDateViews();
			if (PrayerTimes.hasLocationName(PrayActivity.this)) {
				loadPrayerTimes();
				updatePrayerNames();
				refreshHighlight();
			}
			break;

		case R.id.fajrLayout:
			// Row numbers 1 to 6 match the ones used for the labels and the alarm preference keys.
			openAlarmSettings(1);
			break;
		case R.id.sunriseLayout:
			openAlarmSettings(2);
			break;
		case R.id.dhuhrLayout:
			openAlarmSettings(3);
			break;
		case R.id.layout_asr:
			openAlarmSettings(4);
			break;
		case R.id.layout_maghrib:
			openAlarmSettings(5);
			break;
		case R.id.layout_ishaa:
			openAlarmSettings(6);
			break;
		case R.id.title_right_iv2:
			shareApp();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once the picker exists, it sees every touch before normal dispatch, and the touch is
		// then passed on unchanged.
		if (locationPicker != null)
			locationPicker.hideKeyboardOnTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void openAlarmSettings(int prayerType) {
		// Does nothing without a location name. Otherwise the row number travels as the int extra
		// "prayer_times_name".
		if (PrayerTimes.hasLocationName(PrayActivity.this)) {
			Intent intent = new Intent();
			intent.putExtra("prayer_times_name", prayerType);
			intent.setClass(this, PrayTimesAlarmActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public final void onLocationPicked(LocationBean location) {
		// The picked bean is not read here. showToday rebuilds everything from the stored
		// preferences and a fresh PrayerTimes.
		showToday();
	}
}
