// Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 <Fault> read from a response body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    /** Reads the children of the <Fault> element the parser stands on; leaves it on its end tag. */
    void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) {
                faultcode = parser.nextText().trim();
            } else if (name.equals("faultstring")) {
                faultstring = parser.nextText().trim();
            } else if (name.equals("faultactor")) {
                faultactor = parser.nextText().trim();
            } else {
                SoapEnvelope.skip(parser);
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
