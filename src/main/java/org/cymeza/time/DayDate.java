package org.cymeza.time;

import java.io.Serializable;

/**
 * Use this interface for basic functionality. An immutable date where each
 * month, day and year number is valid. The date is limited to four-digit
 * years and all months and days must be valid numbers.
 * <p />
 * To use this interface, any valid DayDate object must be obtained through a
 * {@link DayDateFactory} object, preferably by using the static final
 * {@link #factory} object. Once a DayDate object is obtained, operations such
 * as {@link #plusYears(int)} and {@link #compareTo(DayDate)} may be performed.
 * <p />
 * The DayDate operations are generally very fast, except conversions which may
 * be relatively slow.
 */
public interface DayDate extends Comparable<DayDate>, Serializable {
	/**
	 * A static pre-made object of {@link DayDateFactory} that can be used to
	 * easily retrieve DayDate objects.
	 */
	static final DayDateFactory factory = new DayDateFactoryImpl();

	/**
	 * Returns number of current year
	 *
	 * @return a number with XXXX pattern
	 */
	public int year();

	/**
	 * Returns the month of the year the DayDate contains
	 *
	 * @return January-December
	 */
	public Month month();

	/**
	 * Returns number of current day of the month
	 *
	 * @return number between 1 and 31
	 */
	public int day();

	/**
	 * Returns number of current day in the week
	 *
	 * @return Monday-Sunday
	 */
	public DayOfWeek getDayOfWeek();

	/**
	 * Constructs a new DayDate by adding the given number of days to the current
	 * one.
	 *
	 * @param days Days to add (can be negative)
	 * @return a new DayDate
	 * @throws TimeOutOfRangeException if the number of days leads outside four
	 *           digit years.
	 */
	public DayDate plusDays(int days);

	/**
	 * Constructs a new DayDate by adding the given number of months to the
	 * current one.
	 *
	 * @param months Months to add (can be negative)
	 * @return a new DayDate
	 */
	public DayDate plusMonths(int months);

	/**
	 * Constructs a new DayDate by adding the given number of years to the
	 * current one.
	 *
	 * @param years Years to add (can be negative)
	 * @return a new DayDate
	 * @throws TimeOutOfRangeException if the number of years leads outside four
	 *           digit years.
	 */
	public DayDate plusYears(int years);

	/**
	 * Verifies if this DayDate is in a later year than the one given.
	 * 
	 * @param dayDate The time to compare with
	 * @return True if this time is in a later year.
	 */
	public boolean isLaterYearThan(DayDate dayDate);

	/**
	 * Verifies if this DayDate is in the same year as another DayDate.
	 * 
	 * @param dayDate The time to compare with
	 * @return True if both times are in the same year.
	 */
	public boolean isSameYearAs(DayDate dayDate);

	/**
	 * Verifies if this DayDate is in a later month than the one given.
	 * 
	 * @param dayDate The time to compare with
	 * @return True if this time is in a later month.
	 */
	public boolean isLaterMonthThan(DayDate dayDate);

	/**
	 * Verifies if this DayDate is in the same month as another DayDate.
	 * 
	 * @param dayDate The time to compare with
	 * @return True if both times are in the same month.
	 */
	public boolean isSameMonthAs(DayDate dayDate);

	/**
	 * ISO formatting of the DayDate
	 *
	 * @return DayDateFormatter instance with methods to format in ISO format
	 */
	public DayDateFormatter iso();

	/**
	 * European formatting of the DayDate.
	 *
	 * @return DayDateFormatter instance with methods to format in European format
	 */
	public DayDateFormatter eur();

	/**
	 * US formatting of the DayDate.
	 *
	 * @return DayDateFormatter instance with methods to format in US format
	 */
	public DayDateFormatter us();

	/**
	 * Serializes the DayDate to a String.
	 *
	 * @return eight digit String representing the DayDate in the "yyyyMMdd"
	 *         format
	 */
	public String serialize();

	/**
	 * Prints an ISO8601 representation of the date, e.g. 2012-02-28
	 */
	@Override
	public String toString();

	/**
	 * Returns the date as an integer with the digits yyyyMMdd, e.g. 20130520
	 * for 2013-05-20. DayDate objects differ in the equals() method if the
	 * return values from the toInt() method aren't identical. Any single day
	 * will always return the same integer with this method.
	 */
	public int toInt();

	/**
	 * Returns a hash code representing the DayDate object.
	 * <p />
	 * The hash code is simply an integer representation of the date, e.g. for
	 * 2014-04-30, the value will be 20140430 with the first four digits
	 * representing the year, next two the month followed by the last two digits
	 * of the day.
	 */
	@Override
	public int hashCode();

	/**
	 * DayDate objects differ in the equals() method if the return values from
	 * the toInt() method aren't identical.
	 *
	 * @param thatObj The compared object
	 * @return True if objects are identical
	 */
	@Override
	public boolean equals(Object thatObj);
}
