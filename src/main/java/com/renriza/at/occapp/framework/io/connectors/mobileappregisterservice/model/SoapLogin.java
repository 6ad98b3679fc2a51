package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model;

import com.renriza.at.occapp.framework.io.connectors.model.User;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class represents a login SOAP element of the register service
 */
@SuppressWarnings({"squid:1172 ", "squid:1068"})
public class SoapLogin implements KvmSerializable {

    private static final String NAMESPACE = "";
    private SoapRegisterServiceResult loginResult;
    private Boolean mustChangePwd;
    private User user;
    private String sessionKey;

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 4; // result, mustChangePwd, user, sessionkey
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                loginResult = (SoapRegisterServiceResult) o;
                break;
            case 1:
                mustChangePwd = (Boolean) o;
                break;
            case 2:
                user = (User) o;
                break;
            case 3:
                sessionKey = (String) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = SoapRegisterServiceResult.class;
                propertyInfo.name = "result";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "mustChangePwd";
                break;
            case 2:
                propertyInfo.type = User.class;
                propertyInfo.name = "user";
                break;
            case 3:
                propertyInfo.type = String.class;
                propertyInfo.name = "sessionkey";
                break;
            default:
                break;
        }
        propertyInfo.namespace = NAMESPACE;
    }

    /**
     * Gets the information about this login result
     *
     * @return information about the result status and error codes
     */
    public SoapRegisterServiceResult getLoginResult() {
        return loginResult;
    }

    /**
     * Gets the information if the user must change its password
     *
     * @return true, if the user must change its password, else false
     */
    public Boolean isMustChangePwd() {
        return mustChangePwd;
    }

    /**
     * Gets the user information of this login
     *
     * @return the user containing user information needed to display the user
     */
    public User getUser() {
        return user;
    }

    /**
     * Gets the session key of this login
     *
     * @return the session key value
     */
    public String getSessionKey() {
        return sessionKey;
    }
}
