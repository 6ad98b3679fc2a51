/*
 * Renders a TimeOfDayImpl as zero-padded text by reading its package-visible fields directly.
 * Compact forms run the digits together, while the others separate hour, minute and second with
 * colons and millis with a dot. Short forms stop at minutes and long forms add milliseconds.
 */
package org.cymeza.time;

class TimeOfDayFormatterImpl implements TimeOfDayFormatter {

    private final TimeOfDayImpl time;

    TimeOfDayFormatterImpl(TimeOfDayImpl time) {
        this.time = time;
    }


    @Override
    public String formatCompactTime() {
        // Each part under 10 gets a leading zero, so 9:05:30 gives 090530.
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                (this.time.minute < 10 ? "0" : "") + this.time.minute +
                (this.time.second < 10 ? "0" : "") + this.time.second;
    }

    @Override
    public String formatCompactLongTime() {
        // Millis are padded to three digits, so 7 becomes 007 and 45 becomes 045.
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                (this.time.minute < 10 ? "0" : "") + this.time.minute +
                (this.time.second < 10 ? "0" : "") + this.time.second +
                (this.time.millis < 100 ?
                        (this.time.millis < 10 ? "00" :
                                "0"
                        ) :
                        ""
                ) + this.time.millis;
    }

    @Override
    public String formatCompactShortTime() {
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                (this.time.minute < 10 ? "0" : "") + this.time.minute;
    }

    @Override
    public String formatTime() {
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                ":" + (this.time.minute < 10 ? "0" : "") + this.time.minute +
                ":" + (this.time.second < 10 ? "0" : "") + this.time.second;
    }

    @Override
    public String formatLongTime() {
        // For example, 9:05:30 with 7 ms gives 09:05:30.007.
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                ":" + (this.time.minute < 10 ? "0" : "") + this.time.minute +
                ":" + (this.time.second < 10 ? "0" : "") + this.time.second +
                "." + (this.time.millis < 100 ?
                    (this.time.millis < 10 ? "00" :
                            "0"
                    ) :
                "") + this.time.millis;
    }

    @Override
    public String formatShortTime() {
        return (this.time.hour < 10 ? "0" : "") + this.time.hour +
                ":" + (this.time.minute < 10 ? "0" : "") + this.time.minute;
    }
}
