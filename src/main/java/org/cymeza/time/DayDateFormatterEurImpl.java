/*
 * Formats a DayDateImpl day-first by reading its fields directly, zero-padding day, month and
 * two-digit year. For example, 2005-03-07 gives "07.03.2005", "07.03.05", "07032005" and "070305".
 */
package org.cymeza.time;

class DayDateFormatterEurImpl implements DayDateFormatter {
	private DayDateImpl time;

	DayDateFormatterEurImpl(DayDateImpl time) {
		this.time = time;
	}

	@Override
	public String formatCompactDate() {
		return ((time.day < 10) ? "0" : "") + time.day
				+ ((time.month < 10) ? "0" : "") + time.month + time.year;
	}

	@Override
	public String formatCompactShortDate() {
		// year % 100 keeps the last two digits, so 2005 gives 5, padded to "05".
		return ((time.day < 10) ? "0" : "") + time.day
				+ ((time.month < 10) ? "0" : "") + time.month
				+ ((time.year % 100 < 10) ? "0" : "") + (time.year % 100);
	}

	@Override
	public String formatDate() {
		return ((time.day < 10) ? "0" : "") + time.day + "."
				+ ((time.month < 10) ? "0" : "") + time.month + "." + time.year;
	}

	@Override
	public String formatShortDate() {
		return ((time.day < 10) ? "0" : "") + time.day + "."
				+ ((time.month < 10) ? "0" : "") + time.month + "."
				+ ((time.year % 100 < 10) ? "0" : "") + (time.year % 100);
	}
}
