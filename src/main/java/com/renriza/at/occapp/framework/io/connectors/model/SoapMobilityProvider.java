/*
 * Holds a provider's name and country code and exposes them to the ksoap2 serializer as two
 * indexed string properties. Index 0 maps to name and index 1 to countryCode in getProperty,
 * getPropertyInfo and setProperty alike, so the serializer can read, describe and write each field
 * by position. The getters and setters give typed access to the same two fields.
 */
package com.renriza.at.occapp.framework.io.connectors.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapMobilityProvider implements KvmSerializable {
    private static final String NAMESPACE = "";
    private String name;
    private String countryCode;

    public SoapMobilityProvider() {
    }

    public SoapMobilityProvider(String name, String countryCode) {
        this.name = name;
        this.countryCode = countryCode;
    }

    /**
     * An index other than 0 or 1 falls through the switch and yields null.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return name;
            case 1:
                return countryCode;
        }

        return null;
    }

    public int getPropertyCount() {
        return 2;
    }

    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The namespace is set before the switch, so an unknown index still gets it while the
        // info's type and name stay as passed in.
        info.namespace = NAMESPACE;

        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "name";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "countryCode";
                break;
                
        }

    }

    public void setProperty(int index, Object value) {
        switch (index){
            case 0:
                name = (String)value;
                break;
            case 1:
                countryCode = (String)value;
                break;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getCountryCode() {
		return countryCode;
	}
    
    public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
