/*
 * Calendar-day comparisons of Date values through the deprecated field getters, which use the
 * default time zone.
 */
package com.qihoo.gaia.intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {

	/**
	 * Shared formatter for minute-precision timestamps.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Moves the given time one day forward and checks that it lands on today. The calendar add
	 * handles month and year rollovers.
	 */
	public static boolean isYesterday(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);
		return isSameDay(new Date(), cal.getTime());
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	/**
	 * Compares day of month, month and year; the time of day is ignored.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		return date1.getDate() == date2.getDate() && isSameMonth(date1, date2) && isSameYear(date1, date2);
	}

	public static boolean isSameMonth(Date date1, Date date2) {
		return date1.getMonth() == date2.getMonth();
	}

	public static boolean isSameYear(Date date1, Date date2) {
		return date1.getYear() == date2.getYear();
	}
}
