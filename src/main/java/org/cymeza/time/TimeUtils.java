/*
 * Static helpers that pick the earlier or later of two Time, DayDate or TimeOfDay values, measure
 * differences between them, and shift a Time between zones. Day differences come from
 * DayDateImpl.offset day numbers. Millisecond differences add per-field deltas scaled to
 * milliseconds, so a negative delta in one field is offset by larger ones.
 */
package org.cymeza.time;

import java.util.Date;
import java.util.TimeZone;

/**
 * A utility class with common methods used when working with date/time
 */
public class TimeUtils {

    /**
     * On a tie d1 is returned; every min and max overload here returns the first argument when the
     * two are equal.
     */
    public static Time min(Time d1, Time d2) {
        return (d2.isBefore(d1)) ? d2 : d1;
    }

    public static Time max(Time d1, Time d2) {
        return (d2.isAfter(d1)) ? d2 : d1;
    }

    public static DayDate min(DayDate d1, DayDate d2) {
        return (d1.compareTo(d2) > 0) ? d2 : d1;
    }

    public static DayDate max(DayDate d1, DayDate d2) {
        return (d1.compareTo(d2) < 0) ? d2 : d1;
    }

    public static TimeOfDay min(TimeOfDay tOd1, TimeOfDay tOd2) {
        return (tOd1.compareTo(tOd2) > 0) ? tOd2 : tOd1;
    }

    public static TimeOfDay max(TimeOfDay tOd1, TimeOfDay tOd2) {
        return (tOd1.compareTo(tOd2) < 0) ? tOd2 : tOd1;
    }

    /**
     * Both dates become day numbers through DayDateImpl.offset and are subtracted, giving d1 minus
     * d2 with the time-of-day fields ignored.
     */
    public static int differenceInDays(Time d1, Time d2) {
        int day1 = DayDateImpl.offset((short) d1.year(), (byte) d1.month().toNum(), (byte) d1.day());
        int day2 = DayDateImpl.offset((short) d2.year(), (byte) d2.month().toNum(), (byte) d2.day());

        return day1 - day2;
    }


    public static int differenceInDays(DayDate d1, DayDate d2) {
        int day1 = DayDateImpl.offset((short) d1.year(), (byte) d1.month().toNum(), (byte) d1.day());
        int day2 = DayDateImpl.offset((short) d2.year(), (byte) d2.month().toNum(), (byte) d2.day());

        return day1 - day2;
    }

    /**
     * The long constants make each product long, so a large day count does not overflow int.
     * Example on the same day: 10:00:00.000 minus 09:59:59.500 gives 3,600,000 - 3,540,000 -
     * 59,000 - 500 = 500.
     */
    public static long differenceInMillis(Time d1, Time d2) {
        long millisInDay = 24L * 60L * 60L * 1000L;
        long millisInHour = 60L * 60L * 1000L;
        long millisInMinute = 60L * 1000L;
        long millisInSecond = 1000L;

        long millis = differenceInDays(d1, d2) * millisInDay
                + (d1.hour() - d2.hour()) * millisInHour
                + (d1.minute() - d2.minute()) * millisInMinute
                + (d1.second() - d2.second()) * millisInSecond
                + (d1.millis() - d2.millis());

        return millis;
    }

    /**
     * Same per-field sum without a day term.
     */
    public static long differenceInMillis(TimeOfDay tOd1, TimeOfDay tOd2) {
        long millisInHour = 60L * 60L * 1000L;
        long millisInMinute = 60L * 1000L;
        long millisInSecond = 1000L;

        long millis = (tOd1.hour() - tOd2.hour()) * millisInHour
                + (tOd1.minute() - tOd2.minute()) * millisInMinute
                + (tOd1.second() - tOd2.second()) * millisInSecond
                + (tOd1.millis() - tOd2.millis());

        return millis;
    }

    /**
     * Both offsets are read at the instant the time denotes in the old zone, so daylight saving in
     * force at that moment is included. Example: an old offset of +1 h and a new one of +3 h add
     * 7,200,000 ms.
     */
    public static Time moveToTimeZone(Time time, TimeZone oldTimeZone, TimeZone newTimeZone) {
        Date date = time.toJavaUtilDate(oldTimeZone);

        int oldOffset = oldTimeZone.getOffset(date.getTime());
        int newOffset = newTimeZone.getOffset(date.getTime());

        return time.plusMillis(newOffset - oldOffset);
    }

}
