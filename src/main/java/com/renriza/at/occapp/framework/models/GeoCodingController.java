package com.renriza.at.occapp.framework.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.renriza.at.occapp.framework.domain.config.GeoSearchMethod;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Controller to resolve locations from location names.
 */
public class GeoCodingController {

	/**
	 * Returns a list of {@link GeoSearchResult}s matching the specified location name.
	 * 
	 * @param context Context
	 * @param locationName Full or partial location name.
	 * @param currentLocation Current GPS location.
	 * @param boundedResultsOnly true to get only results in geographic bounds, otherwise expand to worldwide search 
	 * @return List of matching locations.
	 */
	public static List<GeoSearchResult> filterLocationName(Context context, String locationName, Location currentLocation, boolean boundedResultsOnly) {

		Geocoder geocoder = new Geocoder(context);
		MobilityServiceProvider mobilityServiceProvider = OCCMobilityServiceProvider.getInstance();

		LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		// computeOffset takes meters, so the configured boundary is scaled by 1000; a boundary of
		// 5 gives 5000 m from the current location.
		double searchBoundary = OCCMobilityServiceProvider.getInstance().getSearchBoundary()*1000;
		// Headings 225 and 45 point to the south-west and north-east corners, so the box reaches
		// about searchBoundary/√2 along each axis: 5000 m gives about 3536 m north, south, east
		// and west.
		LatLng southwest = SphericalUtil.computeOffset(location, searchBoundary, 225);
		LatLng northeast = SphericalUtil.computeOffset(location, searchBoundary, 45);

		// The regex check sees the trimmed name, but the untrimmed name is what is sent to the
		// geocoder.
		String searchContext = getSearchContext( locationName.trim(), currentLocation, geocoder, mobilityServiceProvider );
		if (searchContext != null) {
			locationName = locationName + " " + searchContext;
		}

		List<GeoSearchResult> result = new ArrayList<>(5);
		try {
			// At most 5 results, limited to the box around the current location.
			List<Address> addresses = geocoder.getFromLocationName(locationName, 5, southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude);
			// The worldwide search runs only when the bounded search found nothing and the caller
			// allows leaving the bounds.
			if ((addresses == null || addresses.isEmpty()) && !boundedResultsOnly) {
				addresses = geocoder.getFromLocationName(locationName, 5);
			}
			if (addresses == null) {
				return result;
			}
			for (Address address : addresses) {
				result.add(toSearchResult(address));
			}
			return result;
		} catch (IOException e) {
			Log.i(GeoCodingController.class.getSimpleName(), "Search for locations failed", e);
			// Any geocoder I/O failure gives an empty, immutable list, so callers cannot add to
			// it, unlike the list returned on success.
			return Collections.emptyList();
		}
	}

	/**
	 * Picks text to append to the query. CurrentCountry takes priority over the regex map, and
	 * null means no context.
	 */
	private static String getSearchContext( String locationName, Location currentLocation, Geocoder geocoder, MobilityServiceProvider mobilityServiceProvider ) {
		if (mobilityServiceProvider.getGeoSearchMethod() == GeoSearchMethod.CurrentCountry) {
			return getLocationCountryName(currentLocation, geocoder);
		} else if (mobilityServiceProvider.getGeoSearchRegex() != null) {
			Map<String, String> searchContexts = mobilityServiceProvider.getGeoSearchRegex();
			for (String zipRegex : searchContexts.keySet()) {
				// Pattern.matches needs the whole name to match. The first matching key wins, in
				// the map's own iteration order.
				if (Pattern.matches(zipRegex, locationName)) {
					return searchContexts.get(zipRegex);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the country name for a geographic location.
	 * @param location Geographic location.
	 * @param geocoder Geocoder
	 * @return Country name, null if the location has no country name information.
	 */
	private static String getLocationCountryName(Location location, Geocoder geocoder) {
		try {
			// Up to 5 addresses are requested, but only the first country name is used.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0).getCountryName();
			}
		} catch (IOException e) {
			Log.i(GeoCodingController.class.getSimpleName(), "Resolving country name failed", e);
		}
		return null;
	}

	/**
	 * Returns a {@link GeoSearchResult} from a {@link android.location.Address}.
	 * @param address Address.
	 * @return GeoSearchResult created from address.
	 */
	private static GeoSearchResult toSearchResult(Address address) {
		GeoSearchResult result = new GeoSearchResult();
		if (address.hasLatitude()) {
			result.setLatitude(address.getLatitude());
		}
		if (address.hasLongitude()) {
			result.setLongitude(address.getLongitude());
		}
		result.setZip(address.getPostalCode());
		result.setLocationName(address.getFeatureName());
		StringBuilder addressLine = new StringBuilder();
		for (int ii = 0; ii <= address.getMaxAddressLineIndex(); ii++) {
			if (addressLine.length() > 0) {
				addressLine.append(", ");
			}
			addressLine.append(address.getAddressLine(ii));
		}
		result.setAddress(addressLine.toString());
		return result;
	}

}
