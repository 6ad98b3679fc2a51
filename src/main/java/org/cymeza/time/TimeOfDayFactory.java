package org.cymeza.time;

/**
 * The static factory for {@link TimeOfDay} object instances.
 */
public interface TimeOfDayFactory {

    /**
     * Factory methods that take numbers or strings return null for out-of-range parts instead of
     * throwing.
     */
    TimeOfDay now();

    TimeOfDay utc();

    TimeOfDay getDefault();

    /**
     * Generates a time of day instance object from a serialized String.
     * @param serializedString String representation of a instance in the format hhmmssmmm expressed as a regular string.
     * @return time of day instance object from a serialized String.
     * @throws IllegalArgumentException Exception for when the serialization string is not correct.
     */
    TimeOfDay deserialize(String serializedString) throws IllegalArgumentException;

    /**
     * Decoded as the nine-digit hhmmssmmm form.
     */
    TimeOfDay fromInt(int timeOfDay) throws IllegalArgumentException;


    TimeOfDay parse(int hour, int minute, int second);

    TimeOfDay parse(int hour, int minute, int second, int millis);


    /**
     * Tries to parse a string containing a time of day string.
     * Parsing will succeed if:
     * hhmmss
     * hhmmssmmm
     * hh:mm:ss
     * hh:mm:ss.mmm
     *
     * @param timeString Time string as a String
     * @return the parsed time of day object or null if the input time string could not be parsed
     */
    TimeOfDay parse(String timeString);

    TimeOfDay parse(String hour, String minute, String second);

    TimeOfDay parse(String hour, String minute, String second, String millis);
}
