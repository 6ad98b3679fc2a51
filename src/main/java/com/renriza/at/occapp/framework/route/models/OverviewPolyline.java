/*
 * Gson-mapped holder that only exposes the string read from the JSON "points" key.
 */
package com.renriza.at.occapp.framework.route.models;

import com.google.gson.annotations.SerializedName;

public class OverviewPolyline {

    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
