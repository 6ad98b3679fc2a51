package com.renriza.at.occapp.framework.domain.config;

/**
 *  types of how offline stations are handled on map
 *
 */
public enum OfflineStationDisplayMode {
    /**
     * None is an explicit choice. An unset offlineStationDisplayType field is null instead, so
     * callers must handle both.
     */
    None,                   //do not display offline stations
    OperatorStationsOnly,   //display only offline stations of own operator;
    AllStations             //display all offline stations
}
