/*
 * Composes station and geo marker images from stacked layers: a tinted pin, a circle, then a geo
 * icon or a tinted station icon with optional roaming and offline overlays. getMarkerIconKey has
 * to encode exactly the choices getMarkerIcons makes, because the base class caches the finished
 * marker under that key and a mismatch would return the wrong image. Colors are read from
 * resources once, in the constructor.
 */
package com.renriza.at.occapp.framework.map.marker;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.config.OfflineStationDisplayMode;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.gmaps.MarkerImageKey;
import com.renriza.at.occapp.framework.models.Station;

import java.util.ArrayList;
import java.util.List;

public class DefaultMarkerBuilder extends MarkerBuilder
{
    private int defaultColor;
    private int selectedColor;
    private int matchingColor;

    public DefaultMarkerBuilder(Context context)
    {
        matchingColor = ContextCompat.getColor(context, R.color.map_marker_matching);
        selectedColor = ContextCompat.getColor(context, R.color.map_marker_selected);
        defaultColor = ContextCompat.getColor(context, R.color.map_marker_station_normal);
    }

    @Override
    protected String getMarkerIconKey(MapItem mapItem, boolean selected)
    {
        // Key parts follow layer order, so a selected, offline, roaming station gives
        // PIN_CIRCLE_STATION_ROAMING_OFFLINE_sel_ followed by the color as a signed decimal int.
        String resourceName = MarkerImageKey.PIN.name() + "_" + MarkerImageKey.CIRCLE.name();
        if (mapItem.isGeoMarker())
        {
            resourceName += "_" + MarkerImageKey.GEO_MARKER.name();
        }
        else
        {
            resourceName += "_" + MarkerImageKey.STATION.name();
            if (isRoamingStation(mapItem))
            {
                resourceName += "_" + MarkerImageKey.ROAMING.name();
            }
            // The display mode is read from the singleton on every call, so a mode change alters
            // both the key and the layers together.
            if (hasOfflineMarker(mapItem, OCCMobilityServiceProvider.getInstance().getOfflineStationDisplayMode()))
            {
                resourceName += "_" + MarkerImageKey.OFFLINE.name();
            }
        }

        // marker colors depend on state, need to include state in cache key
        resourceName += "_" + (selected ? "sel" : "unsel");
        // Appending the color keeps search-result items apart from plain unselected ones, since
        // both are "unsel" but get different colors.
        resourceName += "_" + getMapItemColor(mapItem, selected);

        return resourceName;
    }

    @Override
    protected List<Bitmap> getMarkerIcons(MapItem mapItem, boolean selected)
    {
        ImageCache imageCache = ImageCache.getInstance();

        List<Bitmap> bitmaps = new ArrayList<>();
        // A layer missing from the image cache comes back null; getColoredBitmap passes null
        // through and createBitmap skips null entries, so the marker is drawn from the remaining
        // layers.
        Bitmap pin = imageCache.getBitmapFromMemCache(MarkerImageKey.PIN.name());
        bitmaps.add(getColoredBitmap(mapItem, pin, selected));

        Bitmap circle = imageCache.getBitmapFromMemCache(MarkerImageKey.CIRCLE.name());
        bitmaps.add(circle);

        if (mapItem.isGeoMarker())
        {
            Bitmap geoMarker = imageCache.getBitmapFromMemCache(MarkerImageKey.GEO_MARKER.name());
            bitmaps.add(geoMarker);
        }
        else
        {
            Bitmap stationMarker = imageCache.getBitmapFromMemCache(MarkerImageKey.STATION.name());
            // The station icon takes the same tint as the pin; the circle, geo icon and overlays
            // stay in their own colors.
            bitmaps.add(getColoredBitmap(mapItem, stationMarker, selected));

            if (isRoamingStation(mapItem))
            {
                Bitmap roamingMarker = imageCache.getBitmapFromMemCache(MarkerImageKey.ROAMING.name());
                bitmaps.add(roamingMarker);
            }
            if (hasOfflineMarker(mapItem, OCCMobilityServiceProvider.getInstance().getOfflineStationDisplayMode()))
            {
                Bitmap offlineMarker = imageCache.getBitmapFromMemCache(MarkerImageKey.OFFLINE.name());
                bitmaps.add(offlineMarker);
            }
        }
        return bitmaps;
    }

    private boolean hasOfflineMarker(MapItem mapItem, OfflineStationDisplayMode offlineStationDisplayMode)
    {
        // AllStations shows the overlay on every offline station, OperatorStationsOnly only on
        // offline non-roaming ones, and any other mode on none; with roaming markers switched off
        // every station counts as non-roaming here.
        return mapItem.isOfflineStation() && (offlineStationDisplayMode == OfflineStationDisplayMode.AllStations || (offlineStationDisplayMode == OfflineStationDisplayMode.OperatorStationsOnly && !isRoamingStation(mapItem)));
    }

    private boolean isRoamingStation(MapItem mapItem)
    {
        // This check comes before the cast, so geo search results are never cast to Station.
        if (mapItem.isGeoSearchResult()) return false;

        Station station = (Station) mapItem.getLocatableItem();
        // Case is ignored by upper-casing both ids, so "at*x" and "AT*X" count as the operator's
        // own station; a null id on either side throws.
        return OCCMobilityServiceProvider.getInstance().useRoamingMarker() && !station.getProviderEvseId().toUpperCase().equals(OCCMobilityServiceProvider.getInstance().getOperatorId().toUpperCase());
    }

    @Override
    protected int getMapItemColor(MapItem mapItem, boolean isSelected)
    {
        // Selection wins over search match, so a selected search result gets selectedColor.
        if (isSelected)
        {
            return selectedColor;
        }
        if (mapItem.isSearchResult())
        {
            return matchingColor;
        }
        return defaultColor;
    }
}
