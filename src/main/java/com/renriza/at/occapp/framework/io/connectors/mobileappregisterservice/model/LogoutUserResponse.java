package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a logoutUserResponse SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class LogoutUserResponse implements KvmSerializable {

    private static final String NAMESPACE = "";

    private SoapLogout logout;

    /**
     * Gets the logout information about this logout
     *
     * @return information about the result status
     */
    public SoapLogout getLogout() {
        return logout;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1; // one SoapLogout
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0) {
            logout = (SoapLogout) o;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = SoapLogout.class;
            propertyInfo.name = "logout";
        }
        propertyInfo.namespace = NAMESPACE;
    }
}
