package org.cymeza.time;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

/**
 * Use this interface for basic functionality. An immutable time of day where
 * each month, day, year, hour, minute, second and millisecond number is valid.
 * The date is limited to four-digit years and all minutes and seconds must
 * be valid numbers.
 * <p />
 * To use this interface, any valid Time object must be obtained through a
 * {@link TimeFactory} object, preferably by using the static final
 * {@link #factory} object. Once a Time object is obtained, operations such as
 * {@link #plusHours(int)} and {@link #compareTo(Time)} may be performed.
 * <p />
 * The Time operations are generally very fast, except conversions which may
 * be relatively slow.
 */
public interface Time extends Comparable<Time>, Serializable {
	/**
	 * A static pre-made object of {@link TimeFactory} that can be used to easily
	 * retrieve Time objects.
	 */
	static final TimeFactory factory = new TimeFactoryImpl();

	/**
	 * Returns the year of the Time, e.g.: 2013
	 *
	 * @return a number with XXXX pattern, e.g. 2013
	 */
	public int year();

	/**
	 * Returns the month of the year the Time contains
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
	 * Returns the DayDate of the year, month and day in the given Time object
	 *
	 * @return corresponding DayDate
	 */
	public DayDate getDate();

	/**
	 * Returns the TimeOfDay of the hour, minute, second and millisecond in the
	 * given Time object.
	 *
	 * @return corresponding TimeOfDay
	 */
	public TimeOfDay getTimeOfDay();

	/**
	 * Returns length of the hour as an int, e.g.: 01, 20
	 *
	 * @return hours in a 24h system, between 0 and 23
	 */
	public int hour();

	/**
	 * Returns length of the minute as an int, e.g.: 07, 40
	 *
	 * @return number between 0 and 59
	 */
	public int minute();

	/**
	 * Returns length of the second as an int, e.g.: 2, 30
	 *
	 * @return number between 0 and 59
	 */
	public int second();

	/**
	 * Returns length of the millisecond as an int
	 *
	 * @return number within range 0-999
	 */
	public int millis();

	/**
	 * Constructs a new Time by adding the given number of days to the current
	 * one.
	 *
	 * @param days Days to add (can be negative)
	 * @return a new Time
	 * @throws TimeOutOfRangeException if the number of days leads outside four
	 *           digit years.
	 */
	public Time plusDays(int days);

	/**
	 * Constructs a new Time by adding the given number of months to the current
	 * one.
	 *
	 * @param months Months to add (can be negative)
	 * @return a new Time
	 */
	public Time plusMonths(int months);

	/**
	 * Constructs a new Time by adding the given number of years to the current
	 * one.
	 *
	 * @param years Years to add (can be negative)
	 * @return a new Time
	 * @throws TimeOutOfRangeException if the number of years leads outside four
	 *           digit years.
	 */
	public Time plusYears(int years);

	/**
	 * Constructs a new Time by adding the given number of hours to the current
	 * one.
	 *
	 * @param hours Number of hours to add (can be negative)
	 * @return The resulting Time object
	 * @throws TimeOutOfRangeException if the number of hours leads to a date
	 *           outside of four digit years.
	 */
	public Time plusHours(int hours);

	/**
	 * Constructs a new Time by adding the given number of minutes to the current
	 * one.
	 *
	 * @param minutes Number of minutes to add (can be negative)
	 * @return The resulting Time object
	 * @throws TimeOutOfRangeException if the number of minutes leads to a date
	 *           outside of four digit years.
	 */
	public Time plusMinutes(long minutes);

	/**
	 * Constructs a new Time by adding the given number of seconds to the current
	 * one.
	 *
	 * @param seconds Number of seconds to add (can be negative)
	 * @return The resulting Time object
	 * @throws TimeOutOfRangeException if the number of seconds leads to a date
	 *           outside of four digit years.
	 */
	public Time plusSeconds(long seconds);

	/**
	 * Constructs a new Time by adding the given number of milliseconds to the
	 * current one.
	 *
	 * @param millis Number of milliseconds to add (can be negative)
	 * @return The resulting Time object
	 * @throws TimeOutOfRangeException if the number of milliseconds leads to a
	 *           date outside of four digit years.
	 */
	public Time plusMillis(long millis);

	/**
	 * Verifies if this Time is later than TimeOfDay specified.
	 *
	 * @param timeOfDay The TimeOfDay to compare with
	 * @return True if the time of day of this Time obejct if later than the one
	 *         given
	 */
	public boolean isAfter(TimeOfDay timeOfDay);

	/**
	 * Verifies if this Time is later than TimeOfDay specified.
	 *
	 * @param hour Hours in 24 hour format
	 * @param minute Minutes to a value of 0-59
	 * @return True if the time of day of this Time obejct if later than the one
	 *         given
	 */
	public boolean isAfter(int hour, int minute);

	/**
	 * Verifies if this Time is later than TimeOfDay specified.
	 *
	 * @param hour Hours in 24 hour format
	 * @param minute Minutes to a value of 0-59
	 * @param second Seconds to a value of 0-59
	 * @return True if the time of day of this Time obejct if later than the one
	 *         given
	 */
	public boolean isAfter(int hour, int minute, int second);

	/**
	 * Verifies if this Time is later in the year than another Time.
	 *
	 * @param time The time to compare with
	 * @return the result of dayDate.isLaterYearThan() for the time of day given
	 */
	public boolean isLaterYearThan(Time time);

	/**
	 * Verifies if this Time is later in the month than another Time.
	 *
	 * @param time The time to compare with
	 * @return the result of dayDate.isLaterMonthThan() for the time of day
	 *         given
	 */
	public boolean isLaterMonthThan(Time time);

	/**
	 * Verifies if this Time is later in the day than another Time.
	 *
	 * @param time The time to compare with
	 * @return True if this time is in a later day.
	 */
	public boolean isLaterDayThan(Time time);

	/**
	 * Verifies if this Time is later in the hour than another Time.
	 *
	 * @param time The time to compare with
	 * @return True if this time is in a later hour.
	 */
	public boolean isLaterHourThan(Time time);

	/**
	 * Verifies if this Time is later in the minute than another Time.
	 *
	 * @param time The time to compare with
	 * @return True if this time is in a later minute
	 */
	public boolean isLaterMinuteThan(Time time);

	/**
	 * Verifies if this Time is later in the second than another Time.
	 *
	 * @param time The time to compare with
	 * @return True if this time is in a later second
	 */
	public boolean isLaterSecondThan(Time time);

	/**
	 * Verifies if this Time is in the same year as another specified Time
	 *
	 * @param time The time to compare with
	 * @return A call to dayDate.isSameYearAs() with the given parameter
	 */
	public boolean isSameYearAs(Time time);

	/**
	 * Verifies if this Time is in the same month as another specified Time
	 *
	 * @param time The time to compare with
	 * @return A call to dayDate.isSameMonthAs() with the given parameter
	 */
	public boolean isSameMonthAs(Time time);

	/**
	 * Verifies if this Time is in the same year, month and day as another
	 * specified Time
	 *
	 * @param time The time to compare with
	 * @return True if the correct DayDate comparisons return true
	 */
	public boolean isSameDayAs(Time time);

	/**
	 * Verifies if this Time is in the same hour, day, month and year as another
	 * Time.
	 *
	 * @param time The time to compare with
	 * @return True if both times are in the same hour
	 */
	public boolean isSameHourAs(Time time);

	/**
	 * Verifies if this Time is in the same minute, hour, day, month and year as
	 * another Time.
	 *
	 * @param time The time to compare with
	 * @return True if both times are in the same minute
	 */
	public boolean isSameMinuteAs(Time time);

	/**
	 * Verifies if this Time is in the same date and time as another Time.
	 *
	 * @param time The time to compare with
	 * @return True if the date, hour, minute and second are the same
	 */
	public boolean isSameSecondAs(Time time);

	/**
	 * Verifies that the time of day of this Time object is earlier than the
	 * TimeOfDay specified.
	 *
	 * @param timeOfDay The TimeOfDay to compare with
	 * @return True if the time of day of this Time obejct if earlier than the
	 *         one given
	 */
	public boolean isBefore(TimeOfDay timeOfDay);

	/**
	 * Verifies that the time of day of this Time object is earlier than the
	 * TimeOfDay specified.
	 *
	 * @param hour Hours in 24 hour format
	 * @param minute Minutes to a value of 0-59
	 * @return True if the time of day of this Time obejct if earlier than the
	 *         one given
	 */
	public boolean isBefore(int hour, int minute);

	/**
	 * Verifies that the time of day of this Time object is earlier than the
	 * TimeOfDay specified.
	 *
	 * @param hour Hours in 24 hour format
	 * @param minute Minutes to a value of 0-59
	 * @param second Seconds to a value of 0-59
	 * @return True if the time of day of this Time obejct if earlier than the
	 *         one given
	 */
	public boolean isBefore(int hour, int minute, int second);

	/**
	 * Verifies if this Time is before another given Time object.
	 *
	 * @param time The time to compare with
	 * @return True if the time specified is later than the instance object
	 */
	public boolean isBefore(Time time);

	/**
	 * Verifies if this Time is after another given Time object. A Time object
	 * to the right of the other Time will thus return true.
	 *
	 * @param time The time to compare with
	 * @return True if this instance is later than the object specified
	 */
	public boolean isAfter(Time time);

	/**
	 * Creates a TimeFormatter able to format the Time in ISO-like patterns
	 *
	 * @return An object with methods to create different format patterns
	 */
	public TimeFormatter iso();

	/**
	 * Creates a TimeFormatter able to format the Time in EUR-like patterns
	 *
	 * @return An object with methods to create different format patterns
	 */
	public TimeFormatter eur();

	/**
	 * Creates a TimeFormatter able to format the Time in US-like patterns
	 *
	 * @return An object with methods to create different format patterns
	 */
	public TimeFormatter us();

	/**
	 * Serializes the Time to a String.
	 *
	 * @return 14 digit String representing the Time in the "yyyyMMddHHmmss"
	 *         format, e.g.: "20120428140640"
	 */
	public String serialize();

	/**
	 * Parses the time to a String using default ISO format
	 * <p />
	 * Refer to doc for various iso methods if other format is desired
	 *
	 * @return eg."2012-04-28 14:06:13"
	 */
	@Override
	public String toString();

	/**
	 * Transforms the time to a long.
	 *
	 * @return long numeric representing current moment in time since UNIX epoch
	 */
	public long toLong();

	/**
	 * Returns a hash code for the Time. Equal Time objects return the same
	 * hash code.
	 */
	@Override
	public int hashCode();

	/**
	 * Transforms the Time object to a java.util.Date object.
	 * <p />
	 * Equivalent to calling toJavaUtilDate(TimeZone.getDefault())
	 *
	 * @return eg. Date "2012-04-28 14:06:13 GMT+0200"
	 */
	public Date toJavaUtilDate();

	/**
	 * Transforms the Time to a java.util.Date object at the given timeZone.
	 *
	 * @param timeZone A TimeZone to create object for (e.g. GMT)
	 * @return java.util.Date object for specified time zone (e.g. GMT)
	 */
	public Date toJavaUtilDate(TimeZone timeZone);

	/**
	 * Compresses the Time object into a long.
	 *
	 * @return ISO representation as: "yyyyMMddHHmmssSSS" in millis
	 */
	public long pack();

	/**
	 * Tells whether or not this object is equal to the given object.
	 * @param obj
	 * @return True if the values for the Time object represent the same
	 *         Time
	 */
	@Override
	public boolean equals(Object obj);
}
