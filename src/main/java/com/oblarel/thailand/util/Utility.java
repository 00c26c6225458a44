/*
 * Static helpers used across the app: toasts, an MD5 hex digest, calendar and Julian-day
 * comparisons, date parsing and formatting, resource lookups for numbered markers and transport
 * type codes, location and duration text, a stored device identifier, JSON prompt extraction, and
 * a great-circle distance. The only state is the identifier cached in uniqueId, which getUniqueId
 * fills once and keeps in SharedPreferences. Several helpers build on each other:
 * isAfterTransportWindow calls getHourOfDay, the short date formatters call getYear,
 * formatDateString calls parseDateToMillis, and the fixed-pattern formatters go through
 * formatWithPattern. Every Calendar, Time and SimpleDateFormat here is created without a time
 * zone, so all results follow the device's default zone.
 */
package com.oblarel.thailand.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.TransportItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class Utility {

	public static void showToast(Context context, int id){
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastMessage(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns 32 lowercase hex characters, two per digest byte, with the high nibble first, so
	 * byte 0xAB becomes "ab". A null input or an unavailable algorithm yields an empty string
	 * rather than null. getBytes uses the platform default charset, so non-ASCII input hashes
	 * differently if that charset changes.
	 */
	public static String md5(String string) {
		StringBuffer md5Str = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			if (md5 != null && string != null) {
				md5.update(string.getBytes());
				byte[] digestBytes = md5.digest();
				for (int i = 0; i < digestBytes.length; i++) {
					md5Str.append(Character
							.forDigit(((digestBytes[i] & 0xf0) >> 4), 16));// 高位
					md5Str.append(Character.forDigit(
							((digestBytes[i] & 0x0f) >> 0), 16));// 低位
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str.toString();
	}
	
	public static int getHourOfDay(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		// A timestamp of zero or less yields -1 rather than the hour at the epoch;
		// isAfterTransportWindow relies on this value in its hour arithmetic.
		int hourOfDay = (timeStamp > 0) ? calendar
				.get(Calendar.HOUR_OF_DAY) : -1;
		return hourOfDay;
	}

	public static boolean isBeforeTenOClock(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		 // Seconds are ignored, so every time up to 10:00:59 counts as before ten, while 10:01
		 // does not.
		 if (hourOfDay < 10 || (hourOfDay == 10 && minute == 0)) {
		 return true;
		 }
		return false;
	}

	public static boolean isSameDay(long timeStamp1, long timeStamp2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeStamp1);
		calendar2.setTimeInMillis(timeStamp2);
		// Year and day-of-year must both match; comparing day-of-year alone would equate the same
		// date in different years.
		return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
				&& (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2
						.get(Calendar.DAY_OF_YEAR));
	}

	public static int getYear(long currentTimeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		return calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Each instant is converted to a Julian day number using that instant's own zone offset, so
	 * the result counts calendar-day boundaries crossed, not 24-hour periods: 23:59 and 00:01 the
	 * next day give 1. The argument order does not matter because of the absolute value.
	 */
	public static synchronized int daysBetween(long date1, long date2) {
		Time time = new Time();
		time.set(date1);
		int julianDay1 = Time.getJulianDay(date1, time.gmtoff);
		time.set(date2);
		int julianDay2 = Time.getJulianDay(date2, time.gmtoff);
		return Math.abs(julianDay2 - julianDay1);
	}
	
	/**
	 * Returns true when date1 falls on a later calendar day than date2, or, on the same day, when
	 * the strings depart_time and arrival_time show date1 is past the window. Either string may be
	 * a clock time containing ":", the unknown label, or a named part of day.
	 */
	public static synchronized boolean isAfterTransportWindow(final Context context, long date1, long date2,
			String depart_time, String arrival_time) {
		Time time = new Time();
		time.set(date1);
		int julianDay1 = Time.getJulianDay(date1, time.gmtoff);
		time.set(date2);
		int julianDay2 = Time.getJulianDay(date2, time.gmtoff);
		// Unlike daysBetween, the sign is kept: only date1 being on a later day than date2 counts
		// here.
		boolean isAfterArrival = julianDay1 - julianDay2 > 0;
		boolean after_time = false;
		boolean sameDay = julianDay1-julianDay2 == 0;
		if (sameDay) {
			// 检测出发和到达时间
			boolean departNumeric = depart_time.contains(":"), arrivalNumeric = arrival_time
					.contains(":");
			// These resource strings are the only non-numeric values the branches below recognise;
			// any other text leaves after_time false.
			String unknown = context.getString(R.string.inn_unknown), arvLate = context.getString(R.string.inn_arv_late);
			String morning = context.getString(R.string.trans_part_morning), afternoon = context.getString(R.string.trans_part_afterTom); 
			
			// Both clock times, or both unknown, fall back to comparing the raw instants, so a
			// same-day date1 even one millisecond after date2 returns true.
			if ((departNumeric && arrivalNumeric)
					|| (!(departNumeric || arrivalNumeric)
							&& depart_time.equals(unknown) && arrival_time
								.equals(unknown))) {
				// 具体时间与具体时间比较，或者未知与未知，则说明有关键
				after_time = date1 - date2 > 0;
			} else if (!departNumeric && !depart_time.equals(unknown)) {
				int hour = Utility.getHourOfDay(date2);
				if (depart_time.equals(morning)) {
					// The window is judged from date2's hour: with a morning departure and date2
					// at 9:00, 12 - 9 = 3 > 0 gives true, while date2 at 12:00 gives false. A
					// non-positive date2 yields hour -1, which also gives true.
					after_time = 12 - hour > 0;
				} else if (depart_time.equals(afternoon)) {
					after_time = 18 - hour > 0;
				}
			} else if (!arrivalNumeric && !arrival_time.equals(unknown)) {
				// Here the hour of date1 decides: a morning arrival counts once date1 is past 12
				// o'clock, and the late label once it is past 18, so 13:00 gives true for morning.
				int hour = Utility.getHourOfDay(date1);
				if (arrival_time.equals(morning)) {
					after_time = hour - 12 > 0;
				} else if (arrival_time.equals(arvLate)) {
					after_time = hour - 18 > 0;
				}
			}
		}
		return isAfterArrival || after_time;
	}

	public static String formatDateShort(long timestamp) {
		Time time = new Time();
		time.setToNow();
		int nowYear = time.year;
		SimpleDateFormat fmt = new SimpleDateFormat("MM.dd");
		// The year is shown only when the timestamp lies in a year other than the current one,
		// giving "MM.dd" for this year and "yyyy.MM.dd" otherwise.
		if (nowYear != getYear(timestamp))
			fmt = new SimpleDateFormat("yyyy.MM.dd");
		return fmt.format(timestamp);
	}
	
	public static String formatDateString(String date) {
		long timestamp = parseDateToMillis(date, "yyyy-MM-dd");
		// A date in another format is shown as given.
		if (timestamp == -1)
			return date;
		Time time = new Time();
		time.setToNow();
		int nowYear = time.year;
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd");
		if (nowYear != getYear(timestamp))
			fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(timestamp);
	}
	
	/**
	 * A new SimpleDateFormat is built on every call, which avoids sharing that class's
	 * non-thread-safe instances between callers.
	 */
	public static String formatWithPattern(long time, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(time);
	}
	
	public static String formatMonthDay(long time){
		return formatWithPattern(time, "MM.dd");
	}
	
	public static String formatHourMinute(long time){
		return formatWithPattern(time, "HH:mm");
	}
	
	public static String formatDateDots(long time){
		return formatWithPattern(time, "yyyy.MM.dd");
	}
	
	/**
	 * Adding calendar days rather than multiples of 86,400,000 ms keeps the wall-clock time across
	 * daylight-saving changes; a negative num moves backwards.
	 */
	public static long addDays(long original, int num){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(original);
		calendar.add(Calendar.DATE, num);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns -1 when dateString does not match format.
	 */
	public static long parseDateToMillis(String dateString, String format){
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		Date parsed = null;
		try {
			parsed = fmt.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		// SimpleDateFormat is lenient by default, so out-of-range fields such as a 13th month roll
		// over instead of failing.
		return parsed.getTime();
	}
	
	/**
	 * Indices 0 to 14 map to ic_1 to ic_15; any other index, including negatives, gets the generic
	 * marker background.
	 */
	public static int getIconForIndex(int index){
		int id = R.drawable.ic_bg_marker;
		if(index == 0) id = R.drawable.ic_1;
		else if(index == 1) id = R.drawable.ic_2;
		else if(index == 2) id = R.drawable.ic_3;
		else if(index == 3) id = R.drawable.ic_4;
		else if(index == 4) id = R.drawable.ic_5;
		else if(index == 5) id = R.drawable.ic_6;
		else if(index == 6) id = R.drawable.ic_7;
		else if(index == 7) id = R.drawable.ic_8;
		else if(index == 8) id = R.drawable.ic_9;
		else if(index == 9) id = R.drawable.ic_10;
		else if(index == 10) id = R.drawable.ic_11;
		else if(index == 11) id = R.drawable.ic_12;
		else if(index == 12) id = R.drawable.ic_13;
		else if(index == 13) id = R.drawable.ic_14;
		else if(index == 14) id = R.drawable.ic_15;
		return id;
	}
	
	public static String formatLocation(Context context, String country, String province, String city){
		Logger.log("Utility", "country = "+country);
		Logger.log("Utility", "province = "+province);
		Logger.log("Utility", "city = "+city);
		String result = "";
		String divider = context.getString(R.string.divider_loc);
		String[] provinces = context.getResources().getStringArray(R.array.provinces);
		String[] countries = context.getResources().getStringArray(R.array.countries);
		// A country equal to any entry of the countries array is dropped and never shown;
		// provinces below follow the same rule with their own array.
		if (country != null && !country.isEmpty()) {
			// names found in the list are left out
			for (String other : countries) {
				if (country.equals(other)) {
					country = "";
				}
			}
			if (!country.isEmpty()) {
				result += country + divider;
			}
		}
		if (province != null && !province.isEmpty()) {
			for (String other : provinces) {
				if (province.equals(other)) {
					province = "";
				}
			}
			if (!province.isEmpty()) {
				result += province + divider;
			}
		}
		result += city;
		// Only the final character is compared, so a trailing divider is removed when the divider
		// is one character long and city added nothing after it.
		if (!result.isEmpty()) {
			if (result.substring(result.length() - 1, result.length()).equals(
					divider)) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}
	
	public static long secondsToMillis(double seconds){
		// The cast truncates toward zero: 1.2345 s becomes 1234 ms.
		return (long)(seconds * 1000);
	}
	
	public static final void hideKeyboard(Activity activity){
		// Without a focused view there is no window token to pass, so the call is skipped.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Process-wide cache for getUniqueId; null means it has not yet been read or built.
	 */
	private static String uniqueId = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	/**
	 * Synchronized so that concurrent first calls cannot each build and store a different value.
	 * Lookup order is the memory cache, then the stored preference, then a freshly built UUID that
	 * is saved with a synchronous commit.
	 */
	public synchronized static String getUniqueId(Context context) {
		if (uniqueId == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueId == null) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, tmSerial, androidId;
				// Prefixing with "" turns a null result into the text "null", so hashCode below
				// never sees null.
				tmDevice = "" + tm.getDeviceId();				
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = ""
						+ android.provider.Settings.Secure.getString(
								context.getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
				// The most significant 64 bits come from the Android ID hash; the least
				// significant combine the device ID hash in the upper half with the SIM serial
				// hash.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
				uniqueId = deviceUuid.toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueId);
				editor.commit();
			}
		}
		return uniqueId;
	}

	public static final String parsePrompt(String msg) {
		String result = null;
		if (msg != null && !msg.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				// optString returns an empty string when "prompt" is absent; null is returned only
				// for null or empty input or text that is not a JSON object.
				result = jsonObject.optString("prompt");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6378137 m; inputs are degrees and are
	 * converted to radians first.
	 */
	public static double getDistanceMeters(double lat1, double lng1,
			double lat2, double lng2) {
		double EARTH_RADIUS = 6378137;
		double radLat1 = lat1 * (Math.PI / 180.0);
		double radLat2 = lat2 * (Math.PI / 180.0);

		double a = radLat1 - radLat2;
		double b = (Math.PI / 180.0) * (lng1 - lng2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;
		return s;
	}
	
	/**
	 * Formats a minute range in Chinese units. Equal bounds give an approximate single value: 120
	 * gives "~2小时", 45 gives "~45分钟", 90 gives "~1时30分". If both bounds are whole hours they share
	 * one unit, as 60 and 120 give "1-2小时"; otherwise each side is formatted alone, as 45 and 90
	 * give "45分钟-1时30分".
	 */
	public static String formatDurationRange(int minutes1, int minutes2){
		String result = "";
		if(minutes1 == minutes2){
			if(minutes1 % 60 == 0){
				result = "~" + (minutes1 / 60) + "小时";
			} else {
				if(minutes1 < 60){
					result = "~" + minutes1 + "分钟";
				} else {
					result = "~" + (minutes1 / 60) + "时" + (minutes1 % 60) + "分";
				}
			}
		} else {
			String r1 = "";
			String r2 = "";
			if(minutes1 % 60 == 0 && minutes2 % 60 == 0){
				result += (minutes1 / 60) + "-" + (minutes2 / 60) + "小时";
			} else {
				if(minutes1 % 60 == 0){
					r1 = (minutes1 / 60) + "小时";
				} else if(minutes1 < 60){
					r1 = minutes1 + "分钟";
				} else {
					r1 = (minutes1 / 60) + "时" + (minutes1 % 60) + "分";
				}
				if(minutes2 % 60 == 0){
					r2 = (minutes2 / 60) + "小时";
				} else if(minutes2 < 60){
					r2 = minutes2 + "分钟";
				} else {
					r2 = (minutes2 / 60) + "时" + (minutes2 % 60) + "分";
				}
				result = r1 + "-" + r2;
			}
		}
		return result;
	}
	
	public static String formatItemRange(TransportItem item){
		String i1 = "", i2 = "";		
		// A bound whose value has no fractional part is printed without ".0": 2.0 becomes "2",
		// while 2.5 stays "2.5".
		int tmp = (int)item.rangeMin;
		if(tmp == item.rangeMin){
			i1 = "" + tmp;
		} else {
			i1 = "" + item.rangeMin;
		}
		tmp = (int)item.rangeMax;
		if(tmp == item.rangeMax){
			i2 = "" + tmp;
		} else {
			i2 = "" + item.rangeMax;
		}
		return i1+"-"+i2;
	}
	
	public static int getTransportIcon(int type, boolean isCheckedCost){
		int result = -1;
		// Types 1 and 8 share the same icon pair; unknown types return -1, which callers must not
		// pass on as a resource id.
		if(type == 1 || type == 8){
			result = isCheckedCost ? R.drawable.ic_route_small_plane_press : R.drawable.ic_route_small_plane;
		} else if (type == 3) {
			result = isCheckedCost ? R.drawable.ic_route_small_train_press : R.drawable.ic_route_small_train;
		} else if (type == 6) {
			result = isCheckedCost ? R.drawable.ic_route_small_car_air_press : R.drawable.ic_route_small_car_air;
		} else if (type == 5) {
			result = isCheckedCost ? R.drawable.ic_route_small_bus_press : R.drawable.ic_route_small_bus;
		} else if (type == 2) {
			result = isCheckedCost ? R.drawable.ic_route_small_car_press : R.drawable.ic_route_small_car;
		} else if (type == 7) {
			result = isCheckedCost ? R.drawable.ic_route_small_car_business_press : R.drawable.ic_route_small_car_business;
		} else if (type == 4) {
			result = isCheckedCost ? R.drawable.ic_route_small_boat_press : R.drawable.ic_route_small_boat;
		}
		return result;
	}
	
	/**
	 * getLabelForType, getIconForType and getSelectedIconForType recognise the same six codes (5,
	 * 6, 10, 11, 13, 15), so a new code needs adding to all three. Unknown codes give null here
	 * and -1 in the icon methods.
	 */
	public static String getLabelForType(Context context, int type){
		String label = null;
		if(type == 5){
			label = context.getString(R.string.trans_buses);
		} else if(type == 10){
			label = context.getString(R.string.trans_taxis_label);
		} else if(type == 11){
			label = context.getString(R.string.trans_ships);
		} else if(type == 6){
			label = context.getString(R.string.trans_cars);
		} else if(type == 13){
			label = context.getString(R.string.trans_trains_sub);
		} else if(type == 15){
			label = context.getString(R.string.trans_walk_label);
		}
		return label;
	}
	
	public static int getIconForType(int type){
		int id = -1;
		if(type == 5){
			id = R.drawable.ic_trans_bus;
		} else if(type == 10){
			id = R.drawable.ic_trans_taxi;
		} else if(type == 11){
			id = R.drawable.ic_trans_ship;
		} else if(type == 6){
			id = R.drawable.ic_trans_cars;
		} else if(type == 13){
			id = R.drawable.ic_trans_subway;
		} else if(type == 15){
			id = R.drawable.ic_trans_walk;
		}
		return id;
	}
	
	public static int getSelectedIconForType(int type){
		int id = -1;
		if(type == 5){
			id = R.drawable.ic_trans_bus_press;
		} else if(type == 10){
			id = R.drawable.ic_trans_taxi_press;
		} else if(type == 11){
			id = R.drawable.ic_trans_ship_press;
		} else if(type == 6){
			id = R.drawable.ic_trans_cars_press;
		} else if(type == 13){
			id = R.drawable.ic_trans_subway_press;
		} else if(type == 15){
			id = R.drawable.ic_trans_walk_press;
		}
		return id;
	}
	
	public static final String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
			// A missing or empty version name, or any failed lookup, yields an empty string.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
	
	public static boolean isValidString(String str){
		// Also rejects the literal text "null", which is what concatenating a null value produces
		// elsewhere in this class.
		return (str != null && !str.isEmpty() && !str.equals("null"));
	}
	
	/** The app's name and version before the platform's own agent. */
	public static String getUserAgent(Context context){
		// If the system property http.agent is unset, the result ends with a trailing space.
		return context.getString(R.string.app_name) + "/" + getVersionName(context) + " "
				+ System.getProperty("http.agent", "");
	}
	
	public static int dpToPx(Context context, int dp){
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static int getScreenWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static double millisToSeconds(long millis){
		// Floating-point division keeps the fraction: 1500 ms becomes 1.5 s.
		return millis / 1000.0;
	}
	
	public static String joinWithBullet(String[] elements){
		StringBuffer sb = new StringBuffer();
		// A null or empty array gives an empty string; the separator goes only between elements,
		// never before the first.
		if(elements != null){
			for (int i = 0, len = elements.length; i < len; i++){
				if(i == 0){
					sb.append(elements[i]);
				} else {
					sb.append(" • ");
					sb.append(elements[i]);
				}
			}
		}
		return sb.toString();
	}
	
	public static final String formatRelativeTime(Context context, long timeStamp){
		// Elapsed time is in whole seconds, so a timestamp in the future or under one second old
		// reports "now".
		long currentMillis = System.currentTimeMillis(), elapsedSecs = (currentMillis - timeStamp)/1000;
		String result = "";
		if(elapsedSecs <= 0){
			result = context.getString(R.string.time_now);
		} else if(elapsedSecs < 60){
			result = elapsedSecs + context.getString(R.string.time_second);
		} else if(elapsedSecs < 60 * 60){
			// Minutes are truncated: 150 s gives 2.
			result = (int)(elapsedSecs / 60) + context.getString(R.string.time_minute);
		} else if(elapsedSecs < 60 * 60 * 24){
			SimpleDateFormat fmt = new SimpleDateFormat("dd");
			// Within 24 hours, the day-of-month of the timestamp and of now decides between "N
			// hours ago" and "yesterday HH:mm", so 5400 s on the same day gives 1 hour.
			if(fmt.format(timeStamp).equals(fmt.format(System.currentTimeMillis())))
				result = (int)(elapsedSecs / 60 / 60) + context.getString(R.string.time_hour);
			else {
				fmt = new SimpleDateFormat("HH:mm");
				result = context.getString(R.string.time_yesterday) + " " + fmt.format(timeStamp);
			}
		} else if(elapsedSecs < 60 * 60 * 24 * 2){
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
			result = context.getString(R.string.time_yesterday) + " " + fmt.format(timeStamp);
		} else if(elapsedSecs < 60 * 60 * 24 * 3){
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
			result = context.getString(R.string.time_day_before_yesterday) + " " + fmt.format(timeStamp);
		} else if(elapsedSecs < 60 * 60 * 24 * 365){
			// Under a year the pattern comes from a string resource so it can be localized; older
			// timestamps get the fixed pattern with the year.
			SimpleDateFormat fmt = new SimpleDateFormat(context.getString(R.string.time_datetime_format));
			result = fmt.format(timeStamp);
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			result = fmt.format(timeStamp);
		}
		return result;
	}
	
}
