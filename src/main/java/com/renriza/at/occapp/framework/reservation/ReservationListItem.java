/*
 * Binds one reservation to a reservation list row, in one of two modes chosen at render time by
 * the provider's infoServiceOverEVSEPOI flag. In the older mode the row is built from a
 * SoapReservation plus its Station: name, address, station and connector keys, expiry and
 * connector icon. In the other mode only the EVSE id and expiry of a SoapReservationV2 are shown.
 * Each item holds one of the two reservation kinds and the other stays null, and the undo control
 * passes the held reservation to the listener method for that kind.
 */
package com.renriza.at.occapp.framework.reservation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.list.ViewHolder;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;
import com.renriza.at.occapp.framework.models.Station;

import java.util.Date;
import java.util.Map;

public class ReservationListItem extends SelectableItem {

    private final SoapReservation   reservation;
    private final OnReservationCancelRequestListener listener;
    private Station station;

    /*V2*/
    private  final SoapReservationV2 reservationV2;

    /**
     * Maps a connector type string from the station to its icon settings; a type missing from the
     * map falls back to the unspecified search icon.
     */
    private final Map<String, PlugTypeConfig> plugTypeConfig;

    /**
     * Older-mode item: the station is required because populateView builds the title, address, key
     * text and icon from it.
     */
    public ReservationListItem(@NonNull SoapReservation reservation, @NonNull Station station, @NonNull OnReservationCancelRequestListener l,  Map<String, PlugTypeConfig> plugTypeConfig) {
        super(R.layout.reservation_list_item,0,0);

        this.reservation = reservation;
        this.station = station;
        listener = l;

        this.reservationV2 = null;
        this.plugTypeConfig = plugTypeConfig;
    }

    // Constructor for reservations from InfoServiceOverEvsePOI
    public ReservationListItem(@NonNull SoapReservationV2 reservation, @NonNull Station station, @NonNull OnReservationCancelRequestListener l,  Map<String, PlugTypeConfig> plugTypeConfig) {
        super(R.layout.reservation_list_item,0,0);

        this.reservationV2 = reservation;
        this.station = station;
        listener = l;

        this.reservation = null;
        this.plugTypeConfig = plugTypeConfig;
    }

    // Constructor for reservations from InfoServiceOverEvsePOI
    public ReservationListItem(@NonNull SoapReservationV2 reservation, @NonNull OnReservationCancelRequestListener l, Map<String, PlugTypeConfig> plugTypeConfig) {
        super(R.layout.reservation_list_item,0,0);

        this.reservationV2 = reservation;
        listener = l;

        this.reservation = null;
        this.plugTypeConfig = plugTypeConfig;
    }

    /**
     * Returns null for items built from a SoapReservationV2.
     */
    public SoapReservation getReservation() {
        return reservation;
    }

    @Override
    public void populateView(View v) {

        // The flag is read on every bind, and each mode checks only the fields it uses; when one
        // is missing the method returns early and the row keeps whatever it showed before.
        if(!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            if (reservation == null || station == null || v == null) {
                return;
            }
        } else {
            if (reservationV2 == null || v == null) {
                return;
            }
        }

        final Context context = v.getContext();

        if (!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            String title = String.format("%s", station.getLocationName());
            // With street "Main St 1", zip "1010" and city "Town" this gives "Main St 1, 1010
            // Town".
            String address = String.format("%s, %s %s", station.getStreet(), station.getZip(), station.getCity());

            ((TextView)ViewHolder.get(v, R.id.reservation_title)).setText(title);
            ViewHolder.get(v, R.id.reservation_title).setVisibility(View.VISIBLE);

            ((TextView) ViewHolder.get(v, R.id.reservation_address)).setText(address);
            ViewHolder.get(v, R.id.reservation_address).setVisibility(View.VISIBLE);

            String stationKey = station.getKey();
            ((TextView) ViewHolder.get(v, R.id.evseIdText)).setText(context.getString(R.string.reservation_station_key, stationKey, reservation.getConnectorKey()));

            // The click handler captures this item's reservation, so each rebind replaces the
            // handler and a recycled row cancels the reservation it currently shows.
            ViewHolder.get(v, R.id.reservation_connector_undo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReservationCancelRequest(reservation);
                }
            });

            Date validTo = reservation.getValidTo();
            // Without a validTo date, the time text is cleared.
            if(validTo != null)
                ((TextView)ViewHolder.get(v,R.id.reservation_time)).setText(validTo.toString());
            else
                ((TextView)ViewHolder.get(v,R.id.reservation_time)).setText("");

            // A null or empty connector type list hides the icon instead of leaving an old one
            // visible.
            if(station.getConnectorTypes() != null && !station.getConnectorTypes().isEmpty()) {
                // Connector keys are read as 1-based positions in the station's connector type
                // list: key 1 reads index 0 and key 3 reads index 2, so the key must lie between 1
                // and the list size.
                String connectorType = station.getConnectorTypes().get(reservation.getConnectorKey().intValue()-1);

                PlugTypeConfig typeConfig = plugTypeConfig.get(connectorType);
                int drawableId = typeConfig == null ? R.drawable.search_unspecified : typeConfig.getIconResId();

                ((ImageView) ViewHolder.get(v, R.id.reservation_connector_icon_image)).setImageResource(drawableId);
                ViewHolder.get(v, R.id.reservation_connector_icon_image).setVisibility(View.VISIBLE);
            } else {
                ViewHolder.get(v, R.id.reservation_connector_icon_image).setVisibility(View.GONE);
            }
        } else {
            if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                String evseId = reservationV2.getEvseId();
                ((TextView) ViewHolder.get(v, R.id.evseIdText)).setText(context.getString(R.string.reservation_evseid, evseId));
                ViewHolder.get(v, R.id.evseIdText).setVisibility(View.VISIBLE);

                ViewHolder.get(v, R.id.reservation_connector_undo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReservationCancelRequestV2(reservationV2);
                    }
                });

                // Unlike the older branch, a null expiry leaves the time text unchanged rather
                // than clearing it.
                Date validTo = reservationV2.getValidTo();
                if (validTo != null)
                    ((TextView) ViewHolder.get(v, R.id.reservation_time)).setText(validTo.toString());
            }
        }
    }

    @Override
    public String toString() {
        // V2 items carry no SoapReservation, so they print as an empty string.
        return reservation != null ? reservation.toString() : "";
    }

    @Override
    public void execute() {}

    /**
     * Receives the reservation the user asked to cancel; each item calls only the method that
     * matches the reservation kind it holds.
     */
    public interface OnReservationCancelRequestListener {
        void onReservationCancelRequest(SoapReservation reservation);
        void onReservationCancelRequestV2(SoapReservationV2 reservation);
    }
}
