package org.cymeza.time;

import java.io.Serializable;

/**
 * A representation of a time of day with hour, minute, second and millisecond components.
 */
public interface TimeOfDay extends Comparable<TimeOfDay> ,Serializable {

    /** The static factory */
    TimeOfDayFactory factory = new TimeOfDayFactoryImpl();



    /**
     * Returns this time of day expressed as a value of int where hhmmssmmm
     */
    int toInt();

    /**
     * The components of hhmmssmmm: hour 0 to 23, minute and second 0 to 59, millis 0 to 999.
     */
    int hour();

    int minute();

    int second();

    int millis();



    /**
     * These return a new time of day; this instance is not changed.
     */
    TimeOfDay plusHours(int hours);

    TimeOfDay plusMinutes(int minutes);

    TimeOfDay plusSeconds(int seconds);

    TimeOfDay plusMillis(int millis);



    boolean isAfter(int hour, int minute);

    boolean isAfter(int hour, int minute, int second);

    boolean isBefore(int hour, int minute);

    boolean isBefore(int hour, int minute, int second);



    /**
     * These compare time-of-day fields only, from the hour down to the named unit.
     */
    public boolean isLaterHourThan(TimeOfDay time);

    public boolean isSameHourAs(TimeOfDay time);

    public boolean isLaterMinuteThan(TimeOfDay time);

    public boolean isSameMinuteAs(TimeOfDay time);

    public boolean isLaterSecondThan(TimeOfDay time);

    public boolean isSameSecondAs(TimeOfDay time);




    TimeOfDayFormatter iso();

    TimeOfDayFormatter eur();

    TimeOfDayFormatter us();

    /**
     * Returns a string containing the compact serialized representation of this time of day, on the format
     * "hhmmssmmm".
     * @return the compact serialized representation of this time of day.
     */
    String serialize();




    String toString();

    int hashCode();

    boolean equals(Object object);
}
