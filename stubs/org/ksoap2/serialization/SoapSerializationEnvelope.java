// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// request SoapObject (nested SoapObjects, KvmSerializables, marshalled values) into the SOAP body
// and reads the response body into the classes registered with addMapping.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Children of the request are qualified with their parent's namespace (else unqualified). */
    public boolean dotNet;

    /** No xsi:type is ever written here, which is what true asks for. */
    public boolean implicitTypes;

    /** Unknown response elements are skipped if set, else a RuntimeException is thrown. */
    public boolean avoidExceptionForUnknownProperty;

    private Object bodyOut;
    private final Map<String, Class<?>> qNameToClass = new HashMap<String, Class<?>>();
    private final Map<Class<?>, String[]> classToQName = new HashMap<Class<?>, String[]>();
    private final Map<Class<?>, Marshal> classToMarshal = new HashMap<Class<?>, Marshal>();
    private final Hashtable<Object, Object> properties = new Hashtable<Object, Object>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** id/root adornments are never written here, which is what false asks for. */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Maps the XML element/type {namespace}name to clazz (read via its properties). */
    public void addMapping(String namespace, String name, Class<?> clazz) {
        addMapping(namespace, name, clazz, null);
    }

    /** Maps {namespace}name to clazz; values of clazz are read and written by marshal, if given. */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        qNameToClass.put(namespace + "|" + name, clazz);
        classToQName.put(clazz, new String[] {namespace, name});
        if (marshal != null) {
            classToMarshal.put(clazz, marshal);
        }
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writeElement(writer, request.namespace, request.name, request);
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof SoapObject) {
            for (SoapObject.Property property : ((SoapObject) value).properties) {
                writeElement(writer, childNamespace(property.namespace, namespace), property.name, property.value);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, properties, info);
                if (info.name != null) {
                    writeElement(writer, childNamespace(info.namespace, namespace), info.name, kvm.getProperty(i));
                }
            }
        } else {
            Marshal marshal = classToMarshal.get(value.getClass());
            if (marshal != null) {
                marshal.writeInstance(writer, value);
            } else {
                writer.text(value.toString());
            }
        }
        writer.endTag(namespace, name);
    }

    private String childNamespace(String namespace, String parentNamespace) {
        return namespace != null ? namespace : dotNet ? parentNamespace : "";
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        PropertyInfo info = new PropertyInfo();
        info.type = qNameToClass.get(parser.getNamespace() + "|" + parser.getName());
        return read(parser, info);
    }

    /** Reads the element the parser stands on as info.type; leaves the parser on its end tag. */
    private Object read(XmlPullParser parser, PropertyInfo info) throws IOException, XmlPullParserException {
        // Only xsi:nil and xsi:null mark a null here; the href and id multiRef references that
        // ksoap2's envelope resolves are not followed.
        String nil = parser.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        Object type = info.type;
        String xsiType = parser.getAttributeValue(XSI, "type");
        if (xsiType != null) {
            int colon = xsiType.indexOf(':');
            String namespace = colon < 0 ? "" : parser.getNamespace(xsiType.substring(0, colon));
            Class<?> mapped = qNameToClass.get(namespace + "|" + xsiType.substring(colon + 1));
            if (mapped != null) {
                type = mapped;
            }
        }
        if (type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            Marshal marshal = classToMarshal.get(clazz);
            if (marshal != null) {
                String[] qName = classToQName.get(clazz);
                return marshal.readInstance(parser, qName[0], qName[1], info);
            }
            if (clazz == String.class) {
                return parser.nextText();
            }
            if (clazz == Integer.class) {
                return Integer.valueOf(parser.nextText().trim());
            }
            if (clazz == Long.class) {
                return Long.valueOf(parser.nextText().trim());
            }
            if (clazz == Boolean.class) {
                String text = parser.nextText().trim();
                return "true".equals(text) || "1".equals(text);
            }
            if (KvmSerializable.class.isAssignableFrom(clazz) && classToQName.containsKey(clazz)) {
                return readSerializable(parser, newInstance(clazz));
            }
        }
        // SOAP-encoded arrays are not read into a Vector as ksoap2 does; they come out here like
        // any other unmapped element.
        return readUntyped(parser);
    }

    private KvmSerializable readSerializable(XmlPullParser parser, KvmSerializable object)
            throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String namespace = parser.getNamespace();
            boolean found = false;
            for (int i = 0; i < object.getPropertyCount() && !found; i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, properties, info);
                if (name.equals(info.name) && (info.namespace == null || namespace.equals(info.namespace))) {
                    object.setProperty(i, read(parser, info));
                    found = true;
                }
            }
            if (!found) {
                if (!avoidExceptionForUnknownProperty) {
                    throw new RuntimeException("Unknown Property: " + name);
                }
                skip(parser);
            }
        }
        return object;
    }

    /** An element of no known type: a SoapObject if it has child elements, else its text. */
    private Object readUntyped(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        String namespace = parser.getNamespace();
        String name = parser.getName();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(parser.getName(), read(parser, new PropertyInfo()));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // A text-only element gives a plain String here, where ksoap2 gives a SoapPrimitive.
        return object != null ? object : text.toString();
    }

    private static KvmSerializable newInstance(Class<?> clazz) {
        try {
            return (KvmSerializable) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot instantiate " + clazz.getName(), e);
        }
    }
}
