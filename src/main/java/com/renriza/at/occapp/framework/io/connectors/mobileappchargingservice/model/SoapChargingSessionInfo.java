/*
 * Receives the current charging session from a ksoap2 response. The deserializer asks
 * getPropertyCount and getPropertyInfo for the four element names and types, then passes each
 * parsed value to setProperty under the same index. getProperty returns null for every index, so
 * values go in only through setProperty and come out only through the getters.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Current charging session SOAP object: timeStampSessionStart (0), energyUsed (1), status (2) and
 * power (3). No timeStampSessionStart means there is no running session.
 */
public class SoapChargingSessionInfo implements KvmSerializable {

    private static final String NAMESPACE = "";

    private Date timeStampSessionStart;
    private long energyUsed;
    private String status;
    private int power;

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // The cast expects the Date type declared for index 0 in getPropertyInfo; a null
                // value is stored as is.
                timeStampSessionStart = (Date) value;
                break;
            case 1:
                // a nil value keeps 0
                if (value != null) {
                    energyUsed = (Long) value;
                }
                break;
            case 2:
                status = (String) value;
                break;
            case 3:
                // Like energyUsed, a nil power keeps the primitive's 0; without the check,
                // unboxing null would throw.
                if (value != null) {
                    power = (Integer) value;
                }
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case 0:
                propertyInfo.type = MarshalDate.DATE_CLASS;
                propertyInfo.name = "timeStampSessionStart";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.LONG_CLASS;
                propertyInfo.name = "energyUsed";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "status";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "power";
                break;
        }
        // Set after the switch, so it applies to every index, including any the switch does not
        // name.
        propertyInfo.namespace = NAMESPACE;
    }

    public Date getTimeStampSessionStart() {
        return timeStampSessionStart;
    }

    public long getEnergyUsed() {
        return energyUsed;
    }

    public String getStatus() {
        return status;
    }

    public int getPower() {
        return power;
    }

    @Override
    public int getPropertyCount() {
        // Must match the four indices handled in setProperty and getPropertyInfo; the deserializer
        // looks up only indices below this count.
        return 4;
    }

}
