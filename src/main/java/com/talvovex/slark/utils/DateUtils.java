/*
 * Turns epoch milliseconds into UTC day parts, seconds of the day and display strings, and
 * schedules daily time windows. Every window calculation first reduces the time to a second of the
 * UTC day with secondsOfDay, then compares it with each TimeRange's startSeconds or asks the range
 * whether it contains it. Day-of-week indexes from dayOfWeekIndex select entries in the
 * enabledDays arrays. The day, month and year lookups share one static Calendar, and the parse and
 * format methods share static formats.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.TimeRange;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
	/**
	 * Each lookup sets this shared instance's time before reading a field, so the result depends
	 * only on the argument passed.
	 */
	private static final Calendar calendar = Calendar.getInstance(utcZone,
			Locale.US);

	/**
	 * All four formats are set to UTC in the static block below, so parsing and formatting agree
	 * with the UTC Calendar.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);
	private static final DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	private static final DateFormat dayMonthFormat = new SimpleDateFormat(
			"dd MMM", Locale.US);
	private static final DateFormat dayMonthTimeFormat = new SimpleDateFormat(
			"dd MMM HH:mm", Locale.US);

	static {
		dateFormat.setTimeZone(utcZone);
		dateTimeFormat.setTimeZone(utcZone);
		dayMonthFormat.setTimeZone(utcZone);
		dayMonthTimeFormat.setTimeZone(utcZone);
	}

	/**
	 * Gives the wait until the range's next start, wrapping to the next day once today's start has
	 * passed: at second 80000 with a start of 7200 it returns 86400 - 80000 + 7200 = 13600.
	 */
	public static long secondsUntilSlot(long serverTime, TimeRange timeRange) {
		long secondsOfDay = DateUtils.secondsOfDay(serverTime);
		// Exactly at the start the else branch runs, giving a full 86400 seconds rather than zero.
		if (secondsOfDay < timeRange.startSeconds)
			return timeRange.startSeconds - secondsOfDay;
		else
			return TimeUnit.DAYS.toSeconds(1) - secondsOfDay
					+ timeRange.startSeconds;
	}

	/**
	 * Only this method adds the profile's time zone offset; every other method here works in UTC.
	 */
	public static long toLocalMillis(long serverTime) {
		return serverTime + Game.profile.getTimeZoneOffset();
	}

	/**
	 * Keeps the millisecond remainder within the current UTC day, then truncates it to seconds,
	 * giving 0 to 86399 for non-negative input.
	 */
	public static long secondsOfDay(long timeInMillis) {
		return TimeUnit.MILLISECONDS.toSeconds(timeInMillis
				% TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Hours appear only when non-zero and are never capped: 3725 seconds splits into 1 hour, 2
	 * minutes and 5 seconds, each padded to two digits with a leading zero.
	 */
	public static String formatDuration(int totalSecs) {
		// don't display time after 0
		if (totalSecs <= 0) {
			return "";
		}

		String text = "";

		int hours = totalSecs / 3600;
		int minutes = (totalSecs % 3600) / 60;
		int seconds = totalSecs % 60;

		if (hours > 0) {
			if (hours < 10) {
				text = TextFormat.join(text, "0");
			}
			text = TextFormat.join(text, hours, ":");
		}

		if (minutes < 10) {
			text = TextFormat.join(text, "0");
		}

		text = TextFormat.join(text, minutes, ":");

		if (seconds < 10) {
			text = TextFormat.join(text, "0");
		}

		text = TextFormat.join(text, seconds);

		return text;
	}

	/**
	 * Zero-based, so the first of the month gives 0.
	 */
	public static int dayOfMonthIndex(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.DAY_OF_MONTH) - 1;
	}

	/**
	 * Calendar numbers Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
	 */
	public static int dayOfWeekIndex(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Both times are truncated to whole UTC epoch days first, so two times an hour apart across
	 * midnight differ by one.
	 */
	public static long daysBetween(long startInMillis, long endInMillis) {
		long startDay = TimeUnit.MILLISECONDS.toDays(startInMillis);
		long endDay = TimeUnit.MILLISECONDS.toDays(endInMillis);
		return endDay - startDay;
	}

	/**
	 * Returns 0 on a parse failure, which cannot be told apart from the epoch itself.
	 */
	public static long parseDateTime(String _dateTime) {
		try {
			return dateTimeFormat.parse(_dateTime).getTime();
		} catch (ParseException e) {
			AppLog.errorWithThrowable("error while parse sql date time", e);
			return 0;
		}
	}

	/**
	 * Calendar months are zero-based, January being 0.
	 */
	public static int getMonth(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Starts at tomorrow and scans up to twice the array length, so the wrap can reach today
	 * again: if today is Friday (5) and only Monday is enabled, it checks 6, then 0, then returns
	 * 1. Returns -1 when no day is enabled.
	 */
	public static int nextEnabledDay(long time, boolean[] enabledDays) {
		int i = dayOfWeekIndex(time) + 1;
		for (; i < enabledDays.length * 2; ++i) {
			int day = i % enabledDays.length;
			if (enabledDays[day]) {
				return day;
			}
		}
		return -1;
	}

	/**
	 * Returns null when the input does not match yyyy-MM-dd.
	 */
	public static String sqlDateToDayMonth(String _date) {
		try {
			return dayMonthFormat.format(dateFormat.parse(_date));
		} catch (ParseException e) {
			AppLog.errorWithThrowable("error while parse sql date", e);
			return null;
		}
	}

	public static String formatDayMonthTime(long timeInMs) {
		return dayMonthTimeFormat.format(new Date(timeInMs));
	}

	public static String sqlDateTimeToDayMonthTime(String _dateTime) {
		try {
			return dayMonthTimeFormat.format(dateTimeFormat.parse(_dateTime));
		} catch (ParseException e) {
			AppLog.errorWithThrowable("error while parse sql date", e);
			return null;
		}
	}

	public static String formatDate(long timeInMillis) {
		return dateFormat.format(new Date(timeInMillis));
	}

	public static String formatDateTime(long timeInMillis) {
		return dateTimeFormat.format(new Date(timeInMillis));
	}

	/**
	 * Returns the second space-separated token, the part after the first space, or the whole
	 * string when it has no space; null only when the string is all spaces.
	 */
	public static String lastToken(String sqlDate) {
		String[] ret = sqlDate.split(" ");
		if (ret.length > 1) {
			return ret[1];
		} else if (ret.length > 0) {
			return ret[0];
		} else {
			return null;
		}
	}

	/**
	 * Returns the first range in array order that contains the current second of the day, or null
	 * for none or an empty array.
	 */
	public static TimeRange findActiveWindow(long serverTime,
			TimeRange[] timeRanges) {
		long secondsOfDay = DateUtils.secondsOfDay(serverTime);
		for (TimeRange range : timeRanges) {
			if (range.contains(secondsOfDay)) {
				return range;
			}
		}
		return null;
	}

	public static int getYear(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.YEAR);
	}

	public static boolean isInWindow(long serverTime, TimeRange[] timeRanges) {
		return findActiveWindow(serverTime, timeRanges) != null;
	}

	public static boolean isActiveOnDay(long serverTime, boolean[] enabledDays,
			TimeRange[] timeRanges) {
		// enabledDays is indexed 0 to 6 by weekday, so it needs at least seven entries.
		boolean isEnableDay = enabledDays[dayOfWeekIndex(serverTime)];
		if (!isEnableDay) {
			return false;
		}
		return findActiveWindow(serverTime, timeRanges) != null;
	}

	/**
	 * Compares whole UTC epoch days.
	 */
	public static boolean isSameDay(long timeInMS1, long timeInMS2) {
		return TimeUnit.MILLISECONDS.toDays(timeInMS1) == TimeUnit.MILLISECONDS
				.toDays(timeInMS2);
	}

	public static void printHoursUntilNextDay(String[] args) {
		System.out.println("remain hours til next day:"
				+ secondsUntilNextDay(System.currentTimeMillis()) / (3600f));
	}

	/**
	 * Both time arguments pass through millisecond conversions; refresh is needed when the current
	 * second lies outside the range, or the gap between the two exceeds the range length.
	 */
	public static boolean shouldRefresh(long secondsSinceLastTime,
			long secondsNow, TimeRange timeRange) {
		return !timeRange.contains(secondsOfDay(secondsNow))
				|| TimeUnit.MILLISECONDS.toSeconds(Math.abs(secondsSinceLastTime
						- secondsNow)) > timeRange.lengthSeconds;
	}

	/**
	 * At second 64800 of the day this gives 86400 - 64800 = 21600.
	 */
	public static long secondsUntilNextDay(long secondsNow) {
		return TimeUnit.DAYS.toSeconds(1) - secondsOfDay(secondsNow);
	}

	public static long secondsUntilNextSlot(long serverTime,
			TimeRange[] timeRanges) {
		return findSecondsUntilSlot(serverTime, timeRanges, true);
	}

	/**
	 * Finds the smallest non-negative gap to a start later today, zero when exactly at a start,
	 * and -1 when none is left and checkNextDay is false.
	 */
	public static long findSecondsUntilSlot(long serverTime,
			TimeRange[] timeRanges, boolean checkNextDay) {
		long secondsOfDay = DateUtils.secondsOfDay(serverTime);
		long minDiffSeconds = -1;
		for (TimeRange timeRange : timeRanges) {
			long diffSeconds = timeRange.startSeconds - secondsOfDay;
			if (diffSeconds >= 0) {
				if (minDiffSeconds == -1 || diffSeconds < minDiffSeconds) {
					minDiffSeconds = diffSeconds;
				}
			}
		}
		// Wraps to tomorrow's earliest start: with starts 3600 and 43200 at second 50000, the
		// result is 86400 - 50000 + 3600 = 40000.
		if (checkNextDay && minDiffSeconds == -1 && timeRanges.length > 0) {
			long earliestFromNextDay = Long.MAX_VALUE;
			for (TimeRange timeRange : timeRanges) {
				earliestFromNextDay = Math.min(earliestFromNextDay,
						timeRange.startSeconds);
			}
			return TimeUnit.DAYS.toSeconds(1) - secondsOfDay
					+ earliestFromNextDay;
		}
		return minDiffSeconds;
	}

	/**
	 * Uses today only while a start is still ahead; otherwise it moves to the nearest later
	 * enabled day.
	 */
	public static long secondsUntilNextEnabledSlot(long serverTime,
			boolean[] enabledDays, TimeRange[] timeRanges) {
		// Check if current day is enabled
		int nowDay = dayOfWeekIndex(serverTime);
		if (enabledDays[nowDay]) {
			long secondsUntilSlot = findSecondsUntilSlot(serverTime, timeRanges, false);
			if (secondsUntilSlot >= 0)
				return secondsUntilSlot;
		}

		// Find the offset of the next enabled day
		int nextEnabledDayOffset = -1;
		// Offsets run from 1 to length - 1, so today itself is never reached again and -1 results
		// when no other day is enabled.
		for (int offset = 1; offset < enabledDays.length; ++offset) {
			if (enabledDays[(nowDay + offset) % enabledDays.length]) {
				nextEnabledDayOffset = offset;
				break;
			}
		}
		if (nextEnabledDayOffset > 0) {
			// secondsUntilNextSlot at time 0 yields the earliest start of the day: with offset 2,
			// second 50000 and earliest start 3600 this gives 172800 - 50000 + 3600 = 126400.
			return (nextEnabledDayOffset * TimeUnit.DAYS.toSeconds(1))
					- DateUtils.secondsOfDay(serverTime)
					+ DateUtils.secondsUntilNextSlot(0l, timeRanges);
		}

		return -1;
	}
}
