/*
 * Gson-mapped route that carries only the nested polyline object read from the JSON
 * "overview_polyline" key.
 */
package com.renriza.at.occapp.framework.route.models;

import com.google.gson.annotations.SerializedName;

public class Route {

    @SerializedName("overview_polyline")
    private OverviewPolyline overviewPolyline;

    public OverviewPolyline getOverviewPolyline() {
        return overviewPolyline;
    }

}
