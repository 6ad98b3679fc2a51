/*
 * Formats a DayDateImpl year-first from its fields, zero-padding month, day and two-digit year.
 * For example, 2013-05-20 gives "2013-05-20", "13-05-20", "20130520" and "130520".
 */
package org.cymeza.time;

class DayDateFormatterIsoImpl implements DayDateFormatter {
	private final DayDateImpl date;

	DayDateFormatterIsoImpl(DayDateImpl dayDate) {
		date = dayDate;
	}

	@Override
	public String formatCompactDate() {
		// DayDateImpl.serialize returns this output, and the factory's deserialize reads the same
		// eight digits back.
		return date.year + ((date.month < 10) ? "0" : "") + date.month
				+ ((date.day < 10) ? "0" : "") + date.day;
	}

	@Override
	public String formatCompactShortDate() {
		return ((date.year % 100 < 10) ? "0" : "") + (date.year % 100)
				+ ((date.month < 10) ? "0" : "") + date.month
				+ ((date.day < 10) ? "0" : "") + date.day;
	}

	@Override
	public String formatDate() {
		return date.year + "-" + ((date.month < 10) ? "0" : "") + date.month + "-"
				+ ((date.day < 10) ? "0" : "") + date.day;
	}

	@Override
	public String formatShortDate() {
		return ((date.year % 100 < 10) ? "0" : "") + (date.year % 100) + "-"
				+ ((date.month < 10) ? "0" : "") + date.month + "-"
				+ ((date.day < 10) ? "0" : "") + date.day;
	}
}
