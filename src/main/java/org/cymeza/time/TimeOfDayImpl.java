/*
 * Immutable time-of-day value that holds hour, minute, second and millisecond in narrow primitive
 * fields. Its plus methods return new instances, and its comparisons work against raw fields or
 * other TimeOfDay values. Each plus method sends the addition through a chain of static helpers:
 * TimeImpl helpers work out the millisecond, second and minute carries and pass them upward. Only
 * the final hour is range-checked, so a result outside 0-23 throws TimeOutOfRangeException instead
 * of wrapping. Ordering, equality and hashing all rest on toInt, which packs the fields into one
 * decimal-positioned int.
 */
package org.cymeza.time;

class TimeOfDayImpl implements TimeOfDay {
    final byte hour;
    final byte minute;
    final byte second;
    final short millis;

    /**
     * Values are stored unchecked; the only range validation in this class is on the hour inside
     * the plus helpers.
     */
    TimeOfDayImpl(byte hour, byte minute, byte second, short millis) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millis = millis;
    }

    @Override public int hour() {
        return this.hour;
    }

    @Override public int minute() {
        return this.minute;
    }

    @Override public int second() {
        return this.second;
    }

    @Override public int millis() {
        return this.millis;
    }

    /**
     * Example: 22 plus 3 gives 25, which fails the hour check and throws; negative amounts behave
     * the same way, so 1 plus -2 also throws rather than wrapping to 23.
     */
    @Override public TimeOfDay plusHours(int hours) {
        return new TimeOfDayImpl(addHoursGetNewHour(hour, hours), minute, second, millis);
    }

    /**
     * The new minute and the hour carry are both derived from the same starting minute and
     * addition, so they stay consistent; the carried hour is then range-checked like plusHours.
     */
    @Override public TimeOfDay plusMinutes(int minutes) {
        return new TimeOfDayImpl(addMinutesGetNewHour(hour, minute, minutes),
                TimeImpl.addMinutesGetNewMinute(minute, minutes), second, millis);
    }

    @Override public TimeOfDay plusSeconds(int seconds) {
        return new TimeOfDayImpl(addSecondsGetNewHour(hour, minute, second, seconds),
                addSecondsGetNewMinute(minute, second, seconds),
                TimeImpl.addSecondsGetNewSecond(second, seconds), millis);
    }

    /**
     * The parameter shadows the field, so this.millis is the stored value and millis is the amount
     * added; each field helper recomputes the carry chain from milliseconds upward.
     */
    @Override public TimeOfDay plusMillis(int millis) {
        return new TimeOfDayImpl(
                addMillisGetNewHour(hour, minute, second, this.millis, millis),
                addMillisGetNewMinute(minute, second, this.millis, millis),
                addMillisGetNewSecond(second, this.millis, millis),
                TimeImpl.addMillisGetNewMillis(this.millis, millis));
    }

    /**
     * Inclusive: an equal hour and minute counts as after, while isBefore is strict, so exactly
     * one of the two holds for any input; seconds and milliseconds are ignored.
     */
    @Override public boolean isAfter(int hour, int minute) {
        return this.hour > hour || (this.hour == hour && this.minute >= minute);
    }

    /**
     * Same inclusive rule at second resolution, complementary to the three-argument isBefore;
     * milliseconds are ignored.
     */
    @Override public boolean isAfter(int hour, int minute, int second) {
        return this.hour > hour
                || (this.hour == hour && this.minute > minute)
                || (this.hour == hour && this.minute == minute && this.second >= second);
    }

    @Override public boolean isBefore(int hour, int minute) {
        return this.hour < hour || (this.hour == hour && this.minute < minute);
    }

    @Override public boolean isBefore(int hour, int minute, int second) {
        return this.hour < hour
                || (this.hour == hour && this.minute < minute)
                || (this.hour == hour && this.minute == minute && this.second < second);
    }

    /**
     * Compares the hour field alone.
     */
    @Override public boolean isLaterHourThan(TimeOfDay other) {
        return this.hour > other.hour();
    }

    @Override public boolean isSameHourAs(TimeOfDay other) {
        return this.hour == other.hour();
    }

    /**
     * Strictly later at minute resolution; seconds and milliseconds play no part.
     */
    @Override public boolean isLaterMinuteThan(TimeOfDay other) {
        return this.hour > other.hour()
                || (this.hour == other.hour() && this.minute > other.minute());
    }

    @Override public boolean isSameMinuteAs(TimeOfDay other) {
        return this.hour == other.hour() && this.minute == other.minute();
    }

    @Override public boolean isLaterSecondThan(TimeOfDay other) {
        return this.hour > other.hour()
                || (this.hour == other.hour() && this.minute > other.minute())
                || (this.hour == other.hour() && this.minute == other.minute() && this.second > other.second());
    }

    @Override public boolean isSameSecondAs(TimeOfDay other) {
        return this.hour == other.hour() && this.minute == other.minute() && this.second == other.second();
    }

    /**
     * The sign of the difference of packed values gives the order; with fields in their usual
     * ranges toInt stays between 0 and 235,959,999, so the subtraction cannot overflow.
     */
    @Override public int compareTo(TimeOfDay other) {
        return this.toInt() - other.toInt();
    }

    /**
     * iso, eur and us each wrap this value in a new TimeOfDayFormatterImpl built the same way.
     */
    @Override public TimeOfDayFormatter iso() {
        return new TimeOfDayFormatterImpl(this);
    }

    @Override public TimeOfDayFormatter eur() {
        return new TimeOfDayFormatterImpl(this);
    }

    @Override public TimeOfDayFormatter us() {
        return new TimeOfDayFormatterImpl(this);
    }

    @Override public String serialize() {
        return iso().formatCompactLongTime();
    }

    @Override public String toString() {
        return iso().formatLongTime();
    }

    /**
     * Each field gets its own decimal slot: hour from 10^7, minute from 10^5, second from 10^3.
     * Example: 13:45:30.250 gives 130,000,000 + 4,500,000 + 30,000 + 250 = 134,530,250. Because a
     * field never reaches the next slot, numeric order matches time order.
     */
    @Override public int toInt() {
        return this.hour * 10000000 + this.minute * 100000 + this.second * 1000 + this.millis;
    }

    /**
     * Consistent with equals, which also compares toInt.
     */
    @Override public int hashCode() {
        return this.toInt();
    }

    @Override public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // Any TimeOfDay implementation with the same packed value counts as equal, not only
        // instances of this class.
        if (!(other instanceof TimeOfDay)) {
            return false;
        } else if (this.toInt() != ((TimeOfDay) other).toInt()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bounds are 0-23 inclusive.
     */
    private static void checkHourRange(int hour) {
        if (hour < 0 || hour > 23) {
            throw new TimeOutOfRangeException("The hour has to be within the range 0 - 23");
        }
    }

    private static byte addHoursGetNewHour(byte currentHour, int addition) {
        int newHour = currentHour + addition;
        checkHourRange(newHour);
        return (byte) newHour;
    }

    /**
     * The minute addition becomes an hour offset through TimeImpl and is then added and checked as
     * in plusHours.
     */
    private static byte addMinutesGetNewHour(byte currentHour, byte minute, long addition) {
        return addHoursGetNewHour(currentHour, TimeImpl.addMinutesGetHourOffset(minute, addition));
    }

    /**
     * Seconds are first turned into a minute offset, then passed down the minute path.
     */
    private static byte addSecondsGetNewHour(byte currentHour, byte minute, byte second,
            long addition) {
        return addMinutesGetNewHour(currentHour, minute, TimeImpl.addSecondsGetMinuteOffset(second, addition));
    }

    private static byte addSecondsGetNewMinute(byte currentMinute, byte second, long addition) {
        return TimeImpl.addMinutesGetNewMinute(currentMinute, TimeImpl.addSecondsGetMinuteOffset(second, addition));
    }

    /**
     * Milliseconds become a second offset and then follow the seconds path, so a millisecond
     * addition can carry all the way up to the hour.
     */
    private static byte addMillisGetNewHour(byte currentHour, byte minute, byte second,
            short millis, long addition) {
        return addSecondsGetNewHour(currentHour, minute, second, TimeImpl.addMillisGetSecondOffset(millis, addition));
    }

    private static byte addMillisGetNewMinute(byte currentMinute, byte second, short millis,
            long addition) {
        return addSecondsGetNewMinute(currentMinute, second, TimeImpl.addMillisGetSecondOffset(millis, addition));
    }

    private static byte addMillisGetNewSecond(byte currentSecond, short millis, long addition) {
        return TimeImpl.addSecondsGetNewSecond(currentSecond, TimeImpl.addMillisGetSecondOffset(millis, addition));
    }
}
