package com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.SoapServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.ChangeUserPwdResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.LoginUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.LogoutUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.RegisterUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.ResetUserPwdResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SessionTimeoutResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogin;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogout;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.io.connectors.model.SoapMobilityProvider;
import com.renriza.at.occapp.framework.io.connectors.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents a connector to a MobileAppRegisterService SOAP Webservice.
 */
public class MobileAppRegisterServiceConnector extends SoapServiceConnector {

    // SOAP register service constants
    private static final String MOBILE_APP_REGISTER_SERVICE_NAMESPACE = "http://mobile.renriza.at/";
    private static final String REGISTER_USER                         = "registerUser";
    private static final String REGISTER_USER_REQUEST                 = "registerUserRequest";
    private static final String CHANGE_USER_PASSWORD                  = "changeUserPwd";
    private static final String RESET_USER_PASSWORD                   = "resetUserPwd";
    private static final String LOGIN_USER                            = "loginUser";
    private static final String LOGOUT_USER                           = "logoutUser";
    private static final String GET_SESSION_TIMEOUT                   = "getSessionTimeout";

    private Uri mServiceUri;

    /**
     * Initializes an instance of the client.
     *
     * @param serviceUri
     *         the URI of the web service
     */
    public MobileAppRegisterServiceConnector(Uri serviceUri) {
        super();
        mServiceUri = serviceUri;
    }

    /**
     * Registers a new user with the given user data by calling the SOAP service.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/> Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @param username
     *         the user's username
     * @param password
     *         the user's password
     * @param email
     *         the user's email
     * @param securityCriterion
     *         the user's security criterion
     * @return a {@link RegisterUserResponse} object containing information about the result of the
     * user creation
     */
    public RegisterUserResponse registerUser(Context context, String username, String password,
                                             String email, String securityCriterion) throws IOException,
            XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, REGISTER_USER);
        SoapObject registerRequest = new SoapObject("", REGISTER_USER_REQUEST);
        // add the register request object to the main object
        request.addSoapObject(registerRequest);

        // add the values for the register request
        registerRequest.addProperty("username", username);
        registerRequest.addProperty("password", password);
        registerRequest.addProperty("email", email);
        registerRequest.addProperty("securityCriterion", securityCriterion);

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("registerUserResponse", RegisterUserResponse.class);
        classes.put("mobilityProvider", SoapMobilityProvider.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (RegisterUserResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (RegisterUserResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }

    /**
     * Changes the user password.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/> Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @param username
     *         the username to identify the user
     * @param oldPassword
     *         the user's old password
     * @param newPassword
     *         the user's new password
     * @return a {@link ChangeUserPwdResponse} object containing information about the password
     * change result
     */
    public ChangeUserPwdResponse changeUserPwd(Context context, String username,
                                               String oldPassword, String newPassword) throws IOException,
            XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, CHANGE_USER_PASSWORD);

        // add the values to the main object
        request.addProperty("username", username);
        request.addProperty("oldpassword", oldPassword);
        request.addProperty("newpassword", newPassword);

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("changeUserPwdResponse", ChangeUserPwdResponse.class);
        classes.put("changePwd", SoapRegisterServiceResult.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ChangeUserPwdResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (ChangeUserPwdResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }

    /**
     * Resets the user password.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/> Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @param username
     *         the username to identify the user
     * @param email
     *         the user's email
     * @return a {@link ResetUserPwdResponse} object containing information about the password
     * reset result
     */
    public ResetUserPwdResponse resetUserPwd(Context context, String username, String email)
            throws IOException, XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, RESET_USER_PASSWORD);

        // add the values to the main object
        request.addProperty("username", username);
        request.addProperty("email", email);

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("resetUserPwdResponse", ResetUserPwdResponse.class);
        classes.put("resetPwd", SoapRegisterServiceResult.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (ResetUserPwdResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (ResetUserPwdResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }

    /**
     * Logs in the user with the given credentials and returns the user information.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/>Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @param username
     *         the user's username
     * @param password
     *         the user's password
     * @param pushToken
     *         the user's token used for notifications
     * @return a {@link LoginUserResponse} object containing information about the login result
     */
    public LoginUserResponse loginUser(Context context, String username, String password,
                                       String pushToken) throws IOException, XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, LOGIN_USER);

        // add the values to the main object
        request.addProperty("username", username);
        request.addProperty("password", password);
        if (!TextUtils.isEmpty(pushToken)) {
            request.addProperty("pushToken", pushToken);
        }

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("loginUserResponse", LoginUserResponse.class);
        classes.put("login", SoapLogin.class);
        classes.put("result", SoapRegisterServiceResult.class);
        classes.put("user", User.class);
        classes.put("mobilityProvider", SoapMobilityProvider.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (LoginUserResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (LoginUserResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }

    /**
     * Logs out the user with the given session key and returns the result.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/>Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @param sessionKey
     *         the session key
     * @return a {@link LogoutUserResponse} object containing information about the logout result
     */
    public LogoutUserResponse logoutUser(Context context, String sessionKey) throws IOException,
            XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, LOGOUT_USER);

        // add the values to the main object
        request.addProperty("sessionKey", sessionKey);

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("logoutUserResponse", LogoutUserResponse.class);
        classes.put("logout", SoapLogout.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (LogoutUserResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (LogoutUserResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }

    /**
     * Gets the session timeout. If the returned value is 0, there's no timeout specified.
     *
     * <p>This is a blocking method - it should not be called from the UI thread.<br/> Throws an
     * InvalidSessionException if there's none.</p>
     *
     * @param context
     *         the current context
     * @return a {@link SessionTimeoutResponse} object containing information about the session
     * timeout, 0 if no session expiry set
     */
    public SessionTimeoutResponse getSessionTimeout(Context context) throws IOException,
            XmlPullParserException, InvalidSessionException {

        SoapObject request = new SoapObject(MOBILE_APP_REGISTER_SERVICE_NAMESPACE, GET_SESSION_TIMEOUT);

        Map<String, Class<?>> classes = new HashMap<>();
        classes.put("getSessionTimeoutResponse", SessionTimeoutResponse.class);

        // skip the server certificate check if validation is disabled or the host is exempt
        if (!OCCMobilityServiceProvider.getInstance().usesCertificateValidation() || OCCMobilityServiceProvider.getInstance()
                .getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (SessionTimeoutResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, request,
                    null, MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null);
        } else {
            return (SessionTimeoutResponse) callSoapOperationThroughHttps(context, request, null,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, false, mServiceUri,
                    MOBILE_APP_REGISTER_SERVICE_NAMESPACE, classes, null, null);
        }
    }
}
