/*
 * Binds one charging station to a list row: its name, an address line built from street, zip and
 * city, a distance text and a grid of connector-type icons. StationListFragment creates one per
 * Station, and the adapter calls populateView on a new or recycled row. execute does nothing,
 * since the fragment handles taps on these rows itself.
 */
package com.renriza.at.occapp.framework.stationlist;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.list.ViewHolder;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;
import com.renriza.at.occapp.framework.utils.LocationUtils;

/**
 * Represents a {@link Station} entry in a {@link ListAdapter}.
 *
 * @see ListAdapter
 * @see StationListFragment
 */
public class StationListItem extends SelectableItem {

    private final Station station;
    /**
     * Set once at construction from the fragment's location-services check.
     */
    private boolean distanceEstimationAvailable;

    public StationListItem(Station station, boolean distanceEstimationAvailable) {
        super(R.layout.station_item, 0, 0);
        this.station = station;
        this.distanceEstimationAvailable = distanceEstimationAvailable;
    }

    public Station getStation() {
        return station;
    }

    @Override
    public void execute() {
        // do nothing
    }

    @Override
    public void populateView(View view) {
        // A null station or view leaves the row untouched.
        if (station == null || view == null) return;

        // ChargingStationUtil joins street, zip and city into the second line shown under the
        // name.
        final String addressSecondLine = ChargingStationUtil.getStationAddress(station.getStreet(),
                station.getZip(), station.getCity());
        // Taken from the row view, so this item needs no stored context.
        final Context context = view.getContext();

        TextView txtTitle = ViewHolder.get(view, R.id.title);
        txtTitle.setText(station.getLocationName());
        TextView txtAddress = ViewHolder.get(view, R.id.address);
        txtAddress.setText(addressSecondLine);

        TextView txtDist = ViewHolder.get(view, R.id.distance);
        txtDist.setText(LocationUtils.getDistanceString(context, station.getDistance(), distanceEstimationAvailable));

        GridView plugTypes = ViewHolder.get(view, R.id.sockets);
        // A new icon adapter is made on every populate and sorts the connector type list it is
        // handed.
        StationListPlugTypeAdapter adapter = new
                StationListPlugTypeAdapter(context, OCCMobilityServiceProvider.getInstance().getPlugTypeConfig(),
                station.getConnectorTypes());
        plugTypes.setAdapter(adapter);
    }

    @Override
    public String toString() {
        // Empty text for a null station, so toString always returns a string.
        return station != null ? station.toString() : "";
    }
}
