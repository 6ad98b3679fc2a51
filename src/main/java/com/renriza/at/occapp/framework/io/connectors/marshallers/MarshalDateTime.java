/*
 * Converts xsd:dateTime text to and from java.util.Date using the kobjects IsoDate helper.
 * Registering this marshaller maps the xsd "dateTime" type to the class held in DATE_CLASS, so the
 * envelope sends such elements here. Unlike the date and time marshallers, it does not strip the
 * timezone; the full string, offset included, goes to IsoDate.
 */
package com.renriza.at.occapp.framework.io.connectors.marshallers;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDateTime implements Marshal {

    /**
     * Holds Date.class; a throwaway Date is created once, at class load, just to obtain it.
     */
    public static Class<?> DATE_CLASS = new Date().getClass();

    @Override
    public Object readInstance(final XmlPullParser parser, final String namespace, final String name,
            final PropertyInfo expected) throws IOException, XmlPullParserException {
        String stringValue = parser.nextText();
        return IsoDate.stringToDate(stringValue, 3);
    }

    @Override
    public void writeInstance(final XmlSerializer writer, final Object obj) throws IOException {
        // The obj argument must be a Date, because the cast throws ClassCastException for any
        // other type.
        final String isoString = IsoDate.dateToString((Date) obj, IsoDate.DATE_TIME);
        writer.text(isoString);

    }

    @Override
    public void register(final SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "dateTime", DATE_CLASS, this);
    }

}
