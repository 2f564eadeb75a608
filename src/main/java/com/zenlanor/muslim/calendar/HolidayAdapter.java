/*
 * Each list row is one holiday. The row takes its name from the entry's first map key and its date
 * from that key's value. The Hijri date is worked out by reading the stored Date in the Islamic
 * chronology and adding dayOffset. The Gregorian text subtracts the offset again, so it always
 * shows the stored instant. For example, with dayOffset 1, a date stored as 9 Ramadan shows as 10
 * Ramadan, and the Gregorian day stays the same.
 */
package com.zenlanor.muslim.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;

import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;

/**
 * The holidays of activity.holidayEntries: name, Gregorian date, and Hijri date with the Hijri
 * adjustment (dayOffset) added back.
 */
public final class HolidayAdapter extends BaseAdapter
{
    private final IslamicCalendarActivity activity;

    public HolidayAdapter(IslamicCalendarActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final int getCount()
    {
        // A null list counts as empty, so the list shows no rows before the entries are loaded.
        return activity.holidayEntries == null ? 0 : activity.holidayEntries.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return activity.holidayEntries.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.holiday_list_item, parent, false);
        }
        Map<String, Date> entry = activity.holidayEntries.get(position);
        // Only the first key is read; each entry is expected to hold one name.
        String name = entry.keySet().iterator().next();
        // Uses today's zone, so the date is read in the same zone as the calendar grid.
        DateTime hijri = new DateTime(entry.get(name).getTime(), IslamicChronology.getInstance(activity.todayDate.getZone()))
                .plusDays(IslamicCalendarActivity.dayOffset);
        // getMonthOfYear runs 1 to 12, so it indexes this array after subtracting 1.
        String[] monthNames = activity.getResources().getStringArray(R.array.hijri_month_names);
        ((TextView) convertView.findViewById(R.id.holiday_name_tv)).setText(name);
        ((TextView) convertView.findViewById(R.id.holiday_greg_date_tv)).setText(
                DateTimeFormat.forPattern("d MMM yyyy").print(CalendarGridAdapter.gregorian(hijri.minusDays(IslamicCalendarActivity.dayOffset))));
        ((TextView) convertView.findViewById(R.id.holiday_hijri_date_tv)).setText(
                hijri.getDayOfMonth() + " " + monthNames[hijri.getMonthOfYear() - 1] + " " + hijri.getYear());
        return convertView;
    }
}
