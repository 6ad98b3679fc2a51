/*
 * Collects a result and a list of cards from a SOAP response through ksoap2's KvmSerializable
 * callbacks. Index 0 stores the single result, and each call with index 1 appends one card, so the
 * list keeps the order in which cards arrive. getTags and getResult then hand both to the app.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Tags SOAP object
 */
public class SoapTags implements KvmSerializable {

    private static final String NAMESPACE = "";

    private SoapRegisterServiceResult result;
    /**
     * Created up front and never replaced, so setProperty can append from the first card on and
     * getTags never returns null.
     */
    private List<SoapCard> cards = new ArrayList<SoapCard>();

    @Override
    public Object getProperty(int index) {
        // Returns null for every index. Data leaves this object only through getTags and
        // getResult.
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                result = (SoapRegisterServiceResult) value;
                break;
            case 1:
                cards.add((SoapCard) value);
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index) {
            case 0:
                propertyInfo.type = SoapRegisterServiceResult.class;
                propertyInfo.name = "result";
                break;
            case 1:
                propertyInfo.type = SoapCard.class;
                propertyInfo.name = "cards";
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    public List<SoapCard> getTags() {
        return cards;
    }

    public SoapRegisterServiceResult getResult() {
        return result;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }
}
