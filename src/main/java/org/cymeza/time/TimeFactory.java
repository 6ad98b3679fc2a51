package org.cymeza.time;

import java.util.Date;
import java.util.TimeZone;

/**
 * An object factory that can be used to create various time objects.
 */
public interface TimeFactory {
	/**
	 * Get the current time based on the system clock.
	 *
	 * @return new immutable Time object for the current moment
	 */
	public Time now();

	/**
	 * Get the current Time in UTC time based on the system clock.
	 *
	 * @return new immutable Time object for the current moment
	 */
	public Time utc();

	/**
	 * Get an Time object containing a default, valid value set to January 1,
	 * 1970, 00:00:00.
	 *
	 * @return new immutable Time object
	 */
	public Time getDefault();

	/**
	 * Parse a date text string and use zero as value for hour, minute and
	 * second.
	 * <p />
	 * The date must be given in accepted formats, see
	 * {@link DayDateFactory#parse(String)}.
	 *
	 * @param date Eight digit String for date, e.g: "20120428"
	 * @return corresponding Time with time all set to zero
	 */
	public Time parse(String date);

	/**
	 * Parse six integer arguments as year, month, day, hour, minute and
	 * second.
	 *
	 * @param year 4-digit year of the date, e.g: 2013
	 * @param month month of the date, e.g: 5
	 * @param day day of the date, e.g: 22
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute of the hour
	 * @param second Second of the minute
	 * @return corresponding Time
	 */
	public Time parse(int year, int month, int day, int hour, int minute,
			int second);

	/**
	 * Parse seven integer arguments as year, month, day, hour, minute, second
	 * and millisecond.
	 *
	 * @param year 4-digit year of the date, e.g: 2013
	 * @param month month of the date, e.g: 5
	 * @param day day of the date, e.g: 22
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute of the hour
	 * @param second Second of the minute
	 * @param millis Millisecond of the second
	 * @return corresponding Time
	 */
	public Time parse(int year, int month, int day, int hour, int minute,
			int second, int millis);

	/**
	 * Parse a date text string and an int representing the hour, minute and
	 * second and use zero as value for millisecond.
	 * <p />
	 * The date must be given in accepted formats, see {@link #parse(String)}.
	 *
	 * @param date Eight digit String for date, e.g: "20120428"
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute to use apart from the default 0
	 * @param second Second after minute to use apart from the default 0
	 * @return corresponding Time
	 */
	public Time parse(String date, int hour, int minute, int second);

	/**
	 * Parse a date text string and an int representing the hour, minute and
	 * second apart from zero as value for millisecond.
	 * <p />
	 * The date must be given in accepted formats, see {@link #parse(String)}.
	 *
	 * @param date Eight digit String for date, e.g: "20120428"
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute to use apart from the default 0
	 * @param second Second after minute to use apart from the default 0
	 * @param millis Millisecond after second to use apart from the default 0
	 * @return corresponding Time
	 */
	public Time parse(String date, int hour, int minute, int second, int millis);

	/**
	 * Parse a date text string and three separate text strings as values for
	 * hour, minute and second.
	 * <p />
	 * The date must be given in accepted formats, see {@link #parse(String)}.
	 * If any argument doesn't follow this rule the method will return null.
	 *
	 * @param date ISO date, e.g: "20130622", "2013-06-22"
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @return corresponding Time
	 */
	public Time parse(String date, String hour, String minute, String second);

	/**
	 * Parse three separate date text strings and three separate time text
	 * strings as values for hour, minute and second.
	 * <p />
	 * The date must be given in ISO format as 4-digit year, 2-digit month and
	 * 2-digit day. If any argument doesn't follow the ISO rule the method will
	 * return null.
	 *
	 * @param year 4-digit year of the date, e.g: "2013"
	 * @param month 2-digit month of the date, e.g: "05"
	 * @param day 2-digit day of the date, e.g: "22"
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @return corresponding Time
	 */
	public Time parse(String year, String month, String day, String hour,
			String minute, String second);

	/**
	 * Parse three separate date text strings and four separate time text
	 * strings as values for hour, minute, second and millisecond.
	 * <p />
	 * The date must be given in ISO format as 4-digit year, 2-digit month and
	 * 2-digit day. If any argument doesn't follow the ISO rule the method will
	 * return null.
	 *
	 * @param year 4-digit year of the date, e.g: "2013"
	 * @param month 2-digit month of the date, e.g: "05"
	 * @param day 2-digit day of the date, e.g: "22"
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @param millis milliseconds, e.g 137
	 * @return corresponding Time
	 */
	public Time parse(String year, String month, String day, String hour,
			String minute, String second, String millis);

	/**
	 * Parse a date text string and four separate text strings as values for
	 * hour, minute, second and millisecond.
	 * <p>
	 * The date must be specified in accepted formats, see
	 * {@link #parse(String)}. If any argument doesn't follow the ISO rule the
	 * method will return null.
	 *
	 * @param date ISO date, e.g: "20130622", "2013-06-22"
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @param millis milliseconds, e.g 137
	 * @return corresponding Time based on given date
	 */
	public Time parse(String date, String hour, String minute, String second,
			String millis);

	/**
	 * Parse a date text string and a time of day.
	 * <p>
	 * The date must be specified in accepted formats, see
	 * {@link #parse(String)}. If the date doesn't follow the ISO rule the
	 * method will return null.
	 *
	 * @param date ISO date, e.g: "20130622", "2013-06-22"
	 * @param timeOfDay The object representing the time of day
	 * @return corresponding Time based on given date
	 */
	public Time parse(String date, TimeOfDay timeOfDay);

	/**
	 * Parse a date object and an int representing the hour, minute and second a
	 * and use zero as value for millisecond.
	 *
	 * @param dayDate The object representing the date
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute to use apart from the default 0
	 * @param second Second after minute to use apart from the default 0
	 * @return corresponding Time based on given date and time parameters
	 */
	public Time parse(DayDate dayDate, int hour, int minute, int second);

	/**
	 * Parse a date object and an int representing the hour, minute, second and
	 * millisecond.
	 *
	 * @param dayDate The object representing the date
	 * @param hour Hour expressed in 24 hour format
	 * @param minute Minute to use apart from the default 0
	 * @param second Second after minute to use apart from the default 0
	 * @param ms Millisecond after second to use apart from the default 0
	 * @return corresponding Time based on given date and time parameters
	 */
	public Time parse(DayDate dayDate, int hour, int minute, int second, int ms);

	/**
	 * Parse a date object and three separate String objects representing the
	 * hour, minute and second of the Time to create.
	 *
	 * @param dayDate The object representing the date
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @return corresponding Time based on given date and time parameters, null
	 *         if any argument is on an incorrect format
	 */
	public Time parse(DayDate dayDate, String hour, String minute, String second);

	/**
	 * Parse a date object and four separate String objects representing the
	 * hour, minute, second and millisecond of the Time to create.
	 *
	 * @param dayDate The object representing the date
	 * @param hour 2-digit hours in 24 hour format, e.g: "16"
	 * @param minute 2-digit minutes to a value of 0-59, e.g: "40"
	 * @param second 2-digit seconds to a value of 0-59, e.g: "29"
	 * @param millis
	 *          milliseconds, e.g 137
	 * @return corresponding Time based on given date and time parameters, null
	 *         if any argument is on an incorrect format
	 */
	public Time parse(DayDate dayDate, String hour, String minute, String second,
			String millis);

	/**
	 * Creates a Time object using a date and a time part.
	 *
	 * @param dayDate The object representing the date
	 * @param timeOfDay The object representing the time of day
	 * @return corresponding Time based on given parameters
	 */
	public Time create(DayDate dayDate, TimeOfDay timeOfDay);

	/**
	 * Parses a string created by {@link Time#serialize()}.
	 *
	 * @param date The serialized Time
	 * @return new immutable Time object for the corresponding point in time
	 * @throws IllegalArgumentException if the string can't be parsed
	 */
	public Time deserialize(String date) throws IllegalArgumentException;

	/**
	 * Translate a long value into the corresponding Time based on the normal
	 * epoch value.
	 *
	 * @param value
	 *          long presumable based on epoch start of 1970-01-01 00:00:00.000
	 * @return corresponding Time based on the long
	 */
	public Time fromLong(long value) throws IllegalArgumentException;

	/**
	 * Translate a packed long value of the format yyyyMMddHHmmssSSS into the
	 * corresponding Time.
	 *
	 * @param value 17 digit packed long to unpack
	 * @return corresponding Time based on the long
	 */
	public Time unpack(long value) throws IllegalArgumentException;

	/**
	 * Creates a Time using a java.util.Date instance based on the current
	 * default time zone.
	 * <p />
	 * Is equivalent to calling {@link #fromJavaUtilDate(Date, TimeZone)} with
	 * the default time zone.
	 *
	 * @param date The object representing the Time
	 * @return Corresponding object
	 */
	public Time fromJavaUtilDate(Date date);

	/**
	 * Creates a Time using a java.util.Date instance based on the parameter
	 * TimeZone.
	 *
	 * @param date The object representing the Time
	 * @param timeZone The time zone in which the date parameter is
	 * @return Corresponding object
	 */
	public Time fromJavaUtilDate(Date date, TimeZone timeZone);
}
