/*
 * Shows one charging station's details and lets the user reserve a connector or start and stop
 * remote charging on it. A CursorLoader queries the station URI taken from the fragment arguments.
 * Each new cursor rebuilds the title, address, distance, location info, one table row per
 * connector and the plug-type grid. Start and stop clicks renew the session on a background task
 * and then choose a confirmation dialog by validating the action; reservation clicks show a dialog
 * at once. Positive dialog results are dispatched by tag to the reservation task fragment or the
 * charge-action task fragment, whose callbacks dismiss the shared progress dialog, report the
 * outcome and may start status polling in the hosting OccStationActivity.
 */
package com.renriza.at.occapp.framework.stationdetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.ui.dialogs.ConfirmationDialogFragment;
import com.renriza.at.occapp.framework.commons.utils.IntentUtils;
import com.renriza.at.occapp.framework.domain.config.ConnectorStatusUpdateMethod;
import com.renriza.at.occapp.framework.domain.model.ChargeAction;
import com.renriza.at.occapp.framework.domain.model.ChargeActionType;
import com.renriza.at.occapp.framework.domain.model.ChargingMethodType;
import com.renriza.at.occapp.framework.domain.model.ChargingSession;
import com.renriza.at.occapp.framework.domain.model.ChargingStationInfo;
import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.domain.model.results.ReserveNowResult;
import com.renriza.at.occapp.framework.domain.model.results.ValidateChargeActionResult;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.location.LastLocationFinder;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;
import com.renriza.at.occapp.framework.stationlist.StationListPlugTypeAdapter;
import com.renriza.at.occapp.framework.tasks.PerformChargeActionTaskFragment;
import com.renriza.at.occapp.framework.tasks.ReservationRequestTaskFragment;
import com.renriza.at.occapp.framework.ui.LoginActivity;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;
import com.renriza.at.occapp.framework.utils.LocationUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements four callback interfaces so the confirmation dialogs, the loader and both task
 * fragments report back to this instance.
 */
public class OccStationFragment extends Fragment implements ConfirmationDialogFragment.OnResultListener, LoaderManager.LoaderCallbacks<Cursor>, ReservationRequestTaskFragment.OnReservationRequestListener, PerformChargeActionTaskFragment.OnPerformChargeActionTaskListener {

    /**
     * Bundle key for a ChargeAction parcelable carried in confirmation dialog extras; the positive
     * and neutral result handlers read it back.
     */
    private static final String KEY_CHARGING_ACTION = "charging_action";

    /**
     * Maps a connector EVSE id to its raw status string. Entries are added only when
     * infoServiceOverEVSEPOI is on, and each non-empty load replaces the map. After a successful
     * start or stop, the entry for the session's EVSE id is passed on as the status before the
     * action. Null until the first non-empty load unless set through setConnectorsStatus.
     */
    private Map<String, String> connectorsStatus;

    /**
     * Dialog tags. On a positive result, the REQUEST codes lead to an action. The RESULT codes tag
     * dialogs that only report an outcome, and their positive result does nothing.
     */
    private static class ConfirmationDialogRequestCodes {
        static final int LOGIN_REQUIRED_REQUEST_CODE = 1000;
        static final int RESERVATION_REQUEST_CODE = 5000;
        static final int RESERVATION_RESULT_CODE = 2000;
        static final int OCC_CHARGING_REQUEST_CODE = 3000;
        static final int OCC_CHARGING_RESULT_CODE = 4000;
    }

    private interface StationQuery {
        /**
         * Cursor getters below read by position, so this column order must match the index
         * constants. Adding or moving a column without renumbering reads the wrong field. The code
         * treats each row as one connector and reads the station, provider, address and location
         * columns from the first row.
         */
        String[] PROJECTION = {"station_id", "station_key", "station_evseid", "station_latitude", "station_longitude", "station_reservable", "station_mobile_start_enabled", "station_mobile_stop_enabled", "station_source", "provider_country_code", "provider_name", "address_city", "address_street", "address_zip_code", "location_name", "location_info", "connector_key", "connector_plug_type", "connector_status", "connector_max_power", "connector_evseid"};

        int STATION_ID = 0;
        int STATION_KEY = 1;
        int STATION_EVSEID = 2;
        int STATION_LATITUDE = 3;
        int STATION_LONGITUDE = 4;
        int STATION_RESERVABLE = 5;
        int STATION_MOBILE_START_ENABLED = 6;
        int STATION_MOBILE_STOP_ENABLED = 7;
        int STATION_SOURCE = 8;
        int PROVIDER_COUNTRY_CODE = 9;
        int PROVIDER_NAME = 10;
        int ADDRESS_CITY = 11;
        int ADDRESS_STREET = 12;
        int ADDRESS_ZIP_CODE = 13;
        int LOCATION_NAME = 14;
        int LOCATION_INFO = 15;
        int CONNECTOR_KEY = 16;
        int CONNECTOR_PLUG_TYPE = 17;
        int CONNECTOR_STATUS = 18;
        int CONNECTOR_MAX_POWER = 19;
        int CONNECTOR_EVSE_ID = 20;
    }

    /**
     * Obtained from add(this) in onCreate. They run the reservation and charge-action requests and
     * report through the listener interfaces this class implements.
     */
    private ReservationRequestTaskFragment reservationRequestTaskFragment;
    private PerformChargeActionTaskFragment performChargeActionTaskFragment;

    /**
     * Static, so the last chosen action outlives this instance. Null means the next
     * startChargeAction sends a reservation request instead of a charge request.
     * onPerformChargeActionTaskComplete reads its type to pick the result message.
     */
    private static ChargeAction mChargeAction;
    /**
     * Last cursor delivered by the loader. It is used to skip repeated deliveries and to reread
     * the station key, provider and connector keys later. getStationKey and
     * buildChargingStationInfo move its position.
     */
    private Cursor mCursor;

    private TextView mStationTitle;
    private TextView mAddress;
    private TextView mDistance;
    private GridView mConnectorTypes;
    /**
     * Built at the end of each non-empty load; null before that.
     */
    private String shareMessage;
    private TextView mLocationInfo;
    private TableLayout mConnectorsContainer;
    /**
     * EVSE id of the connector picked for reservation in EVSE POI mode. It is copied from dialog
     * extras just before startChargeAction reads it.
     */
    private String currentConnectorEvseId;

    /**
     * Station content URI, read from the data of the intent rebuilt from the fragment arguments.
     * It stays null when the fragment has no arguments.
     */
    private Uri mStationUri;

    /**
     * Connector key picked for reservation outside EVSE POI mode. It is set from the dialog tag
     * and sent as a string by startChargeAction.
     */
    private static Integer currentConnector;

    /**
     * Static, so it is shared by all instances. onPause hides it, onResume shows it again and
     * onDestroy releases it. Callbacks null it after dismissing so a finished dialog is not
     * shown again.
     */
    private static ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the id onReservationRequestComplete uses to force a reload after a
        // reservation.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mStationUri = IntentUtils.fragmentArgumentsToIntent(getArguments()).getData();
        }

        // Both task fragments are attached here, before any button exists that could start them.
        reservationRequestTaskFragment = ReservationRequestTaskFragment.add(this);
        performChargeActionTaskFragment = PerformChargeActionTaskFragment.add(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tanke_station, container, false);
        mStationTitle = (TextView) rootView.findViewById(R.id.title);
        mAddress = (TextView) rootView.findViewById(R.id.address);
        mDistance = (TextView) rootView.findViewById(R.id.distance);
        mConnectorTypes = (GridView) rootView.findViewById(R.id.sockets);
        mLocationInfo = (TextView) rootView.findViewById(R.id.locationInfo);
        mConnectorsContainer = (TableLayout) rootView.findViewById(R.id.connectors_table);

        // The map area is shown only when the provider configuration asks for a map in the details
        // screen.
        rootView.findViewById(R.id.mapLayout).setVisibility((OCCMobilityServiceProvider.getInstance().hasMapInDetails()) ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order is given, so every row the provider returns for the station
        // URI is loaded.
        return new CursorLoader(getActivity(), mStationUri, StationQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results can arrive after the fragment is removed. Rebuilding the views then would call
        // getActivity and getString without an attached activity.
        if (!isAdded() || this.getActivity() == null) {
            return;
        }

        // The same cursor instance means the views already show it. A forced reload delivers a new
        // cursor and passes this check.
        if (mCursor == cursor) {
            // If nothing changed return
            return;
        }

        // Stored before the rebuild so the click handlers created below read station data from
        // this cursor.
        mCursor = cursor;
        onStationQueryComplete(cursor);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onStationQueryComplete(Cursor cursor) {
        // For a null or empty result only the connector rows are cleared. The title, address,
        // distance and info keep the texts of the previous load.
        if (cursor == null || !cursor.moveToFirst()) {
            mConnectorsContainer.removeAllViews();
            return;
        }

        mConnectorsContainer.removeAllViews();
        // A fresh map each load drops statuses of connectors that are no longer returned.
        connectorsStatus = new HashMap<>();


        String info = cursor.getString(StationQuery.LOCATION_NAME);
        // A null or empty location name becomes an empty title; any other name is used as it is.
        String title = String.format("%s", TextUtils.isEmpty(info) ? "" : info);

        String address = ChargingStationUtil.getStationAddress(cursor.getString(StationQuery.ADDRESS_STREET),
                cursor.getString(StationQuery.ADDRESS_ZIP_CODE),
                cursor.getString(StationQuery.ADDRESS_CITY));

        mStationTitle.setText(title);
        mAddress.setText(address);

        // Distance is computed only when the station has both coordinates and location services
        // are available. If coordinates are missing but services are available, mDistance keeps
        // its earlier text.
        if (!cursor.isNull(StationQuery.STATION_LATITUDE)
                && !cursor.isNull(StationQuery.STATION_LONGITUDE)
                && Session.getInstance().isLocationServicesAvailable(getContext())) {
            double latitude = cursor.getDouble(StationQuery.STATION_LATITUDE);
            double longitude = cursor.getDouble(StationQuery.STATION_LONGITUDE);

            // When getDistance returns null, the no-distance text is shown instead of a formatted
            // distance.
            Integer distanceFromStation = LocationUtils.getDistance(latitude, longitude, LastLocationFinder.getLastLocation(getContext()));

            if (distanceFromStation != null) {
                mDistance.setText(LocationUtils.getDistanceString(getContext(), distanceFromStation, true));
            } else {
                mDistance.setText(getString(R.string.station_details_no_distance_available));
            }

            ((OccStationActivity) this.getActivity()).setLocation(latitude, longitude);
        } else if (!Session.getInstance().isLocationServicesAvailable(getActivity())) {
            mDistance.setText(getString(R.string.station_details_no_distance_available));
        }

        // Get the evseid
        String evseId = cursor.getString(StationQuery.STATION_EVSEID);

        // Source is a station-level value. It is read once and captured by every start and stop
        // listener built in the loop.
        String source = cursor.getString(StationQuery.STATION_SOURCE);

        String locationInfoString = cursor.getString(StationQuery.LOCATION_INFO);
        // The literal text "null", in any letter case, is treated like a missing value and shows
        // the empty-info text.
        String information = (locationInfoString == null ||
                locationInfoString.equalsIgnoreCase("null")) ? getString(R.string.station_details_info_location_empty) : String.format("%s", locationInfoString);
        mLocationInfo.setText(information);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The set removes repeated plug types, so two connectors of one type appear once in the
        // grid. A HashSet has no defined order, so grid order can vary.
        Set<String> stationPlugTypes = new HashSet<>();

        Map<String, PlugTypeConfig> plugTypeConfig = OCCMobilityServiceProvider.getInstance().getPlugTypeConfig();
        // moveToFirst succeeded above, so the loop starts at the first row. Each pass ends with
        // moveToNext, which stops the loop after the last row.
        while (!cursor.isAfterLast()) {

            // The row is inflated without a parent and is added to the table only after all its
            // views are filled in.
            final TableRow row = (TableRow) inflater.inflate(R.layout.connector_item, null, false);

            String status = cursor.getString(StationQuery.CONNECTOR_STATUS);
            // Captured by this row's start and stop listeners, so each row's buttons act on that
            // row's EVSE id even after the cursor moves on.
            String connectorEvseId = cursor.getString(StationQuery.CONNECTOR_EVSE_ID);

            //map connector status
            if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                // Keyed by EVSE id, so two rows with the same EVSE id keep only the later status.
                connectorsStatus.put(cursor.getString(StationQuery.CONNECTOR_EVSE_ID), status);
            }

            // The row tag holds the connector key. The reservation handler reads it back as the
            // dialog tag outside EVSE POI mode.
            row.setTag(Integer.valueOf(cursor.getInt(StationQuery.CONNECTOR_KEY)));

            Button mobileStartBtn = (Button) row.findViewById(R.id.startChargeButton);
            if (isMobileStartEnabled(cursor) && OCCMobilityServiceProvider.getInstance().hasRemoteCharge()) {
                // The key is stored on the button and read back in onClick because the cursor will
                // point at another row by the time of the click.
                mobileStartBtn.setTag(Integer.valueOf(cursor.getInt(StationQuery.CONNECTOR_KEY)));
                mobileStartBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Integer connectorKey = (Integer) view.getTag();

                        // The action type is decided at click time from the provider setting, not
                        // when the row is built.
                        ChargeActionType chargeActionType = OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI() ? ChargeActionType.START_ROAMING : ChargeActionType.START;

                        // buildChargingStationInfo moves mCursor to its first row and past its
                        // last, and returns null when no cursor is loaded.
                        performChargeAction(buildChargingStationInfo(), chargeActionType, connectorKey, connectorEvseId, source);
                    }
                });

            } else {
                mobileStartBtn.setVisibility(View.INVISIBLE);

            }
            // Stop mirrors start: it needs the station's mobile-stop flag and remote charging, and
            // otherwise the button is made INVISIBLE.
            Button mobileStopBtn = (Button) row.findViewById(R.id.stopChargeButton);
            if (isMobileStopEnabled(cursor) && OCCMobilityServiceProvider.getInstance().hasRemoteCharge()) {
                mobileStopBtn.setTag(Integer.valueOf(cursor.getInt(StationQuery.CONNECTOR_KEY)));
                mobileStopBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Integer connectorKey = (Integer) view.getTag();

                        ChargeActionType chargeActionType = OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI() ? ChargeActionType.STOP_ROAMING : ChargeActionType.STOP;

                        performChargeAction(buildChargingStationInfo(), chargeActionType, connectorKey, connectorEvseId, source);
                    }
                });
            } else {

                mobileStopBtn.setVisibility(View.INVISIBLE);
            }

            // INVISIBLE keeps the button's space, so one hidden button leaves the other in place.
            // When neither is usable, both become GONE so the row holds no empty space.
            if (mobileStartBtn.getVisibility() == View.INVISIBLE && mobileStopBtn.getVisibility() == View.INVISIBLE) {
                mobileStartBtn.setVisibility(View.GONE);
                mobileStopBtn.setVisibility(View.GONE);
            }

            Button connectorReservationBtn = (Button) row.findViewById(R.id.connectorReservationButton);
            // The tag is set even on a hidden button. The click handler uses the captured
            // connectorEvseId, not this tag.
            connectorReservationBtn.setTag(cursor.getString(StationQuery.CONNECTOR_EVSE_ID));
            // Reservation needs a free connector, the station's reservable flag and reservation
            // support in the provider configuration.
            if (isConnectorFree(cursor) && isReservable(cursor) && OCCMobilityServiceProvider.getInstance().hasReservations()) {
                connectorReservationBtn.setVisibility(View.VISIBLE);
                connectorReservationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int messageHeader;
                        int messageText;
                        int positiveButtonText;
                        int duration;
                        Bundle params = new Bundle();

                        MobilityServiceProvider serviceProvider = OCCMobilityServiceProvider.getInstance();
                        // The session is renewed on the calling thread inside the click handler.
                        // This happens before isLoggedIn decides between the reservation dialog
                        // and the login dialog.
                        AuthenticationService.renewSession(OccStationFragment.this.getContext(), serviceProvider);
                        if (Session.getInstance().isLoggedIn(OccStationFragment.this.getContext())) {

                            messageHeader = R.string.connector_reservation_dialog_header;
                            messageText = R.string.connector_reservation_dialog_text;
                            // The extras carry the EVSE id to onConfirmationDialogPositiveResult,
                            // which reads it in the EVSE POI branch.
                            params.putString("currentConnectorEvseId", connectorEvseId);

                            positiveButtonText = android.R.string.ok;
                            // This value goes in the slot where other calls pass a request code,
                            // so it becomes the dialog tag that onConfirmationDialogPositiveResult
                            // dispatches on. Without EVSE POI the tag is the connector key.
                            duration = serviceProvider.infoServiceOverEVSEPOI() ? ConfirmationDialogRequestCodes.RESERVATION_REQUEST_CODE : (Integer) row.getTag();
                        } else {
                            messageHeader = R.string.login_required;
                            messageText = R.string.login_required_message_new;
                            positiveButtonText = R.string.login;
                            // On the login tag, a positive result opens LoginActivity. The params
                            // bundle stays empty here, so the neutral handler's charge action
                            // lookup would find none.
                            duration = ConfirmationDialogRequestCodes.LOGIN_REQUIRED_REQUEST_CODE;
                        }
                        ConfirmationDialogFragment.show(OccStationFragment.this, messageHeader, messageText, positiveButtonText, android.R.string.cancel, true, duration, params);
                    }
                });
            } else {
                connectorReservationBtn.setVisibility(View.GONE);
            }

            //EvseId
            TextView evseIdText = (TextView) row.findViewById(R.id.evseIdText);
            evseIdText.setText(cursor.getString(StationQuery.CONNECTOR_EVSE_ID));

            String connectorType = cursor.getString(StationQuery.CONNECTOR_PLUG_TYPE);
            //Connector Icon
            PlugTypeConfig config = plugTypeConfig.get(connectorType);

            ImageView icon = (ImageView) row.findViewById(R.id.connectorIconImage);
            int plugTypeDrawableId = config == null ? R.drawable.search_unspecified : config.getIconResId();
            icon.setImageResource(plugTypeDrawableId);

            //Connector Type
            TextView connectorTypeTxt = (TextView) row.findViewById(R.id.connectorTypeText);
            String plugTypeDisplayName = config == null ? getString(R.string.plug_type_unspecified) : config.getDisplayName();
            connectorTypeTxt.setText(plugTypeDisplayName);

            //Power
            TextView powerTxt = (TextView) row.findViewById(R.id.connectorPowerText);
            double maxPower = cursor.getDouble(StationQuery.CONNECTOR_MAX_POWER);
            // Double.toString always yields a decimal point, and the regex strips trailing zeros
            // and then a bare dot. For example, if roundMaxPower returns 22.0, "22.0" becomes "22"
            // and the text reads "22" plus the kW label; "100.0" becomes "100"; "3.7" is left
            // unchanged.
            String powerString = Double.toString(ChargingStationUtil.roundMaxPower(maxPower)).replaceAll("\\.?0*$", "") + " " + getString(R.string.power_in_kW);
            powerTxt.setText(powerString);

            //Adjust status text
            TextView connectorStatusText = (TextView) row.findViewById(R.id.connectorStatusText);
            // NOCHARGE and AVAILABLE share the available label. Statuses outside the converter's
            // cases are shown as the raw string in lower case.
            connectorStatusText.setText(ConnectorStatusConverter.of(getActivity().getApplicationContext()).getConnectorStatusFromStatus(status));

            mConnectorsContainer.addView(row);

            // A full-width view 1 pixel tall follows each row as a divider, so the table holds two
            // children per connector.
            View view = new View(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mConnectorsContainer.addView(view);

            stationPlugTypes.add(connectorType);
            cursor.moveToNext();
        }

        // The grid shows only the plug types found on this station, looked up in the same
        // configuration map used for the row icons.
        StationListPlugTypeAdapter plugTypesAdapter = new StationListPlugTypeAdapter(getActivity(), plugTypeConfig, new ArrayList<>(stationPlugTypes));
        mConnectorTypes.setAdapter(plugTypesAdapter);

        // For example, the share prefix, then "Central Park", then a comma and the formatted
        // address; the title is empty when the station has no name.
        shareMessage = String.format("%s %s, %s", getString(R.string.station_details_share_text), title, address);
    }

    /**
     * Checks if selected connector can be used for reservation
     *
     * @return true if {@link ConnectorStatus#NOCHARGE} or
     * {@link ConnectorStatus#AVAILABLE}
     */
    private boolean isConnectorFree(Cursor cursor) {
        // The status is parsed with ConnectorStatus.fromString. Any result other than NOCHARGE or
        // AVAILABLE hides the reservation button for that row.
        String connectorStatus = cursor.getString(StationQuery.CONNECTOR_STATUS);
        return ConnectorStatus.fromString(connectorStatus) == ConnectorStatus.NOCHARGE
                || ConnectorStatus.fromString(connectorStatus) == ConnectorStatus.AVAILABLE;
    }

    /**
     * Checks if selected connector can be reserved
     * Uses database info field reservable
     *
     * @return true if reservable > 0
     */
    private boolean isReservable(Cursor cursor) {
        // The flag is stored as an integer, and any positive value counts as reservable.
        return cursor.getInt(StationQuery.STATION_RESERVABLE) > 0;
    }

    /**
     * Checks if charging with OCC app enabled
     *
     * @return true if enabled > 0
     */
    private boolean isMobileStartEnabled(Cursor cursor) {
        // Any positive flag value shows the start button, provided remote charging is also
        // enabled.
        return cursor.getInt(StationQuery.STATION_MOBILE_START_ENABLED) > 0;
    }

    /**
     * Checks if stop charging with OCC app enabled
     *
     * @return true if enabled > 0
     */
    private boolean isMobileStopEnabled(Cursor cursor) {
        // Same rule as the start flag, applied to the stop button.
        return cursor.getInt(StationQuery.STATION_MOBILE_STOP_ENABLED) > 0;
    }

    /**
     * Cancelling leaves every field unchanged, including any stored charge action or connector.
     */
    @Override
    public void onConfirmationDialogNegativeResult(int tag, Bundle extras) {

    }

    @Override
    public void onConfirmationDialogPositiveResult(int tag, Bundle extras) {

        // Order matters: the fixed codes are tested first, and every other tag falls to the last
        // branch as a connector key. That is how reservation dialogs outside EVSE POI mode pass
        // their connector.
        if (tag == ConfirmationDialogRequestCodes.LOGIN_REQUIRED_REQUEST_CODE) {
            startLoginActivity();
        } else if (tag == ConfirmationDialogRequestCodes.RESERVATION_RESULT_CODE) {
            return;
        } else if (tag == ConfirmationDialogRequestCodes.OCC_CHARGING_RESULT_CODE) {
            return;
        } else if (tag == ConfirmationDialogRequestCodes.OCC_CHARGING_REQUEST_CODE) {

            if (extras != null) {
                // The action was put in the extras by buildConfirmationDialog's
                // AUTHENTICATED_PREFER_OCC branch.
                performChargeAction(extras.<ChargeAction>getParcelable(KEY_CHARGING_ACTION));
            }
        } else if (tag == ConfirmationDialogRequestCodes.RESERVATION_REQUEST_CODE && OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            currentConnectorEvseId = extras.getString("currentConnectorEvseId");
            // Clearing the action makes startChargeAction send a reservation instead of running an
            // earlier charge action.
            mChargeAction = null;
            startChargeAction();
        } else {
            currentConnector = tag;
            mChargeAction = null;

            startChargeAction();
        }
    }

    /**
     * Stores the action, then routes it by type. START, START_RESERVED and STOP go through
     * startChargeAction, which starts the task and then shows the progress dialog. Roaming and
     * UPDATE actions show the dialog first and then start the task. Any other type is stored, but
     * nothing starts.
     */
    private void performChargeAction(ChargeAction chargingAction) {

        if (chargingAction != null) {
            mChargeAction = chargingAction;
            switch (chargingAction.getChargeActionType()) {
                case START:
                case START_RESERVED:
                    startChargeAction();
                    break;
                case STOP:
                    startChargeAction();
                    break;
                case START_ROAMING:
                    // Replaces the static reference, so the lifecycle methods and completion
                    // callbacks act on this newest dialog.
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.start_charging), true);
                    performChargeActionTaskFragment.start(mChargeAction);
                    break;
                case STOP_ROAMING:
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.stop_charging), true);
                    performChargeActionTaskFragment.start(mChargeAction);
                    break;
                case UPDATE:
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.starting_charging), getString(R.string.please_wait), true);
                    performChargeActionTaskFragment.start(mChargeAction);
                    break;
            }
        }
    }

    /**
     * With no pending action, it requests a reservation. Outside EVSE POI mode it sends the
     * station key and the stored connector key; in EVSE POI mode it sends the EVSE id with no
     * connector. With a pending action, it runs that action instead.
     */
    private void startChargeAction() {

        if (mChargeAction == null) {
            User user = CustomerTranslator.toUser(getActivity(),
                    Session.getInstance().getCustomer(getContext()));

            if (!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                reservationRequestTaskFragment.startEx(getStationKey(),
                        currentConnector.toString(),
                        user.getContractKey());
            } else {
                reservationRequestTaskFragment.startEx(currentConnectorEvseId,
                        null,
                        user.getContractKey());
            }
        } else {
            // Types other than START, START_RESERVED and STOP start the task here without a
            // progress dialog.
            performChargeActionTaskFragment.start(mChargeAction);
            switch (mChargeAction.getChargeActionType()) {
                case START_RESERVED:
                case START:
                    progressDialog = ProgressDialog.show(getActivity(),
                            getString(R.string.start_charging),
                            getString(R.string.start_charging), true);
                    break;
                case STOP:
                    progressDialog = ProgressDialog.show(getActivity(),
                            getString(R.string.stop_charging),
                            getString(R.string.stop_charging), true);

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onConfirmationDialogNeutralResult(int tag, Bundle extras) {

        // Only the direct-payment version of the login dialog has a neutral button, so this runs
        // only after that version.
        if (tag == ConfirmationDialogRequestCodes.LOGIN_REQUIRED_REQUEST_CODE) {

            ChargeAction chargingAction = extras.<ChargeAction>getParcelable(KEY_CHARGING_ACTION);
            // Opens the direct payment URL with the EVSE id appended, only for start actions that
            // carry an EVSE id. An EVSE id is set on the action only in EVSE POI mode.
            if (chargingAction != null && (chargingAction.getChargeActionType() == ChargeActionType.START || chargingAction.getChargeActionType() == ChargeActionType.START_ROAMING)
                    && chargingAction.getEvseId() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(OCCMobilityServiceProvider.getInstance().getDirectPaymentUrl() + chargingAction.getEvseId())));

            }
        }
    }

    private void startLoginActivity() {

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // This fragment passes the "showLoginLater" extra as false when it opens LoginActivity.
        intent.putExtra("showLoginLater", false);
        startActivity(intent);
    }

    /* *************************************
     *       Reservation Callback          *
     ***************************************/
    @Override
    public void onReservationRequestStart() {

        // The task can report after the fragment is removed, when getActivity and getString would
        // fail.
        if (!isAdded() || isDetached()) {
            return;
        }

        // A progress dialog that is already showing is reused instead of stacking a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.connector_reservation_dialog_header),
                    getString(R.string.connector_reservation_dialog_wait_text), true);
        }
    }

    @Override
    public void onReservationRequestComplete(String result, SoapReservation reservation, ApiError apiError) {

        if (!isAdded() || isDetached()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // API errors take precedence over any result string. INVALID_SESSION also clears the
        // stored customer before showing its toast.
        if (apiError != null) {
            switch (apiError) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(getContext(), R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(getContext());
                    Utils.showLongToast(getContext(), R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(getContext(), R.string.no_connectivity_message);
                    break;
            }
        } else {

            // A missing result counts as ERROR. Otherwise the upper-cased string must name a
            // ReserveNowResult constant, so "accepted" gives ACCEPTED; a string that names no
            // constant makes valueOf throw IllegalArgumentException.
            ReserveNowResult returnState = ReserveNowResult.ERROR;

            if (result != null) {
                returnState = ReserveNowResult.valueOf(result.toUpperCase(Locale.ROOT));
            }

            if (returnState == ReserveNowResult.ACCEPTED) {
                // Shows the reservation end time from getValidTo, in short date and time style for
                // the default locale. The -1 sits where other calls pass the cancel label.
                ConfirmationDialogFragment.show(OccStationFragment.this, R.string.connector_reservation_dialog_header, getString(R.string.connector_reservation_successful_with_endtime, DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(reservation.getValidTo())), android.R.string.ok, -1, true,
                        ConfirmationDialogRequestCodes.RESERVATION_RESULT_CODE, null);

            } else {
                ConfirmationDialogFragment.show(OccStationFragment.this, R.string.connector_reservation_dialog_header, R.string.connector_reservation_unsuccessful, android.R.string.ok, -1, true,
                        ConfirmationDialogRequestCodes.RESERVATION_RESULT_CODE, null);

            }
            // Reload station to update connector status
            getLoaderManager().getLoader(0).forceLoad();

        }
    }

    @Override
    public void onPerformChargeActionTaskComplete(ChargeActionResult result, ChargingSession session) {

        // The charge task can also finish after the fragment is detached. In that case nothing is
        // dismissed or shown here.
        if (!isAdded() || isDetached()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String message;
        int messageHeader;
        boolean showDialog = true;

        // The message depends on the stored mChargeAction type, so that field must still hold the
        // action that started this task.
        switch (mChargeAction.getChargeActionType()) {
            case START:
            case START_ROAMING:
                messageHeader = R.string.starting_charging;
                switch (result) {
                    case SUCCESS:
                        // With push notifications enabled, the success dialog is suppressed; the
                        // failure dialog is always shown.
                        showDialog = !OCCMobilityServiceProvider.getInstance().hasPushNotifications();
                        // The connector key from the stored action is inserted into the message
                        // text.
                        message = getString(R.string.start_charging_free_connector_successful_message, mChargeAction.getConnectorKey());

                        pollConnectorStatus();
                        // Passes the status recorded at the last load for the session's EVSE id.
                        // The map has entries only in EVSE POI mode, so otherwise the lookup gives
                        // null.
                        refreshConnectorStatusOnStartStop(session.getEvseId(), connectorsStatus.get(session.getEvseId()));

                        break;
                    case ERROR:
                    default:
                        message = getString(R.string.start_charging_free_connector_not_successful_message);
                        break;
                }
                break;
            case STOP:
            case STOP_ROAMING:
                messageHeader = R.string.stop_charging;
                switch (result) {
                    case SUCCESS:
                        showDialog = !OCCMobilityServiceProvider.getInstance().hasPushNotifications();
                        // The stop message also carries the connector key from the stored action.
                        message = getString(R.string.stop_charging_successful_message, mChargeAction.getConnectorKey());

                        pollConnectorStatus();
                        refreshConnectorStatusOnStartStop(session.getEvseId(), connectorsStatus.get(session.getEvseId()));

                        break;
                    case ERROR:
                    default:
                        message = getString(R.string.stop_charging_not_successful_message);
                        break;
                }
                break;
            case START_RESERVED:
                messageHeader = R.string.starting_charging;
                switch (result) {
                    case SUCCESS:
                        showDialog = !OCCMobilityServiceProvider.getInstance().hasPushNotifications();
                        message = getString(R.string.start_charging_reserved_connector_successful_message, mChargeAction.getConnectorKey());

                        // A reserved start enables polling, but it does not pass an EVSE id or
                        // prior status the way plain starts and stops do.
                        pollConnectorStatus();

                        break;
                    case ERROR:
                    default:
                        message = getString(R.string.start_charging_reserved_connector_not_successful_message);
                        break;
                }
                break;
            // UPDATE, and any type not listed, shows the fault-connector message whatever the
            // result.
            default:
                messageHeader = R.string.start_charging;
                message = getString(R.string.start_charging_fault_connector_message);
                break;
        }
        if (showDialog) {
            ConfirmationDialogFragment.show(this, messageHeader, message, android.R.string.ok, -1, true,
                    ConfirmationDialogRequestCodes.OCC_CHARGING_RESULT_CODE, null);

        }
    }

    /**
     * Polling starts only when the configured update method is AfterStart. The cast requires the
     * host activity to be an OccStationActivity, or a ClassCastException is thrown.
     */
    private void pollConnectorStatus() {
        if (OCCMobilityServiceProvider.getInstance().getConnectorStatusUpdateMethod() == ConnectorStatusUpdateMethod.AfterStart) {
            ((OccStationActivity) getActivity()).enableConnectorStatusPolling();
        }
    }

    private void refreshConnectorStatusOnStartStop(String evseId, String connectorStatus) {
        // Runs only when status refresh on start and stop is enabled. It hands the EVSE id and
        // prior status to the activity so it can detect a change.
        if (OCCMobilityServiceProvider.getInstance().getConnectorStatusRefreshOnStartStop().isEnabled()) {
            ((OccStationActivity) getActivity()).enableConnectorStatusPollingAfterStartStop(evseId, connectorStatus);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the reference makes getStationKey and buildChargingStationInfo return null
        // until the next load.
        mCursor = null;
    }

    /**
     * Null until the first load that returned at least one row.
     */
    public String getShareInformation() {
        return shareMessage;
    }

    /**
     * Builds the action from the clicked row. In EVSE POI mode it attaches the EVSE id and source
     * with the EVSE_POI method; otherwise it uses the OCC method with only station info and
     * connector key. The session is then renewed off the main thread before any dialog is chosen.
     */
    private void performChargeAction(final ChargingStationInfo chargingStationInfo, final ChargeActionType chargingActionType, final int connectorKey, final String evseId, final String source) {
        ChargeAction chargingAction = new ChargeAction(chargingActionType);
        chargingAction.setChargingStationInfo(chargingStationInfo);
        chargingAction.setConnectorKey(connectorKey);

        if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            chargingAction.setChargingMethod(ChargingMethodType.EVSE_POI);
            chargingAction.setEvseId(evseId);
            chargingAction.setSource(source);
        } else {
            chargingAction.setChargingMethod(ChargingMethodType.OCC);
        }

        RenewSession renewSession = new RenewSession();
        renewSession.execute(chargingAction);
    }

    /**
     * doInBackground renews the session off the main thread and returns the same action unchanged.
     * onPostExecute runs on the main thread and shows the dialog only if the fragment is still
     * attached.
     */
    private class RenewSession extends AsyncTask<ChargeAction, Void, ChargeAction> {

        @Override
        protected ChargeAction doInBackground(ChargeAction... params) {

            MobilityServiceProvider serviceProvider = OCCMobilityServiceProvider.getInstance();
            AuthenticationService.renewSession(OccStationFragment.this.getContext(), serviceProvider);

            return params[0];
        }

        @Override
        protected void onPostExecute(ChargeAction chargingAction) {
            super.onPostExecute(chargingAction);

            // The renewal can outlast the fragment, and building a dialog needs an attached
            // activity.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            buildConfirmationDialog(chargingAction);
        }
    }

    /**
     * Validates the station info against the login state. Logged in on OCC, the action runs at
     * once with no confirmation. Logged out on OCC, a login dialog appears.
     * AUTHENTICATED_PREFER_OCC asks for confirmation first. Any other result does nothing.
     */
    private void buildConfirmationDialog(final ChargeAction chargeAction) {
        if (chargeAction == null) {
            return;
        }

        int messageHeader;
        Session session = Session.getInstance();
        ValidateChargeActionResult result = ChargingService.validateChargeAction(chargeAction.getChargingStationInfo(), session.isLoggedIn(getContext()));

        // Both stop types share the stop header and message; every other type uses the start
        // texts.
        boolean isStopAction = chargeAction.getChargeActionType() == ChargeActionType.STOP || chargeAction.getChargeActionType() == ChargeActionType.STOP_ROAMING;
        messageHeader = isStopAction ? R.string.stop_charging : R.string.start_charging;

        switch (result) {
            case NO_METHOD_SUPPORTED:
                Toast.makeText(this.getActivity(), R.string.no_charging_method_supported, Toast.LENGTH_LONG).show();
                break;
            case OCC:

                if (OCCMobilityServiceProvider.getInstance().hasRemoteCharge()) {
                    if (session.isLoggedIn(getContext())) {

                        performChargeAction(chargeAction);
                    } else {
                        messageHeader = R.string.login_required;
                        int messageText = R.string.login_required_message_new;
                        Bundle params = new Bundle();
                        params.putParcelable(KEY_CHARGING_ACTION, chargeAction);

                        // The direct-payment version adds a neutral button that leads to
                        // onConfirmationDialogNeutralResult.
                        if (isDirectPaymentEnabled(chargeAction.getChargeActionType(), chargeAction.getEvseId())) {
                            ConfirmationDialogFragment.show(OccStationFragment.this, messageHeader, messageText, R.string.login, android.R.string.cancel, R.string.start_charging_direct_payment, true, ConfirmationDialogRequestCodes.LOGIN_REQUIRED_REQUEST_CODE, params);
                        } else {
                            ConfirmationDialogFragment.show(OccStationFragment.this, messageHeader, messageText, R.string.login, android.R.string.cancel, true, ConfirmationDialogRequestCodes.LOGIN_REQUIRED_REQUEST_CODE, params);
                        }

                    }
                } else {
                    Toast.makeText(this.getActivity(), R.string.no_charging_method_supported, Toast.LENGTH_LONG).show();
                }
                break;
            case AUTHENTICATED_PREFER_OCC:

                if (OCCMobilityServiceProvider.getInstance().hasRemoteCharge()) {
                    int messageText = isStopAction ? R.string.stop_charging_message : R.string.start_charging_message;
                    Bundle params = new Bundle();
                    params.putParcelable(KEY_CHARGING_ACTION, chargeAction);
                    // Tagged with OCC_CHARGING_REQUEST_CODE, so a positive result reads the action
                    // back from the extras and performs it.
                    ConfirmationDialogFragment.show(OccStationFragment.this, messageHeader, messageText, true, ConfirmationDialogRequestCodes.OCC_CHARGING_REQUEST_CODE, params);
                } else {
                    Toast.makeText(this.getActivity(), R.string.no_charging_method_supported, Toast.LENGTH_LONG).show();
                }
                break;
            default:

                break;
        }
    }

    /**
     * True only for start actions with direct payment enabled and an EVSE id containing the
     * operator id between asterisks, in any case. For example, operator id "xyz" matches EVSE id
     * "a1*xyz*e1", because "A1*XYZ*E1" contains "*XYZ*".
     */
    private boolean isDirectPaymentEnabled(final ChargeActionType chargingActionType, final String evseId) {
        return (chargingActionType == ChargeActionType.START
                || chargingActionType == ChargeActionType.START_ROAMING)
                && OCCMobilityServiceProvider.getInstance().hasDirectPayment()
                && evseId != null
                && evseId.toUpperCase().contains("*"
                + OCCMobilityServiceProvider.getInstance().getOperatorId().toUpperCase()
                + "*");

    }

    /**
     * Moves mCursor to its first row and reads the station key there. Returns null when no cursor
     * is loaded or it has no rows.
     */
    public String getStationKey() {
        if (mCursor != null && mCursor.moveToFirst()) {
            return mCursor.getString(StationQuery.STATION_KEY);
        }
        return null;
    }

    /**
     * Returns the map itself, so callers see later changes until the next load replaces it.
     */
    public Map<String, String> getConnectorStatus() {
        return connectorsStatus;
    }

    /**
     * The next non-empty load replaces whatever map is set here.
     */
    public void setConnectorsStatus(Map<String, String> connectorsStatus) {
        this.connectorsStatus = connectorsStatus;
    }

    /**
     * Reads the station key and provider from the first row, then the connector key of every row.
     * It leaves mCursor after its last row and returns null when no cursor is loaded or it has no
     * rows.
     */
    private ChargingStationInfo buildChargingStationInfo() {

        if (mCursor == null || !mCursor.moveToFirst()) {
            return null;
        }

        String stationKey = mCursor.getString(StationQuery.STATION_KEY);
        String countryCode = mCursor.getString(StationQuery.PROVIDER_COUNTRY_CODE);
        String providerName = mCursor.getString(StationQuery.PROVIDER_NAME);

        ChargingStationProvider chargingStationProvider = new ChargingStationProvider(countryCode, providerName);

        ChargingStationInfo chargingStationInfo = new ChargingStationInfo(stationKey, chargingStationProvider);

        // supportOCC is set only when a mobile start or stop flag equals exactly 1.
        if (mCursor.getInt(StationQuery.STATION_MOBILE_START_ENABLED) == 1
                || mCursor.getInt(StationQuery.STATION_MOBILE_STOP_ENABLED) == 1) {
            chargingStationInfo.setSupportOCC(true);
        } else {
            chargingStationInfo.setSupportOCC(false);
        }

        // The loop starts at the first row, placed there by moveToFirst above, and collects one
        // connector key per row.
        while (!mCursor.isAfterLast()) {

            chargingStationInfo.getConnectorKeys().add(mCursor.getInt(StationQuery.CONNECTOR_KEY));

            mCursor.moveToNext();
        }

        if (!chargingStationInfo.getConnectorKeys().isEmpty()) {

            return chargingStationInfo;
        }

        return null;
    }

    /**
     * Necessary to format values of connector statuses
     */
    private static class ConnectorStatusConverter {

        /**
         * Holds the application context, taken again in the constructor, so the converter keeps no
         * reference to an activity.
         */
        private final Context context;

        @NonNull
        public static ConnectorStatusConverter of(@NonNull Context context) {
            return new ConnectorStatusConverter(context);
        }

        public ConnectorStatusConverter(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Collapses the detailed statuses into four list labels: available, unavailable, occupied
         * and reserved. Statuses outside the listed cases return the raw string in lower case.
         */
        public String getConnectorStatusFromStatus(String connectorStatus) {
            switch (ConnectorStatus.fromString(connectorStatus)) {
                case NOCHARGE:
                    return context.getString(R.string.connector_status_for_lists_available);
                case AVAILABLE:
                    return context.getString(R.string.connector_status_for_lists_available);
                case NOTAVAILABLE:
                case FAULT:
                case UNKNOWN:
                case OUT_OF_SERVICE:
                case UNAVAILABLE:
                case EVSE_NOT_FOUND:
                    return context.getString(R.string.connector_status_for_lists_unavailable);
                case CHARGING:
                case CHARGINGSUSPENDED:
                case FINISHED:
                case FINISHEDSUSPENDED:
                case BLOCKED:
                case SUSPENDED:
                case WAITFORCHARGE:
                case OCCUPIED:
                    return context.getString(R.string.connector_status_for_lists_occupied);
                case RESERVED:
                    return context.getString(R.string.connector_status_for_lists_reserved);
                default:
                    return connectorStatus.toLowerCase();
            }
        }

        /**
         * Maps a status to the action a button would trigger. In EVSE POI mode, start statuses
         * give START_ROAMING and charging statuses give STOP_ROAMING; RESERVED gives
         * START_RESERVED in both modes. For example, NOTAVAILABLE gives UPDATE outside EVSE POI
         * mode and START_ROAMING inside it.
         */
        public ChargeActionType getChargingActionFromStatus(String connectorStatus) {
            switch (ConnectorStatus.fromString(connectorStatus)) {
                case NOCHARGE:
                    if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                        return ChargeActionType.START_ROAMING;
                    }
                    return ChargeActionType.START;
                case AVAILABLE:
                    if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                        return ChargeActionType.START_ROAMING;
                    }
                    return ChargeActionType.START;
                case NOTAVAILABLE:
                case FAULT:
                case UNKNOWN:

                    if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                        return ChargeActionType.START_ROAMING;
                    }
                    return ChargeActionType.UPDATE;
                case CHARGING:
                case CHARGINGSUSPENDED:
                case FINISHED:
                case FINISHEDSUSPENDED:
                case SUSPENDED:
                case WAITFORCHARGE:
                    if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                        return ChargeActionType.STOP_ROAMING;
                    }
                    return ChargeActionType.STOP;
                case RESERVED:
                    return ChargeActionType.START_RESERVED;
                default:
                    if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                        return ChargeActionType.UPDATE;
                    }
                    return ChargeActionType.UPDATE;
            }
        }
    }
}
