/*
 * Gson-mapped Directions response holding the route list read from the JSON "routes" key and the
 * response's status string.
 */
package com.renriza.at.occapp.framework.route.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DirectionsModel {

    @SerializedName("routes")
    private List<Route> routeList;

    private String status;

    public List<Route> getRouteList() {
        return routeList;
    }

    public String getStatus() {
        return status;
    }
}
