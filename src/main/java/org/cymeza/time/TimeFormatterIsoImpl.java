/*
 * Renders the date and clock fields of the wrapped time object as year-first strings. Each method
 * builds its text in a fresh StringBuilder from the inherited time fields, reading them at call
 * time and keeping no state of its own. The variants differ in three ways: full year or year
 * modulo 100, hyphen-separated or unseparated date, and time precision of none, minutes, seconds,
 * or seconds plus three-digit millis.
 */
package org.cymeza.time;

class TimeFormatterIsoImpl extends TimeFormatterBaseImpl {

    /**
     * The format methods read year, month, day and clock fields through the inherited time
     * reference that this constructor hands to the base class.
     */
    TimeFormatterIsoImpl(TimeImpl time) {
        super(time);
    }

    @Override
    public String formatDate() {
        StringBuilder b = new StringBuilder();
        // Two-digit fields get one "0" prepended when below 10, so month 3 and day 5 give "03" and
        // "05". Values of 10 or more, including any above 99, pass through unchanged. The year is
        // appended unpadded, so its width is its own digit count.
        b.append(time.year).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day >= 10 ? "" : "0").append(time.day);
        return b.toString();
    }

    @Override
    public String formatShortDate() {
        StringBuilder b = new StringBuilder();
        // year % 100 keeps the last two digits and pads below 10, so a year ending in 07 gives
        // "07" and one ending in 00 gives "00". The century is lost, so two different years can
        // print the same.
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day >= 10 ? "" : "0").append(time.day);
        return b.toString();
    }

    @Override
    public String formatCompactDate() {
        StringBuilder b = new StringBuilder();
        // Same fields as formatDate with no separators, giving the year followed by "0305" for
        // month 3, day 5. The result is fixed-width only while the year keeps a fixed digit count.
        b.append(time.year).
          append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day >= 10 ? "" : "0").append(time.day);
        return b.toString();
    }

    @Override
    public String formatCompactShortDate() {
        StringBuilder b = new StringBuilder();
        // Six digits run together: a year remainder of 7, month 3 and day 5 give "070305".
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).
          append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day >= 10 ? "" : "0").append(time.day);
        return b.toString();
    }

    @Override
    public String formatDateAndTime() {
        StringBuilder b = new StringBuilder();
        // A single space separates date from clock. Hour, minute and second each get the below-10
        // zero pad, so hour 9, minute 5, second 0 give "09:05:00".
        b.append(time.year).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // Millis are padded to three digits by a nested check: below 10 adds "00", 10 to 99 adds
        // "0", and 100 or more adds nothing. So 7 gives ".007", 45 gives ".045" and 123 gives
        // ".123".
        b.append(time.year).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        // Ends after the minutes; seconds and millis are dropped, not rounded, so 9:05:59 still
        // prints "09:05".
        b.append(time.year).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }

    @Override
    public String formatShortDateAndTime() {
        StringBuilder b = new StringBuilder();
        // Two-digit year date joined to the seconds-precision clock, e.g. "07-03-05 09:05:00".
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatShortDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // Same three-digit millis padding as formatDateAndLongTime, after a two-digit year date.
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatShortDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).append("-").
          append(time.month < 10 ? "0" : "").append(time.month).append("-").
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndTime() {
        StringBuilder b = new StringBuilder();
        // Only the date part is compacted; the space and colons of the clock stay, e.g. "070305
        // 09:05:00".
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).
          append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second >= 10 ? "" : "0").append(time.second);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndLongTime() {
        StringBuilder b = new StringBuilder();
        // The compact date, seconds and millis together give a fixed layout such as "070305
        // 09:05:00.007".
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).
          append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute < 10 ? "0" : "").append(time.minute).append(":").
          append(time.second < 10 ? "0" : "").append(time.second).append(".").
          append(time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "").append(time.millis);
        return b.toString();
    }

    @Override
    public String formatCompactShortDateAndShortTime() {
        StringBuilder b = new StringBuilder();
        // Compact two-digit-year date with minute precision, e.g. "070305 09:05".
        b.append(time.year % 100 < 10 ? "0" : "").append(time.year % 100).
          append(time.month < 10 ? "0" : "").append(time.month).
          append(time.day < 10 ? "0" : "").append(time.day).append(" ").
          append(time.hour < 10 ? "0" : "").append(time.hour).append(":").
          append(time.minute >= 10 ? "" : "0").append(time.minute);
        return b.toString();
    }
}
