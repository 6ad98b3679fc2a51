/*
 * Groups the initial map position settings and the station display settings for the map into one
 * object.
 */
package com.renriza.at.occapp.framework.domain.config;

public class MapConfig {

    /**
     * Null until set, and the same holds for stationMapDisplay.
     */
    private InitialMapConfig initialMapPosition;
    private StationMapDisplayConfig stationMapDisplay;

    public InitialMapConfig getInitialMapPosition() {
        return initialMapPosition;
    }

    public void setInitialMapPosition(InitialMapConfig initialMapPosition) {
        this.initialMapPosition = initialMapPosition;
    }

    public StationMapDisplayConfig getStationMapDisplay() {
        return stationMapDisplay;
    }

    public void setStationMapDisplay(StationMapDisplayConfig stationMapDisplay) {
        this.stationMapDisplay = stationMapDisplay;
    }
}
