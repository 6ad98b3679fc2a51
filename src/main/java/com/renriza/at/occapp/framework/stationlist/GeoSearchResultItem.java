/*
 * Binds one geographic search result to a list row, showing a title, an address, a map marker
 * bitmap and a distance text. The constructor fixes the row layout and builds a marker builder
 * once. StationListFragment's adapter calls populateView on a new or recycled row, which fills it
 * through ViewHolder lookups. execute does nothing, since StationListFragment handles taps on
 * these rows itself.
 */
package com.renriza.at.occapp.framework.stationlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.list.ViewHolder;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.utils.LocationUtils;

/**
 * Represents an {@link GeoSearchResult} entry in a {@link ListAdapter}.
 *
 * @see ListAdapter
 * @see StationListFragment
 * @see MarkerBuilder
 */
public class GeoSearchResultItem extends SelectableItem {

    private final Context context;
    private final GeoSearchResult geoLocation;
    private final MarkerBuilder markerBuilder;
    /**
     * Captured when the item is built, so the distance text follows location availability at
     * list-build time, not at draw time.
     */
    private final boolean distanceEstimationAvailable;

    public GeoSearchResultItem(Context context, GeoSearchResult geoLocation, boolean distanceEstimationAvailable) {
        super(R.layout.geo_search_result, 0, 0);
        this.context = context;
        this.geoLocation = geoLocation;
        this.distanceEstimationAvailable = distanceEstimationAvailable;
        // Made once per item, so every populateView call on this item reuses the same builder.
        markerBuilder = OCCMobilityServiceProvider.getInstance().getMarkerBuilderCreator().create(context);
    }

    public GeoSearchResult getGeoLocation() {
        return geoLocation;
    }

    @Override
    public void execute() {
        // do nothing
    }

    @Override
    public void populateView(final View view) {
        // A null result or view leaves the row untouched.
        if (geoLocation == null || view == null) {
            return;
        }

        TextView txtTitle = ViewHolder.get(view, R.id.title);
        TextView txtAddress = ViewHolder.get(view, R.id.address);

        // With no location name, the address moves up into the title and the second line is set to
        // null, so a recycled row keeps no earlier address.
        if (TextUtils.isEmpty(geoLocation.getLocationName())) {
            txtTitle.setText(geoLocation.getAddress());
            txtAddress.setText(null);
        } else {
            txtTitle.setText(geoLocation.getLocationName());
            txtAddress.setText(geoLocation.getAddress());
        }

        ImageView markerView = ViewHolder.get(view, R.id.imgSearchResult);
        // The marker is drawn from a MapItem wrapping this result; the false argument is passed as
        // given to createBitmap.
        Bitmap marker = markerBuilder.createBitmap(new MapItem(geoLocation), false);
        if(marker != null) {
            markerView.setImageBitmap(marker);
        }

        TextView txtDist = ViewHolder.get(view, R.id.distance);
        // LocationUtils turns the raw distance and the availability flag into the text shown.
        txtDist.setText(LocationUtils.getDistanceString(context, geoLocation.getDistance(), distanceEstimationAvailable));
    }
}
