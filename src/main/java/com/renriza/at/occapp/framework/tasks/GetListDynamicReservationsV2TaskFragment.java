/*
 * Fetches the signed-in customer's dynamic reservations in the background and reports the start
 * and the completion to a listener. add finds the fragment under a fixed tag or creates it, and
 * createTask supplies the worker. The worker's runInBackground renews the session, checks
 * connectivity and then calls ChargingService. Failed checks do not throw: they store an ApiError
 * on the worker and return null. onFinished then passes the list and that error to the listener
 * together, and a null error means success.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

import java.util.List;

/**
 * A retained task {@link Fragment} to perform an asynchronous GetListDynamicReservationsV2Task operation.
 */
public class GetListDynamicReservationsV2TaskFragment extends AsyncTaskFragment<Void, List<SoapReservationV2>, Void> {

    /**
     * Used as the FragmentManager tag, so repeated calls to add return the one existing instance
     * instead of adding duplicates.
     */
    private static final String TAG = GetListDynamicReservationsV2TaskFragment.class.getSimpleName();

    /*
     * STATIC CONSTRUCTORS
     */

    public static GetListDynamicReservationsV2TaskFragment newInstance(Fragment target) {
        GetListDynamicReservationsV2TaskFragment fragment = new GetListDynamicReservationsV2TaskFragment();
        // Request code 0 is passed with the target, and nothing in this class reads it.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public static GetListDynamicReservationsV2TaskFragment add(FragmentManager manager) {
        // The cast is safe only because TAG is unique to this class, so no other fragment type is
        // stored under it.
        GetListDynamicReservationsV2TaskFragment fragment = (GetListDynamicReservationsV2TaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            fragment = new GetListDynamicReservationsV2TaskFragment();
            // commit() schedules the add rather than running it at once, so the returned fragment
            // may not be attached yet. This path sets no target fragment.
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    /*
     * TASK
     */

    protected class GetListDynamicReservationsV2Task extends SimpleWorkerTask {

        /**
         * Null means no error. Each early return in runInBackground sets it before returning null,
         * and onFinished may overwrite it.
         */
        private ApiError apiError = null;

        @Override
        protected void onStarted() {
            OnGetListDynamicReservationsV2Listener listener = getListener();
            if (listener != null) {
                listener.onGetListDynamicReservationsV2Start();
            }
        }

        @Override
        protected void onFinished() {
            // An exception recorded for the run overrides any earlier error: the list is dropped,
            // and the listener sees SERVICE_CONNECTION_FAILED with null.
            if (hasException()) {
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnGetListDynamicReservationsV2Listener listener = getListener();
            if (listener != null) {
                // mResult is inherited and not typed here, hence the cast. On success the error is
                // null; after a failed check the list is null and the error is set.
                listener.onGetListDynamicReservationsV2Complete((List<SoapReservationV2>)mResult, apiError);
            }
        }

        @Override
        protected List<SoapReservationV2> runInBackground(Void... params) {
            MobilityServiceProvider msp = OCCMobilityServiceProvider.getInstance();
            // Renewal runs before the connectivity check, so a failed renewal reports
            // INVALID_SESSION even when the device is also offline.
            if (!AuthenticationService.renewSession(getContext(), msp)) {
                this.apiError = ApiError.INVALID_SESSION;
                return null;
            }

            if (!ConnectivityUtils.isConnected(getContext())) {
                this.apiError = ApiError.NO_NETWORK;
                return null;
            }

            Customer customer = Session.getInstance().getCustomer(getContext());

            List<SoapReservationV2> reservations = null;
            try {
                // Only InvalidSessionException is caught here and mapped to INVALID_SESSION; other
                // exceptions leave runInBackground uncaught.
                reservations = ChargingService.getListDynamicReservationsV2(getContext(), msp, customer);
            } catch (InvalidSessionException e) {
                this.apiError = ApiError.INVALID_SESSION;
                return null;
            }
            // The service may return null while apiError stays null, so a listener can receive a
            // null list with no error.
            return reservations;
        }
    }

    /*
     * APP INTERFACE
     */

    public interface OnGetListDynamicReservationsV2Listener {
        void onGetListDynamicReservationsV2Start();
        void onGetListDynamicReservationsV2Complete(List<SoapReservationV2> reservations, ApiError error);
    }

    @Nullable
    protected OnGetListDynamicReservationsV2Listener getListener() {
        try {
            // If the callback target does not implement the listener, this returns null, and the
            // start and completion callbacks are skipped instead of crashing.
            return (OnGetListDynamicReservationsV2Listener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /*
     * FRAGMENT LIFECYCLE
     */

    @Override
    protected WorkerTask createTask() {
        // Each new task starts with apiError null, so an error from an earlier task object does
        // not carry over.
        return new GetListDynamicReservationsV2Task();
    }
}
