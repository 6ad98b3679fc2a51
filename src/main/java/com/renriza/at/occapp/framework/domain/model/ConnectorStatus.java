package com.renriza.at.occapp.framework.domain.model;

import android.text.TextUtils;

import java.util.Locale;

public enum ConnectorStatus {
    NOCHARGE,
    NOTAVAILABLE,
    CHARGING,
    FINISHED,
    SUSPENDED,
    FAULT,
    WAITFORCHARGE,

    /**
     * Custom status for a charging session which corresponds to an expired reservation.
     */
    RESERVED,

    /**
     * Custom status for a connector which is not managed by the current mobility service
     * provider of the user.
     */
    UNMANAGED,

    CHARGINGSUSPENDED,

    AUTHENTICATING,

    AUTHENTICATIONOK,

    AUTHENTICATIONFAILED,

    FINISHEDSUSPENDED,

    /**
     * The current charging station status could not be retrieved from the server.
     */
    CANNOT_BE_RETRIEVED,

    /**
     * Custom status for an unknown status from the coop layer.
     */
    UNKNOWN,

    /**
     * Custom status for blocked connectors.
     */
    BLOCKED,

    /**
     * Charging station available.
     */
    AVAILABLE,

    /**
     * Charging station unavailable.
     */
    UNAVAILABLE,

    /**
     * Charging station/EVSE is in use.
     */
    OCCUPIED,

    /**
     * Charging station is not functioning.
     */
    OUT_OF_SERVICE,

    /**
     * EVSE could not be found.
     */
    EVSE_NOT_FOUND;

    /**
     * Null or empty input gives UNKNOWN. Other text is matched without regard to case, so
     * "charging" gives CHARGING. Any unmatched name, such as "finished_suspended", throws
     * IllegalArgumentException instead of falling back to UNKNOWN.
     */
    public static ConnectorStatus fromString(String value) {
        ConnectorStatus connectorStatus;
        if (TextUtils.isEmpty(value)) {
            connectorStatus  = ConnectorStatus.UNKNOWN;
        } else {
            // The fixed Locale.US keeps upper-casing the same on every device locale.
            connectorStatus = ConnectorStatus.valueOf(value.toUpperCase(Locale.US));
        }
        return connectorStatus;
    }
}
