// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element with ordered
// child properties; the request body, and whatever is read into no mapped class.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<Property> properties = new ArrayList<Property>();

    static class Property {
        final String name;
        final String namespace;
        final Object value;

        Property(String name, String namespace, Object value) {
            this.name = name;
            this.namespace = namespace;
            this.value = value;
        }
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a child element (unqualified) holding value. */
    public SoapObject addProperty(String name, Object value) {
        properties.add(new Property(name, null, value));
        return this;
    }

    /** Adds soapObject as a child element under its own name and namespace. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        properties.add(new Property(soapObject.name, soapObject.namespace, soapObject));
        return this;
    }

    public String getName() {
        return name;
    }
}
