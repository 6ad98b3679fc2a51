/*
 * Provides timezone stripping that the date and time marshallers apply to text before parsing it.
 */
package com.renriza.at.occapp.framework.io.connectors.marshallers;

public class MarshalUtils {

    public static String removeTimezone(final String dateString) {
        final int tzStart = dateString.indexOf('+');
        // Cuts the text at the first '+'. If '+' is the first character, the result is an empty
        // string.
        if (tzStart > -1) {
            return  dateString.substring(0, tzStart);
        } else {
            // no '+' timezone offset present
            return dateString;
        }
    }

}
