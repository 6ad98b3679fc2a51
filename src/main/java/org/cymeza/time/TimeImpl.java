/*
 * Holds a date and time as separate year, month, day, hour, minute, second and millisecond fields
 * and derives everything else from them. Arithmetic carries overflow upward one unit at a time,
 * from millis into seconds, seconds into minutes, minutes into hours and hours into days, through
 * the static add* helpers at the bottom. The resulting day offset is then passed to
 * DayDateImpl.plusDays, while year and month moves go to other DayDateImpl helpers. Ordering,
 * equality and hashing all go through toLong, whose decimal digit layout keeps field order.
 * Formatting is handed to formatter objects built around this instance.
 */
package org.cymeza.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class TimeImpl implements Time {

    final short year;
    final byte month;
    final byte day;
    final byte hour;
    final byte minute;
    final byte second;
    final short millis;


    /**
     * Values are stored exactly as given, with no range checks. Callers must pass a month accepted
     * by Month.fromNum, hour 0-23, minute and second 0-59 and millis 0-999, or the carry helpers
     * and the toLong digit layout stop holding.
     */
    TimeImpl(short year, byte month, byte day,
             byte hour, byte minute, byte second, short millis) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millis = millis;
    }


    @Override
    public DayDate getDate() {
        // Builds a new DayDateImpl on each call from the date fields only.
        return new DayDateImpl(this.year, this.month, this.day);
    }

    @Override
    public TimeOfDay getTimeOfDay() {
        // Builds a new TimeOfDayImpl on each call from the time fields only.
        return new TimeOfDayImpl(this.hour, this.minute, this.second, this.millis);
    }


    @Override
    public int year() {
        return this.year;
    }

    @Override
    public Month month() {
        // Month is stored as a number and turned into the enum on each read. The comparisons below
        // go back to a number with toNum.
        return Month.fromNum(this.month);
    }

    @Override
    public int day() {
        return this.day;
    }

    @Override
    public int hour() {
        return this.hour;
    }

    @Override
    public int minute() {
        return this.minute;
    }

    @Override
    public int second() {
        return this.second;
    }

    @Override
    public int millis() {
        return this.millis;
    }


    @Override
    public DayOfWeek getDayOfWeek() {
        // The weekday is computed by DayDateImpl from the date fields, and the time of day plays
        // no part.
        return DayDateImpl.getDayOfWeek(this.year, this.month, this.day);
    }


    @Override
    public Time plusYears(int years) {
        // Year, month and day each come from a separate DayDateImpl helper given the original
        // fields, so any adjustment of month or day for the new year happens there. The time of
        // day is copied unchanged.
        return new TimeImpl(
                DayDateImpl.addYearGetNewYear(this.year, years),
                DayDateImpl.addYearGetNewMonth(this.year, this.month, years),
                DayDateImpl.addYearGetNewDay(this.year, this.month, this.day, years),
                this.hour,
                this.minute,
                this.second,
                this.millis
        );
    }

    @Override
    public Time plusMonths(int months) {
        // Same pattern as plusYears, with the DayDateImpl month helpers deciding the new year,
        // month and day.
        return new TimeImpl(
                DayDateImpl.addMonthGetNewYear(this.year, this.month, months),
                DayDateImpl.addMonthGetNewMonth(this.month, months),
                DayDateImpl.addMonthGetNewDay(this.year, this.month, this.day, months),
                this.hour,
                this.minute,
                this.second,
                this.millis
        );
    }

    @Override
    public Time plusDays(int days) {
        // Date arithmetic is left to DayDateImpl.plusDays, whose package-visible fields are read
        // straight into the new instance alongside the unchanged time of day.
        DayDateImpl res = DayDateImpl.plusDays(this.year, this.month, this.day, days);
        return new TimeImpl(res.year, res.month, res.day, this.hour, this.minute, this.second, this.millis);
    }

    @Override
    public Time plusHours(int hours) {
        // Wraps the hour into 0-23 and counts the day boundaries crossed. For example, hour 22
        // plus 5 gives hour 3 and day offset 1, and hour 1 minus 3 gives hour 22 and offset -1.
        byte newHour = addHoursGetNewHour(this.hour, hours);
        int dayOffset = addHoursGetDayOffset(this.hour, hours);
        DayDateImpl res = DayDateImpl.plusDays(this.year, this.month, this.day, dayOffset);
        return new TimeImpl(res.year, res.month, res.day, newHour, this.minute, this.second, this.millis);
    }

    @Override
    public Time plusMinutes(long minutes) {
        // The minute helpers give the new minute and a whole-hour carry, which is then applied
        // exactly as in plusHours. For example, 23:50 plus 15 minutes gives minute 5, hour carry
        // 1, hour 0 and day offset 1.
        byte newMinute = addMinutesGetNewMinute(this.minute, minutes);
        int hoursOffset = addMinutesGetHourOffset(this.minute, minutes);
        byte newHour = addHoursGetNewHour(this.hour, hoursOffset);
        int dayOffset = addHoursGetDayOffset(this.hour, hoursOffset);
        DayDateImpl res = DayDateImpl.plusDays(this.year, this.month, this.day, dayOffset);

        return new TimeImpl(res.year, res.month, res.day, newHour, newMinute, this.second, this.millis);
    }

    @Override
    public Time plusSeconds(long seconds) {
        // Same cascade one level lower: the second carry becomes minutes to add, whose carry
        // becomes hours, whose carry becomes days.
        byte newSecond = addSecondsGetNewSecond(this.second, seconds);
        long minuteOffset = addSecondsGetMinuteOffset(this.second, seconds);
        byte newMinute = addMinutesGetNewMinute(this.minute, minuteOffset);
        int hoursOffset = addMinutesGetHourOffset(this.minute, minuteOffset);
        byte newHour = addHoursGetNewHour(this.hour, hoursOffset);
        int dayOffset = addHoursGetDayOffset(this.hour, hoursOffset);
        DayDateImpl res = DayDateImpl.plusDays(this.year, this.month, this.day, dayOffset);

        return new TimeImpl(res.year, res.month, res.day, newHour, newMinute, newSecond, this.millis);
    }

    @Override
    public Time plusMillis(long millis) {
        // Full cascade from milliseconds. For example, second 59 with millis 900 plus 250 ms gives
        // millis 150 with a one-second carry, then second 0 with a one-minute carry, and so on up
        // to the day.
        short newMillis = addMillisGetNewMillis(this.millis, millis);
        long secondOffset = addMillisGetSecondOffset(this.millis, millis);
        byte newSecond = addSecondsGetNewSecond(this.second, secondOffset);
        long minuteOffset = addSecondsGetMinuteOffset(this.second, secondOffset);
        byte newMinute = addMinutesGetNewMinute(this.minute, minuteOffset);
        int hoursOffset = addMinutesGetHourOffset(this.minute, minuteOffset);
        byte newHour = addHoursGetNewHour(this.hour, hoursOffset);
        int dayOffset = addHoursGetDayOffset(this.hour, hoursOffset);
        DayDateImpl res = DayDateImpl.plusDays(this.year, this.month, this.day, dayOffset);

        return new TimeImpl(res.year, res.month, res.day, newHour, newMinute, newSecond, newMillis);
    }


    @Override
    public boolean isAfter(Time time) {
        if (time == null) {
            throw new IllegalArgumentException("The time cannot be null");
        }
        // Uses >= so an equal time also counts as after. isBefore is strict, so for any argument
        // exactly one of the two returns true.
        return this.compareTo(time) >= 0;
    }

    @Override
    public boolean isAfter(TimeOfDay time) {
        if (time == null) {
            throw new IllegalArgumentException("The time cannot be null");
        }
        TimeOfDay thisTime = this.getTimeOfDay();
        // Only the time-of-day parts are compared; the dates of both values are ignored.
        return thisTime.compareTo(time) >= 0;
    }

    @Override
    public boolean isAfter(int hour, int minute) {
        // Seconds and milliseconds are ignored, and an equal hour and minute returns true.
        if (this.hour > hour) {
            return true;
        }
        if (this.hour == hour && this.minute >= minute) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAfter(int hour, int minute, int second) {
        // Milliseconds are ignored, and an equal hour, minute and second returns true.
        if (this.hour > hour) {
            return true;
        }
        if (this.hour == hour && this.minute > minute) {
            return true;
        }
        if (this.hour == hour && this.minute == minute && this.second >= second) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBefore(Time time) {
        if (time == null) {
            throw new IllegalArgumentException("The time cannot be null");
        }
        // Strictly earlier by toLong, so equal times are not before.
        return this.compareTo(time) < 0;
    }

    @Override
    public boolean isBefore(TimeOfDay time) {
        if (time == null) {
            throw new IllegalArgumentException("The time cannot be null");
        }
        TimeOfDay thisTime = this.getTimeOfDay();
        // The date is ignored; only the time-of-day parts are compared, strictly.
        return thisTime.compareTo(time) < 0;
    }

    @Override
    public boolean isBefore(int hour, int minute) {
        // Strict, with seconds and milliseconds ignored, so 10:30:59 is not before 10, 30.
        if (this.hour < hour) {
            return true;
        }
        if (this.hour == hour && this.minute < minute) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBefore(int hour, int minute, int second) {
        // Strict on hour, minute and second; milliseconds are ignored.
        if (this.hour < hour) {
            return true;
        }
        if (this.hour == hour && this.minute < minute) {
            return true;
        }
        if (this.hour == hour && this.minute == minute && this.second < second) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLaterYearThan(Time time) {
        // There is no null check, so a null argument throws NullPointerException at time.year().
        return this.year > time.year();
    }

    @Override
    public boolean isSameYearAs(Time time) {
        return this.year == time.year();
    }

    @Override
    public boolean isLaterMonthThan(Time time) {
        // Later means a later year, or the same year with a higher month number. The stored byte
        // is compared against the argument's toNum.
        return this.year > time.year() ||
                this.year == time.year() && this.month > time.month().toNum();
    }

    @Override
    public boolean isSameMonthAs(Time time) {
        return this.year == time.year() && this.month == time.month().toNum();
    }

    @Override
    public boolean isLaterDayThan(Time time) {
        // Lexicographic test on year, then month, then day. Each later and same method below
        // extends this chain by one field and never looks at finer fields.
        return this.year > time.year() ||
                this.year == time.year() && this.month > time.month().toNum() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day > time.day();
    }

    @Override
    public boolean isSameDayAs(Time time) {
        return this.year == time.year() && this.month == time.month().toNum() && this.day == time.day();
    }

    @Override
    public boolean isLaterHourThan(Time time) {
        return this.year > time.year() ||
                this.year == time.year() && this.month > time.month().toNum() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day > time.day() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour > time.hour();
    }

    @Override
    public boolean isSameHourAs(Time time) {
        return this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                this.hour == time.hour();
    }

    @Override
    public boolean isLaterMinuteThan(Time time) {
        return this.year > time.year() ||
                this.year == time.year() && this.month > time.month().toNum() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day > time.day() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour > time.hour() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour == time.hour() && this.minute > time.minute();
    }

    @Override
    public boolean isSameMinuteAs(Time time) {
        return this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                this.hour == time.hour() && this.minute == time.minute();
    }

    @Override
    public boolean isLaterSecondThan(Time time) {
        // Finest of these tests, but milliseconds are still ignored. Two times differing only in
        // millis are not later than each other here and count as the same second.
        return this.year > time.year() ||
                this.year == time.year() && this.month > time.month().toNum() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day > time.day() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour > time.hour() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour == time.hour() && this.minute > time.minute() ||
                this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                        this.hour == time.hour() && this.minute == time.minute() && this.second > time.second();
    }

    @Override
    public boolean isSameSecondAs(Time time) {
        return this.year == time.year() && this.month == time.month().toNum() && this.day == time.day() &&
                this.hour == time.hour() && this.minute == time.minute() && this.second == time.second();
    }


    @Override
    public int compareTo(Time time) {
        // Ordering relies on toLong giving each field its own decimal digits, so numeric order
        // matches field order.
        long thisValue = this.toLong();
        long thatValue = time.toLong();

        return thisValue < thatValue ? -1 : (thisValue == thatValue ? 0 : 1);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof Time)) {
            return false;
        }
        // Any Time implementation with the same toLong value is equal, not only a TimeImpl.
        // hashCode uses the same value, so equal objects hash alike.
        return this.toLong() == ((Time) o).toLong();
    }


    @Override
    public int hashCode() {
        return Long.valueOf(this.toLong()).hashCode();
    }


    @Override
    public TimeFormatter iso() {
        return new TimeFormatterIsoImpl(this);
    }

    @Override
    public TimeFormatter eur() {
        return new TimeFormatterEurImpl(this);
    }

    @Override
    public TimeFormatter us() {
        return new TimeFormatterUsImpl(this);
    }



    @Override
    public String serialize() {
        // Digits with no separators. The year is written as-is, then month, day, hour, minute and
        // second padded to two digits and millis padded to three, so 7 becomes 007 and 45 becomes
        // 045. The year is not padded, so the length varies with its digit count.
        return "" + this.year + (this.month < 10 ? "0" : "") + this.month + (this.day < 10 ? "0" : "") + this.day +
                (this.hour < 10 ? "0" : "") + this.hour +
                (this.minute < 10 ? "0" : "") + this.minute +
                (this.second < 10 ? "0" : "") + this.second +
                (this.millis < 100 ?
                        (this.millis < 10 ? "00" :
                                "0"
                        ) :
                        ""
                ) + this.millis;
    }

    @Override
    public String toString() {
        // Uses the ISO formatter's date-and-long-time form.
        return this.iso().formatDateAndLongTime();
    }


    @Override
    public long toLong() {
        // Packs fields as decimal digits: millis in the lowest three, then two each for second,
        // minute, hour, day and month, with the year above. For example, 9:05:30.250 contributes
        // 90530250. Each in-range field stays below the next multiplier, which keeps numeric order
        // equal to field order.
        return this.year * 10000000000000L + this.month * 100000000000L + this.day * 1000000000L +
                this.hour * 10000000L + this.minute * 100000L + this.second * 1000L + this.millis * 1;
    }

    @Override
    public long pack() {
        // Unlike toLong, this is a count of milliseconds: the day count from DayDateImpl.offset
        // times 86,400,000, plus the milliseconds elapsed within the day.
        return DayDateImpl.offset(this.year, this.month, this.day) * 1000L * 60 * 60 * 24 +
                this.hour * 1000L * 60 * 60 + this.minute * 1000L * 60 + this.second * 1000L + this.millis;
    }

    @Override
    public Date toJavaUtilDate() {
        // Interprets the fields in the JVM's default time zone.
        return this.toJavaUtilDate(TimeZone.getDefault());
    }

    @Override
    public Date toJavaUtilDate(TimeZone timeZone) {
        int monthNum;
        // The enum is mapped to Calendar's zero-based month constants, so the stored month number
        // cannot be passed through directly.
        switch (this.month()) {
            case JANUARY:
                monthNum = Calendar.JANUARY;
                break;
            case FEBRUARY:
                monthNum = Calendar.FEBRUARY;
                break;
            case MARCH:
                monthNum = Calendar.MARCH;
                break;
            case APRIL:
                monthNum = Calendar.APRIL;
                break;
            case MAY:
                monthNum = Calendar.MAY;
                break;
            case JUNE:
                monthNum = Calendar.JUNE;
                break;
            case JULY:
                monthNum = Calendar.JULY;
                break;
            case AUGUST:
                monthNum = Calendar.AUGUST;
                break;
            case SEPTEMBER:
                monthNum = Calendar.SEPTEMBER;
                break;
            case OCTOBER:
                monthNum = Calendar.OCTOBER;
                break;
            case NOVEMBER:
                monthNum = Calendar.NOVEMBER;
                break;
            case DECEMBER:
                monthNum = Calendar.DECEMBER;
                break;
            default:
                throw new IllegalStateException("Unknwon month: " + this.month());
        }
        // Every field from year down to millisecond is set, so none of the current moment that
        // Calendar.getInstance starts with carries into the result.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, monthNum);
        cal.set(Calendar.DATE, this.day);
        cal.set(Calendar.HOUR_OF_DAY, this.hour);
        cal.set(Calendar.MINUTE, this.minute);
        cal.set(Calendar.SECOND, this.second);
        cal.set(Calendar.MILLISECOND, this.millis);
        return cal.getTime();
    }


    /**
     * Whole days come from integer division, then one more or one fewer if the leftover hours push
     * the hour past 23 or below 0. Java division and remainder truncate toward zero, so negatives
     * work too: hour 1 minus 3 gives 0 from the division, interim -2, offset -1.
     */
    static int addHoursGetDayOffset(byte currentHour, int hoursToAdd) {
        // Calc simple offset by total hours value
        int newDayOffset = hoursToAdd / 24;

        // Calc new hour component of time
        int interim_hour = currentHour + hoursToAdd % 24;

        // Check if overflow of modulus
        if (interim_hour < 0) {
            newDayOffset--;
        } else if (interim_hour > 23) {
            newDayOffset++;
        }
        return newDayOffset;
    }

    static byte addHoursGetNewHour(byte currentHour, int hoursToAdd) {
        // Adding 24 before the second modulo turns Java's negative remainders into 0-23. For
        // example, hour 1 minus 3 gives -2, then 22.
        return (byte) (((currentHour + hoursToAdd) % 24 + 24) % 24);
    }

    /**
     * Same carry rule as addHoursGetDayOffset with 60 minutes per hour. Minute 50 plus 15 gives 0
     * from the division and interim 65, so one hour is carried. The long result is narrowed to
     * int.
     */
    static int addMinutesGetHourOffset(byte currentMinute, long minutesToAdd) {
        // Calc simple offset by total minutes value
        long newHourOffset = minutesToAdd / 60;

        // Calc new minute component of time
        int interim_minute = (int) (currentMinute + minutesToAdd % 60);

        // Check if overflow of modulus
        if (interim_minute < 0) {
            newHourOffset--;
        } else if (interim_minute > 59) {
            newHourOffset++;
        }

        return (int) newHourOffset;
    }

    static byte addMinutesGetNewMinute(byte currentMinute, long minutesToAdd) {
        // Wraps into 0-59 the same way the hour helper wraps into 0-23.
        return (byte) (((currentMinute + minutesToAdd) % 60 + 60) % 60);
    }

    /**
     * Kept as long because it feeds the minute helpers, which take long. For example, second 59
     * plus 1 carries one minute.
     */
    static long addSecondsGetMinuteOffset(byte currentSecond, long secondsToAdd) {
        // Calc simple offset by total seconds value
        long newMinuteOffset = secondsToAdd / 60;

        // Calc new second component of time
        int interim_second = (int) (currentSecond + secondsToAdd % 60);

        // Check if overflow of modulus
        if (interim_second < 0) {
            newMinuteOffset--;
        } else if (interim_second > 59) {
            newMinuteOffset++;
        }

        return newMinuteOffset;
    }

    static byte addSecondsGetNewSecond(byte currentSecond, long secondsToAdd) {
        // Wraps into 0-59 like the minute helper.
        return (byte) (((currentSecond + secondsToAdd) % 60 + 60) % 60);
    }

    /**
     * Same carry rule with 1000 per second. Millis 100 minus 250 gives 0 from the division and
     * interim -150, so one second is borrowed.
     */
    static long addMillisGetSecondOffset(short currentMillis, long millisToAdd) {
        // Calc simple offset by total millis value
        long newSecondOffset = millisToAdd / 1000;

        // Calc new millis component of time
        int interim_millis = (int) (currentMillis + millisToAdd % 1000);

        // Check if overflow of modulus
        if (interim_millis < 0) {
            newSecondOffset--;
        } else if (interim_millis > 999) {
            newSecondOffset++;
        }

        return newSecondOffset;
    }

    static short addMillisGetNewMillis(short currentMillis, long millisToAdd) {
        // Wraps into 0-999, turning negative remainders positive.
        return (short) (((currentMillis + millisToAdd) % 1000 + 1000) % 1000);
    }

}
