package com.renriza.at.occapp.framework.io.translators.soap;

import com.renriza.at.occapp.framework.domain.model.MobilityProvider;
import com.renriza.at.occapp.framework.io.connectors.model.SoapMobilityProvider;

/**
 * Maps mobility providers between the model and SOAP types.
 */
public class MobilityProviderTranslator {

	/**
	 * Returns the model object representation of a SoapMobilityProvider object.
	 */
	public static MobilityProvider fromSoapMobilityProvider(SoapMobilityProvider soapMobilityProvider) {
		// Both constructors take name first and country code second. A null argument throws
		// NullPointerException.
		return new MobilityProvider(soapMobilityProvider.getName(), soapMobilityProvider.getCountryCode());
	}
	
	/**
	 * Returns the SOAP representation of a mobilityProvider object.
	 */
	public static SoapMobilityProvider toSoapMobilityProvider(MobilityProvider mobilityProvider) {
		return new SoapMobilityProvider(mobilityProvider.getName(), mobilityProvider.getCountryCode());
	}
}
