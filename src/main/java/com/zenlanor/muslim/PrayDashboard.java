/*
 * Binds the dashboard views: Hijri date, weekday, place name, the current or upcoming prayer, and
 * a countdown with a progress bar redrawn once per second. updateDashboard loads today's,
 * tomorrow's and yesterday's times into package-visible lists and calls scheduleNextUpdate.
 * scheduleNextUpdate picks a phase index from PrayerTimes.currentPrayerIndex, sets the labels, and
 * posts that index as a message to TimerHandler on the main looper. TimerHandler reads the same
 * lists back, redraws every second, and calls scheduleNextUpdate again when the phase's window
 * closes. Clicks on the two header areas open the prayer or calendar screens and log an analytics
 * event.
 */
package com.zenlanor.muslim;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.calendar.IslamicCalendarActivity;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.view.PrayTimeProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import android.content.Intent;

public final class PrayDashboard implements View.OnClickListener {
    private Context context;
    private SharedPreferences prefs;
    private View mainLayout;
    private TextView weekText, dayText, monthText;
    private TextView prayNameText;
    private TextView nextTimeText;
    TextView countdownText;
    PrayTimeProgressBar progressBar;
    private TextView locationText;
    private TextView prayTimeText;
    private PrayerTimes prayInfo;
    private ArrayList<String> timeTexts;
    /**
     * Today's prayer times in epoch milliseconds, replaced on each updateDashboard and read by
     * TimerHandler at indices 0 to 5.
     */
    ArrayList<Long> prayTimeMillis;

    /**
     * Tomorrow's times; TimerHandler reads only element 0, moved one hour earlier, as the end of
     * phase 6.
     */
    ArrayList<Long> nextDayTimes;

    /**
     * Yesterday's times; only element 5 is read, as the start of phase 0's progress span.
     */
    ArrayList<Long> prevDayTimes;

    /**
     * Set on each successful updateDashboard and cleared by TimerHandler on the first drawn
     * progress frame, so the bar animates once per refresh and is set directly afterwards.
     */
    boolean firstFrame = true;

    /**
     * Bound to the main looper so ticks run on the UI thread that owns these views, whichever
     * thread builds the dashboard.
     */
    Handler timerHandler = new TimerHandler(this, Looper.getMainLooper());

    public PrayDashboard(Context context, View parent) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        mainLayout = parent.findViewById(R.id.main_dashboard_layout);
        parent.findViewById(R.id.dashboard_left_rl).setOnClickListener(this);
        parent.findViewById(R.id.dashboard_right_calendar).setOnClickListener(this);

        weekText = (TextView) parent.findViewById(R.id.islamic_cal_week_tv);
        dayText = (TextView) parent.findViewById(R.id.islamic_cal_day_tv);
        monthText = (TextView) parent.findViewById(R.id.islamic_cal_month_tv);
        
        // Devices from Jelly Bean on use pray_name_tv and older ones use pray_name_tv_low.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	prayNameText = (TextView) parent.findViewById(R.id.pray_name_tv);	
        }else {
        	prayNameText = (TextView) parent.findViewById(R.id.pray_name_tv_low);
        }
        prayNameText.setVisibility(View.VISIBLE);
        
        nextTimeText = (TextView) parent.findViewById(R.id.pray_next_time_tv);

        countdownText = (TextView) parent.findViewById(R.id.pray_countdown_tv);
        progressBar = (PrayTimeProgressBar) parent.findViewById(R.id.main_board_pb);
        locationText = (TextView) parent.findViewById(R.id.main_location_tv);
        prayTimeText = (TextView) parent.findViewById(R.id.pray_time_tv);

    }
    
    public final void setLocationListener(View.OnClickListener listener) {
        if (locationText != null) {
            locationText.setOnClickListener(listener);
        }
    }

    public final boolean refresh() {
            return updateDashboard();
    }

    public final boolean updateDashboard() {
        boolean hasLocation = true;

        // PrayerTimes is rebuilt for the current instant on every call, so a refresh after
        // midnight moves the date and the lists forward.
        prayInfo = PrayerTimes.forDate(context, new Date());
        monthText.setText(prayInfo.getHijriMonthYear());
        dayText.setText(prayInfo.getHijriDayOfMonth());
        // EEEE gives the full weekday name in the default locale, e.g. a Friday prints "Friday"
        // under English.
        weekText.setText(new SimpleDateFormat("EEEE").format(prayInfo.getDate()));

        // get pray location name
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty or missing location_placename falls back to the prayer_place_none string.
        String placeName = prefs.getString("location_placename", "");
        if (!TextUtils.isEmpty(placeName)) {
            locationText.setText(placeName);
        }else {
        	locationText.setText(context.getResources().getString(R.string.prayer_place_none));
        }

        // Without a location name nothing is scheduled and false is returned; the date and place
        // labels above are still set.
        if (!PrayerTimes.hasLocationName(context)) {
            hasLocation = false;
        } else {
            // Re-arms the one-time progress animation for the lists loaded below.
            firstFrame = true;

            if (timeTexts == null) {
                timeTexts = new ArrayList<String>();
            }
            if (prayTimeMillis == null) {
                prayTimeMillis = new ArrayList<Long>();
            }
            timeTexts.clear();
            prayTimeMillis.clear();
            
            prayTimeMillis = prayInfo.getPrayerTimes();

            timeTexts = PrayerTimes.formatTimes(prayTimeMillis);

            // Tomorrow's and yesterday's lists are fetched only when today's list is non-empty;
            // otherwise they keep the values from an earlier call, or stay null.
            if (prayTimeMillis != null && prayTimeMillis.size() != 0) {
                nextDayTimes = PrayerTimes.forTomorrow(context).getPrayerTimes();
                prevDayTimes = PrayerTimes.forYesterday(context).getPrayerTimes();
            }
            // Runs after all three lists are set, since both the index choice and TimerHandler
            // read them.
            scheduleNextUpdate();
        }

        return hasLocation;
    }

    /**
     * Upcoming-prayer view: hides nextTimeText, paints both labels white, and names index
     * prayIndex + 1 while showing the formatted time at prayIndex, e.g. showNextPray(4) names
     * index 5 with timeTexts[4].
     */
    private void showNextPray(int prayIndex) {
        nextTimeText.setVisibility(View.GONE);
        prayTimeText.setTextColor(context.getResources().getColor(R.color.text_color_white));
        prayNameText.setTextColor(context.getResources().getColor(R.color.text_color_white));
        prayTimeText.setText(context.getResources().getString(R.string.main_dashboard_next_time));
        prayNameText.setText(PrayerTimes.prayerNameResId(context, prayIndex + 1));
        if (timeTexts != null && timeTexts.size() > 0) {
            countdownText.setText(timeTexts.get(prayIndex));
        }
    }

    /**
     * Current-prayer view: shows nextTimeText, paints the labels yellow and names prayIndex
     * itself; the countdown text is left for TimerHandler to fill.
     */
    private void showCurrentPray(int prayIndex) {
        nextTimeText.setVisibility(View.VISIBLE);
        prayTimeText.setTextColor(context.getResources().getColor(R.color.main_circle_yellow_color));
        prayNameText.setTextColor(context.getResources().getColor(R.color.main_circle_yellow_color));
        prayTimeText.setText(context.getResources().getString(R.string.main_dashboard_curis));

        prayNameText.setText(PrayerTimes.prayerNameResId(context, prayIndex));
    }

    /**
     * Chooses the phase for now from today's and tomorrow's times, updates the labels and posts
     * the phase code as a message; TimerHandler calls it again whenever a phase's window has
     * passed.
     */
    final void scheduleNextUpdate() {
        long currTime = System.currentTimeMillis();
        int prayIndex = PrayerTimes.currentPrayerIndex(prayTimeMillis, nextDayTimes, currTime);

        // A negative index returns before the queue is cleared, so any pending tick keeps running;
        // otherwise every code is removed, since each tick re-posts itself every second and a
        // leftover code would run a second loop alongside the new one.
        if (prayIndex < 0) {
            return;
        }

        // Clear any previous update records
        timerHandler.removeMessages(1);
        timerHandler.removeMessages(2);
        timerHandler.removeMessages(3);
        timerHandler.removeMessages(4);
        timerHandler.removeMessages(5);
        timerHandler.removeMessages(6);
        timerHandler.removeMessages(0);
        timerHandler.removeMessages(10);
        timerHandler.removeMessages(11);

        // Schedule the current prayer's update
        switch (prayIndex) {
            // Index 0 shows the name for index 6, the same view as case 6, but it ticks under code
            // 0.
            case 0:
                showCurrentPray(6);
                timerHandler.sendEmptyMessage(0);
                break;
            case 1:
                showCurrentPray(prayIndex);
                timerHandler.sendEmptyMessage(1);
                break;
            // Index 2 uses the upcoming view, naming index 3; TimerHandler never draws progress
            // for code 2.
            case 2:
                showNextPray(2);
                timerHandler.sendEmptyMessage(2);
                break;
            case 3:
                showCurrentPray(prayIndex);
                timerHandler.sendEmptyMessage(3);
                break;
            case 4:
                showCurrentPray(prayIndex);
                timerHandler.sendEmptyMessage(4);
                break;
            case 5:
                showCurrentPray(prayIndex);
                timerHandler.sendEmptyMessage(5);
                break;
            case 6:
                showCurrentPray(6);
                timerHandler.sendEmptyMessage(6);
                break;
            // Codes 10 and 11 switch to the upcoming view for the spans TimerHandler bounds before
            // today's times 4 and 0, which are 15 minutes and one hour long.
            case 10:
                showNextPray(4);
                timerHandler.sendEmptyMessage(10);
                break;
            case 11:
                showNextPray(0);
                timerHandler.sendEmptyMessage(11);
                break;
            default:
                break;
        }
    }

    
    @Override
    public final void onClick(View v) {
        // Only the two header areas registered in the constructor are handled; each opens its
        // screen and logs a ui_action event with value 1.
        switch (v.getId()) {
        case R.id.dashboard_right_calendar:
            context.startActivity(new Intent(context, IslamicCalendarActivity.class));
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_islamic_upper", null, 1);
            break;
        case R.id.dashboard_left_rl:
            context.startActivity(new Intent(context, PrayActivity.class));
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_prayer_upper", null, 1);
            break;
        default:
            break;
        }
    }
    
}
