package org.cymeza.time;

/**
 * The months of the year, numbered 1 (January) to 12 (December).
 */
public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    public static Month fromNum(int num) {
        return values()[num - 1];
    }

    public int toNum() {
        return ordinal() + 1;
    }
}
