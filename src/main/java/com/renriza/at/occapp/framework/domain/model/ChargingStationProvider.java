/*
 * Identifies a charging station provider by country code and name, with an optional charging
 * service URI; hasChargingServiceUrl reports whether that URI has been set. It is Parcelable so it
 * can travel inside ChargingStationInfo. The private Parcel constructor must read country code,
 * name and URI in the order writeToParcel writes them.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ChargingStationProvider implements Parcelable {
    private String mCountryCode;
    private String mName;
    private Uri mChargingServiceUri;

    public ChargingStationProvider(String countryCode, String name) {
        mCountryCode = countryCode;
        mName = name;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getName() {
        return mName;
    }

    public void setChargingServiceUri(Uri uri) {
        mChargingServiceUri = uri;
    }

    public Uri getChargingServiceUri() {
        return mChargingServiceUri;
    }

    public boolean hasChargingServiceUrl() {
        return mChargingServiceUri != null;
    }

    public static final Parcelable.Creator<ChargingStationProvider> CREATOR
            = new Parcelable.Creator<ChargingStationProvider>() {
        @Override
        public ChargingStationProvider createFromParcel(Parcel in) {
            return new ChargingStationProvider(in);
        }

        @Override
        public ChargingStationProvider[] newArray(int size) {
            return new ChargingStationProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountryCode);
        dest.writeString(mName);
        // The URI may be null; writeParcelable records null and readParcelable returns null for
        // it, so an unset URI stays unset after the round trip.
        dest.writeParcelable(mChargingServiceUri, flags);
    }

    private ChargingStationProvider(Parcel in) {
        mCountryCode = in.readString();
        mName = in.readString();
        mChargingServiceUri = in.readParcelable(Uri.class.getClassLoader());
    }
}
