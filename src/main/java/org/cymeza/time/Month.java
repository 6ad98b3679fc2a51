package org.cymeza.time;

/**
 * The months of the year, numbered 1 (January) to 12 (December).
 */
public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /**
     * @throws IllegalArgumentException if num is not between 1 and 12
     */
    public static Month fromNum(int num) {
        if (num < 1 || num > 12) {
            throw new IllegalArgumentException("No month number " + num);
        }
        return values()[num - 1];
    }

    public int toNum() {
        return ordinal() + 1;
    }
}
