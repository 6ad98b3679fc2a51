package org.cymeza.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DayDateTest {

    private static DayDate date(int y, int m, int d) {
        return DayDate.factory.parse(y, m, d);
    }

    @Test
    public void parsesBothLayoutsAndRefusesInvalidDates() {
        assertEquals(date(2016, 2, 29), DayDate.factory.parse("2016-02-29"));
        assertEquals(Month.FEBRUARY, DayDate.factory.parse("20160229").month());
        assertNull(DayDate.factory.parse("2015-02-29"));
        assertNull(DayDate.factory.parse("2015-13-01"));
        assertNull(DayDate.factory.parse("2015/01/01"));
        assertEquals(date(2013, 5, 23), DayDate.factory.fromInt(20130523));
        assertThrows(IllegalArgumentException.class, () -> DayDate.factory.deserialize("2013052"));
        assertThrows(IllegalArgumentException.class, () -> DayDate.factory.deserialize("2013x523"));
    }

    @Test
    public void formatsInTheThreeStyles() {
        DayDate d = date(2005, 3, 7);
        assertEquals("2005-03-07", d.iso().formatDate());
        assertEquals("050307", d.iso().formatCompactShortDate());
        assertEquals("07.03.2005", d.eur().formatDate());
        assertEquals("07032005", d.eur().formatCompactDate());
        assertEquals("03/07/2005", d.us().formatDate());
        assertEquals("20050307", d.serialize());
    }

    @Test
    public void arithmeticCrossesMonthAndYearEnds() {
        assertEquals(date(2017, 1, 1), date(2016, 12, 31).plusDays(1));
        assertEquals(date(2016, 2, 29), date(2016, 3, 1).plusDays(-1));
        assertEquals(date(2017, 2, 28), date(2016, 11, 30).plusMonths(3));
        assertEquals(date(2015, 11, 30), date(2016, 1, 30).plusMonths(-2));
        assertEquals(date(2017, 2, 28), date(2016, 2, 29).plusYears(1));
        assertEquals(DayOfWeek.THURSDAY, date(2026, 12, 17).getDayOfWeek());
        assertEquals(DayOfWeek.MONDAY, date(2000, 1, 3).getDayOfWeek());
    }

    @Test
    public void outOfRangeIsRefused() {
        assertThrows(TimeOutOfRangeException.class, () -> date(9999, 12, 31).plusDays(1));
        assertThrows(TimeOutOfRangeException.class, () -> date(1000, 1, 1).plusYears(-1));
        assertNull(DayDate.factory.parse(999, 1, 1));
    }

    @Test
    public void timeCarriesOverMidnightAndOrders() {
        Time t = Time.factory.parse(2016, 12, 31, 23, 59, 30);
        Time next = t.plusSeconds(45);
        assertEquals(2017, next.year());
        assertEquals(Month.JANUARY, next.month());
        assertEquals(0, next.hour());
        assertEquals(15, next.second());
        assertEquals(true, next.isLaterYearThan(t));
        assertEquals(true, t.compareTo(next) < 0);
    }
}
