package com.renriza.at.occapp.framework.domain.config;

public enum GeoSearchMethod {
    /**
     * The constant names are the accepted text, because valueOf matches case exactly.
     */
    Regex,              //search by Regex-Expression in place description, readout the country_code
    CurrentCountry      //searches for all stations in current country
}
