// Stand-in for ksoap2-android's org.ksoap2.serialization.Marshal: reads and writes values of the
// classes it registers with an envelope.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /**
     * Reads the element the parser stands on (namespace/name = the registered XML type) and leaves
     * the parser on its end tag.
     */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the content of the element already started for obj. */
    void writeInstance(XmlSerializer writer, Object obj) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
