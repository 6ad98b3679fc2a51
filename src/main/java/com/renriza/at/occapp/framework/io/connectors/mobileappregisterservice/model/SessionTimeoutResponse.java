package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a getSessionTimeoutResponse SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class SessionTimeoutResponse implements KvmSerializable {

    private int sessionTimeout;

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1; // one Object
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0 && o != null) {
            sessionTimeout = Integer.parseInt(o.toString());
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = Integer.class;
            propertyInfo.name = "getSessionTimeout";
        }
    }

    /**
     * Gets the information about the session timeout
     *
     * @return the session timeout, 0 if no timeout specified
     */
    public int getSessionTimeout() {
        return sessionTimeout;
    }
}
