package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a logout SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class SoapLogout implements KvmSerializable {

    private static final String NAMESPACE = "";
    private Boolean success;

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1; // one Boolean
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0) {
            success = (Boolean) o;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = Boolean.class;
            propertyInfo.name = "success";
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /**
     * Gets the information about if logout was successful
     *
     * @return true, if the logout was successful
     */
    public Boolean getLogoutResult() {
        return success;
    }
}
