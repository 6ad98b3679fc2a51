/*
 * Creates DayDateImpl values from the system clock, from yyyyMMdd or yyyy-MM-dd text, or from
 * year, month and day numbers. All text input funnels into parse(int, int, int), the only place
 * ranges and month lengths are checked. The parse methods return null on bad input, while
 * deserialize and fromInt turn that null into an IllegalArgumentException.
 */
package org.cymeza.time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An object factory that can be used to create various immutable DayDate
 * objects. The default value for these objects is January 1 in the year
 * 1970.
 */
class DayDateFactoryImpl implements DayDateFactory {
	private final static TimeZone UTC = TimeZone.getTimeZone("UTC");
	/**
	 * One shared instance is enough because DayDateImpl fields are final.
	 */
	private final static DayDate defaultDayDate = new DayDateImpl((short) 1970,
			(byte) 1, (byte) 1);

	@Override
	public DayDate now() {
		return convert(Calendar.getInstance());
	}

	@Override
	public DayDate utc() {
		return convert(Calendar.getInstance(UTC));
	}

	@Override
	public DayDate getDefault() {
		return defaultDayDate;
	}

	@Override
	public DayDate deserialize(String ymd) throws IllegalArgumentException {
		// Rejects null or wrong-length input before substring can run, e.g. the seven-character
		// "2013052".
		if (ymd == null || ymd.length() != 8)
			throw new IllegalArgumentException("The serialization string " + ymd
					+ " is not correct");

		final DayDate result = parse(ymd.substring(0, 4), ymd.substring(4, 6),
				ymd.substring(6, 8));
		if (result == null)
			throw new IllegalArgumentException("The serialization string " + ymd
					+ " is not correct");

		return result;
	}

	@Override
	public DayDate parse(String year, String month, String day) {
		try {
			// parseInt throws NumberFormatException on null or non-numeric parts, and that becomes
			// null here.
			return parse(Integer.parseInt(year), Integer.parseInt(month),
					Integer.parseInt(day));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public DayDate parse(int year, int month, int day) {
		DayDateImpl result = null;

		// Ranges are checked before the narrowing casts, so those casts cannot wrap. The day is
		// then bounded by the month length, e.g. 2013-02-29 yields null while 2012-02-29 yields a
		// date.
		if (year >= 1000 && year <= 9999 && month >= 1 && month <= 12 && day >= 1) {
			final short y = (short) year;
			final byte m = (byte) month;
			if (day <= DayDateImpl.getMaxDay(y, m))
				result = new DayDateImpl(y, m, (byte) day);
		}

		return result;
	}

	@Override
	public DayDate parse(String ymd) {
		final String year;
		final String month;
		final String day;

		// ymd must be non-null, and any length other than 8 or 10 yields null.
		if (ymd.length() == 10 && ymd.charAt(4) == '-' && ymd.charAt(7) == '-') {
			year = ymd.substring(0, 4);
			month = ymd.substring(5, 7);
			day = ymd.substring(8);
		} else if (ymd.length() == 8) {
			year = ymd.substring(0, 4);
			month = ymd.substring(4, 6);
			day = ymd.substring(6);
		} else
			return null;

		return parse(year, month, day);
	}

	@Override
	public DayDate fromInt(int value) throws IllegalArgumentException {
		// The value needs exactly eight digits, e.g. 20130523 becomes "20130523"; shorter or
		// negative values fail the length check.
		return deserialize(Integer.toString(value));
	}

	private static DayDate convert(Calendar cal) {
		final int year = cal.get(Calendar.YEAR);
		// The year is checked before the short cast below, so a clock year outside 1000-9999
		// throws TimeOutOfRangeException.
		DayDateImpl.checkYearRange(year);

		final byte month;
		switch (cal.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			month = 1;
			break;
		case Calendar.FEBRUARY:
			month = 2;
			break;
		case Calendar.MARCH:
			month = 3;
			break;
		case Calendar.APRIL:
			month = 4;
			break;
		case Calendar.MAY:
			month = 5;
			break;
		case Calendar.JUNE:
			month = 6;
			break;
		case Calendar.JULY:
			month = 7;
			break;
		case Calendar.AUGUST:
			month = 8;
			break;
		case Calendar.SEPTEMBER:
			month = 9;
			break;
		case Calendar.OCTOBER:
			month = 10;
			break;
		case Calendar.NOVEMBER:
			month = 11;
			break;
		case Calendar.DECEMBER:
			month = 12;
			break;
		default:
			throw new IllegalStateException("Unknown month from java.util.Calendar: "
					+ cal.get(Calendar.MONTH));
		}

		final byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);

		return new DayDateImpl((short) year, month, day);
	}
}
