package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a registerUserResponse SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class RegisterUserResponse implements KvmSerializable {

    private static final String NAMESPACE = "";
    private SoapRegisterServiceResult registerResult;

    @Override
    public Object getProperty(int index) {
        return null; // we don't need this
    }

    @Override
    public int getPropertyCount() {
        return 1; // registerResult
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0) {
            registerResult = (SoapRegisterServiceResult) o;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = SoapRegisterServiceResult.class;
            propertyInfo.name = null;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /**
     * Gets the result information about this registration
     *
     * @return information about the result status and error codes
     */
    public SoapRegisterServiceResult getResult() {
        return registerResult;
    }

    /**
     * Generates a new result information object for this registration response
     *
     * @return a (new) instance of soap register service result
     */
    public SoapRegisterServiceResult generateResult() {
        registerResult = new SoapRegisterServiceResult();
        return registerResult;
    }
}
