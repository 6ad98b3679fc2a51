/*
 * Keeps the signed-in customer, login credentials and session state in a private preferences file
 * named user_pref. saveCustomer and loadCustomer round-trip the contract key, name and mobility
 * provider; saveCredentials stores the user and encrypted password, then the session key through
 * setSessionKey, which computes a session end with renewValidationEnd. isSessionKeyValid compares
 * that stored end with the current time. saveCustomer(null) and forgetCustomer both wipe the whole
 * file, with forgetCustomer carrying over a remembered username.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityProvider;

import java.util.Date;

/**
 * Manages user related shared preferences.
 */
public class UserPrefUtils {
    private static final String USER_PREF_FILE = "user_pref";
    private static final String CUSTOMER_CONTRACT_KEY = "customer_contract_key";
    private static final String CUSTOMER_NAME = "customer_name";
    private static final String CUSTOMER_MOBILITY_PROVIDER_NAME = "customer_mobility_provider_name";
    private static final String CUSTOMER_MOBILITY_PROVIDER_COUNTRY_CODE = "customer_mobility_provider_country_code";
    private static final String CUSTOMER_USERNAME = "customer_username";
    private static final String CUSTOMER_ENCRYPTED_PASSWORD = "customer_encrypted_password";
    private static final String SESSION_KEY = "session_key";
    private static final String SESSION_TIMEOUT = "session_timeout";
    private static final String SESSION_VALIDATION_END = "sesion_validation_end";
    private static final String REMEMBER_LOGIN = "remember_login";
    private static final String LAST_USERNAME_USED = "last_username";
    /**
     * Shortens every session to 90% of its stored timeout, so the key counts as invalid before the
     * full timeout has passed.
     */
    private static final double SESSION_TIMEOUT_MODIFIER = 0.9;

    /**
     * Null when the Context is null; every caller turns that into a no-op or a default value.
     */
    private static SharedPreferences getUserPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(USER_PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void saveCustomer(Context context, Customer customer, boolean rememberLogin) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }

        // A null customer clears the entire file, including credentials, session data and the
        // remember-login settings.
        if (customer == null) {
            prefs.edit().clear().apply();
        } else {
            // getMobilityProvider() must be non-null here, since both provider fields are read
            // from it.
            prefs.edit()
                    .putString(CUSTOMER_CONTRACT_KEY, customer.getContractKey())
                    .putString(CUSTOMER_NAME, customer.getName())
                    .putString(CUSTOMER_MOBILITY_PROVIDER_NAME, customer.getMobilityProvider().getName())
                    .putString(CUSTOMER_MOBILITY_PROVIDER_COUNTRY_CODE, customer.getMobilityProvider().getCountryCode())
                    .apply();
            // The remember flag decides the default username: the customer's name when true, an
            // empty string when false, which overwrites any earlier remembered name.
            setRememberLogin(context, rememberLogin);
            if (rememberLogin) {
                setDefaultUsername(context, customer.getName());
            } else {
                setDefaultUsername(context, "");
            }
        }
    }

    private static void setDefaultUsername(Context context, String username) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(LAST_USERNAME_USED, username).apply();
    }

    public static String getDefaultUsername(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        return prefs != null ? prefs.getString(LAST_USERNAME_USED, null) : null;
    }

    public static boolean getRememberLogin(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        return prefs != null && prefs.getBoolean(REMEMBER_LOGIN, false);
    }

    private static void setRememberLogin(Context context, boolean rememberLogin) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(REMEMBER_LOGIN, rememberLogin).apply();
    }

    public static void saveCredentials(Context context, String user, String encryptedPassword, String sessionKey, int validation) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        // validation is passed on to setSessionKey as the session timeout.
        prefs.edit().putString(CUSTOMER_USERNAME, user).putString(CUSTOMER_ENCRYPTED_PASSWORD, encryptedPassword).apply();
        setSessionKey(context, sessionKey, validation);
    }

    /**
     * True once any encrypted password was saved, even an empty one; it becomes false again only
     * when the file is cleared.
     */
    public static boolean hasPassword(Context context) {
        return getEncryptedPassword(context) != null;
    }

    public static String getEncryptedPassword(Context context) {
        SharedPreferences prefs = getUserPreferences(context);

        return prefs != null ? prefs.getString(CUSTOMER_ENCRYPTED_PASSWORD, null) : null;
    }

    public static boolean isSessionKeyValid(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return false;
        }

        // 0 is both the default and the never-set marker, so a session with no computed end is
        // invalid.
        long validationEnd = prefs.getLong(SESSION_VALIDATION_END, 0);
        if (validationEnd == 0) {
            return false;
        }
        // The end must be strictly later than now; an end equal to the current millisecond counts
        // as expired.
        return validationEnd > new Date().getTime();
    }

    public static String getSessionKey(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        return prefs != null ? prefs.getString(SESSION_KEY, null) : null;
    }

    public static void setSessionKey(Context context, String sessionKey, int timeout) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        // The timeout must be saved before renewValidationEnd, which reads it back from the file;
        // apply updates the in-memory values at once, so that read sees the new timeout.
        prefs.edit().putString(SESSION_KEY, sessionKey).putInt(SESSION_TIMEOUT, timeout).apply();
        renewValidationEnd(context);
    }

    public static void renewValidationEnd(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        // The timeout is treated as milliseconds because it is added to a millisecond clock.
        // Example: a timeout of 600000 gives round(540000.0) = 540000 ms, so the session ends nine
        // minutes from now. With no stored timeout the end equals now and later checks read the
        // session as expired.
        int timeout = prefs.getInt(SESSION_TIMEOUT, 0);
        long nowInMs = new Date().getTime();
        long durationInMs = Math.round(timeout * SESSION_TIMEOUT_MODIFIER);
        long validationEnd = nowInMs + durationInMs;
        prefs.edit().putLong(SESSION_VALIDATION_END, validationEnd).apply();
    }

    public static void forgetCustomer(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        if (prefs == null) {
            return;
        }
        // The remember flag and username must be read before the clear below erases them.
        boolean rememberLogin = getRememberLogin(context);
        String username = null;
        if (rememberLogin) {
            username = getDefaultUsername(context);
        }
        prefs.edit().clear().apply();
        // username is null when remembering is off or no name was saved; an empty stored name
        // still counts and is restored. Example: remember on with last username user1 leaves only
        // last_username user1 and remember_login true after the clear.
        if (username != null) {
            setDefaultUsername(context, username);
            setRememberLogin(context, rememberLogin);
        }
    }

    public static Customer loadCustomer(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // The contract key's presence marks a saved customer; the remaining fields may still read
        // as null.
        if (prefs == null || !prefs.contains(CUSTOMER_CONTRACT_KEY)) {
            return null;
        }

        String contractKey = prefs.getString(CUSTOMER_CONTRACT_KEY, null);
        String name = prefs.getString(CUSTOMER_NAME, null);
        String mobilityProviderName = prefs.getString(CUSTOMER_MOBILITY_PROVIDER_NAME, null);
        String mobilityProviderCountryCode = prefs.getString(
                CUSTOMER_MOBILITY_PROVIDER_COUNTRY_CODE, null);
        MobilityProvider mobilityProvider = new MobilityProvider(mobilityProviderName,
                mobilityProviderCountryCode);

        Customer customer = new Customer(contractKey);
        customer.setName(name);
        customer.setMobilityProvider(mobilityProvider);
        return customer;
    }
}
