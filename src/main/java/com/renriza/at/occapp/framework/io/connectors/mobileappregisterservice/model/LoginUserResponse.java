package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a loginUserResponse SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})

public class LoginUserResponse implements KvmSerializable {

    private static final String NAMESPACE = "";

    private SoapLogin login;

    /**
     * Gets the login information about this login
     *
     * @return information about the result status and error codes
     */
    public SoapLogin getLogin() {
        return login;
    }

    public void setLogin(SoapLogin login) {
        this.login = login;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1; // one SoapLogin
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0) {
            login = (SoapLogin) o;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = SoapLogin.class;
            propertyInfo.name = "login";
        }
        propertyInfo.namespace = NAMESPACE;
    }
}
