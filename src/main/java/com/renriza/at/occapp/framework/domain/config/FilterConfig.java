/*
 * Groups map filter settings: an array of connector filter strings and a list of
 * StationFilterConfig entries.
 */
package com.renriza.at.occapp.framework.domain.config;

import java.util.List;

public class FilterConfig {

    //OccFilters
    private String[] connectorFilters;
    //PlugFilters
    private List<StationFilterConfig> stationFilters;

    /**
     * Returns the array itself, not a copy, so writing into its elements changes this config. The
     * value is null until set.
     */
    public String[] getConnectorFilters() { return connectorFilters; }

    public void setConnectorFilters(String[] connectorFilters) { this.connectorFilters = connectorFilters; }

    public List<StationFilterConfig> getStationFilters() { return stationFilters; }

    public void setStationFilters(List<StationFilterConfig> stationFilters) { this.stationFilters = stationFilters; }
}
