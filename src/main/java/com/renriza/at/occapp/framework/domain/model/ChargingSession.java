/*
 * Holds the state of one charging process: the provider, station, connector and EVSE it belongs
 * to, plus live values such as start time, energy, power and connector status. Elapsed time in
 * milliseconds is computed from the start time when the status-based constructor runs, and again
 * when the status changes away from CHARGING. Otherwise getDuration returns the last computed
 * value.
 */
package com.renriza.at.occapp.framework.domain.model;

import java.util.Date;

/** Stores information about an ongoing charging process */
public class ChargingSession {
    private static final double KILO = 1000.0;

    private Date mSessionStartTime = null;
    private long mEnergyUsed = 0;
    private ConnectorStatus mConnectorStatus = ConnectorStatus.UNKNOWN;
    private int mPower = 0;
    private long mDuration = 0;

    /**
     * Specifies the profile of the charging station
     */
    private ChargingStationProvider mStationProvider;

    /**
     * Station key
     */

    private String mStationKey;

    /**
     * Connector key
     */

    private int mConnectorKey;

    /**
     * EvseId
     */

    private String mEvseId;

    public ChargingSession(ChargingStationProvider provider, String stationKey, int connectorKey) {
        mStationProvider = provider;
        mStationKey = stationKey;
        mConnectorKey = connectorKey;
    }

    public ChargingSession(ChargingStationProvider provider, String stationKey, int connectorKey,
                           String evseId) {
        mStationProvider = provider;
        mStationKey = stationKey;
        mConnectorKey = connectorKey;
        mEvseId = evseId;
    }


    /**
     * Builds a session from live status data only; provider, station key and EVSE id stay null and
     * the connector key stays 0. Duration is measured against the current clock, and it stays 0
     * when no start time is given.
     */
    public ChargingSession(Date sessionStartTime, long energyUsed, ConnectorStatus connectorStatus,
                           int power) {
        mSessionStartTime = sessionStartTime;
        mEnergyUsed = energyUsed;
        mConnectorStatus = connectorStatus;
        mPower = power;
        if (mSessionStartTime != null) {
            mDuration = System.currentTimeMillis() - mSessionStartTime.getTime();
        }
    }

    public Date getSessionStartTime() {
        return mSessionStartTime;
    }

    public void setSessionStartTime(Date startTime) {
        mSessionStartTime = startTime;
    }

    public long getEnergyUsed() {
        return mEnergyUsed;
    }

    public void setEnergyUsed(long energyUsed) {
        mEnergyUsed = energyUsed;
    }

    public ConnectorStatus getConnectorStatus() {
        return mConnectorStatus;
    }

    public void setConnectorStatus(ConnectorStatus connectorStatus) {
        // The clock is read only while the status being replaced is CHARGING, so duration stops
        // growing once charging ends. With start time t, setting FINISHED at t + 1,800,000 ms
        // gives 1,800,000, and later status changes leave that value. Changing the start time
        // alone never recomputes it.
        if (ConnectorStatus.CHARGING.equals(mConnectorStatus) && mSessionStartTime != null) {
            mDuration = System.currentTimeMillis() - mSessionStartTime.getTime();
        }
        mConnectorStatus = connectorStatus;
    }

    public int getPower() {
        return mPower;
    }

    public void setPower(int power) {
        mPower = power;
    }

    public ChargingStationProvider getChargingStationProvider() {
        return mStationProvider;
    }

    public void setChargingStationProvider(ChargingStationProvider provider) {
        mStationProvider = provider;
    }

    public String getStationKey() {
        return mStationKey;
    }

    public void setStationKey(String key) {
        mStationKey = key;
    }

    public int getConnectorKey() {
        return mConnectorKey;
    }

    public void setConnectorKey(int key) {
        mConnectorKey = key;
    }

    public String getEvseId() {
        return mEvseId;
    }

    public void setEvseId(String evseId) {
        this.mEvseId = evseId;
    }

    public long getDuration() {
        return mDuration;
    }

    public double getEnergyLoadedInKWh() {
        // Divides by 1000, so an energy value of 12500 becomes 12.5.
        return ((double) mEnergyUsed) / KILO;
    }
}
