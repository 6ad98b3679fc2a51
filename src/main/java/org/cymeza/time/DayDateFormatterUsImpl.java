/*
 * Formats a DayDateImpl month-first from its fields, zero-padding month, day and two-digit year.
 * For example, 2013-05-20 gives "05/20/2013", "05/20/13", "05202013" and "052013".
 */
package org.cymeza.time;

class DayDateFormatterUsImpl implements DayDateFormatter {
	private DayDateImpl date;

	DayDateFormatterUsImpl(DayDateImpl dayDate) {
		date = dayDate;
	}

	@Override
	public String formatCompactDate() {
		return ((date.month < 10) ? "0" : "") + date.month
				+ ((date.day < 10) ? "0" : "") + date.day + date.year;
	}

	@Override
	public String formatCompactShortDate() {
		return ((date.month < 10) ? "0" : "") + date.month
				+ ((date.day < 10) ? "0" : "") + date.day
				+ ((date.year % 100 < 10) ? "0" : "") + (date.year % 100);
	}

	@Override
	public String formatDate() {
		// The year is appended unpadded, relying on the four-digit range the factory enforces.
		return ((date.month < 10) ? "0" : "") + date.month + "/"
				+ ((date.day < 10) ? "0" : "") + date.day + "/" + date.year;
	}

	@Override
	public String formatShortDate() {
		return ((date.month < 10) ? "0" : "") + date.month + "/"
				+ ((date.day < 10) ? "0" : "") + date.day + "/"
				+ ((date.year % 100 < 10) ? "0" : "") + (date.year % 100);
	}
}
