package com.zenlanor.muslim.pray;

/**
 * Codes of the fixed Hijri holidays, in the order of the holiday_names_* arrays. PrayerTimes.getHolidays
 * turns each code into its Hijri month and day.
 */
final class HijriHoliday {

	static int[] values() {
		return new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	}
}
