/*
 * Shows one Hijri month in a grid and the holidays of a Hijri year in a list. resetToToday takes
 * the time zone from the saved prayer location, reads the user's Hijri day adjustment and sets
 * todayDate and displayedMonth. onResume then calls loadMonth, which fetches the holidays and,
 * while pendingToday is set, moves the grid to today. The arrow buttons step displayedMonth one
 * month at a time and reload holidays only when the year changes. Tapping a holiday moves the grid
 * to its month and day. A banner is requested only when the device is online.
 */
package com.zenlanor.muslim.calendar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.ads.AdVisibilityListener;
import com.zenlanor.muslim.ads.AdVisibilityNotifier;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.AdHelper;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.view.MyGridView;
import com.zenlanor.muslim.view.MyListView;
import com.mopub.mobileads.MoPubView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.IslamicChronology;

/**
 * Shows a month grid in the Islamic chronology and the holidays of the year on screen. The banner
 * only shows after the show callback.
 */
public class IslamicCalendarActivity extends BaseActivity implements View.OnClickListener, AdVisibilityListener
{
    private MyGridView calendarGrid;

    CalendarGridAdapter gridAdapter;

    private HolidayAdapter holidayAdapter;

    MyListView holidayList;

    TextView gregorianTitleView;

    TextView hijriTitleView;

    /**
     * Islamic-chronology month shown in the grid; the arrow buttons move it by whole months and a
     * holiday tap can change its month.
     */
    DateTime displayedMonth;

    /**
     * Static, so it outlives instances. onCreate clears it and resetToToday sets it, so the
     * first loadMonth jumps to today.
     */
    private static boolean pendingToday = false;

    /**
     * Year whose holidays are in holidayEntries; the arrow handlers compare displayedMonth's year
     * against it to decide whether to reload.
     */
    private int currentYear;

    /**
     * Hijri day adjustment from PrayerTimes, added to every holiday date before it is found in the
     * grid; static and package-visible.
     */
    static int dayOffset;

    /**
     * The click handler reads only the first key of each map, so each map is expected to hold one
     * holiday.
     */
    List<Map<String, Date>> holidayEntries;

    private MoPubView adView;
    
    private RelativeLayout adLayout;

    Context   activityContext;
    
    /**
     * Set by resetToToday; supplies the time zone for converting holiday dates and the instant the
     * grid jumps to.
     */
    DateTime todayDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_islamic_calendar);
        pendingToday = false;
        // Must be set before resetToToday, which reads it.
        activityContext = this;
        setTitle(R.string.main_holiday_label);
        initBackButton();
        this.hideRightIcon1();
        resetToToday();
        
        adView = (MoPubView) findViewById(R.id.adView);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        // The layout stays hidden until show() runs, and the listener is only registered when
        // online, so offline the banner never appears.
        adLayout.setVisibility(View.GONE);
        if (NetworkUtil2.isNetworkConnected(getApplicationContext()))
        {
            AdVisibilityNotifier.getInstance().addListener(this);
        	AdHelper.loadBanner(getApplicationContext(), adView, "YOUR_MOPUB_AD_UNIT_ID");
        }

        hijriTitleView = (TextView)findViewById(R.id.calendar_title_hijri_tv);
        gregorianTitleView = (TextView)findViewById(R.id.calendar_title_grep_tv);
        findViewById(R.id.calendar_left_btn).setOnClickListener(this);
        findViewById(R.id.calendar_right_btn).setOnClickListener(this);
        findViewById(R.id.calendart_today_btn).setOnClickListener(this);

        calendarGrid = (MyGridView)findViewById(R.id.calendar_gridview);
        gridAdapter = new CalendarGridAdapter(this);
        calendarGrid.setAdapter(gridAdapter);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    gridAdapter.selectDay(position);
                                    gridAdapter.notifyDataSetChanged();
                                }
                    
                            });
        calendarGrid.setOnTouchListener(
        new View.OnTouchListener()
        {
            // swallow move events so the grid does not scroll
            @Override
            public final boolean onTouch(View v, MotionEvent event)
            {
                // Returns false for every other event so taps still reach the item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            calendarGrid.scrollBy(0, 10);
        }
        else
        {
            calendarGrid.scrollBy(0, 5);
        }

        holidayList = (MyListView)findViewById(R.id.holiday_list_view);
        holidayAdapter = new HolidayAdapter(this);
        holidayList.setAdapter(holidayAdapter);
        holidayList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {   
                  @Override
                  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                  {
                        Map<String, Date> selected = holidayEntries.get(position);
                        // Reads the Date of the first key; an empty map would throw
                        // NoSuchElementException.
                        long timeMillis = selected.get(selected.keySet().iterator().next()).getTime();
                        // Converts the holiday instant into the Islamic chronology in today's zone
                        // and then adds dayOffset; with an adjustment of 1, a holiday on the 9th
                        // is selected on the 10th.
                        DateTime newDateTime = DateTime.now(IslamicChronology.getInstance(todayDate.getZone())).withMillis(timeMillis).plusDays(dayOffset);
                        // Only the month number is compared, not the year; on a mismatch the grid
                        // moves to that month within displayedMonth's year, today highlighting is
                        // turned off, and the day is selected after updateSelection.
                        if (newDateTime.getMonthOfYear() != displayedMonth.getMonthOfYear())
                        {
                            displayedMonth = displayedMonth.withMonthOfYear(newDateTime.getMonthOfYear());
                            gridAdapter.setTodaySelected(false);
                            gridAdapter.updateSelection();
                            gridAdapter.selectDay(gridAdapter.dayToPosition(newDateTime.getDayOfMonth()));
                            gridAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            gridAdapter.selectDay(gridAdapter.dayToPosition(newDateTime.getDayOfMonth()));
                            gridAdapter.notifyDataSetChanged();                   
                        }
                 }
        });
    }
    
    

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        // Unregisters so the notifier no longer calls show or hide on this destroyed activity,
        // then releases the banner view.
        AdVisibilityNotifier.getInstance().removeListener(this);
        if (adView!=null) {
            adView.destroy();
        }
    }



    @Override
    public final void show() {
        if (adView!=null) {
            adLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_anim);
            // Fill-after keeps the layout in the animation's end state once it finishes.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            adLayout.startAnimation(animation);
        }
    }


    @Override
    public final void hide() {
        if (adLayout!=null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void resetToToday()
    {
        DateTimeZone zone;
        // Uses the saved location's zone; without a location, or when Joda rejects the zone with
        // IllegalArgumentException, the device default is used.
        LocationBean location = PrayerTimes.getInstance(this.activityContext).getLocation();
        if (location != null)
        {
            try
            {
                zone = DateTimeZone.forTimeZone(location.getTimeZone());
            }
            catch (IllegalArgumentException e)
            {
                zone = DateTimeZone.getDefault();
            }
        }
        else
        {
            zone = DateTimeZone.getDefault();
        }
        // Reading the adjustment again on every reset means a changed setting takes effect when
        // the Today button is pressed.
        dayOffset = PrayerTimes.getInstance(this.activityContext).getHijriAdjust();
        pendingToday = true;
        // todayDate and displayedMonth both start at now in the same zone; loadMonth later copies
        // todayDate's instant into displayedMonth.
        this.todayDate = DateTime.now(IslamicChronology.getInstance(zone));
        this.displayedMonth = DateTime.now(IslamicChronology.getInstance(zone));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume reloads the current Islamic year's holidays and jumps to today if a reset
        // is pending.
        this.loadMonth(0);
    }

    private void loadMonth(int year)
    {
        // A year of zero or below means the current year, taken from now in PrayerTimes' Islamic
        // zone rather than the location zone used by resetToToday.
        if (year <= 0)
        {
            // Its return value is unused; the call comes before the static
            // PrayerTimes.getIslamicZone call.
            PrayerTimes.getInstance(this.activityContext);
            final Date now = new Date();
            final IslamicChronology chronology = IslamicChronology.getInstance(PrayerTimes.getIslamicZone());
            year = new DateTime(now, chronology).getYear();
            this.currentYear = year;
        }
        else
        {
            this.currentYear = year;
        }
        if (this.holidayEntries != null)
        {
            this.holidayEntries.clear();
        }
        this.holidayEntries = PrayerTimes.getInstance(this.activityContext).getHolidays(this.currentYear);
        // Refreshes the list after holidayEntries has been replaced.
        this.holidayAdapter.notifyDataSetChanged();
        if (pendingToday)
        {
            pendingToday = false;
            // withMillis copies today's instant and keeps displayedMonth's Islamic chronology.
            this.displayedMonth = this.displayedMonth.withMillis(this.todayDate.getMillis());
            this.gridAdapter.setTodaySelected(true);
            this.gridAdapter.notifyDataSetChanged();
        }
        // Runs on every load, after the jump to today, so the selection matches whichever month is
        // now displayed.
        this.gridAdapter.updateSelection();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
        case R.id.calendar_left_btn:
            int year;
            this.displayedMonth = this.displayedMonth.minusMonths(1);
            this.gridAdapter.setTodaySelected(false);
            // Stepping back from month 1 of year N gives month 12 of year N-1, which is below
            // currentYear, so that year's holidays load; the currentYear > 1 test stops reloading
            // at year 1.
            year = this.displayedMonth.getYear();
            // load the holidays of the previous year
            if (currentYear > year && currentYear > 1)
            {
                loadMonth(year);
            } else {
                this.gridAdapter.updateSelection();
            }
            this.gridAdapter.notifyDataSetChanged();
            break;
        case R.id.calendar_right_btn:
            this.displayedMonth = this.displayedMonth.plusMonths(1);
            this.gridAdapter.setTodaySelected(false);
            year = this.displayedMonth.getYear();
            // Stepping forward past month 12 into a later year reloads that year's holidays;
            // within the same year only the selection is updated.
            if (this.currentYear < year)
            {
                this.loadMonth(year);
            }
            else
            {
                this.gridAdapter.updateSelection();
            }
            this.gridAdapter.notifyDataSetChanged();
            break;
        case R.id.calendart_today_btn:
            // resetToToday sets the flag again, and loadMonth(0) then reloads this year's holidays
            // and moves the grid to today.
            pendingToday = true;
            resetToToday();
            this.loadMonth(0);
            break;
        default:
            break;
        }
    }

}
