/*
 * Converts between the SOAP User and the domain Customer, keeping the contract key encrypted
 * inside the Customer and in plain form in the User. Both directions build the key and IV from the
 * same raw resources with the same arguments, so a value encrypted by fromUser can be decrypted by
 * toUser. The ciphertext is carried as a Base64 string, and mobility provider conversion is
 * delegated to MobilityProviderTranslator.
 */
package com.renriza.at.occapp.framework.io.translators.soap;

import android.content.Context;
import android.util.Base64;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.commons.utils.CryptoUtils;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.io.connectors.model.SoapMobilityProvider;
import com.renriza.at.occapp.framework.io.connectors.model.User;

public class CustomerTranslator {

	/**
	 * Returns the model representation of a user object, with the contract key encrypted.
	 */
	public static Customer fromUser(Context context, User user) {
		// A null user, contract key or mobility provider yields null rather than a partly filled
		// Customer.
		if (user != null && user.getContractKey() != null && user.getMobilityProvider() != null) {

			String encryptedContractKey = encryptContractKey(context, user.getContractKey());
			Customer customer = new Customer(encryptedContractKey);
			customer.setMobilityProvider(MobilityProviderTranslator.fromSoapMobilityProvider(user.getMobilityProvider()));
			
			return customer;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the SOAP representation of a customer object, with the contract key decrypted.
	 */
	public static User toUser(Context context, Customer customer) {
		
		// The customer and its mobility provider must be non-null; nothing checks this, so a null
		// throws NullPointerException.
		SoapMobilityProvider soapMobilityProvider = MobilityProviderTranslator.toSoapMobilityProvider(customer.getMobilityProvider());
		String decryptedContractKey = decryptContractKey(context, customer.getContractKey());
		User user = new User(decryptedContractKey, soapMobilityProvider);
		
		return user;
	}
	
	private static String encryptContractKey(Context context, String value) { 
		byte[] key = CryptoUtils.extract(context, R.raw.c, 40, 
				16, R.raw.d);		
		byte[] iv = CryptoUtils.extract(context, R.raw.e, 40, 
				16, R.raw.f);
		
		byte[] cipherText = CryptoUtils.encrypt(key, iv, value);
		// Base64.DEFAULT inserts line breaks into long output; decryptContractKey decodes with the
		// same flag, which accepts them.
		String encryptedContractKey = new String(Base64.encode(cipherText, Base64.DEFAULT));
		
		return encryptedContractKey;
	}
	
	private static String decryptContractKey(Context context, String value) { 
		byte[] key = CryptoUtils.extract(context, R.raw.c, 40, 
				16, R.raw.d);		
		byte[] iv = CryptoUtils.extract(context, R.raw.e, 40, 
				16, R.raw.f);
		
		byte[] cipherText = Base64.decode(value, Base64.DEFAULT);
		String plaintext = CryptoUtils.decrypt(key, iv, cipherText);
		
		return plaintext;
	}
}
