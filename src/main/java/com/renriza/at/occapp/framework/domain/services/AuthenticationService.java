/*
 * Wraps the register and charging SOAP connectors to register users, log in and out, change or
 * reset passwords, renew sessions and list a customer's cards, all through static methods.
 * Passwords are encrypted on the device by encryptPassword before any connector call, and that
 * encrypted form is what login persists and relogin replays. login puts the Customer into the
 * Session singleton and, depending on its flags and on the provider, stores the session key and
 * timeout through UserPrefUtils. renewSession checks that stored key first and falls back to
 * relogin. Most IOException and InvalidSessionException failures become ConnectionException, while
 * XmlPullParserException becomes RuntimeException.
 */
package com.renriza.at.occapp.framework.domain.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.utils.CryptoUtils;
import com.renriza.at.occapp.framework.commons.utils.PasswordEncrypter;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.RegisterResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.MobileAppChargingServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapCard;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.MobileAppRegisterServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.LoginUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.LogoutUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.RegisterUserResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SessionTimeoutResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogin;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogout;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AuthenticationService {

    public static final String LOG_TAG = AuthenticationService.class.getSimpleName();
    /**
     * 30 * 60 * 1000 = 1,800,000, which is thirty minutes when counted in milliseconds;
     * getSessionTimeout falls back to it whenever the service call fails or returns no response.
     */
    private static final int DEFAULT_SESSION_TIMEOUT = 30 * 60 * 1000;

    /**
     * Encrypts the password with a key reconstructed from parts of raw resources.
     */
    private static String encryptPassword(Context context, String password) {
        return PasswordEncrypter.encrypt(password, CryptoUtils.extract(context, R.raw.a, 16, 14, R.raw.b));
    }

    /**
     * Returns the service's result object. When the service answers without one, a SUCCESS result
     * is built here. An IOException whose message contains "Invalid user data" becomes a FAIL
     * result instead of an exception, while InvalidSessionException is reported as a
     * RuntimeException rather than a connection error.
     */
    public static SoapRegisterServiceResult registerUser(Context context, MobilityServiceProvider provider, String userId, String password, String pushToken, String appIdentifier) {

        Uri registerServiceUri = provider.getRegisterServiceUri();

        String encryptedPassword = encryptPassword(context, password);

        // The response is created before the try so that the IOException branch has an object on
        // which to build a FAIL result, even though the connector call never returned one.
        RegisterUserResponse response = new RegisterUserResponse();

        try {
            MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);

            response = registerServiceConnector.registerUser(context, userId, encryptedPassword, pushToken, appIdentifier);

            // A missing result is treated as success: property 0 receives the SUCCESS name, so the
            // caller still reads a status from the same slot.
            if (response.getResult() == null) {
                response.generateResult();
                response.getResult().setProperty(0, RegisterResult.SUCCESS.name());
            }
        } catch (XmlPullParserException | InvalidSessionException ex) {
            throw new RuntimeException("Error occurred while registering user", ex);
        } catch (IOException ex) {
            // Only this message text separates rejected input from a network failure. Property 0
            // gets FAIL and property 2 the message; any other IOException, including one with a
            // null message, is rethrown as ConnectionException.
            if (ex.getMessage() != null && ex.getMessage().contains("Invalid user data")) {
                response.generateResult();
                response.getResult().setProperty(0, RegisterResult.FAIL.name());
                response.getResult().setProperty(2, "Invalid user data");
            } else {
                throw new ConnectionException("Connection error occurred while registering user", ex);
            }
        }

        return response.getResult();
    }

    /**
     * Both passwords go through the same encryptPassword step. Unlike registerUser, an
     * InvalidSessionException here is reported as a connection error, and the service result is
     * passed through unchanged.
     */
    public static SoapRegisterServiceResult changeUserPassword(Context context, MobilityServiceProvider provider, String userId, String oldPassword, String newPassword) {
        Uri registerServiceUri = provider.getRegisterServiceUri();

        String oldEncryptedPassword = encryptPassword(context, oldPassword);
        String newEncryptedPassword = encryptPassword(context, newPassword);

        try {
            MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);

            return registerServiceConnector.changeUserPwd(context, userId, oldEncryptedPassword, newEncryptedPassword).getResult();

        } catch (IOException | InvalidSessionException ex) {
            throw new ConnectionException("Connection error occurred while changing user password", ex);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while changing user password", e);
        }
    }

    /**
     * No password is sent, only the user id and the push token. Session and IO failures become
     * ConnectionException and parse failures become RuntimeException.
     */
    public static SoapRegisterServiceResult resetUserPassword(Context context, MobilityServiceProvider provider, String userId, String pushToken) {
        Uri registerServiceUri = provider.getRegisterServiceUri();

        try {
            MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);

            return registerServiceConnector.resetUserPwd(context, userId, pushToken).getResult();

        } catch (IOException | InvalidSessionException ex) {
            throw new ConnectionException("Connection error occurred while resetting user password", ex);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while resetting user password", e);
        }
    }

    /**
     * Returns null when the OCC provider has push notifications switched off or when Firebase
     * throws. The failure is only logged, so a login still goes ahead without a token.
     */
    private static String getPushToken() {
        String pushToken = null;

        if (OCCMobilityServiceProvider.getInstance().hasPushNotifications()) {
            try {
                pushToken = FirebaseInstanceId.getInstance().getToken();
                Log.d(LOG_TAG, "Login with push token " + pushToken);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not get token from firebase", e);
            }
        } else {
            Log.d(LOG_TAG, "Push notifications not enabled");
        }
        return pushToken;
    }

    /**
     * The user counts as logged in only when the response carries a User and does not demand a
     * password change; otherwise nothing is stored. The raw SoapLogin is returned in every case
     * without an exception, so callers can inspect it, for example for the must-change flag.
     */
    public static SoapLogin login(Context context, MobilityServiceProvider provider, String userId, String password, boolean autoLogin, boolean persistCredentials) {

        final String encryptedPassword = encryptPassword(context, password);

        try {
            LoginUserResponse response = loginWithEncryptedPassword(context, provider, userId, encryptedPassword);
            User user = response.getLogin().getUser();

            if (user != null && !response.getLogin().isMustChangePwd()) {
                Customer customer = CustomerTranslator.fromUser(context, user);

                if (customer != null) {
                    // Remember the user id as the customer name for later use
                    customer.setName(userId);

                    Session.getInstance().setCustomer(context, customer, autoLogin);

                    // Get session timeout before persisting credentials
                    int sessionTimeout = getSessionTimeout(context, provider);

                    // The encrypted password, not the plain one, is what gets persisted, and
                    // relogin later sends it back unchanged through loginWithEncryptedPassword.
                    if (persistCredentials) {
                        // if 'stay logged in' then persist credentials
                        UserPrefUtils.saveCredentials(
                                context,
                                userId,
                                encryptedPassword,
                                response.getLogin().getSessionKey(),
                                sessionTimeout);
                    }

                    // With dynamic session handling, the key and timeout are stored even when
                    // credentials are not persisted, which is what renewSession later checks
                    // through UserPrefUtils.isSessionKeyValid.
                    if (provider.hasDynamicSessionHandling()) {
                        UserPrefUtils.setSessionKey(context, response.getLogin().getSessionKey(), sessionTimeout);
                    }
                }
            }

            return response.getLogin();

        } catch (IOException | InvalidSessionException ex) {
            throw new ConnectionException("Connection error occurred while user login", ex);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while user login", e);
        }
    }

    /**
     * Shared by login and relogin. It expects an already encrypted password and calls getPushToken
     * each time, so every login and relogin sends the current token when one is available.
     */
    private static LoginUserResponse loginWithEncryptedPassword(Context context, MobilityServiceProvider provider, String user, String encryptedPassword) throws IOException, XmlPullParserException, InvalidSessionException {
        Uri registerServiceUri = provider.getRegisterServiceUri();
        MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);
        return registerServiceConnector.loginUser(context, user, encryptedPassword, getPushToken());
    }

    /**
     * Has three outcomes: a stored key that is still valid returns true without any network call;
     * a missing stored encrypted password clears the session customer and returns false; otherwise
     * the result of relogin is returned.
     */
    public static boolean renewSession(Context context, MobilityServiceProvider provider) {
        if (UserPrefUtils.isSessionKeyValid(context)) {
            return true;
        }

        if (UserPrefUtils.getEncryptedPassword(context) == null) {
            Session.getInstance().clearCustomer(context);
            return false;
        }

        return relogin(context, provider);
    }

    /**
     * Uses the customer name, which login set to the user id, together with the stored encrypted
     * password. Success stores the new session key with a freshly fetched timeout. Every failure
     * clears the session customer first, whether it ends in a thrown exception or in a null User
     * that returns false.
     */
    public static boolean relogin(Context context, MobilityServiceProvider provider) {
        String user = Session.getInstance().getCustomer(context).getName();
        String pwd = UserPrefUtils.getEncryptedPassword(context);

        try {
            LoginUserResponse response = loginWithEncryptedPassword(context, provider, user, pwd);

            if (response.getLogin().getUser() != null) {
                UserPrefUtils.setSessionKey(context, response.getLogin().getSessionKey(), getSessionTimeout(context, provider));
                return true;
            }
        } catch (IOException | InvalidSessionException ex) {
            Session.getInstance().clearCustomer(context);
            throw new ConnectionException("Connection error occurred while user login", ex);
        } catch (XmlPullParserException e) {
            Session.getInstance().clearCustomer(context);
            throw new RuntimeException("Error occurred while user login", e);
        }

        Session.getInstance().clearCustomer(context);
        return false;
    }

    /**
     * Returns null when the provider has no charging service URI. The customer is translated back
     * into a User for the request. InvalidSessionException is left to the caller here, unlike in
     * the other methods of this class.
     */
    public static List<SoapCard> getCards(Context context, MobilityServiceProvider provider, Customer customer) throws InvalidSessionException {
        Uri uri = provider.getChargingServiceUri();

        if (uri != null) {
            try {
                MobileAppChargingServiceConnector connector = new MobileAppChargingServiceConnector(uri);
                return connector.getCards(context, CustomerTranslator.toUser(context, customer)).getCard().getTags();
            } catch (IOException ex) {
                throw new ConnectionException("Connection error occurred while getting tags", ex);
            } catch (XmlPullParserException e) {
                throw new RuntimeException("Error occurred while getting tags", e);
            }
        }

        return null;
    }

    /**
     * The session customer is cleared only after the service has answered, so a thrown error
     * leaves the local session as it was.
     */
    public static SoapLogout logout(Context context, MobilityServiceProvider provider, String userId) {
        Uri registerServiceUri = provider.getRegisterServiceUri();

        try {
            MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);

            LogoutUserResponse response = registerServiceConnector.logoutUser(context, userId);

            Session.getInstance().clearCustomer(context);

            return response.getLogout();

        } catch (IOException | InvalidSessionException ex) {
            throw new ConnectionException("Connection error occurred while user logout", ex);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error occurred while user logout", e);
        }
    }

    /**
     * Never throws: any failure, including building the connector, is logged and the default is
     * returned. A non-null response replaces the default with the server's value.
     */
    private static int getSessionTimeout(Context context, MobilityServiceProvider provider) {
        int timeout = DEFAULT_SESSION_TIMEOUT;
        Uri registerServiceUri = provider.getRegisterServiceUri();

        try {
            MobileAppRegisterServiceConnector registerServiceConnector = new MobileAppRegisterServiceConnector(registerServiceUri);
            SessionTimeoutResponse response = registerServiceConnector.getSessionTimeout(context);
            if (response != null) {
                 timeout = response.getSessionTimeout();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error while getting session timeout");
        }

        return timeout;
    }
}
