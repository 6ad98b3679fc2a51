/*
 * Contract for rendering a time of day as compact digits or colon-separated text.
 */
package org.cymeza.time;

public interface TimeOfDayFormatter {

    String formatCompactTime();

    String formatCompactShortTime();

    String formatCompactLongTime();

    String formatTime();

    String formatShortTime();

    String formatLongTime();

}
