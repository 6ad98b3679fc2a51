/*
 * Renders the wrapped time's fields as month-first strings: month, then day, then year. Each
 * method assembles its text in a fresh StringBuilder from the inherited time fields, read at call
 * time, and stores nothing. The variants pick a full or two-digit year, slash-separated or
 * unseparated date, and a clock of none, minutes, seconds or seconds with three-digit millis,
 * joined to the date by one space.
 */
package org.cymeza.time;

class TimeFormatterUsImpl extends TimeFormatterBaseImpl {

    TimeFormatterUsImpl(TimeImpl time) {
        // The inherited time reference set up here is what every format method reads.
        super(time);
    }

    @Override
    public String formatDate() {
        StringBuilder b = new StringBuilder();
        // Month and day are zero-padded below 10 and separated by "/", while the full year is
        // appended last without padding. So month 3, day 5 give "03/05/" followed by the year.
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day >= 10 ? "" : "0").append(time.day).append("/").
          append(time.year);
        return b.toString();
    }

    @Override
    public String formatShortDate() {
        StringBuilder b = new StringBuilder();
        // The year is reduced to year % 100 and zero-padded below 10 using the inverted test ">=
        // 10 ? "" : "0"". A remainder of 7 gives "03/05/07".
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year % 100 >= 10 ? "" : "0").append(time.year % 100);
        return b.toString();
    }

    @Override
    public String formatCompactDate() {
        StringBuilder b = new StringBuilder();
        // No separators: month, day and full year run together, so month 3, day 5 lead to "0305"
        // followed by the year digits. The result is fixed-width only while the year keeps its
        // digit count.
        b.append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day >= 10 ? "" : "0").append(time.day).
          append(time.year);
        return b.toString();
    }

    @Override
    public String formatCompactShortDate() {
        StringBuilder b = new StringBuilder();
        // Six digits in month, day, year order, e.g. "030507". This differs from the year-first
        // compact form "070305" for the same fields.
        b.append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).
          append(time.year % 100 >= 10 ? "" : "0").append(time.year % 100);
        return b.toString();
    }

    @Override
    public String formatDateAndTime() {
        StringBuilder b = new StringBuilder();
        // The clock follows the full year after one space, with hour, minute and second each
        // padded below 10, e.g. "03/05/" + year + " 09:05:00".
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // Millis use a nested check: "00" is prepended below 10 and "0" for 10 to 99. So 7 gives
        // ".007" and 45 gives ".045".
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        // Only hours and minutes are printed; seconds and millis are discarded without rounding.
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }

    @Override
    public String formatShortDateAndTime() {
        StringBuilder b = new StringBuilder();
        // Two-digit year date plus seconds clock, e.g. "03/05/07 09:05:00".
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatShortDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // The same three-digit millis padding as formatDateAndLongTime, after the two-digit year
        // date.
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatShortDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        // Two-digit year date with minute precision, e.g. "03/05/07 09:05".
        b.append(time.month < 10 ? "0" : "").append(time.month).append("/").
          append(time.day < 10 ? "0" : "").append(time.day).append("/").
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndTime() {
        StringBuilder b = new StringBuilder();
        // Only the date loses its separators; the clock keeps its space and colons, e.g. "030507
        // 09:05:00".
        b.append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // Gives a layout such as "030507 09:05:00.045" for millis 45.
        b.append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        // Compact month-first date with minute precision, e.g. "030507 09:05".
        b.append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).
          append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }
}
