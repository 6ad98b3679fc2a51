package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This SOAP element contains the information about a result of a service call
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class SoapRegisterServiceResult implements KvmSerializable {

    private static final String NAMESPACE = "";
    
    private String result;
    private String errorCode;
    private String errorMsg;

    @Override
    public Object getProperty(int index) {
        return null; // we don't need this
    }

    @Override
    public int getPropertyCount() {
        return 3; // status, errorCode, errorMsg
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                result = (String) o;
                break;
            case 1:
                errorCode = (String) o;
                break;
            case 2:
                errorMsg = (String) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "status";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "errorCode";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "errorMsg";
                break;
            default:
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /**
     * Gets the information about this result
     *
     * @return information about the result status
     */
    public String getResultString() {
        return result;
    }

    /**
     * Gets the error code of a possible error on the server side
     *
     * @return the error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Gets the error message of a possible error on the server side
     *
     * @return the error message description
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
