/*
 * Shows the user's reservations in a pull-to-refresh list and lets each one be cancelled after a
 * confirmation. All backend calls run through task fragments, and the provider flag
 * infoServiceOverEVSEPOI chooses between the first and the V2 fetch and cancel fragments each time
 * a call is made. Fetch callbacks store the returned list, dismiss the progress dialog, report
 * errors and rebuild the adapter. A cancel request opens a confirmation dialog keyed by the
 * reservation's index in the stored list; the positive result reads that index back to start the
 * matching cancel task, whose completion shows a result dialog and fetches again.
 */
package com.renriza.at.occapp.framework.reservation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.ui.dialogs.ConfirmationDialogFragment;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;
import com.renriza.at.occapp.framework.tasks.CancelReservationTaskFragment;
import com.renriza.at.occapp.framework.tasks.CancelReservationV2TaskFragment;
import com.renriza.at.occapp.framework.tasks.GetListDynamicReservationsTaskFragment;
import com.renriza.at.occapp.framework.tasks.GetListDynamicReservationsV2TaskFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every callback, from both API flavours of fetch and cancel, the per-item cancel request and the
 * confirmation dialog, arrives in this activity.
 */
public class ReservationListActivity extends BaseActivity implements
        GetListDynamicReservationsTaskFragment.OnGetListDynamicReservationsListener,
        GetListDynamicReservationsV2TaskFragment.OnGetListDynamicReservationsV2Listener,
        ReservationListItem.OnReservationCancelRequestListener,
        ConfirmationDialogFragment.OnResultListener,
        CancelReservationTaskFragment.OnCancelReservationListener,
        CancelReservationV2TaskFragment.OnCancelReservationV2Listener{

    //--------------------------------
    // Constants
    //---------
    private static final int RESERVATION_CANCELLED_CODE = 1000;

    //--------------------------------
    // Attributes
    //----------
    private List<SoapReservation> reservationsList;
    /**
     * Set only by the V2 fetch callback and null until then; reservationsList plays the same role
     * for the first flavour.
     */
    private List<SoapReservationV2> reservationsListV2;
    private ReservationListAdapter reservationListAdapter;
    private SwipeRefreshLayout reservationRefreshView;

    /**
     * Task fragments are added in onCreate, started by updateReservations or after a cancel, and
     * report back through the listener methods below.
     */
    private GetListDynamicReservationsTaskFragment listDynamicReservationsTaskFragment;
    private CancelReservationTaskFragment cancelReservationTaskFragment;

    private GetListDynamicReservationsV2TaskFragment listDynamicReservationsV2TaskFragment;
    private CancelReservationV2TaskFragment cancelReservationV2TaskFragment;

    /**
     * One progress dialog shared by the fetch and cancel callbacks; it stays null until the first
     * start callback, and onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;

    //--------------------------------
    // BaseActivity methods
    //----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations_list);
        ListView reservationsListView = (ListView) findViewById(R.id.reservations_list_view);
        // When the adapter count is zero, the list shows the android.R.id.empty view in its place.
        reservationsListView.setEmptyView(findViewById(android.R.id.empty));
        reservationListAdapter = new ReservationListAdapter(this);
        reservationsListView.setAdapter(reservationListAdapter);

        //Pull-to-refresh for reservations
        reservationRefreshView = (SwipeRefreshLayout) findViewById(R.id.reservationRefreshView);
        reservationRefreshView.setColorSchemeResources(R.color.primary);
        // A swipe starts the same fetch as the refresh menu item and onResume.
        reservationRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateReservations();
            }
        });

        // The fragments for both flavours are always added, because the provider flag is read only
        // when a call is made.
        listDynamicReservationsTaskFragment = GetListDynamicReservationsTaskFragment.add(getSupportFragmentManager());
        cancelReservationTaskFragment = CancelReservationTaskFragment.add(getSupportFragmentManager());

        listDynamicReservationsV2TaskFragment = GetListDynamicReservationsV2TaskFragment.add(getSupportFragmentManager());
        cancelReservationV2TaskFragment = CancelReservationV2TaskFragment.add(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches each time the screen returns to the front, so the list is reloaded after coming
        // back from other screens or after recreation.
        updateReservations();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super keeps a showing dialog from outliving the activity's window.
        if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            updateReservations();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------
    // Instance methods
    //----------
    private boolean updateReservations() {
        // Starts the fetch for the active flavour unless that fetch is already running. Returns
        // true only when a new fetch was started; the shown callers ignore the result.
        if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()){
            if (!listDynamicReservationsV2TaskFragment.isRunning()) {
                listDynamicReservationsV2TaskFragment.start();
                return true;
            }
        }else {
            if (!listDynamicReservationsTaskFragment.isRunning()) {
                listDynamicReservationsTaskFragment.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the adapter list from the last fetched reservations. For the first flavour, each
     * reservation is paired with every Station whose key matches its station key, ignoring case. A
     * reservation with no loaded station is therefore left out, and one that matches two stations
     * appears twice. V2 items are built without a station. Nothing changes when the relevant
     * reservation list or the session station list is null, in either branch.
     */
    private void populateReservationList() {
        /* The list of reservations is given as soap objects. The station key of each reservation
         * serves to match it against the stations of the session's station list.
         */
        List<LocatableItem> stationList = Session.getInstance().getStationList();
        Map<String, PlugTypeConfig> plugTypeConfig = OCCMobilityServiceProvider.getInstance().getPlugTypeConfig();
        if (!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()){
            if ( (reservationsList != null) && (stationList != null) ) {
                ArrayList<ReservationListItem> reservationList = new ArrayList<ReservationListItem>();
                for (SoapReservation r : reservationsList) {
                    for (LocatableItem i : stationList) {
                        if (i instanceof Station) {
                            Station s = (Station) i;
                            // getKey is called on the station, so a null station key on the
                            // reservation side just gives false.
                            if (s.getKey().equalsIgnoreCase(r.getStationKey())) {
                                reservationList.add(new ReservationListItem(r, s, this, plugTypeConfig));
                            }
                        }
                    }
                }
                if (reservationListAdapter != null) {
                    reservationListAdapter.setList(reservationList);
                }
            }
        }else{
            if ( (reservationsListV2 != null) && (stationList != null) ) {
                ArrayList<ReservationListItem> reservationList = new ArrayList<ReservationListItem>();
                for (SoapReservationV2 r : reservationsListV2) {
                    reservationList.add(new ReservationListItem(r, this, plugTypeConfig));
                }
                if (reservationListAdapter != null) {
                    reservationListAdapter.setList(reservationList);
                }
            }
        }
    }

    @Override
    public void onGetListDynamicReservationsV2Start() {
        // If a dialog is already showing it is kept, so overlapping starts show one dialog; the
        // final true makes the new one indeterminate.
        if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
            return;
        } else {
            progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.connector_reservation_dialog_header_plural),
                    getString(R.string.connector_reservation_dialog_wait_text),
                    true
            );
        }
    }

    //--------------------------------
    // Listener methods
    //----------

    public void onGetListDynamicReservationsV2Complete(List<SoapReservationV2> reservationListV2, ApiError error) {
        // Stored before the error check, so a failed call's value replaces the previous list. If
        // that value is null, populateReservationList leaves the shown items as they are.
        this.reservationsListV2 = reservationListV2;
        if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
            progressDialog.dismiss();
        }
        // Stops the swipe spinner whether the fetch came from a swipe, the menu or onResume.
        reservationRefreshView.setRefreshing(false);
        if (error != null) {
            // INVALID_SESSION also clears the stored customer from the session; any error other
            // than the two named ones gets the generic no-connectivity message.
            switch (error) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(this, R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(this);
                    Utils.showLongToast(this, R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(this, R.string.no_connectivity_message);
                    break;
            }
        } else {
            // Only a successful fetch renews the validation end; a failure leaves it as it was.
            UserPrefUtils.renewValidationEnd(this);
        }
        populateReservationList();
    }

    /**
     * Same dialog handling as the V2 start callback.
     */
    public void onGetListDynamicReservationsStart() {
        if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
            return;
        } else {
            progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.connector_reservation_dialog_header_plural),
                    getString(R.string.connector_reservation_dialog_wait_text),
                    true
            );
        }
    }

    @Override
    public void onGetListDynamicReservationsComplete(List<SoapReservation> reservationList, ApiError apiError) {
        // Same steps as the V2 callback, applied to the first flavour's list.
        this.reservationsList = reservationList;
        if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
            progressDialog.dismiss();
        }
        reservationRefreshView.setRefreshing(false);
        if (apiError != null) {
            switch (apiError) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(this, R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(this);
                    Utils.showLongToast(this, R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(this, R.string.no_connectivity_message);
                    break;
            }
        } else {
            UserPrefUtils.renewValidationEnd(this);
        }
        populateReservationList();
    }

    @Override
    public void onReservationCancelRequest(SoapReservation reservation) {
        // The dialog key is the reservation's index in the stored list, found through indexOf and
        // so through the reservation type's equals. It stays correct only while the list is
        // unchanged until the user confirms, because onConfirmationDialogPositiveResult looks the
        // index up again.
        if (reservationsList != null) {
            int header = R.string.connector_reservation_cancel_dialog_header;
            int msg = R.string.connector_reservation_cancel_dialog_text;
            int key = reservationsList.indexOf(reservation);

            ConfirmationDialogFragment.show(
                    getSupportFragmentManager(),
                    header,
                    msg,
                    android.R.string.ok,
                    android.R.string.cancel,
                    true,
                    key,
                    null);
        }
    }

    @Override
    public void onReservationCancelRequestV2(SoapReservationV2 reservation){
        // Same as the first flavour, but the index is taken from the V2 list.
        if (reservationsListV2 != null){
            int header = R.string.connector_reservation_cancel_dialog_header;
            int msg = R.string.connector_reservation_cancel_dialog_text;
            int key = reservationsListV2.indexOf(reservation);

            ConfirmationDialogFragment.show(
                    getSupportFragmentManager(),
                    header,
                    msg,
                    android.R.string.ok,
                    android.R.string.cancel,
                    true,
                    key,
                    null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No state is saved here; after recreation the lists are fetched again from onResume.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCancelReservationStart() {
        // Shows the progress dialog with the singular header unless a dialog is already showing.
        if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.connector_reservation_dialog_header),
                    getString(R.string.connector_reservation_dialog_wait_text),
                    true
            );
        }
    }

    @Override
    public void onCancelReservationComplete(String result, ApiError error) {
        // Only errors dismiss the dialog here. After a success it stays up, and the completion of
        // the fetch started at the end dismisses it.
        if (error != null) {
            if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
                progressDialog.dismiss();
            }
            switch (error) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(this, R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(this);
                    Utils.showLongToast(this, R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(this, R.string.no_connectivity_message);
                    break;
            }
        } else {
            int header = R.string.connector_reservation_cancel_dialog_header;
            int msg;
            // Only the text Accepted, in any letter case, counts as cancelled. A null or any other
            // result shows the generic message, and only acceptance renews the validation end.
            if ( (result != null) && (result.equalsIgnoreCase("Accepted")) ) {
                msg = R.string.connector_reservation_cancelled_dialog_text;
                UserPrefUtils.renewValidationEnd(this);
            } else {
                msg = R.string.no_connectivity_message;
            }

            // The fixed key 1000 marks this result dialog, so its positive result is ignored
            // rather than read as a list index.
            int key = RESERVATION_CANCELLED_CODE;

            ConfirmationDialogFragment.show(
                    getSupportFragmentManager(),
                    header,
                    msg,
                    android.R.string.ok,
                    -1,
                    true,
                    key,
                    null);

            // update reservation list
            listDynamicReservationsTaskFragment.start();
        }
    }

    /**
     * Any key other than 1000 is a list index from a cancel request. The provider flag at this
     * moment chooses which stored list is read and which cancel task is started with the chosen
     * reservation.
     */
    public void onConfirmationDialogPositiveResult(int key, Bundle args) {
        switch (key) {
            case RESERVATION_CANCELLED_CODE:
                break;
            default:
                if (!OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()){
                    cancelReservationTaskFragment.startEx(reservationsList.get(key));
                }else {
                    cancelReservationV2TaskFragment.startEx(reservationsListV2.get(key));
                }
                break;
        }
    }

    /**
     * Neutral and negative results need no action, so declining a cancel or closing the result
     * dialog changes nothing.
     */
    public void onConfirmationDialogNeutralResult(int key, Bundle args) {
    }

    public void onConfirmationDialogNegativeResult(int key, Bundle args) {
    }

    @Override
    public void onCancelReservationV2Start() {
        // Same as the first flavour's cancel start callback.
        if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.connector_reservation_dialog_header),
                    getString(R.string.connector_reservation_dialog_wait_text),
                    true
            );
        }
    }

    @Override
    public void onCancelReservationV2Complete(String result, ApiError error) {
        // Mirrors onCancelReservationComplete, but fetches again through the V2 fragment.
        if (error != null) {
            if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
                progressDialog.dismiss();
            }
            switch (error) {
                case SERVICE_CONNECTION_FAILED:
                    Utils.showLongToast(this, R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(this);
                    Utils.showLongToast(this, R.string.invalid_session);
                    break;
                default:
                    Utils.showLongToast(this, R.string.no_connectivity_message);
                    break;
            }
        } else {
            int header = R.string.connector_reservation_cancel_dialog_header;
            int msg;
            if ( (result != null) && (result.equalsIgnoreCase("Accepted")) ) {
                msg = R.string.connector_reservation_cancelled_dialog_text;
                UserPrefUtils.renewValidationEnd(this);
            } else {
                msg = R.string.no_connectivity_message;
            }

            int key = RESERVATION_CANCELLED_CODE;

            ConfirmationDialogFragment.show(
                    getSupportFragmentManager(),
                    header,
                    msg,
                    android.R.string.ok,
                    -1,
                    true,
                    key,
                    null);

            // update reservation list
            listDynamicReservationsV2TaskFragment.start();
        }
    }

    //--------------------------------
    // ListAdapter
    //--------------
    class ReservationListAdapter extends ArrayAdapter< ReservationListItem > {

        /**
         * setList replaces this reference without copying it; getCount and getItem treat null as
         * no items.
         */
        private List< ReservationListItem > itemList;

        public ReservationListAdapter(Context context) {
            // The layout given to super is not used for rows, because getView inflates each item's
            // own layout.
            super(context, R.layout.station_item);
        }

        @Override
        public ReservationListItem getItem(int position) {
            return (itemList != null) ? itemList.get(position) : null;
        }


        @Override
        public int getCount() {
            if(itemList != null) {
                return itemList.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (itemList == null) {
                return null;
            }

            ReservationListItem item = itemList.get(position);

            // A new row is inflated from the item's layout only when no recycled view is passed
            // in; populateView then fills either kind of view.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(item.getLayoutID(), parent, false);
            }

            item.populateView(convertView);

            return convertView;
        }

        public void setList(List< ReservationListItem > list) {
            // equals compares the lists element by element, so an equal new list skips the
            // refresh. A null list empties the current items in place and refreshes, so stale rows
            // disappear.
            if (itemList != null && itemList.equals(list)) {
                // List already set -> don't do anything
                return;
            } else if (list == null) {
                // No list -> delete all items and remove stale views
                if (itemList != null) {
                    // clear empties the list object held here, which is the same instance the
                    // caller passed to setList.
                    itemList.clear();
                }

                notifyDataSetChanged();
            } else {
                itemList = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public void add(ReservationListItem object) {
            // Null items are ignored; a non-null item needs setList to have been given a non-null
            // list first, since it is appended to that list.
            if(object == null)
                return;

            itemList.add(object);
            notifyDataSetChanged();
        }

        public List< ReservationListItem > getItemList() {
            return itemList;
        }
    }
}
