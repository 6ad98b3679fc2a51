/*
 * Holds two map display settings: whether roaming markers are used, and which
 * OfflineStationDisplayMode applies to offline stations.
 */
package com.renriza.at.occapp.framework.domain.config;

public class StationMapDisplayConfig {

    private boolean useRoamingMarker;
    /**
     * Null until set, which matches none of the three modes, so callers must choose their own
     * fallback.
     */
    private OfflineStationDisplayMode offlineStationDisplayType;

    public boolean isUseRoamingMarker() {
        return useRoamingMarker;
    }

    public void setUseRoamingMarker(boolean useRoamingMarker) {
        this.useRoamingMarker = useRoamingMarker;
    }

    public OfflineStationDisplayMode getOfflineStationDisplayType() {
        return offlineStationDisplayType;
    }

    public void setOfflineStationDisplayType(OfflineStationDisplayMode offlineStationDisplayType) {
        this.offlineStationDisplayType = offlineStationDisplayType;
    }
}
