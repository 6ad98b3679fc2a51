package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a resetUserPwdResponse SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class ResetUserPwdResponse implements KvmSerializable {

    private static final String NAMESPACE = "";
    private SoapRegisterServiceResult resetResult;

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1; // one SoapRegisterServiceResult
    }

    @Override
    public void setProperty(int i, Object o) {
        if (i == 0) {
            resetResult = (SoapRegisterServiceResult) o;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        if (i == 0) {
            propertyInfo.type = SoapRegisterServiceResult.class;
            propertyInfo.name = "resetPwd";
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /**
     * Gets the result information about this password reset
     *
     * @return information about the result status and error codes
     */
    public SoapRegisterServiceResult getResult() {
        return resetResult;
    }
}
