/*
 * Holds the filter part of a charging-station search, either a single station key or a radius
 * around a centre point with an optional minimum update time, and renders it as a JSON object.
 * toJson writes only the fields that were set, so the empty constructor yields {}.
 */
package com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterParameters
{
    private boolean distinct;
    private String stationKey;
    private Integer radius;
    private Float coordinateCenterLat;
    private Float coordinateCenterLon;
    private String latestDataUpdate;

    public FilterParameters(String stationKey, boolean distinct)
    {
        this.stationKey = stationKey;
        this.distinct = distinct;
    }

    /**
     * lastUpdate is seconds since the epoch; zero or below leaves latestDataUpdate unset.
     * Multiplying by 1000L widens to long first, so large second counts do not overflow int. For
     * example, 86400 becomes 1970-01-02T00:00:00Z, formatted in UTC with a literal Z suffix.
     */
    public FilterParameters(int radius, float coordinateCenterLat, float coordinateCenterLon, boolean distinct, int lastUpdate)
    {
        this.radius = radius;
        this.coordinateCenterLat = coordinateCenterLat;
        this.coordinateCenterLon = coordinateCenterLon;
        this.distinct = distinct;
        if (lastUpdate > 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date sourceUpdate = new Date(lastUpdate *1000L );
            latestDataUpdate = sdf.format(sourceUpdate);
        }
    }

    public FilterParameters()
    {
    }

    public JSONObject toJson()throws JSONException
    {
        JSONObject filterParametersJson = new JSONObject();
        // distinct is written only when true, so false is expressed by its absence.
        if(distinct)
        {
            filterParametersJson.put("distinct", distinct);
        }

        // A null or empty station key is omitted.
        if(!TextUtils.isEmpty(stationKey))
        {
            filterParametersJson.put("stationKey", stationKey);
        }

        if(radius != null)
        {
            filterParametersJson.put("radius", radius);
        }

        if(coordinateCenterLat != null)
        {
            filterParametersJson.put("coordinateCenterLat", coordinateCenterLat);
        }

        if(coordinateCenterLon != null)
        {
            filterParametersJson.put("coordinateCenterLon", coordinateCenterLon);
        }

        if(latestDataUpdate != null)
        {
            filterParametersJson.put("latestDataUpdate", latestDataUpdate);
        }

        return filterParametersJson;
    }
}
