package com.zenlanor.muslim.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The Hijri month of activity.displayedMonth as a week grid starting on Sunday. Each day cell
 * shows the Hijri day (shifted by the Hijri adjustment) and the Gregorian day of month; today
 * and the selected day are marked, and the two month titles are set on every update.
 */
public final class CalendarGridAdapter extends BaseAdapter
{
    private final IslamicCalendarActivity activity;

    /** Blank cells before day 1. */
    private int firstDayOffset;

    private int daysInMonth;

    /** First day of the displayed Hijri month, as a chronology date (the adjustment not applied). */
    private DateTime monthStart;

    private int selectedPosition = -1;

    private boolean todaySelected;

    public CalendarGridAdapter(IslamicCalendarActivity activity)
    {
        this.activity = activity;
        updateSelection();
    }

    public final void setTodaySelected(boolean todaySelected)
    {
        this.todaySelected = todaySelected;
    }

    /** Selects the cell at position when it holds a day. */
    public final void selectDay(int position)
    {
        if (position >= firstDayOffset && position < firstDayOffset + daysInMonth)
        {
            selectedPosition = position;
        }
    }

    public final int dayToPosition(int hijriDayOfMonth)
    {
        return firstDayOffset + hijriDayOfMonth - 1;
    }

    /**
     * Lays out the displayed month, sets the titles and clears the selection, or selects today
     * when today is in the displayed month and setTodaySelected(true) was called.
     */
    public final void updateSelection()
    {
        DateTime month = activity.displayedMonth;
        int adjust = IslamicCalendarActivity.dayOffset;
        // Hijri day d of this month falls on the chronology date d - adjust.
        monthStart = month.withDayOfMonth(1).withTimeAtStartOfDay().minusDays(adjust);
        daysInMonth = month.dayOfMonth().getMaximumValue();
        firstDayOffset = monthStart.getDayOfWeek() % 7;
        selectedPosition = -1;
        if (todaySelected && todayDayOfMonth() != -1)
        {
            selectedPosition = dayToPosition(todayDayOfMonth());
        }

        String[] monthNames = activity.getResources().getStringArray(R.array.hijri_month_names);
        if (activity.hijriTitleView != null)
        {
            activity.hijriTitleView.setText(monthNames[month.getMonthOfYear() - 1] + " " + month.getYear());
        }
        if (activity.gregorianTitleView != null)
        {
            DateTimeFormatter format = DateTimeFormat.forPattern("MMM yyyy");
            String first = format.print(gregorian(monthStart));
            String last = format.print(gregorian(monthStart.plusDays(daysInMonth - 1)));
            activity.gregorianTitleView.setText(first.equals(last) ? first : first + " - " + last);
        }
    }

    /** Today's Hijri day of month when today lies in the displayed month, else -1. */
    private int todayDayOfMonth()
    {
        DateTime today = activity.todayDate.plusDays(IslamicCalendarActivity.dayOffset);
        DateTime month = activity.displayedMonth;
        if (today.getYear() == month.getYear() && today.getMonthOfYear() == month.getMonthOfYear())
        {
            return today.getDayOfMonth();
        }
        return -1;
    }

    /** The same instant in the Gregorian calendar. */
    static DateTime gregorian(DateTime date)
    {
        return date.withChronology(ISOChronology.getInstance(date.getZone()));
    }

    @Override
    public final int getCount()
    {
        return firstDayOffset + daysInMonth;
    }

    @Override
    public final Object getItem(int position)
    {
        return position < firstDayOffset ? null : monthStart.plusDays(position - firstDayOffset);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        return position >= firstDayOffset;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.calendar_grid_item, parent, false);
        }
        TextView hijriDay = (TextView) convertView.findViewById(R.id.calendar_hijri_day_tv);
        TextView gregorianDay = (TextView) convertView.findViewById(R.id.calendar_greg_day_tv);
        if (position < firstDayOffset)
        {
            hijriDay.setText("");
            gregorianDay.setText("");
            convertView.setBackgroundColor(0);
            return convertView;
        }
        int day = position - firstDayOffset + 1;
        hijriDay.setText(String.valueOf(day));
        gregorianDay.setText(String.valueOf(gregorian(monthStart.plusDays(day - 1)).getDayOfMonth()));
        int background = R.color.calendar_day_bg;
        if (position == selectedPosition)
        {
            background = R.color.calendar_selected_bg;
        }
        else if (day == todayDayOfMonth())
        {
            background = R.color.calendar_today_bg;
        }
        convertView.setBackgroundColor(activity.getResources().getColor(background));
        return convertView;
    }
}
