/*
 * Adds the day-first date formats to the time formats of TimeFormatterBaseImpl, all read from the
 * same TimeImpl. Day and month are padded to two digits and joined by dots. The full year is
 * printed as is, while the short year is year%100, padded to two digits. The date-and-time methods
 * write the date, a space, and then the time in the same padded layout as the base class.
 */
package org.cymeza.time;

// European implementation of TimeFormatter.
// The European formatter operates in the following default formats:
// * Dates are represented in DD.MM.YYYY format.
// * Times are represented as HH:MM:SS. Milliseconds are separated by a decimal
//   point.
class TimeFormatterEurImpl extends TimeFormatterBaseImpl {

  TimeFormatterEurImpl(TimeImpl time) {
    super(time);
  }

  @Override
  public String formatDate() {
    // For example, day 20, month 8, year 2018 gives "20.08.2018".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." + time.year;
  }

  @Override
  public String formatShortDate() {
    // The short year keeps only the last two digits, so 2005 gives "05" and 2018 gives "18", as in
    // "20.08.18".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." +
        (time.year%100 < 10 ? "0" : "") + (time.year%100);
  }

  @Override
  public String formatCompactDate() {
    // For example, 20 August 2018 gives "20082018".
    return (time.day < 10 ? "0" : "") + time.day +
        (time.month < 10 ? "0" : "") + time.month + time.year;
  }

  @Override
  public String formatCompactShortDate() {
    // For example, 20 August 2018 gives "200818".
    return (time.day < 10 ? "0" : "") + time.day +
        (time.month < 10 ? "0" : "") + time.month +
        (time.year%100 < 10 ? "0" : "") + (time.year%100);
  }

  @Override
  public String formatDateAndTime() {
    // For example, 20 August 2018 at 10:03:26 gives "20.08.2018 10:03:26".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." + time.year + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second;
  }

  @Override
  public String formatDateAndShortTime() {
    // For example, "20.08.2018 10:03".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." + time.year + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute;
  }

  @Override
  public String formatDateAndLongTime() {
    // For example, "20.08.2018 10:03:26.045", with milliseconds padded to three digits.
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." + time.year + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second + "." +
        (time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "") + time.millis;
  }

  @Override
  public String formatShortDateAndTime() {
    // For example, "20.08.18 10:03:26".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second;
  }

  @Override
  public String formatShortDateAndLongTime() {
    // For example, "20.08.18 10:03:26.045".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second + "." +
        (time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "") + time.millis;
  }

  @Override
  public String formatShortDateAndShortTime() {
    // For example, "20.08.18 10:03".
    return (time.day < 10 ? "0" : "") + time.day + "." +
        (time.month < 10 ? "0" : "") + time.month + "." +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute;
  }

  @Override
  public String formatCompactShortDateAndTime() {
    // Only the date part is compact. The time keeps its space and colons, as in "200818 10:03:26".
    return (time.day < 10 ? "0" : "") + time.day +
        (time.month < 10 ? "0" : "") + time.month +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second;
  }

  @Override
  public String formatCompactShortDateAndLongTime() {
    // For example, "200818 10:03:26.045", with the same three-digit millisecond padding as
    // formatLongTime.
    return (time.day < 10 ? "0" : "") + time.day +
        (time.month < 10 ? "0" : "") + time.month +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second + "." +
        (time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "") + time.millis;
  }

  @Override
  public String formatCompactShortDateAndShortTime() {
    // For example, "200818 10:03", with the date compact and the time in short form.
    return (time.day < 10 ? "0" : "") + time.day +
        (time.month < 10 ? "0" : "") + time.month +
        (time.year%100 < 10 ? "0" : "") + (time.year%100) + " " +
        (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute;
  }
}
