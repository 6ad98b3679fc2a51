/*
 * Describes a charging station: its key and provider, which never change, its connector keys, and
 * the charging methods it supports. It is parcelled so it can be passed between Android
 * components. writeToParcel and the private Parcel constructor share one field order: key,
 * provider, connector keys, method names, phone number.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChargingStationInfo implements Parcelable {
    private final String mStationKey;
    private final ChargingStationProvider mProvider;
    private ArrayList<Integer> mConnectorKeys;
    private String mPhoneNumber;

    private Set<ChargingMethodType> mChargingMethods;

    public ChargingStationInfo(String stationKey, ChargingStationProvider provider) {
        mStationKey = stationKey;
        mProvider = provider;
        mConnectorKeys = new ArrayList<>();
        mChargingMethods = new HashSet<>();
    }

    public String getStationKey() {
        return mStationKey;
    }

    public ChargingStationProvider getProvider() {
        return mProvider;
    }

    /**
     * Stores the given list itself, and getConnectorKeys returns that same list, so later changes
     * made by either side are visible here.
     */
    public void setConnectorKeys(ArrayList<Integer> connectorKeys) {
        mConnectorKeys = connectorKeys;
    }

    public ArrayList<Integer> getConnectorKeys() {
        return mConnectorKeys;
    }

    /**
     * Only ever adds OCC; passing false leaves an earlier true in place.
     */
    public void setSupportOCC(boolean supported) {
        if (supported) {
            mChargingMethods.add(ChargingMethodType.OCC);
        }
    }

    public boolean isSupportedOCC() {
        return mChargingMethods.contains(ChargingMethodType.OCC);
    }

    public boolean hasMultipleConnectors() {
        // True only for two or more keys; a null list or a single key gives false.
        return mConnectorKeys != null && mConnectorKeys.size() > 1;
    }

    public static final Parcelable.Creator<ChargingStationInfo> CREATOR
            = new Parcelable.Creator<ChargingStationInfo>() {
        @Override
        public ChargingStationInfo createFromParcel(Parcel in) {
            return new ChargingStationInfo(in);
        }

        @Override
        public ChargingStationInfo[] newArray(int size) {
            return new ChargingStationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStationKey);
        dest.writeParcelable(mProvider, flags);
        dest.writeList(mConnectorKeys);

        // The set is written as a list of enum names, because names can be turned back into
        // constants when the set is rebuilt.
        List<String> chargingMethodStringList = new ArrayList<>();
        for (ChargingMethodType type : mChargingMethods) {
            chargingMethodStringList.add(type.name());
        }

        dest.writeStringList(chargingMethodStringList);
        dest.writeString(mPhoneNumber);
    }

    private ChargingStationInfo(Parcel in) {
        mStationKey = in.readString();
        mProvider = in.readParcelable(ChargingStationProvider.class.getClassLoader());
        mConnectorKeys = new ArrayList<>();
        in.readList(mConnectorKeys, Integer.class.getClassLoader());

        List<String> chargingMethodStringList = new ArrayList<>();
        in.readStringList(chargingMethodStringList);
        mChargingMethods = new HashSet<>();

        for (String s : chargingMethodStringList) {
            // An unknown name makes valueOf throw, so the parcel must have been written with the
            // same enum constants.
            mChargingMethods.add(ChargingMethodType.valueOf(s));
        }

        mPhoneNumber = in.readString();
    }
}
