// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalFloat: xsd:double <-> Double.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        return Double.valueOf(parser.nextText().trim());
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(obj.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        // Maps only xsd:double, whereas ksoap2's MarshalFloat also maps xsd:float and xsd:decimal.
        envelope.addMapping(envelope.xsd, "double", Double.class, this);
    }
}
