// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: element name, namespace and
// expected type of one property of a KvmSerializable.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    /** Element name; null never matches an element. */
    public String name;

    /** Element namespace; null matches any namespace, "" only unqualified elements. */
    public String namespace;

    /** Expected type, a Class. */
    public Object type;
}
