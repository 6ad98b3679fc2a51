package com.renriza.at.occapp.framework.io.translators.soap;

import android.location.Location;

import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapFilter;
import com.renriza.at.occapp.framework.utils.GeoLocation;

import java.util.List;

/**
 * Builds the SOAP filter used to query charging stations.
 */
public class ChargingStationsFilterTranslator {

    /**
     * Builds a SOAP filter from the given providers and location.
     * @param providers filter, using the provided list, if it's not null
     * @param location filter, using the provided location and distance, if it's not null
     * @param km radius
     */
    public static SoapFilter toSoapFilter(List<ChargingStationProvider> providers, Location location, int km) {
        // If both arguments are null, an empty filter is returned.
        SoapFilter filter = new SoapFilter();

        // A null list and an empty list both add no provider criteria.
        if (providers != null) {
            for (ChargingStationProvider provider : providers) {
                filter.addChargingStationProvider(
                        ChargingStationProviderTranslator.toSoapChargingStationProvider(provider)
                );
            }
        }
        // km is used only here. Without a location, it is ignored.
        if (location != null) {
            // Get the bounding rectangle around the location, based on the
            // specified distance.
            GeoLocation[] gl = GeoLocation.getBoundingCoords(location, km);
            // Corner 0 of the bounding box sets latitude/longitude 1, and corner 1 sets
            // latitude/longitude 2.
            filter.setLatitude1(gl[0].getLatitudeInDegrees());
            filter.setLongitude1(gl[0].getLongitudeInDegrees());
            filter.setLatitude2(gl[1].getLatitudeInDegrees());
            filter.setLongitude2(gl[1].getLongitudeInDegrees());
        }

        return filter;
    }
}
