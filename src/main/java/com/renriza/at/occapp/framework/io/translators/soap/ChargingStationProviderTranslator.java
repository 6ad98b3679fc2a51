package com.renriza.at.occapp.framework.io.translators.soap;

import android.net.Uri;

import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;

/**
 * Converts between the SOAP and model charging station provider types.
 */
public class ChargingStationProviderTranslator {

    /**
     * Returns the model object representation of a SoapChargingStationProvider object.
     * @param serviceUri charging service URI, set only if it's not null
     */
    public static ChargingStationProvider fromSoapChargingStationProvider(
            SoapChargingStationProvider soapChargingStationProvider, String serviceUri) {
        // The model constructor takes country code first and name second. A null SOAP provider
        // throws NullPointerException.
        ChargingStationProvider provider = new ChargingStationProvider(
                soapChargingStationProvider.getCountryCode(),
                soapChargingStationProvider.getName()
        );
        if (serviceUri != null) {
            // Left unset when serviceUri is null, so callers must allow a null charging service
            // URI.
            provider.setChargingServiceUri(Uri.parse(serviceUri));
        }
        return provider;
    }

    /**
     * Returns the SOAP representation of a ChargingStationProvider object.
     */
    public static SoapChargingStationProvider toSoapChargingStationProvider(ChargingStationProvider chargingStationProvider) {
        // Same argument order here: country code, then name.
        return new SoapChargingStationProvider(
                chargingStationProvider.getCountryCode(),
                chargingStationProvider.getName()
        );
    }
}
