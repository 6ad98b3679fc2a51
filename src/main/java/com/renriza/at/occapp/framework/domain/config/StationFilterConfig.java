/*
 * Pairs a filter key with a platform query object and exposes that query's string through a
 * null-tolerant shortcut.
 */
package com.renriza.at.occapp.framework.domain.config;

/**
 * Station filter, read from the configuration file for use on the map
 */
public class StationFilterConfig {

    private String filterKey;
    /**
     * Null until set, and getFilterQuery checks it before use.
     */
    private StationFilterQuery android;


    public String getFilterKey() { return filterKey; }

    public void setFilterKey(String filterKey) { this.filterKey = filterKey; }

    public StationFilterQuery getAndroid() { return android; }

    public void setAndroid(StationFilterQuery android) { this.android = android; }

    /**
     * Returns null when no query object is set; otherwise it passes through the result of
     * getQueryString from the stored StationFilterQuery.
     */
    public String getFilterQuery(){
        if(android == null){
            return null;
        }
        return android.getQueryString();
    }
}
