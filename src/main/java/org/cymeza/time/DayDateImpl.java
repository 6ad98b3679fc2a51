/*
 * Holds a date as three small fields and derives everything else from them. plusDays converts the
 * date to a day count from 1000-01-01 with offset, range-checks it and converts back with
 * fromOffset. plusMonths and plusYears adjust the fields directly and clamp the day to the new
 * month's length. Ordering, equality and hashing all use the yyyyMMdd integer from toInt.
 */
package org.cymeza.time;

/**
 * An object that holds year, month and day numbers. The range is limited to
 * four-digit years.
 */
class DayDateImpl implements DayDate {
	/**
	 * This is the day count of 9999-12-31, which is 3287181, and plusDays rejects results above
	 * it.
	 */
	static final int MAX_OFFSET = DayDateImpl.offset((short) 9999, (byte) 12,
			(byte) 31);
	final byte day;
	final short year;
	final byte month;

	/**
	 * No validation happens here, so callers such as the factory's parse and fromOffset must
	 * supply a real date.
	 */
	DayDateImpl(short year, byte month, byte day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public DayOfWeek getDayOfWeek() {
		return getDayOfWeek(year, month, day);
	}

	@Override
	public int year() {
		return year;
	}

	@Override
	public Month month() {
		return Month.fromNum(month);
	}

	@Override
	public int day() {
		return day;
	}

	@Override
	public DayDate plusYears(int years) {
		// addYearGetNewYear throws TimeOutOfRangeException outside 1000-9999, and the day is
		// clamped, e.g. 2012-02-29 plus one year gives 2013-02-28.
		return new DayDateImpl(addYearGetNewYear(year, years), addYearGetNewMonth(
				year, month, years), addYearGetNewDay(year, month, day, years));
	}

	@Override
	public DayDate plusMonths(int months) {
		// Month overflow carries into the year and the day is clamped, e.g. 2013-01-31 plus one
		// month gives 2013-02-28.
		return new DayDateImpl(addMonthGetNewYear(year, month, months),
				addMonthGetNewMonth(month, months), addMonthGetNewDay(year, month,
						day, months));
	}

	@Override
	public DayDate plusDays(int days) {
		return plusDays(year, month, day, days);
	}

	static DayDateImpl plusDays(short year, byte month, byte day, int days) {
		// Month and year boundaries fall out of the absolute day count; an offset below 0 would
		// lie before 1000-01-01.
		final int offset = offset(year, month, day) + days;
		if (offset < 0 || offset > MAX_OFFSET)
			throw new TimeOutOfRangeException("The given offset results in a date "
					+ "that is out of range. Correct range is 1000-01-01--9999-12-31");

		return fromOffset(offset);
	}

	@Override
	public boolean isLaterYearThan(DayDate that) {
		return year > that.year();
	}

	@Override
	public boolean isSameYearAs(DayDate that) {
		return year == that.year();
	}

	@Override
	public boolean isLaterMonthThan(DayDate that) {
		// The year is compared first, so 2014-01 is later than 2013-12.
		return year > that.year()
				|| (year == that.year() && month > that.month().toNum());
	}

	@Override
	public boolean isSameMonthAs(DayDate that) {
		return year == that.year() && month() == that.month();
	}

	@Override
	public int compareTo(DayDate that) {
		// Subtracting yyyyMMdd integers orders dates chronologically, and for four-digit years the
		// difference stays far inside int range.
		return this.toInt() - that.toInt();
	}

	@Override
	public DayDateFormatter iso() {
		return new DayDateFormatterIsoImpl(this);
	}

	@Override
	public DayDateFormatter eur() {
		return new DayDateFormatterEurImpl(this);
	}

	@Override
	public DayDateFormatter us() {
		return new DayDateFormatterUsImpl(this);
	}

	@Override
	public String serialize() {
		return iso().formatCompactDate();
	}

	@Override
	public String toString() {
		return iso().formatDate();
	}

	@Override
	public int toInt() {
		// For example, 2013-05-20 gives 20130000 + 500 + 20 = 20130520; month and day each fit in
		// two digits, so each date maps to a distinct value.
		return year * 10000 + month * 100 + day;
	}

	@Override
	public int hashCode() {
		return toInt();
	}

	@Override
	public boolean equals(Object thatObj) {
		if (this == thatObj)
			return true;

		if (thatObj == null)
			return false;

		if (!(thatObj instanceof DayDate))
			return false;

		final DayDate that = (DayDate) thatObj;

		// Any DayDate with the same yyyyMMdd integer counts as equal, matching hashCode.
		if (toInt() != that.toInt())
			return false;

		return true;
	}

	/**
	 * Returns the number of days since year 1000.
	 *
	 * @param year Year in the range 1000-9999
	 * @param month Month in the range 1-12
	 * @param day Day of the month
	 * @return number of days that have passed since January 1 in year 1000
	 */
	static int offset(short year, byte month, byte day) {
		int offset = 0;

		int tempYear = year;
		// Counts whole years since 1000 at 365 days each. The leap adjustments below count
		// multiples of 4, minus centuries, plus multiples of 400 among the years 1000 to year-1,
		// e.g. 1201 gets 51 - 3 + 1 = 49.
		offset = offset + (tempYear - 1000) * 365;

		// Adjust for previous leap years
		offset += (tempYear - 1001 + 4) * 1 / 4;
		offset -= (tempYear - 1001 + 100) * 1 / 100;
		offset += (tempYear - 1001 - 200 + 400) * 1 / 400;

		// Cases fall through, and each adds the length of the previous month, so March adds
		// February plus January's 31.
		switch (month) {
		case 12:
			offset += 30;
		case 11:
			offset += 31;
		case 10:
			offset += 30;
		case 9:
			offset += 31;
		case 8:
			offset += 31;
		case 7:
			offset += 30;
		case 6:
			offset += 31;
		case 5:
			offset += 30;
		case 4:
			offset += 31;
		case 3:
			offset += isLeapYear(year) ? 29 : 28;
		case 2:
			offset += 31;
		}

		// The day is one-based, so the first of a month adds nothing, and 1970-01-01 totals
		// 354285.
		offset += day - 1;

		return offset;
	}

	static DayDateImpl fromOffset(int offset) {
		int days = offset;

		// Add the days of the years before year 1000
		days = days + 365 * (1000 - 1) + (1000 - 1) / 4
				- (1000 - 1) / 100 + (1000 - 1) / 400;

		// days now counts from 0001-01-01, and 400 Gregorian years hold 146097 days; days * 400
		// stays below Integer.MAX_VALUE here. For example, 1970-01-01 gives 719162 days and an
		// estimate of 1969, and 1969 whole years already span 719162 days, so year becomes 1970.
		short year = (short) (days * 400 / 146097 + 1);
		if (year * 365 + year / 4 - year / 100 + year / 400 <= days)
			year = (short) (year + 1);

		days -= (year - 1) * 365 + (year - 1) / 4 - (year - 1) / 100
				+ (year - 1) / 400;

		byte month;
		// Each branch compares the zero-based day of year against cumulative month lengths and
		// turns the remainder into a one-based day.
		if (days < 31) {
			month = 1;
			days = days + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28)) {
			month = 2;
			days = days - 31 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31) {
			month = 3;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30) {
			month = 4;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30
				+ 31) {
			month = 5;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30) {
			month = 6;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					+ 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30 + 31) {
			month = 7;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30 + 31 + 31) {
			month = 8;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 - 31 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30 + 31 + 31 + 30) {
			month = 9;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 - 31 - 31 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30 + 31 + 31 + 30 + 31) {
			month = 10;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 - 31 - 31 - 30 + 1;
		} else if (days < 31 + (isLeapYear((short) year) ? 29 : 28) + 31 + 30 + 31
				+ 30 + 31 + 31 + 30 + 31 + 30) {
			month = 11;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 - 31 - 31 - 30 - 31 + 1;
		} else {
			month = 12;
			days = days - 31 - (isLeapYear((short) year) ? 29 : 28) - 31 - 30 - 31
					- 30 - 31 - 31 - 30 - 31 - 30 + 1;
		}

		return new DayDateImpl((short) year, month, (byte) days);
	}

	static DayOfWeek getDayOfWeek(short year, byte month, byte day) {
		// Offset 0, which is 1000-01-01, maps to WEDNESDAY, and 1970-01-01 has remainder 1,
		// THURSDAY. Valid offsets are non-negative, so the remainder is always 0-6.
		final int offsetMod7 = offset(year, month, day) % 7;

		switch (offsetMod7) {
		case 0:
			return DayOfWeek.WEDNESDAY;
		case 1:
			return DayOfWeek.THURSDAY;
		case 2:
			return DayOfWeek.FRIDAY;
		case 3:
			return DayOfWeek.SATURDAY;
		case 4:
			return DayOfWeek.SUNDAY;
		case 5:
			return DayOfWeek.MONDAY;
		case 6:
			return DayOfWeek.TUESDAY;
		}

		throw new IllegalStateException("Unknown day of week: " + offsetMod7
				+ ". This should never happen!");
	}

	static void checkYearRange(int year) throws TimeOutOfRangeException {
		if (year < 1000 || year > 9999)
			throw new TimeOutOfRangeException(
					"The year has to be within the range 1000-9999");
	}

	static byte addYearGetNewMonth(short year, byte month, int years) {
		return month;
	}

	static short addYearGetNewYear(short year, int years)
			throws TimeOutOfRangeException {
		final int newYear = year + years;
		checkYearRange(newYear);
		return (short) newYear;
	}

	static byte addYearGetNewDay(short year, byte month, byte day, int years) {
		// Day may have to be changed due to the month and see if the year has
		// a leap day in February
		byte maxDay = getMaxDay(addYearGetNewYear(year, years), month);

		return day <= maxDay ? day : maxDay;
	}

	static short addMonthGetNewYear(short year, byte month, int months) {
		// / and % truncate toward zero, so newMonth can fall outside 1-12 and needs one more year
		// step. For example, March minus 14 months gives years -1 and newMonth 1, and February
		// minus 3 gives newMonth -1, so years becomes -1.
		int years = months / 12;

		final int newMonth = month + months % 12;

		if (newMonth < 1)
			years--;
		else if (newMonth > 12)
			years++;

		return addYearGetNewYear(year, years);
	}

	static byte addMonthGetNewMonth(byte month, int months) {
		// Adding 12 before the final modulo lifts negative remainders, e.g. month 2 with -3 gives
		// (2-3-1)%12 = -2, (12-2)%12 = 10, and the result is 11, November.
		return (byte) ((12 + ((month + months - 1) % 12)) % 12 + 1);
	}

	static byte addMonthGetNewDay(short year, byte month, byte day, int months) {
		final byte maxDay = getMaxDay(addMonthGetNewYear(year, month, months),
				addMonthGetNewMonth(month, months));

		return day <= maxDay ? day : maxDay;
	}

	static byte getMaxDay(short year, byte month) {
		byte maxDay;
		switch (month) {
		case 1:
			maxDay = 31;
			break;
		case 2:
			maxDay = (byte) (isLeapYear(year) ? 29 : 28);
			break;
		case 3:
			maxDay = 31;
			break;
		case 4:
			maxDay = 30;
			break;
		case 5:
			maxDay = 31;
			break;
		case 6:
			maxDay = 30;
			break;
		case 7:
			maxDay = 31;
			break;
		case 8:
			maxDay = 31;
			break;
		case 9:
			maxDay = 30;
			break;
		case 10:
			maxDay = 31;
			break;
		case 11:
			maxDay = 30;
			break;
		case 12:
			maxDay = 31;
			break;
		default:
			throw new IllegalStateException("Unknown month number: " + month);
		}
		return maxDay;
	}

	static boolean isLeapYear(short year) {
		// Gregorian rule: 2000 is a leap year, 1900 is not, and 2012 is.
		if (year % 400 == 0)
			return true;
		if (year % 100 == 0)
			return false;
		if (year % 4 == 0)
			return true;
		return false;
	}
}
