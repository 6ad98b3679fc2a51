/*
 * Carries one charging transaction as a ksoap2 KvmSerializable object with twelve fields, all
 * addressed by index. getProperty, setProperty and getPropertyInfo share one index order, from 0
 * stationKey through 11 transactionId, and getPropertyCount returns 12 to match it. Meter readings
 * and consumed energy are Doubles, finished is a Boolean, and the three time values stay plain
 * strings. Fields are filled only through setProperty, because the class offers getters but no
 * setters.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Transaction SOAP object
 */
public class SoapTransaction implements KvmSerializable {

    private static final String NAMESPACE = "";

    /**
     * Declared in the same order as the index numbers used below, so 0 is stationKey and 11 is
     * transactionId. This lets the index-based methods be checked against each other line by line.
     */
    private String stationKey;
    private String connectorKey;
    private String action;
    private String authorisationInterface;
    private Double meterStart;
    private Double meterEnd;
    private Double consumedEnergy;
    private String start;
    private String end;
    private String sessionStart;
    private Boolean finished;
    private String transactionId;

    /**
     * Maps an index to its field; for example, index 6 returns consumedEnergy. Indexes outside 0
     * to 11 return null, which cannot be told apart from an unset field.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return stationKey;
            case 1:
                return connectorKey;
            case 2:
                return action;
            case 3:
                return authorisationInterface;
            case 4:
                return meterStart;
            case 5:
                return meterEnd;
            case 6:
                return consumedEnergy;
            case 7:
                return start;
            case 8:
                return end;
            case 9:
                return sessionStart;
            case 10:
                return finished;
            case 11:
                return transactionId;
        }
        return null;
    }

    /**
     * The cast for each index must agree with the type given for that index in getPropertyInfo.
     * Index 4 announces Double.class, so the value arriving there is cast to Double, and a value
     * of another type would throw ClassCastException. A null value clears the field, and an index
     * outside 0 to 11 changes nothing.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                stationKey = (String) value;
                break;
            case 1:
                connectorKey = (String) value;
                break;
            case 2:
                action = (String) value;
                break;
            case 3:
                authorisationInterface = (String) value;
                break;
            case 4:
                meterStart = (Double) value;
                break;
            case 5:
                meterEnd = (Double) value;
                break;
            case 6:
                consumedEnergy = (Double) value;
                break;
            case 7:
                start = (String) value;
                break;
            case 8:
                end = (String) value;
                break;
            case 9:
                sessionStart = (String) value;
                break;
            case 10:
                finished = (Boolean) value;
                break;
            case 11:
                transactionId = (String) value;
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
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "connectorKey";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "action";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "authorisationInterface";
                break;
            case 4:
                // The three energy values are described with Double.class itself, while the other
                // fields use PropertyInfo's STRING_CLASS and BOOLEAN_CLASS constants.
                propertyInfo.type = Double.class;
                propertyInfo.name = "meterStart";
                break;
            case 5:
                propertyInfo.type = Double.class;
                propertyInfo.name = "meterEnd";
                break;
            case 6:
                propertyInfo.type = Double.class;
                propertyInfo.name = "consumedEnergy";
                break;
            case 7:
                // start, end and sessionStart are declared as strings, so the text received is
                // stored as is and no date conversion happens in this class.
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "start";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "end";
                break;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "sessionStart";
                break;
            case 10:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "finished";
                break;
            case 11:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "transactionId";
                break;
        }
        // Set after the switch, so every call ends with the same namespace on propertyInfo,
        // whatever the index.
        propertyInfo.namespace = NAMESPACE;
    }

    /* Getters
    -----------------------------------------------
     */
    public String getStationKey() {
        return stationKey;
    }

    public String getConnectorKey() {
        return connectorKey;
    }

    public String getAction() {
        return action;
    }

    public String getAuthorisationInterface() {
        return authorisationInterface;
    }

    public Double getMeterStart() {
        return meterStart;
    }

    public Double getMeterEnd() {
        return meterEnd;
    }

    public Double getConsumedEnergy() {
        return consumedEnergy;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getSessionStart() {
        return sessionStart;
    }

    public Boolean getFinished() {
        return finished;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Must stay equal to the twelve cases handled above. Otherwise a serializer walking indexes 0
     * to getPropertyCount minus 1 would skip fields or query indexes that have no case.
     */
    @Override
    public int getPropertyCount() {
        return 12;
    }

}
