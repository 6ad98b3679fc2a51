package com.renriza.at.occapp.framework.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;

public class ChargingStationUtil {

    /**
     * Example: "Main", "5", "Town" gives "Main, 5 Town"; the comma is added only after a street.
     */
    public static String getStationAddress(@Nullable final String street, @Nullable final String housenumber,
                                           @Nullable final String city) {

        String out = "";
        if (!TextUtils.isEmpty(street)) {
            out = out + street;
        }
        if (!TextUtils.isEmpty(out)) {
            out = out + ", ";
        }
        if (!TextUtils.isEmpty(housenumber)) {
            out = out + housenumber + " ";
        }
        if (!TextUtils.isEmpty(city)) {
            out = out + city;
        }
        return out;
    }

    /**
     * counts the connectors on this charging station that can be used / are available
     * @param chargingStation
     * @return the number of available connectors
     */
    public static int getNumAvailableConnectors(final SoapChargingStation chargingStation) {
        int count = 0;
        for (ChargingStationConnectorData connector : chargingStation.getConnectors().getConnectors()) {
            // Only connectors whose status is exactly "nocharge" are counted.
            if (connector.getStatus().equals("nocharge")) {
                count++;
            }
        }
        return count;
    }

    /**
     * this function rounds stations that have a MaxPower of 3.68 and 3.7 to 3.7.
     * all other values will be floored.
     * @param maxPower
     * @return the rounded value
     */
    public static double roundMaxPower(final Double maxPower) {
        // Exact double comparison, so only these two literal values map to 3.7; e.g. 11.9 floors
        // to 11.0.
        if (maxPower == 3.68 || maxPower == 3.7) {
            return 3.7;
        }
        return Math.floor(maxPower);
    }
}
