package org.cymeza.time;

/**
 * Each method renders the same date in a different layout.
 */
public interface DayDateFormatter {

    String formatCompactDate();

    String formatCompactShortDate();

    String formatDate();

    String formatShortDate();

}
