package org.cymeza.time;

/**
 * An object factory that can be used to create various {@link DayDate}
 * objects.
 * <p />
 * A DayDateFactory can be created using a factory, preferably by using the
 * static final {@link DayDate#factory} object.
 */
public interface DayDateFactory {
	/**
	 * Get the current date.
	 *
	 * @return new immutable DayDate object for the current day
	 */
	public DayDate now();

	/**
	 * Get the current date in UTC time.
	 *
	 * @return new immutable DayDate object for the current day
	 */
	public DayDate utc();

	/**
	 * Get a DayDate object containing a default, valid value: January 1, 1970
	 *
	 * @return immutable DayDate object
	 */
	public DayDate getDefault();

	/**
	 * Parse the eight bytes in the format yyyyMMdd sequentially across all
	 * three elements, e.g. "19721031" results in 1972-10-31
	 *
	 * @param date DayDate set as eight chars in sequence
	 * @return new immutable DayDate object for the corresponding date
	 * @throws IllegalArgumentException if the date can't be parsed as a date
	 *           in the format "yyyyMMdd".
	 */
	public DayDate deserialize(String date) throws IllegalArgumentException;

	/**
	 * Parse the three argument strings as 4-digit year, 2-digit month and
	 * 2-digit day to a legal DayDate.
	 *
	 * @param year YYYY format
	 * @param month MM format
	 * @param day DD format
	 * @return new immutable DayDate object for the corresponding date (or null
	 *         if the argument can not be parsed as a date of the above format).
	 */
	public DayDate parse(String year, String month, String day);

	/**
	 * Parse the input text as a date.
	 * <p/>
	 * Accepted formats: yyyy-MM-dd (e.g. 2013-02-03) or yyyyMMdd (e.g.
	 * 20130203)
	 *
	 * @param input DayDate as one of the above formats
	 * @return new immutable DayDate object for the corresponding date (will be
	 *         null if the date can't be parsed as one of the above formats).
	 */
	public DayDate parse(String input);

	/**
	 * Parse the three integer arguments as year, month and day.
	 * <p />
	 * All values must be in proper ranges, e.g: [1000-9999, 1-12, 1-31]
	 *
	 * @return new DayDate object for the corresponding date or null if any of
	 *         the arguments are outside their respective range.
	 */
	public DayDate parse(int year, int month, int day);

	/**
	 * Parse the input number as formatted in ISO with only digits.
	 *
	 * @param value A number with ISO format YYYYMMdd (e.g. 20130523)
	 * @return new DayDate object for the corresponding date
	 * @throws IllegalArgumentException if the number doesn't follow the
	 *           approved format.
	 */
	public DayDate fromInt(int value) throws IllegalArgumentException;
}
