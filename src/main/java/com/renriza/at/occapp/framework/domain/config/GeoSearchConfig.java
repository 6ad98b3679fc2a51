/*
 * Holds geo search settings: an enable switch, a GeoSearchMethod, a string-to-string regex map and
 * an int boundary, all with plain accessors.
 */
package com.renriza.at.occapp.framework.domain.config;

import java.util.Map;

public class GeoSearchConfig {

    private boolean enabled;
    private GeoSearchMethod method;
    /**
     * Null until set. The map is stored and returned by reference, so edits through the getter
     * change this config.
     */
    private Map<String,String> regex;
    /**
     * Reads 0 until set, and no range check is applied.
     */
    private int searchBoundary;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public GeoSearchMethod getMethod() {
        return method;
    }

    public void setMethod(GeoSearchMethod method) {
        this.method = method;
    }

    public Map<String, String> getRegex() {
        return regex;
    }

    public void setRegex(Map<String, String> regex) {
        this.regex = regex;
    }

    public int getSearchBoundary() { return searchBoundary; }

    public void setSearchBoundary(int searchBoundary) { this.searchBoundary = searchBoundary; }
}
