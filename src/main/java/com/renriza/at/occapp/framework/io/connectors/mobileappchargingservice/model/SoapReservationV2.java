/*
 * Holds one reservation as a ksoap2 KvmSerializable object, exposing four fields by index so the
 * SOAP serializer can read and write them. getPropertyCount, getProperty, setProperty and
 * getPropertyInfo share one index order: 0 evseId, 1 reservationID, 2 validFrom, 3 validTo. Typed
 * getters give the app read access afterwards, and only evseId also has a setter.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Charging service reservation SOAP object
 */
public class SoapReservationV2 implements KvmSerializable {

    private static final String NAMESPACE = "";

    private String evseId;
    private Integer reservationID;
    private Date validFrom;
    private Date validTo;

    /**
     * Indexes outside 0 to 3 fall through the switch and yield null, the same result as an unset
     * field.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return evseId;
            case 1:
                return reservationID;
            case 2:
                return validFrom;
            case 3:
                return validTo;
        }
        return null;
    }

    /**
     * Each cast must match the type declared for the same index in getPropertyInfo. A value of
     * another type throws ClassCastException, while null simply clears the field. Indexes outside
     * 0 to 3 are ignored.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                evseId = (String) value;
                break;
            case 1:
                reservationID = (Integer) value;
                break;
            case 2:
                validFrom = (Date) value;
                break;
            case 3:
                validTo = (Date) value;
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "evseId";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "reservationID";
                break;
            case 2:
                // Both date fields, index 2 and index 3, are described with MarshalDate.DATE_CLASS
                // rather than a string type.
                propertyInfo.type = MarshalDate.DATE_CLASS;
                propertyInfo.name = "validFrom";
                break;
            case 3:
                propertyInfo.type = MarshalDate.DATE_CLASS;
                propertyInfo.name = "validTo";
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /* Getters and setters
    -----------------------------------------------
     */
    public String getEvseId() {
        return evseId;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public Integer getReservationID() {
        return reservationID;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    /**
     * Must equal the number of cases in the three switches above. Raising it without adding a case
     * leaves that index undescribed.
     */
    @Override
    public int getPropertyCount() {
        return 4;
    }
}
