/*
 * Two boolean switches for EVSE id search, false until set, with no rule that links them.
 */
package com.renriza.at.occapp.framework.domain.config;

public class EvseIdSearchConfig {

    /**
     * Neither setter looks at the other field, so both may be true at once.
     */
    private boolean allStations;
    private boolean searchProviderOnly;


    public boolean isAllStations() {
        return allStations;
    }

    public void setAllStations(boolean allStations) {
        this.allStations = allStations;
    }

    public boolean isSearchProviderOnly() { return searchProviderOnly; }

    public void setSearchProviderOnly(boolean searchProviderOnly) { this.searchProviderOnly = searchProviderOnly; }

}
