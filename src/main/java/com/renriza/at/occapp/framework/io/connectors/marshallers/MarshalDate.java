/*
 * Converts xsd:date values between SOAP XML text and DayDate objects for a ksoap2 envelope.
 * Registering this marshaller maps the xsd "date" type to DayDate. The envelope then calls
 * readInstance for matching elements while parsing and writeInstance while serializing. Reading
 * removes any '+' timezone offset before DayDate parses the text, and writing relies on the
 * object's toString form.
 */
package com.renriza.at.occapp.framework.io.connectors.marshallers;

import java.io.IOException;

import org.cymeza.time.DayDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

    @Override
    public Object readInstance(final XmlPullParser parser, final String namespace, final String name,
            final PropertyInfo expected) throws IOException, XmlPullParserException {
        String stringValue = parser.nextText();
        // Only a '+' offset is removed. A '-' offset or a 'Z' suffix is still passed to the
        // parser.
        stringValue = MarshalUtils.removeTimezone(stringValue);
        return DayDate.factory.parse(stringValue);
    }

    @Override
    public void register(final SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "date", DayDate.class, this);
    }

    @Override
    public void writeInstance(final XmlSerializer writer, final Object obj) throws IOException {
        writer.text(obj.toString());
    }

}
