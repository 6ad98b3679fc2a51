/*
 * Implements the time-only formats of TimeFormatter over the fields of a TimeImpl, and leaves the
 * date formats to subclasses. Hour, minute and second are zero-padded to two digits and
 * milliseconds to three, so 9:3:26 and 45 ms give "09:03:26.045". The compact variants drop the
 * separators.
 */
package org.cymeza.time;

// Skeleton implementation for TimeFormatter.
abstract class TimeFormatterBaseImpl implements TimeFormatter {

  /**
   * Subclasses read the date fields of this same TimeImpl.
   */
  protected final TimeImpl time;

  TimeFormatterBaseImpl(TimeImpl time) {
    this.time = time;
  }

  @Override
  public String formatTime() {
    return (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second;
  }

  @Override
  public String formatLongTime() {
    // The nested test pads milliseconds to three digits. For example, 5 becomes "005", 45 becomes
    // "045" and 450 stays "450".
    return (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute + ":" +
        (time.second < 10 ? "0" : "") + time.second + "." +
        (time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "") + time.millis;
  }

  @Override
  public String formatShortTime() {
    return (time.hour < 10 ? "0" : "") + time.hour + ":" +
        (time.minute < 10 ? "0" : "") + time.minute;
  }

  @Override
  public String formatCompactTime() {
    return (time.hour < 10 ? "0" : "") + time.hour +
        (time.minute < 10 ? "0" : "") + time.minute +
        (time.second < 10 ? "0" : "") + time.second;
  }

  @Override
  public String formatCompactLongTime() {
    // For example, 10:03:26.045 gives "100326045".
    return (time.hour < 10 ? "0" : "") + time.hour +
        (time.minute < 10 ? "0" : "") + time.minute +
        (time.second < 10 ? "0" : "") + time.second +
        (time.millis < 100 ? (time.millis < 10 ? "00" : "0") : "") + time.millis;
  }

  @Override
  public String formatCompactShortTime() {
    return (time.hour < 10 ? "0" : "") + time.hour +
        (time.minute < 10 ? "0" : "") + time.minute;
  }
}
