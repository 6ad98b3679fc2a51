/*
 * Converts xsd:time values between SOAP XML text and TimeOfDay objects for a ksoap2 envelope.
 * Registering maps the xsd "time" type to TimeOfDay, so the envelope sends matching elements
 * through readInstance and writeInstance. Reading strips any '+' offset before TimeOfDay parses
 * the text, and writing emits the object's toString.
 */
package com.renriza.at.occapp.framework.io.connectors.marshallers;

import java.io.IOException;

import org.cymeza.time.TimeOfDay;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalTime implements Marshal {

    @Override
    public Object readInstance(final XmlPullParser parser, final String namespace, final String name,
            final PropertyInfo expected) throws IOException, XmlPullParserException {
        String stringValue = parser.nextText();
        // For example, "10:30:00+02:00" becomes "10:30:00". A '-' offset is left unchanged.
        stringValue = MarshalUtils.removeTimezone(stringValue);
        return TimeOfDay.factory.parse(stringValue);
    }

    @Override
    public void register(final SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "time", TimeOfDay.class, this);
    }

    @Override
    public void writeInstance(final XmlSerializer writer, final Object obj) throws IOException {
        writer.text(obj.toString());
    }

}
