/*
 * Creates TimeOfDay instances from the system clock, from text and from numbers. The string entry
 * points split their input into hour, minute, second and millisecond substrings and funnel into
 * parse(int, int, int, int). That method range-checks every field and signals bad input by
 * returning null. The string parse overloads also turn unparsable digits into null, while
 * deserialize and fromInt turn that null into IllegalArgumentException.
 */
package org.cymeza.time;

import java.util.Calendar;
import java.util.TimeZone;

class TimeOfDayFactoryImpl implements TimeOfDayFactory {

    /**
     * Shared zone used by utc() so the clock fields are read as UTC.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Midnight, the same instance returned by every getDefault call.
     */
    private static final TimeOfDay defaultTimeOfDay = new TimeOfDayImpl((byte) 0, (byte) 0, (byte) 0, (short) 0);



    @Override
    public TimeOfDay now() {
        // Calendar in the default time zone holding the current moment.
        Calendar cal = Calendar.getInstance();
        return convert(cal);
    }

    @Override
    public TimeOfDay utc() {
        return convert(Calendar.getInstance(UTC));
    }

    @Override
    public TimeOfDay getDefault() {
        return defaultTimeOfDay;
    }


    @Override
    public TimeOfDay deserialize(String serializedString) throws IllegalArgumentException {
        // Check if time is in correct format
        if (serializedString == null || serializedString.length() != 9) {
            throw new IllegalArgumentException("The serialization string " + serializedString + " is not correct" +
                    "");
        }

        // Parse the hhmmssmmm components
        TimeOfDay timeOfDay = this.parse(serializedString.substring(0,2), serializedString.substring(2,4),
                serializedString.substring(4,6), serializedString.substring(6,9));
        if (timeOfDay != null) {
            return timeOfDay;
        }
        throw new IllegalArgumentException("The serialization string " + serializedString + " is not correct" +
                "");
    }

    @Override
    public TimeOfDay parse(String hour, String minute, String second) {
        TimeOfDay timeOfDay = null;
        try {
            // Any non-numeric part makes parseInt throw. The exception is swallowed, so the method
            // returns null, the same as on a range-check failure.
            timeOfDay = this.parse(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
        } catch (NumberFormatException e) {}
        return timeOfDay;
    }

    @Override
    public TimeOfDay parse(int hour, int minute, int second) {
        // Millis default to 0.
        TimeOfDay timeOfDay = this.parse(hour, minute, second, 0);
        return timeOfDay;
    }

    @Override
    public TimeOfDay parse(String hour, String minute, String second, String millis) {
        TimeOfDay timeOfDay = null;
        try {
            timeOfDay = this.parse(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second),
                    Integer.parseInt(millis));
        } catch (NumberFormatException e) {}
        return timeOfDay;
    }

    @Override
    public TimeOfDay parse(int hour, int minute, int second, int millis) {
        // Fields outside a valid clock reading yield null rather than an exception. The narrowing
        // casts below keep the value only because of this check.
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59 ||
                millis < 0 || millis > 999) {
            return null;
        }
        TimeOfDay timeOfDay = new TimeOfDayImpl((byte) hour, (byte) minute, (byte) second, (short) millis);
        return timeOfDay;
    }

    @Override
    public TimeOfDay parse(String timeIsoString) {
        TimeOfDay timeOfDay = null;
        String hour, minute, second, millis;
        // Four layouts are accepted, chosen by length and separator positions: 6 hhmmss, 9
        // hhmmssmmm, 8 hh:mm:ss and 12 hh:mm:ss.mmm. For example, 07:30:15.250 splits into 07, 30,
        // 15 and 250. Any other length returns null without parsing.
        if ( timeIsoString.length() == 6) {
            hour = timeIsoString.substring(0,2);
            minute = timeIsoString.substring(2,4);
            second = timeIsoString.substring(4);
            // This layout has no millisecond part, so zero is used.
            millis = "0";
        } else if ( timeIsoString.length() == 9) {
            hour = timeIsoString.substring(0,2);
            minute = timeIsoString.substring(2,4);
            second = timeIsoString.substring(4,6);
            millis = timeIsoString.substring(6);
        } else if (timeIsoString.length() == 8 && timeIsoString.charAt(2) == ':' &&
                timeIsoString.charAt(5) == ':') {
            hour = timeIsoString.substring(0,2);
            minute = timeIsoString.substring(3,5);
            second = timeIsoString.substring(6);
            millis = "0";
        } else if (timeIsoString.length() == 12 && timeIsoString.charAt(2) == ':' &&
                timeIsoString.charAt(5) == ':' && timeIsoString.charAt(8) == '.') {
            hour = timeIsoString.substring(0,2);
            minute = timeIsoString.substring(3,5);
            second = timeIsoString.substring(6,8);
            millis = timeIsoString.substring(9);
        } else {
            return null;
        }

        timeOfDay = this.parse(hour, minute, second, millis);

        return timeOfDay;
    }

    /**
     * Goes through deserialize after padding the decimal digits of the int with leading zeros to
     * nine characters.
     */
    @Override
    public TimeOfDay fromInt(int timeOfDay) throws IllegalArgumentException {
        // For example, 93015250 has eight digits, so one zero is prepended to give 093015250. A
        // value with more than nine digits stays too long, and deserialize rejects it.
        String digits = Integer.toString(timeOfDay);
        return this.deserialize("000000000".substring(Math.min(9, digits.length())) + digits);
    }



    private static TimeOfDay convert(Calendar cal) {
        // Only time-of-day fields are read; the Calendar's date is discarded.
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        short milis = (short) cal.get(Calendar.MILLISECOND);

        return new TimeOfDayImpl(hour, minute, second, milis);
    }

}
