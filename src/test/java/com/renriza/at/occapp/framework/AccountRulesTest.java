/*
 * Robolectric checks of account handling on the app context. Password encryption depends on both
 * the password and the pair of key resources. A customer survives translation from and back to the
 * SOAP user, with a preferences round trip in between. A session key stays valid for 90 percent of
 * its timeout.
 */
package com.renriza.at.occapp.framework;

import static org.junit.Assert.*;

import android.content.Context;

import com.renriza.at.occapp.framework.commons.utils.CryptoUtils;
import com.renriza.at.occapp.framework.commons.utils.PasswordEncrypter;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.io.connectors.model.SoapMobilityProvider;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Account rules: password encryption, customer translation, session validity. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordEncryptionIsStableForTheSameInputAndKeyFiles() {
        // The key material comes from two raw resources through CryptoUtils.extract. Equal inputs
        // must give equal output, so the encryption is deterministic. Changing either the password
        // or the resource pair must change the result.
        String once = PasswordEncrypter.encrypt("secret123", CryptoUtils.extract(context, R.raw.a, 16, 14, R.raw.b));
        assertEquals(once, PasswordEncrypter.encrypt("secret123", CryptoUtils.extract(context, R.raw.a, 16, 14, R.raw.b)));
        assertNotEquals(once, PasswordEncrypter.encrypt("secret124", CryptoUtils.extract(context, R.raw.a, 16, 14, R.raw.b)));
        assertNotEquals(once, PasswordEncrypter.encrypt("secret123", CryptoUtils.extract(context, R.raw.c, 16, 14, R.raw.d)));
        assertFalse(once.contains("secret"));
    }

    @Test
    public void customerDataRoundTripsThroughTheTranslatorAndThePreferences() {
        // The translated customer must not keep the contract key as given, yet toUser below must
        // give the original back.
        Customer customer = CustomerTranslator.fromUser(context, new User("AT-VIE-C00001", new SoapMobilityProvider("Wien Energie", "AT")));
        assertNotEquals("kept encrypted", "AT-VIE-C00001", customer.getContractKey());
        customer.setName("anna");
        UserPrefUtils.saveCustomer(context, customer, true);
        Customer loaded = UserPrefUtils.loadCustomer(context);
        // The saved and loaded customers are compared with Customer.equals, so every field it
        // compares must survive the preferences.
        assertEquals(customer, loaded);
        User back = CustomerTranslator.toUser(context, loaded);
        assertEquals("AT-VIE-C00001", back.getContractKey());
        assertEquals("Wien Energie", back.getMobilityProvider().getName());
        assertEquals("AT", back.getMobilityProvider().getCountryCode());
        // Without a mobility provider the translator returns null rather than a customer.
        assertNull(CustomerTranslator.fromUser(context, new User("AT-VIE-C00001", null)));
    }

    @Test
    public void sessionKeyIsValidFor90PercentOfTheTimeout() {
        // Timestamps taken before and after the call bracket the stored end, so the time the call
        // takes does not matter.
        long before = new Date().getTime();
        UserPrefUtils.setSessionKey(context, "key", 600000);
        long after = new Date().getTime();
        long end = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getLong("sesion_validation_end", 0);
        // A 600000 ms timeout must store an end 540000 ms after the call, which is 90 percent of
        // the timeout.
        assertTrue(end >= before + 540000 && end <= after + 540000);
        assertTrue(UserPrefUtils.isSessionKeyValid(context));
        // A zero timeout leaves no valid window, so the key reads as invalid straight away.
        UserPrefUtils.setSessionKey(context, "key", 0);
        assertFalse(UserPrefUtils.isSessionKeyValid(context));
    }
}
