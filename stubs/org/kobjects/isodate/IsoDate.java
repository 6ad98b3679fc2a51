// Stand-in for kobjects' org.kobjects.isodate.IsoDate: ISO 8601 date-time text <-> java.util.Date
// (only the DATE_TIME form is supported).
package org.kobjects.isodate;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public class IsoDate {

    public static final int DATE_TIME = 3;

    private static final DateTimeFormatter UTC_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** Parses e.g. "2024-03-01T10:15:30.5+01:00" or "...Z"; text without an offset is taken as UTC. */
    public static Date stringToDate(String text, int type) {
        checkType(type);
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(text.trim());
        if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
            return Date.from(OffsetDateTime.from(parsed).toInstant());
        }
        return Date.from(LocalDateTime.from(parsed).toInstant(ZoneOffset.UTC));
    }

    /** Formats as UTC with milliseconds, e.g. "2024-03-01T09:15:30.500Z". */
    public static String dateToString(Date date, int type) {
        checkType(type);
        return UTC_FORMAT.format(date.toInstant());
    }

    private static void checkType(int type) {
        if (type != DATE_TIME) {
            throw new IllegalArgumentException("Only DATE_TIME is supported: " + type);
        }
    }
}
