/*
 * Pairs a station key with a connector number as a ksoap2 KvmSerializable object. It can be built
 * directly with the two-argument constructor or filled by index. Index 0 is stationKey and index 1
 * is connector in getProperty, setProperty and getPropertyInfo, and getPropertyCount returns 2 to
 * match. The getters and setters reach the same two fields.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Station Connector SOAP object
 */
public class StationConnector implements KvmSerializable {
    private static final String NAMESPACE = "";

    private String stationKey;
    private Integer connector;

    /**
     * Leaves both fields null until setProperty or the setters fill them.
     */
    public StationConnector() {
    }

    public StationConnector(String stationKey, Integer connector) {
        this.stationKey = stationKey;
        this.connector = connector;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return stationKey;
            case 1:
                return connector;
        }
        return null;
    }

    /**
     * A value whose type differs from the one getPropertyInfo gives for its index throws
     * ClassCastException. Null clears the field, and the default branch ignores any other index;
     * for example, index 2 changes nothing.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                stationKey = (String) value;
                break;
            case 1:
                connector = (Integer) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "stationKey";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "connector";
                break;
            default:
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /* Getters and setters
    -----------------------------------------------
     */
    public String getStationKey() {
        return stationKey;
    }

    public void setStationKey(String stationKey) {
        this.stationKey = stationKey;
    }

    public Integer getConnector() {
        return connector;
    }

    public void setConnector(Integer connector) {
        this.connector = connector;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

}
