package com.renriza.at.occapp.framework.domain.config;

/**
 * Condition of a station filter as an SQL fragment over the columns of the station list query.
 */
public class StationFilterQuery {

    private String queryString;

    public String getQueryString() {
        return queryString;
    }
}
