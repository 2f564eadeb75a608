/*
 * Computes the daily prayer times for the location kept in shared preferences, turns them into
 * epoch-millisecond timestamps, and schedules one AlarmManager alarm per prayer. getPrayerTimes
 * derives a Julian day from the instance's calendar, gets solar declination and equation of time
 * from sunPosition, and solves each prayer as an hour angle through computeTime and midDay. It
 * then applies the time zone, the method's minute rules, the high-latitude limits, and the user's
 * offsets and DST setting. The static prefs, location, dstAdjustments and hijriAdjust are shared
 * by every instance, and the first constructor call sets prefs. Hijri dates and holidays come from
 * Joda's IslamicChronology, shifted by the stored Hijri adjustment.
 */
package com.zenlanor.muslim.pray;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.util.Logger;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.json.JSONObject;

/**
 * Calculates prayer times and Hijri dates for the stored location and schedules the prayer alarms.
 */
public class PrayerTimes {
	/**
	 * Log tag handed to Logger when reading or parsing settings.json fails.
	 */
	public static final String tag = PrayerTimes.class.getSimpleName();

	private Context context;
	/**
	 * Set by the first constructor. getLocation, formatTimes and getHijriAdjust read it with no
	 * null check, so an instance must be built before they are called.
	 */
	private static SharedPreferences prefs;

	/**
	 * Hours east of UTC at the calendar's instant, plus any settings.json adjustment for the zone;
	 * written in getPrayerTimes.
	 */
	private double timeZoneOffset;
	private double latitude;
	private double longitude;
	/**
	 * Static cache shared by all instances. getLocation fills it lazily and setLocation replaces
	 * it.
	 */
	public static LocationBean location;
	/**
	 * Date this instance computes for. Only its year, month and day feed the astronomy, and its
	 * clones carry that date into the result timestamps.
	 */
	private Calendar calendar;
	/**
	 * Written at the start of each getPrayerTimes call; midDay and computeTime read it, so they
	 * give meaningful results only after that.
	 */
	private double julianDay;
	/**
	 * An instance field, so the block it guards runs for every new object, rereading settings.json
	 * and the Hijri adjustment each time.
	 */
	private boolean initialized = false;

	/**
	 * Values 0 to 3 are compared against the stored "prayer_times_higher_latitude" setting.
	 */
	private int latitudeNone;
	private int latitudeMiddleNight;
	private int latitudeOneSeventh;
	private int latitudeAngle;

	/**
	 * Values 0 to 7 also serve as the methodParams keys, which getPrayerTimes looks up by
	 * calculation method number, so only methods 0 to 7 have entries.
	 */
	private int indexFajr;
	private int indexSunrise;
	private int indexDhuhr;
	private int indexAsr;
	private int indexMaghrib;
	private int indexIsha;
	private int indexImsak;
	private int indexMidnight;

	/**
	 * Number of refinement passes; each pass feeds the previous results back as day fractions for
	 * the next sun position.
	 */
	private int iterations;
	private HashMap<Integer, double[]> methodParams;

	/**
	 * These three are reloaded from prefs at the start of every getPrayerTimes call.
	 */
	private int asrJuristic;
	private int calculationMethod;
	private int higherLatitudeMethod;
	private int dhuhrOffset;

	/**
	 * Shared instance for the current date; the factory methods create it first so that prefs is
	 * set before anything else runs.
	 */
	private static PrayerTimes instance;

	/**
	 * Returns a new instance for the current moment plus one day, keeping the time of day; the
	 * shared instance is untouched.
	 */
	public static PrayerTimes forTomorrow(Context context) {
		if (instance == null) {
			instance = getInstance(context);
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 1);
		return new PrayerTimes(context, c.getTime());
	}

	public static PrayerTimes forYesterday(Context context) {
		if (instance == null) {
			instance = getInstance(context);
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		return new PrayerTimes(context, c.getTime());
	}

	public static PrayerTimes forDate(Context context, Date date) {
		if (instance == null) {
			instance = getInstance(context);
		}
		return new PrayerTimes(context, date);
	}

	/**
	 * Lazily creates the shared instance for the date and time of the first call.
	 */
	public static PrayerTimes getInstance(Context context) {
		if (instance == null) {
			instance = new PrayerTimes(context, new Date());
		}
		return instance;
	}

	private PrayerTimes(Context context, Date date) {

		this.context = context;
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		calendar = Calendar.getInstance();

		// calendar must exist before setDate writes into it.
		setDate(date);

		if (!initialized) {

			// Higher Latitude Methods
			latitudeNone = 0; // no adjustment
			latitudeMiddleNight = 1; // middle of night
			latitudeOneSeventh = 2; // 1/7th of night
			latitudeAngle = 3; // angle/60th of night

			// Keys of the calculation method table
			indexFajr = 0;
			indexSunrise = 1;
			indexDhuhr = 2;
			indexAsr = 3;
			indexMaghrib = 4;
			indexIsha = 5;
			indexImsak = 6;
			indexMidnight = 7;
			iterations = 1;
			methodParams = new HashMap<Integer, double[]>();

			// Per method: fajr angle, maghrib is minutes, maghrib value, isha is minutes, isha value
			methodParams.put(indexFajr, new double[] { 16.0, 0, 4.0, 0, 14.0 });
			// For the default method 3, {18, 1, 0, 0, 17} means Fajr at 18 degrees, Maghrib 0
			// minutes after sunset, and Isha at 17 degrees.
			methodParams.put(indexSunrise, new double[] { 18.0, 1, 0, 0, 18 });
			methodParams.put(indexDhuhr, new double[] { 15, 1, 0, 0, 15 });
			methodParams.put(indexAsr, new double[] { 18, 1, 0, 0, 17 });
			methodParams.put(indexMaghrib, new double[] { 18.5, 1, 0, 1, 90 });
			methodParams.put(indexIsha, new double[] { 19.5, 1, 0, 0, 17.5 });
			methodParams.put(indexImsak, new double[] { 17.7, 0, 4.5, 0, 14 });// Tehran
			methodParams.put(indexMidnight, new double[] { 18, 1, 0, 0, 17 });

			// Runs after prefs is assigned, because getLocation reads it.
			location = getLocation();

			hijriAdjust = getHijriAdjust();

			// dstAdjustments is static, so each new instance clears and refills it for all
			// instances.
			loadDstAdjustments();

			dhuhrOffset = 0;

			initialized = true;
		}
	}

	/**
	 * Fills the map from the "dst_adjustments" object in settings.json, keyed by time zone ID. A
	 * missing file or key leaves the map empty; a failure partway keeps the entries read so far.
	 */
	private void loadDstAdjustments() {
		if (dstAdjustments == null) {
			dstAdjustments = new HashMap<String, Integer>();
		}
		dstAdjustments.clear();
		JSONObject settings = readSettingsJson();
		if (settings != null) {
			try {
				JSONObject adjustments = settings.getJSONObject("dst_adjustments");

				@SuppressWarnings("unchecked")
				Iterator<String> itr = adjustments.keys();
				while (itr.hasNext()) {
					String tzId = itr.next();
					dstAdjustments.put(tzId, adjustments.getInt(tzId));
				}
			} catch (Exception e) {
				Logger.logException(tag, e);
			}
		}
	}

	/**
	 * Reads the whole asset in one read call sized by available(); any exception is logged and
	 * null is returned.
	 */
	private JSONObject readSettingsJson() {
		JSONObject json = null;
		try {
			InputStream inputStream = context.getAssets().open("settings.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			json = new JSONObject(new String(buffer));
		} catch (Exception e) {
			Logger.logException(tag, e);
			json = null;
		}
		return json;
	}

	public final void setDate(Date date) {
		calendar.setTime(date);
	}

	public final Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Maps any angle into [0, 360): -30 gives floor(-0.083) = -1, so -30 + 360 = 330.
	 */
	private static double normalizeDegrees(double degrees) {
		double normalized = degrees - Math.floor(degrees / 360.0) * 360.0;
		if (normalized < 0)
			normalized += 360;
		return normalized;
	}

	/**
	 * Same as normalizeDegrees for a 24-hour clock: 25.5 becomes 1.5 and -1 becomes 23.
	 */
	private static double normalizeHours(double hours) {
		double normalized = hours - Math.floor(hours / 24.0) * 24.0;
		if (normalized < 0)
			normalized += 24;
		return normalized;
	}

	private static double radToDeg(double rad) {
		return 180.0 * rad / Math.PI;
	}

	private static double degToRad(double deg) {
		return Math.PI * deg / 180.0;
	}

	// Compute declination angle of sun and equation of time
	private static double[] sunPosition(double jd) {
		// D counts days from the J2000 epoch. g is the mean anomaly, q the mean longitude, L the
		// ecliptic longitude and e the obliquity. The method returns the declination in degrees
		// and the equation of time in hours.
		double D = jd - 2451545.0;
		double g = normalizeDegrees(357.529 + 0.98560028 * D);
		double q = normalizeDegrees(280.459 + 0.98564736 * D);
		double L = normalizeDegrees(q + (1.915 * Math.sin(degToRad(g))) + (0.020 * Math.sin(degToRad(2 * g))));
		double e = 23.439 - (0.00000036 * D);
		double d = radToDeg(Math.asin(Math.sin(degToRad(e)) * Math.sin(degToRad(L))));
		double RA = radToDeg(Math.atan2(Math.cos(degToRad(e)) * Math.sin(degToRad(L)), Math.cos(degToRad(L)))) / 15.0;
		RA = normalizeHours(RA);
		double EqT = q / 15.0 - RA;
		return new double[] { d, EqT };
	}

	// Compute mid-day (Dhuhr, Zawal) time
	private double midDay(double time) {
		// Solar noon in hours for the Greenwich meridian; the longitude correction is added later
		// in getPrayerTimes.
		double[] sPosition = sunPosition(julianDay + time);
		return normalizeHours(12 - sPosition[1]);
	}

	// Compute the time at which sun reaches specific angle below horizon
	private double computeTime(double g, double time) {
		// g is the sun's angle below the horizon. Values above 90 mean a morning event, measured
		// from the opposite horizon, so 162 yields Fajr at 18 degrees.
		double[] sPosition = sunPosition(this.julianDay + time);
		double decl = sPosition[0];

		double noon = this.midDay(time);

		// The hour angle in hours. When the sun never reaches the angle at this latitude, the acos
		// argument leaves [-1, 1] and the result is NaN.
		double t = radToDeg(Math.acos((-Math.sin(degToRad(g)) - Math.sin(degToRad(decl)) * Math.sin(degToRad(latitude)))
				/ (Math.cos(degToRad(decl)) * Math.cos(degToRad(latitude))))) / 15.0;
		// Morning events sit t hours before noon and evening events t hours after it.
		return noon + (g > 90 ? -t : t);
	}

	/**
	 * Returns six timestamps, Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha, on the calendar's date,
	 * or null when no coordinates are stored.
	 */
	public final ArrayList<Long> getPrayerTimes() {
		LocationBean loc = getLocation();
		if (loc == null) {
			return null;
		}
		// Read on every call, so a changed setting reaches the shared instance too.
		asrJuristic = prefs.getInt("prayer_times_asr_juristic", 0);
		// The default method 3 matches the value setLocation writes back on reset.
		calculationMethod = prefs.getInt("prayer_times_calculation", 3);
		higherLatitudeMethod = prefs.getInt("prayer_times_higher_latitude", 0);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		latitude = location.getLatitude();
		longitude = location.getLongitude();
		TimeZone tz = location.getTimeZone();
		// getOffset includes DST at that instant, so a zone at UTC+1 with DST active gives 2.0.
		float timeZone = tz.getOffset(calendar.getTime().getTime()) / 3600000f;
		// Stored values are treated as seconds: 1800 adds 0.5 hours.
		if (dstAdjustments != null && dstAdjustments.containsKey(tz.getID())) {
			float dstAdjust = dstAdjustments.get(tz.getID()).intValue();
			timeZone += (dstAdjust / 3600.0f);
		}
		timeZoneOffset = timeZone;

		// Julian day
		if (month <= 2) {
			// January and February count as months 13 and 14 of the previous year, so the month
			// term stays continuous.
			month = month + 12;
			year = year - 1;
		}

		// B is the Gregorian correction; any year in the 2000s gives A = 20 and B = 2 - 20 + 5 =
		// -13.
		double A = Math.floor(year / 100.0);
		double B = 2 - A + Math.floor(A / 4.0);
		julianDay = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + B - 1524.5;

		// Shifts the day by the longitude's share of a full turn, for example -0.25 days at 90
		// degrees east.
		julianDay -= (location.getLongitude() / 360.0);

		// Times in order: fajr, sunrise, dhuhr, asr, sunset, maghrib, isha
		double[] prayerTime = new double[] { 5.00, 6.00, 12, 13.00, 18.00, 18.00, 18.00 }; // default
																							// times

		// calculate prayer times
		for (int j = 1; j <= iterations; j++) {

			// Converts hours to fractions of a day, which computeTime adds to julianDay.
			for (int i = 0; i <= 6; i++) {
				prayerTime[i] /= 24.0;
			}

			// 180 minus the Fajr angle makes computeTime treat it as a morning event.
			double Fajr = computeTime(180.00 - methodParams.get(calculationMethod)[0], prayerTime[0]);
			// 0.833 degrees below the horizon, mirrored to 179.167 for the morning.
			double Sunrise = computeTime(179.167, prayerTime[1]);
			double Dhuhr = midDay(prayerTime[2]);

			// The factor is 1 for setting 0 and 2 for setting 1. When the latitude equals the
			// declination, atan2(1, 1) puts Asr at 45 degrees of altitude, given as a negative
			// depression angle.
			double asrFactor = asrJuristic + 1;
			double decl = sunPosition(julianDay + prayerTime[3])[0];
			double acot = radToDeg(Math.atan2(1.0, asrFactor + Math.tan(degToRad(Math.abs(latitude - decl)))));
			double Asr = computeTime(-acot, prayerTime[3]);

			double Sunset = computeTime(0.833, prayerTime[4]);
			// Angle-based Maghrib; when the method counts minutes, the value is replaced below.
			double Maghrib = computeTime(methodParams.get(calculationMethod)[2], prayerTime[5]);
			double Isha = computeTime(methodParams.get(calculationMethod)[4], prayerTime[6]);

			prayerTime = new double[] { Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha };
		}

		// adjust times for location in GMT
		for (int j = 0; j <= 6; j++) {
			// Converts from the Greenwich-based solution to clock time. At longitude 45 with UTC+3
			// the shift is 3 - 3 = 0.
			double val = timeZoneOffset - (longitude / 15);
			prayerTime[j] += val;
		}

		prayerTime[2] += dhuhrOffset / 60;
		// Minute-based methods override the angle result: method 4 has Isha flagged as minutes
		// with value 90, so Isha = Maghrib + 1.5 hours.
		if (methodParams.get(calculationMethod)[1] == 1) {
			prayerTime[5] = prayerTime[4] + (methodParams.get(calculationMethod)[2] / 60);
		}
		if (methodParams.get(calculationMethod)[3] == 1) {
			prayerTime[6] = prayerTime[5] + (methodParams.get(calculationMethod)[4] / 60);
		}
		// Caps Fajr, Isha and Maghrib at a share of the night, sunset to sunrise.
		if (higherLatitudeMethod != latitudeNone) {
			double sunset = prayerTime[4];
			// normalizeHours makes sunset at 21.0 and sunrise at 5.0 give an 8-hour night.
			double night = normalizeHours(prayerTime[1] - sunset);
			double adjustmentForFajr = night * getNightPortion(methodParams.get(calculationMethod)[0]);
			// A NaN Fajr, or one earlier than the cap, moves to sunrise minus the portion; with
			// one-seventh and an 8-hour night, that is about 1.14 hours before sunrise.
			if (Double.isNaN(prayerTime[0])
					|| normalizeHours(prayerTime[1] - prayerTime[0]) > adjustmentForFajr)
				prayerTime[0] = prayerTime[1] - adjustmentForFajr;
			// Minute-based Isha uses 18 degrees for the angle portion; the chosen angle only
			// matters for the angle method.
			double adjustmentForIsha = night
					* getNightPortion((methodParams.get(calculationMethod)[3] == 0) ? methodParams
							.get(calculationMethod)[4] : 18);
			if (Double.isNaN(prayerTime[6]) || normalizeHours(prayerTime[6] - prayerTime[4]) > adjustmentForIsha)
				prayerTime[6] = adjustmentForIsha + prayerTime[4];
			double adjustmentForMaghrib = night
					* getNightPortion((methodParams.get(calculationMethod)[1] == 0) ? methodParams
							.get(calculationMethod)[2] : 4);
			if (Double.isNaN(prayerTime[5])
					|| normalizeHours(prayerTime[5] - prayerTime[4]) > adjustmentForMaghrib)
				prayerTime[5] = adjustmentForMaghrib + prayerTime[4];
		}

		// user offsets in minutes; sunset has none
		int[] offsetMin = new int[] { Integer.valueOf(prefs.getString("prayer_times_adjuest_1", "0")),
				Integer.valueOf(prefs.getString("prayer_times_adjuest_2", "0")),
				Integer.valueOf(prefs.getString("prayer_times_adjuest_3", "0")),
				Integer.valueOf(prefs.getString("prayer_times_adjuest_4", "0")), 0,
				Integer.valueOf(prefs.getString("prayer_times_adjuest_5", "0")),
				Integer.valueOf(prefs.getString("prayer_times_adjuest_6", "0")), };

		// The stored strings map, in order, to the prayers with sunset skipped; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		for (int j = 0; j < 7; j++) {
			prayerTime[j] += offsetMin[j] / 60.0;
		}
		// daylight savings
		int[] daylight = new int[7];
		// Whole hours stored as a string, converted to minutes and back, so "1" adds one hour to
		// every time.
		int dayLightSaving = Integer.valueOf(prefs.getString("prayer_times_dst", "0"));
		for (int j = 0; j < 7; j++) {
			daylight[j] = (dayLightSaving * 60);
		}
		for (int j = 0; j < 7; j++) {
			prayerTime[j] += daylight[j] / 60.0;
		}

		// Convert hours to timestamps on the current date
		ArrayList<Long> times = new ArrayList<Long>();
		for (int i = 0; i < 7; i++) {
			// Adding 30 seconds before flooring rounds to the nearest minute: 5.4958 h (5:29.75)
			// becomes 5:30. Normalising keeps times that cross midnight on the same calendar day.
			double hours = normalizeHours(prayerTime[i] + 1.0 / 120.0);
			int wholeHours = (int) Math.floor(hours);
			double minutes = Math.floor((hours - wholeHours) * 60.0);
			String timeString;

			// Builds a zero-padded "HH:mm" string that is split straight back into its hour and
			// minute numbers.
			if ((wholeHours >= 0 && wholeHours <= 9) && (minutes >= 0 && minutes <= 9)) {
				timeString = "0" + wholeHours + ":0" + Math.round(minutes);
			} else if ((wholeHours >= 0 && wholeHours <= 9)) {
				timeString = "0" + wholeHours + ":" + Math.round(minutes);
			} else if ((minutes >= 0 && minutes <= 9)) {
				timeString = wholeHours + ":0" + Math.round(minutes);
			} else {
				timeString = wholeHours + ":" + Math.round(minutes);
			}
			String[] split = timeString.split(":");
			// Cloning keeps the instance's date and time zone while replacing the time of day.
			Calendar c = (Calendar) calendar.clone();
			c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(split[0]));
			c.set(Calendar.MINUTE, Integer.valueOf(split[1]));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			times.add(c.getTimeInMillis());
		}

		// sunset is left out
		ArrayList<Long> result = new ArrayList<Long>();
		// Drops index 4 (sunset), so callers see six entries indexed 0 to 5.
		result.add(times.get(0));
		result.add(times.get(1));
		result.add(times.get(2));
		result.add(times.get(3));
		result.add(times.get(5));
		result.add(times.get(6));
		return result;
	}

	/**
	 * Returns angle/60 for the angle method, 0.5 for middle of night, about 1/7 for one-seventh,
	 * and 0 otherwise; 18 degrees gives 0.3.
	 */
	private double getNightPortion(double angle) {
		double val = 0;
		if (higherLatitudeMethod == latitudeAngle) {
			val = angle / 60.0;
		} else if (higherLatitudeMethod == latitudeMiddleNight) {
			val = 0.5;
		} else if (higherLatitudeMethod == latitudeOneSeventh) {
			val = 0.14286;
		}
		return val;
	}

	/**
	 * Resolves the string resource "prayer_names_<set>_<index>". An index of 0 or less gives -1,
	 * and a missing resource gives 0 from getIdentifier.
	 */
	public static int prayerNameResId(Context context, int index) {
		if (index <= 0) {
			return -1;
		}

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// The locale-based sets below take effect only when "prayer_names" was never stored, since
		// getString returns the stored "generic" otherwise.
		String generic = prefs.getString("prayer_names", "generic");
		if (generic.equalsIgnoreCase("generic")) {
			Locale locale = context.getResources().getConfiguration().locale;
			final String language = locale.getLanguage();
			// Later matches win, so a Russian-language locale overrides an earlier
			// Indonesian-country match.
			if ("zh".equalsIgnoreCase(language)) {
				generic = prefs.getString("prayer_names", "zh");
			}
			if ("ar".equalsIgnoreCase(language)) {
				generic = prefs.getString("prayer_names", "ar");
			}
			if ("fr".equalsIgnoreCase(language)) {
				generic = prefs.getString("prayer_names", "fr");
			}
			String country = locale.getCountry();
			if ("id".equalsIgnoreCase(country)) {
				generic = prefs.getString("prayer_names", "id");
			}
			if ("ru".equalsIgnoreCase(language)) {
				generic = prefs.getString("prayer_names", "ru");
			}

		}
		String flavor = "prayer_names_" + generic + "_" + index;
		return context.getResources().getIdentifier(flavor, "string", context.getPackageName());
	}

	/**
	 * Expects six-entry lists from getPrayerTimes. It returns the index of the next prayer, 11
	 * within the hour before Fajr, 10 within 15 minutes before Maghrib, 6 between Isha and an hour
	 * before tomorrow's Fajr, and -1 otherwise.
	 */
	public static int currentPrayerIndex(ArrayList<Long> myPrayerTimes, ArrayList<Long> tomorrowPrayerTimes,
			long currentTime) {
		int n = -1;
		if (myPrayerTimes == null || myPrayerTimes.size() == 0) {
			return -1;
		}
		for (int i = 0; i < myPrayerTimes.size(); i++) {

			// within the hour before fajr
			if (i == 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(myPrayerTimes.get(0));
				c.add(Calendar.HOUR_OF_DAY, -1);
				// Checked only on the first pass, so a time more than an hour before Fajr falls
				// through and returns 0.
				if (currentTime > c.getTimeInMillis() && currentTime < myPrayerTimes.get(0)) {
					return 11;
				}
			}
			// within the 15 minutes before maghrib
			if (i == 3) {
				// Reached only once the time is past the first three entries; entry 4 is Maghrib
				// in the six-entry list.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(myPrayerTimes.get(4));
				c.add(Calendar.MINUTE, -15);
				if (currentTime > c.getTimeInMillis() && currentTime < myPrayerTimes.get(4)) {
					return 10;
				}
			}

			// The first future entry is the upcoming prayer: 13:00 between Dhuhr 12:10 and Asr
			// 15:30 gives 3.
			if (currentTime < myPrayerTimes.get(i)) {
				n = i;
				break;
			}
		}
		if (n == -1) {

			// after isha, but earlier than one hour before tomorrow's fajr
			if (tomorrowPrayerTimes != null && tomorrowPrayerTimes.size() > 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(tomorrowPrayerTimes.get(0));
				c.add(Calendar.HOUR_OF_DAY, -1);
				// Entry 5 is today's Isha.
				if (currentTime > myPrayerTimes.get(5) && currentTime < c.getTimeInMillis()) {
					return 6;
				}
			}
			return -1;
		}
		return n;
	}

	/**
	 * Returns "HH:mm" strings for format 0 and "h:mm AM/PM" otherwise, so 13:05 becomes "1:05 PM";
	 * null or empty input gives null.
	 */
	public static ArrayList<String> formatTimes(ArrayList<Long> prayerTimes) {
		if (prayerTimes == null || prayerTimes.size() == 0)
			return null;

		ArrayList<String> result = new ArrayList<String>();
		int timeFormat = prefs.getInt("prayer_times_format", 0);
		if (timeFormat == 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

			for (int i = 0; i < prayerTimes.size(); i++) {
				Date date = new Date(prayerTimes.get(i));
				result.add(formatter.format(date));
			}
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm");
			for (int i = 0; i < prayerTimes.size(); i++) {
				Date date = new Date(prayerTimes.get(i));
				String val = formatter.format(date);

				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// AM_PM is 0 for AM.
				String am_pm = c.get(Calendar.AM_PM) == 0 ? " AM" : " PM";
				val += am_pm;
				result.add(val);

			}
		}
		return result;
	}

	/**
	 * True when either the place name or the country name is non-empty.
	 */
	public static boolean hasLocationName(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String placeName = prefs.getString("location_placename", "");
		String countryName = prefs.getString("location_countryname", "");
		if (!TextUtils.isEmpty(placeName) || !TextUtils.isEmpty(countryName)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the cached location from prefs on the first call after it is null; it stays null
	 * while either coordinate still holds the 999 sentinel.
	 */
	public static LocationBean getLocation() {
		if (location == null) {
			String countryCode = prefs.getString("location_countrycode", null);
			float lat = prefs.getFloat("location_latitude", 999);
			float lon = prefs.getFloat("location_longitude", 999);
			String placeName = prefs.getString("location_placename", "");
			String tzname = prefs.getString("location_timezone_id", null);
			float alt = prefs.getFloat("location_altitude", 0);
			String countryName = prefs.getString("location_countryname", "");

			TimeZone tz;
			if (tzname != null) {
				// An unknown ID makes TimeZone.getTimeZone return GMT.
				tz = TimeZone.getTimeZone(tzname);
			} else {
				tz = TimeZone.getDefault();
			}

			// 999 marks a coordinate that was never stored
			if (lat < 999 && lon < 999) {
				// Country name goes to province, country code to city and place name to country.
				// setLocation writes them back with the same mapping, and the two must stay
				// mirrored.
				location = new LocationBean();
				location.setLatitude(lat);
				location.setLongitude(lon);
				location.setAltitude(alt);
				location.setProvince(countryName);
				location.setCity(countryCode);
				location.setCountry(placeName);
				location.setTimeZone(tz);
			}
		}
		return location;
	}

	/**
	 * Stores the location, updates the cache, resets offsets, Asr, method, high-latitude and DST
	 * settings to defaults, and reschedules; the Hijri adjustment is not reset.
	 */
	public final void setLocation(LocationBean loc) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("location_latitude", (float) loc.getLatitude());
		editor.putFloat("location_longitude", (float) loc.getLongitude());
		editor.putFloat("location_altitude", (float) loc.getAltitude());
		editor.putString("location_countryname", loc.getProvince());
		editor.putString("location_countrycode", loc.getCity());
		editor.putString("location_placename", loc.getCountry());
		editor.putString("location_timezone_id", loc.getTimeZone().getID());
		// commit writes synchronously, so scheduleAlarms below reads the new values.
		editor.commit();
		location = loc;

		// reset time adjustments to defaults:
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Keys 1 to 6 are exactly the offset keys getPrayerTimes reads.
		for (int i = 1; i < 7; i++) {
			putStringPref("prayer_times_adjuest_" + i, "0");
		}
		putIntPref("prayer_times_asr_juristic", 0);
		putIntPref("prayer_times_calculation", 3);
		putIntPref("prayer_times_higher_latitude", 0);
		putStringPref("prayer_times_dst", "0");

		// reset schedule
		scheduleAlarms();
	}

	private static void putStringPref(String key, String val) {
		prefs.edit().putString(key, val).commit();
	}

	private static void putIntPref(String key, int val) {
		prefs.edit().putInt(key, val).commit();
	}

	private static Map<String, Integer> dstAdjustments;

	/**
	 * Moves this instance to now, then arms each prayer for today if still ahead, or for
	 * tomorrow's time otherwise.
	 */
	public final void scheduleAlarms() {
		setDate(new Date());
		ArrayList<Long> myPrayerTimes = getPrayerTimes();
		// forTomorrow returns a new instance, so this instance's calendar is not shifted.
		ArrayList<Long> tomorrowPrayerTimes = forTomorrow(context).getPrayerTimes();

		// Null means no stored location; the same static location serves the tomorrow call, so
		// that list is non-null here.
		if (myPrayerTimes == null || myPrayerTimes.size() == 0) {
			return;
		}

		// Sent before the alarms are set, and only when times exist.
		Intent intent = new Intent(PrayerTimeNotificationReceiver.widgetUpdateAction);
		MuslimApplication.getInstance().sendBroadcast(intent);

		// Prayer i goes out with extra and request code i + 1, leaving 0 for scheduleNextCheck.
		for (int i = 0; i < 6; i++) {
			int index = i + 1;
			long todayAlarmTimestamp = myPrayerTimes.get(i);
			long tomorrowAlarmTimestamp = tomorrowPrayerTimes.get(i);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(PrayerTimeNotificationReceiver.alarmAction);
			alarmIntent.putExtra("prayer_times", index);

			// request code is the prayer index so each prayer gets its own PendingIntent
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// PendingIntent matching ignores extras, so the request code alone keeps the six
			// alarms and the check apart.
			alarmManager.cancel(pendingIntent);

			Date now = new Date();
			// Resets the shared instance's date to now as a side effect.
			instance.setDate(now);
			if (todayAlarmTimestamp > now.getTime()) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, todayAlarmTimestamp, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowAlarmTimestamp, pendingIntent);
			}
		}
	}

	/**
	 * One alarm with request code 0 and extra 0, replaced on each call.
	 */
	public final void scheduleNextCheck() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(PrayerTimeNotificationReceiver.alarmAction);
		alarmIntent.putExtra("prayer_times", 0);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,

		PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);

		Date now = new Date();
		// fire once, five seconds from now
		Date checkAt = new Date(now.getTime() + 5 * 1000);
		alarmManager.set(AlarmManager.RTC_WAKEUP, checkAt.getTime(), pendingIntent);
	}

	/**
	 * Returns one single-entry map per holiday, name to Gregorian date, for a Hijri year. It
	 * returns an empty list when no "holiday_names_<set>" array resource exists.
	 */
	public final List<Map<String, Date>> getHolidays(int currentYear) {
		List<Map<String, Date>> values = new LinkedList<Map<String, Date>>();

		final String key;
		String name = prefs.getString("prayer_names", "generic");
		// The same locale fallback as prayerNameResId; a stored "prayer_names" value always wins.
		if (name.equalsIgnoreCase("generic")) {
			Locale locale = context.getResources().getConfiguration().locale;
			final String language = locale.getLanguage();
			if ("zh".equalsIgnoreCase(language)) {
				name = prefs.getString("prayer_names", "zh");
			}
			if ("ar".equalsIgnoreCase(language)) {
				name = prefs.getString("prayer_names", "ar");
			}
			if ("fr".equalsIgnoreCase(language)) {
				name = prefs.getString("prayer_names", "fr");
			}
			String country = locale.getCountry();
			if ("id".equalsIgnoreCase(country)) {
				name = prefs.getString("prayer_names", "id");
			}
			if ("ru".equalsIgnoreCase(language)) {
				name = prefs.getString("prayer_names", "ru");
			}

		}
		key = ("holiday_names_" + name);

		int id = context.getResources().getIdentifier(key.toLowerCase(), "array", context.getPackageName());
		if (id == 0) {
			return values;
		}
		String[] holidayNames = context.getResources().getStringArray(id);

		// holidayNames is indexed by the same position, so the array needs at least as many
		// entries as HijriHoliday.values().
		for (int i = 0; i < HijriHoliday.values().length; i++) {
			int n = HijriHoliday.values()[i];

			DateTime dt = null;
			// The chronology uses the location's zone so that Hijri days start on the local
			// calendar.
			IslamicChronology chronology = IslamicChronology.getInstance(getIslamicZone());

			// Hijri month and day of each holiday, at noon
			switch (n) {
			// Each case is a Hijri month and day at noon; any other value leaves the date null.
			case 1:
				dt = new DateTime(currentYear, 1, 1, 12, 0, chronology);
				break;
			case 2:
				dt = new DateTime(currentYear, 1, 10, 12, 0, chronology);
				break;
			case 3:
				dt = new DateTime(currentYear, 3, 12, 12, 0, chronology);
				break;
			case 4:
				dt = new DateTime(currentYear, 7, 27, 12, 0, chronology);
				break;
			case 5:
				dt = new DateTime(currentYear, 8, 15, 12, 0, chronology);
				break;
			case 6:
				dt = new DateTime(currentYear, 9, 1, 12, 0, chronology);
				break;
			case 7:
				dt = new DateTime(currentYear, 10, 1, 12, 0, chronology);
				break;
			case 8:
				dt = new DateTime(currentYear, 12, 9, 12, 0, chronology);
				break;
			case 9:
				dt = new DateTime(currentYear, 12, 10, 12, 0, chronology);
				break;
			default:
				break;
			}

			// Subtracting here mirrors the plusDays in getHijriMonthYear: an adjustment of 1 moves
			// each holiday one Gregorian day earlier.
			Date date = dt != null ? dt.minusDays(hijriAdjust).toDate() : null;

			Map<String, Date> m = new HashMap<String, Date>();
			m.put(holidayNames[i], date);
			values.add(m);
		}

		return values;
	}

	/**
	 * Converts the cached location's zone to Joda and falls back to the default zone when there is
	 * no location or Joda rejects the zone.
	 */
	public static DateTimeZone getIslamicZone() {
		DateTimeZone zone = null;
		if (location != null) {
			try {
				zone = DateTimeZone.forTimeZone(location.getTimeZone());
			} catch (IllegalArgumentException e) {
				zone = DateTimeZone.getDefault();
			}
		} else {
			zone = DateTimeZone.getDefault();
		}
		return zone;
	}

	/**
	 * Formats as unpadded month, a slash and the year, so month 9 of year Y gives "9/Y".
	 */
	public final String getHijriMonthYear() {

		IslamicChronology chronology = IslamicChronology.getInstance(getIslamicZone());

		DateTime st = new DateTime(calendar.getTimeInMillis(), chronology);

		st = st.plusDays(hijriAdjust);

		int mo = st.getMonthOfYear();
		// The month is inserted as a literal because Joda's month printer for this chronology
		// would print names.
		DateTimeFormatterBuilder build = new DateTimeFormatterBuilder()
				.appendLiteral(String.valueOf(mo)).appendLiteral('/').appendYear(0, 4);
		return st.toString(build.toFormatter());

	}

	public final String getHijriDayOfMonth() {

		IslamicChronology chronology = IslamicChronology.getInstance(getIslamicZone());

		DateTime st = new DateTime(calendar.getTimeInMillis(), chronology);

		st = st.plusDays(hijriAdjust);

		DateTimeFormatterBuilder build = new DateTimeFormatterBuilder()
		.appendDayOfMonth(1);
		return st.toString(build.toFormatter());

	}

	/**
	 * Days added to Hijri dates; static, refreshed by every constructor from a string preference.
	 */
	private static int hijriAdjust;

	/**
	 * A non-numeric stored value makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getHijriAdjust() {
		return Integer.valueOf(prefs.getString("prayer_times_hijri_adjuest", "0"));
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) to "islamic_day_<n>", returning "-"
	 * when no such string resource exists.
	 */
	public final String getIslamicDayName() {
		int dd = calendar.get(Calendar.DAY_OF_WEEK);
		String key = "islamic_day_" + dd;
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id > 0) {
			return context.getString(id);
		} else {
			return "-";
		}
	}

}
