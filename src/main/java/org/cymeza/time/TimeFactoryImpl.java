/*
 * Builds Time values from the system clock, from java.util.Calendar and java.util.Date, from
 * numeric or string fields, from text, and from packed longs. Nearly every parse overload ends in
 * the seven-int parse, which range-checks each field and returns null for the first bad one.
 * String overloads turn a NumberFormatException into null as well. deserialize and fromLong throw
 * IllegalArgumentException instead. The clock and Date paths read their fields in a chosen zone
 * through convert. Neither static field changes after class loading.
 */
package org.cymeza.time;

import java.util.Calendar;
import java.util.TimeZone;

class TimeFactoryImpl implements TimeFactory {

  /**
   * utc() reads its calendar in this zone, so the fields are UTC wall-clock values and do not
   * depend on the JVM default zone.
   */
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  /**
   * 1970-01-01 00:00:00.000 is built once and goes straight to TimeImpl, bypassing the parse
   * checks. getDefault hands out this same instance on every call.
   */
  private static final Time defaultTime = new TimeImpl((short) 1970,
      (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (short) 0);

  @Override
  public Time now() {
    // Calendar.getInstance() uses the default zone and locale, so the fields are local wall-clock
    // values.
    return convert(Calendar.getInstance());
  }

  @Override
  public Time utc() {
    return convert(Calendar.getInstance(UTC));
  }

  @Override
  public Time getDefault() {
    return defaultTime;
  }

  @Override
  public Time create(DayDate d, TimeOfDay t) {
    // Unlike the parse overloads, a null argument throws here instead of yielding null. The fields
    // of d and t are narrowed by cast and passed on as they are.
    if(d == null) {
      throw new IllegalArgumentException("The date cannot be null");
    }
    if(t == null) {
      throw new IllegalArgumentException("The time of day cannot be null");
    }
    return new TimeImpl((short) d.year(), (byte) d.month().toNum(),
        (byte) d.day(), (byte) t.hour(), (byte) t.minute(), (byte) t.second(),
        (short) t.millis());
  }

  @Override
  public Time deserialize(String s) {
    // The expected layout is yyyyMMddHHmmssiii at fixed widths. For example, "20180820100326045"
    // splits into 2018, 08, 20, 10, 03, 26 and 045. Checking the length first keeps the fixed
    // substring offsets below in bounds.
    if (s == null || s.length() != 17) {
      throw new IllegalArgumentException("The serialization string " + s +
          " is not correct");
    }
    String y = s.substring(0, 4);
    String m = s.substring(4, 6);
    String d = s.substring(6, 8);
    String h = s.substring(8, 10);
    String min = s.substring(10, 12);
    String sec = s.substring(12, 14);
    String mil = s.substring(14, 17);
    Time t = parse(y, m, d, h, min, sec, mil);
    // A null from parse means a field is non-numeric or out of range. It becomes an exception, so
    // deserialize never returns null.
    if (t == null) {
      throw new IllegalArgumentException("The serialization string " + s +
          " is not correct");
    }
    return t;
  }

  @Override
  public Time parse(String year, String month, String day, String hour,
      String minute, String second) {
    // Milliseconds default to 0. Integer.parseInt throws NumberFormatException for a null or
    // non-numeric string, so such input returns null. A leading sign parses, as in "-1", and is
    // then rejected by the range checks.
    try {
      return parse(Integer.parseInt(year), Integer.parseInt(month),
          Integer.parseInt(day), Integer.parseInt(hour),
          Integer.parseInt(minute), Integer.parseInt(second), 0);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public Time parse(int year, int month, int day, int hour, int minute,
      int second) {
    return parse(year, month, day, hour, minute, second, 0);
  }

  @Override
  public Time parse(String year, String month, String day, String hour,
      String minute, String second, String millis) {
    try {
      return parse(Integer.parseInt(year), Integer.parseInt(month),
          Integer.parseInt(day), Integer.parseInt(hour),
          Integer.parseInt(minute), Integer.parseInt(second),
          Integer.parseInt(millis));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * This is the single validating path. Fields are checked in order, and the first one out of
   * range returns null. The day's upper bound comes from DayDateImpl.getMaxDay for that year and
   * month. Seconds stop at 59, so 60 is rejected.
   */
  @Override
  public Time parse(int year, int month, int day, int hour, int minute,
      int second, int millis) {
    // Year must have precisely four digits.
    if (year < 1000 || year > 9999) {
      return null;
    }
    // Check that month is valid.
    if (month < 1 || month > 12) {
      return null;
    }
    // Check the day of month.
    if (day < 1 || day > DayDateImpl.getMaxDay((short) year, (byte) month)) {
      return null;
    }
    // Check that the hour is valid.
    if (hour < 0 || hour > 23) {
      return null;
    }
    // Check that the minute is valid.
    if (minute < 0 || minute > 59) {
      return null;
    }
    // Check that the second is valid.
    if (second < 0 || second > 59) {
      return null;
    }
    // Check the milliseconds, then create the time.
    if (millis < 0 || millis > 999) {
      return null;
    } else {
      // The checks above keep every value inside the byte and short ranges, so these casts cannot
      // wrap.
      return new TimeImpl((short) year, (byte) month, (byte) day, (byte) hour,
          (byte) minute, (byte) second, (short) millis);
    }
  }

  @Override
  public Time parse(String date, String hour, String minute, String second) {
    try {
      return parse(date, Integer.parseInt(hour), Integer.parseInt(minute),
          Integer.parseInt(second));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public Time parse(String date, int hour, int minute, int second) {
    return parse(date, hour, minute, second, 0);
  }

  @Override
  public Time parse(String date, String hour, String minute, String second,
      String millis) {
    try {
      return parse(date, Integer.parseInt(hour), Integer.parseInt(minute),
          Integer.parseInt(second), Integer.parseInt(millis));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Two date layouts are accepted: "yyyy-MM-dd", with dashes at indexes 4 and 7, and "yyyyMMdd".
   * For example, "2018-08-20" and "20180820" both give 2018, 08, 20. Any other length gives null.
   */
  @Override
  public Time parse(String date, int hour, int minute, int second, int millis) {
    String y;
    String m;
    String d;
    if (date.length() == 10 && date.charAt(4) == '-' && date.charAt(7) == '-') {
      y = date.substring(0, 4);
      m = date.substring(5, 7);
      d = date.substring(8);
    } else if (date.length() == 8) {
      y = date.substring(0, 4);
      m = date.substring(4, 6);
      d = date.substring(6);
    } else {
      return null;
    }
    try {
      return parse(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d),
          hour, minute, second, millis);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public Time parse(String date, TimeOfDay time) {
    // The fields of the TimeOfDay go through the same date split and range checks as the int
    // overload.
    return parse(date, time.hour(), time.minute(), time.second(), time.millis());
  }

  @Override
  public Time parse(DayDate date, String hour, String minute, String second) {
    try {
      return parse(date, Integer.parseInt(hour), Integer.parseInt(minute),
          Integer.parseInt(second));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public Time parse(DayDate date, int hour, int minute, int second) {
    return parse(date, hour, minute, second, 0);
  }

  @Override
  public Time parse(DayDate date, String hour, String minute, String second,
      String millis) {
    try {
      return parse(date, Integer.parseInt(hour), Integer.parseInt(minute),
          Integer.parseInt(second), Integer.parseInt(millis));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public Time parse(DayDate date, int hour, int minute, int second, int millis) {
    // The DayDate fields are validated again through the seven-int parse, with the month turned
    // into 1 to 12 by toNum.
    return parse(date.year(), date.month().toNum(), date.day(), hour, minute,
        second, millis);
  }

  /**
   * Date and time are split at the first space. The time may be HHmmss, HH:mm:ss, HHmmssiii or
   * HH:mm:ss.iii, told apart by length and separator positions. For example, "2018-08-20
   * 10:03:26.045" gives the date "2018-08-20" and then 10, 03, 26, 045.
   */
  @Override
  public Time parse(String text) {
    /* This parser operates on strings in the following combined format:
     * ^[0-9\-]{8,10} [0-9:.]{6,12}$
    */
    // Separate the date and the time parts.
    int i = text.indexOf(' ');
    if (i == -1) {
      return null;
    }
    // The post-increment moves i past the space, so time starts at the character after it.
    String date = text.substring(0, i++);
    String time = text.substring(i);
    // Parse the date part.
    String y;
    String m;
    String d;
    if (date.length() == 10 && date.charAt(4) == '-' && date.charAt(7) == '-') {
      y = date.substring(0, 4);
      m = date.substring(5, 7);
      d = date.substring(8);
    } else if (date.length() == 8) {
      y = date.substring(0, 4);
      m = date.substring(4, 6);
      d = date.substring(6);
    } else {
      return null;
    }
    // Parse the time part.
    String h;
    String min;
    String sec;
    String mil;
    // List out the different formats.
    if (time.length() == 6) {
      h = time.substring(0, 2);
      min = time.substring(2, 4);
      sec = time.substring(4);
      // Milliseconds are supplied as the string "0" so the all-string parse overload can be reused
      // for every time layout.
      mil = "0";
    } else if (time.length() == 8 && time.charAt(2) == ':' &&
        time.charAt(5) == ':') {
      h = time.substring(0, 2);
      min = time.substring(3, 5);
      sec = time.substring(6);
      mil = "0";
    } else if (time.length() == 9) {
      h = time.substring(0, 2);
      min = time.substring(2, 4);
      sec = time.substring(4, 6);
      mil = time.substring(6);
    } else if (time.length() == 12 && time.charAt(2) == ':' &&
        time.charAt(5) == ':' && time.charAt(8) == '.') {
      h = time.substring(0, 2);
      min = time.substring(3, 5);
      sec = time.substring(6, 8);
      mil = time.substring(9);
    } else {
      return null;
    }
    // Any non-numeric piece causes this overload to return null rather than throw.
    return parse(y, m, d, h, min, sec, mil);
  }

  @Override
  public Time fromJavaUtilDate(java.util.Date date) {
    // The Date's instant is read in the default zone. The overload below lets the caller choose
    // the zone instead.
    java.util.Calendar c = java.util.Calendar.getInstance();
    c.setTime(date);
    return convert(c);
  }

  @Override
  public Time fromJavaUtilDate(java.util.Date date, TimeZone zone) {
    java.util.Calendar c = java.util.Calendar.getInstance(zone);
    c.setTime(date);
    return convert(c);
  }

  @Override
  public Time fromLong(long l) throws IllegalArgumentException {
    // The decimal digits of l are read as the 17-character serialization. For example,
    // 20180820100326045L gives 2018-08-20 10:03:26.045. Any other digit count makes deserialize
    // throw.
    return deserialize(Long.toString(l));
  }

  @Override
  public Time unpack(long l) throws IllegalArgumentException {
    // l is read as milliseconds counted from day offset 0 of DayDateImpl.fromOffset. Millis,
    // seconds, minutes and hours are peeled off by remainder, leaving whole days. For example,
    // 90061001 gives millis 1, second 1, minute 1, hour 1 and dayNum 1, that is day 1 at
    // 01:01:01.001.
    long rem = l % 1000;
    l -= rem;
    int millis = (int) rem;
    rem = (l / 1000) % 60;
    l -= 1000*rem;
    int second = (int) rem;
    rem = (l / (1000*60)) % 60;
    l -= 1000*60*rem;
    int minute = (int) rem;
    rem = (l / (1000*60*60)) % 24;
    l -= 1000*60*60*rem;
    int hour = (int) rem;
    // 1000*60*60*24 is 86400000, which still fits in an int, so this divisor does not overflow.
    int dayNum = (int) (l / (1000*60*60*24));
    DayDateImpl dayDate = DayDateImpl.fromOffset(dayNum);
    return new TimeImpl(dayDate.year, dayDate.month, dayDate.day,
        (byte) hour, (byte) minute, (byte) second, (short) millis);
  }

  // Converts a java.util.Calendar to a Time.
  private static Time convert(java.util.Calendar c) {
    // Parse the year.
    int yearTmp = c.get(java.util.Calendar.YEAR);
    // The year goes through DayDateImpl.checkYearRange before being narrowed to short.
    DayDateImpl.checkYearRange(yearTmp);
    short year = (short) yearTmp;
    // Parse the month.
    byte month;
    // Calendar months are zero-based constants, and this switch maps them to 1 to 12. Any other
    // value, such as Calendar.UNDECIMBER, throws IllegalStateException.
    switch (c.get(java.util.Calendar.MONTH)) {
      case java.util.Calendar.JANUARY: month = 1; break;
      case java.util.Calendar.FEBRUARY: month = 2; break;
      case java.util.Calendar.MARCH: month = 3; break;
      case java.util.Calendar.APRIL: month = 4; break;
      case java.util.Calendar.MAY: month = 5; break;
      case java.util.Calendar.JUNE: month = 6; break;
      case java.util.Calendar.JULY: month = 7; break;
      case java.util.Calendar.AUGUST: month = 8; break;
      case java.util.Calendar.SEPTEMBER: month = 9; break;
      case java.util.Calendar.OCTOBER: month = 10; break;
      case java.util.Calendar.NOVEMBER: month = 11; break;
      case java.util.Calendar.DECEMBER: month = 12; break;
      default: throw new IllegalStateException(
          "Unknown month from java.util.Calendar: " +
          c.get(java.util.Calendar.MONTH));
    }
    // Parse day of month, hour, minutes, seconds and milliseconds.
    byte day = (byte) c.get(java.util.Calendar.DAY_OF_MONTH);
    byte hour = (byte) c.get(java.util.Calendar.HOUR_OF_DAY);
    byte minute = (byte) c.get(java.util.Calendar.MINUTE);
    byte second = (byte) c.get(java.util.Calendar.SECOND);
    short millis = (short) c.get(java.util.Calendar.MILLISECOND);
    return new TimeImpl(year, month, day, hour, minute, second, millis);
  }
}
