package org.cymeza.time;

/**
 * Time formatters can format their time to string using different type of
 * formatting.
 */
public interface TimeFormatter {

  /**
   * Formats the time as "HH:mm:ss", i.e. "10:03:26".
   * @return Time in standard form without milliseconds.
   */
  public String formatTime();

  /**
   * Formats the time as "HH:mm:ss.iii", i.e. "10:03:26.045".
   * @return Time in long form with milliseconds.
   */
  public String formatLongTime();

  /**
   * Formats the time as "HH:mm" i.e. "10:03".
   * @return Time in short format without seconds or milliseconds.
   */
  public String formatShortTime();

  /**
   * Formats the time with the standard time format "HH:mm:ss" but without any
   * dash, colon or decimal point, i.e. "100326".
   * @return Time in compact standard form without milliseconds.
   */
  public String formatCompactTime();

  /**
   * Formats the time with the long format "HH:mm:ss.iii" but without any dash,
   * colon or decimal point, i.e. "100326045".
   * @return Time in compact long form with milliseconds.
   */
  public String formatCompactLongTime();

  /**
   * Formats the time as "HHmm", i.e. "1003".
   * @return Time in compact short format without seconds or milliseconds.
   */
  public String formatCompactShortTime();

  /**
   * Formats the date in the default date format, for example "20.08.2018"
   * @return The formatted date.
   */
  public String formatDate();

  /**
   * Formats the short version of the date, for example "20.08.18"
   * @return The formatted date.
   */
  public String formatShortDate();

  /**
   * Formats the date in the default date format but without any dash, slash, or
   * any other character except digits, for example "20082018".
   * @return The formatted date.
   */
  public String formatCompactDate();

  /**
   * Formats the short version of the date without any dash, slash, or any other
   * character than digits, for example "200818".
   * @return The formatted date.
   */
  public String formatCompactShortDate();

  /**
   * Formats the date and time as "yyyy-mm-dd HH:mm:ss", i.e. "2009-08-31
   * 09:32:42".
   * @return Date and time in standard form.
   */
  public String formatDateAndTime();

  /**
   * Formats the date and time as "yyyy-mm-dd HH:mm", i.e. "2018-08-31 11:23".
   * @return Date and time in short format without seconds or milliseconds.
   */
  public String formatDateAndShortTime();

  /**
   * Formats the date and time as "yyyy-mm-dd HH:mm:ss.iii", i.e. "2009-08-31
   * 09:32:42.034".
   * @return Date and time in long form.
   */
  public String formatDateAndLongTime();

  /**
   * Formats the short version of the date and time as "yy-mm-dd HH:mm:ss", i.e.
   * "18-08-31 09:32:42".
   * @return Date and time in short date form.
   */
  public String formatShortDateAndTime();

  /**
   * Formats the short version of the date and time as "yy-mm-dd HH:mm:ss.iii",
   * i.e. "18-08-31 09:32:42.034".
   * @return Date and time in long form.
   */
  public String formatShortDateAndLongTime();

  /**
   * Formats the short version of the date and time as "yy-mm-dd HH:mm",
   * i.e. "18-08-31 09:32".
   * @return Date and time in short version without seconds or milliseconds.
   */
  public String formatShortDateAndShortTime();

  /**
   * Formats the date and time with the short date in compact form.
   * @return The formatted date and time.
   */
  public String formatCompactShortDateAndTime();

  /**
   * Formats the date and time with the short date in compact form and the time
   * in long form.
   * @return The formatted date and time.
   */
  public String formatCompactShortDateAndLongTime();

  /**
   * Formats the date and time with the short date in compact form and the time
   * in short form.
   * @return The formatted date and time.
   */
  public String formatCompactShortDateAndShortTime();
}
