/*
 * Requests a reservation for a charging station connector, or for an EVSE, on a worker task. The
 * server's result string becomes the task result and the returned SoapReservation becomes the task
 * data. add() reuses the tagged instance and points it at the newest target fragment.
 * createTask(String...) hands station key, connector key and tag to the worker, and in EVSE POI
 * mode the station key doubles as the EVSE id. onStarted reads the customer before the background
 * run, runInBackground checks its inputs and calls reserveNowDefault or reserveNowDefaultV2
 * depending on the mode, and onFinished reports result, reservation and ApiError to the listener.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationResponse;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

public class ReservationRequestTaskFragment extends
        AsyncTaskFragment<String, String, SoapReservation> {

    // constants
    private static final String TAG = ReservationRequestTaskFragment.class.getSimpleName();

    // construction
    public static ReservationRequestTaskFragment newInstance(Fragment target) {
        // Only creates the fragment and sets its target; add() is what registers it with the
        // FragmentManager.
        ReservationRequestTaskFragment fragment = new ReservationRequestTaskFragment();
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public static ReservationRequestTaskFragment add(Fragment target) {
        FragmentManager fm = target.getFragmentManager();
        ReservationRequestTaskFragment fragment = (ReservationRequestTaskFragment)fm.findFragmentByTag(TAG);
        if(fragment == null) {
            fragment = ReservationRequestTaskFragment.newInstance(target);
            fm.beginTransaction().add(fragment, TAG).commit();
        } else {
            // a fragment that replaces an earlier one gets the results
            fragment.setTargetFragment(target, 0);
        }

        return fragment;
    }

    // listener
    public interface OnReservationRequestListener {
        void onReservationRequestStart();

        void onReservationRequestComplete(String actionResult, SoapReservation reservation, ApiError apiError);
    }

    protected OnReservationRequestListener getListener() {
        try { return (OnReservationRequestListener)getCallbackTarget(); }
        catch(ClassCastException e) { return null; }
    }

    // AsyncTaskFragment API
    @Override
    protected WorkerTask createTask() {
        return new ReservationRequestTask();
    }

    @Override
    protected WorkerTask createTask(String... params) {
        // Params must hold at least three values: station key, connector key and tag.
        return new ReservationRequestTask(params);
    }

    // - worker task
    protected class ReservationRequestTask extends SimpleWorkerTask {

        /**
         * Set in onStarted, so it stays null until the task has started.
         */
        private Customer mCustomer = null;
        private String mStationKey = null;
        private String mConnectorKey = null;
        /**
         * Set only in EVSE POI mode; it stays null in classic mode.
         */
        private String mEvseId = null;
        private String mTag = null;
        /**
         * Null means no error: it becomes NO_NETWORK, INVALID_SESSION or
         * SERVICE_CONNECTION_FAILED, and it stays null for early returns caused by a missing
         * customer or missing keys.
         */
        private ApiError apiError = null;

        protected ReservationRequestTask(String... params) {
            mStationKey = params[0];
            mConnectorKey = params[1];
            mTag = params[2];
            // The mode is read here and read again in runInBackground, so both places depend on
            // the provider returning the same mode.
            if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                // EVSE POI mode uses the station key for the EVSE ID
                mEvseId = mStationKey;
            }
        }

        @Override
        protected void onStarted() {
            // Reading the customer here means a missing customer makes runInBackground return null
            // without setting any ApiError.
            mCustomer = Session.getInstance().getCustomer(getContext());
            OnReservationRequestListener listener = getListener();
            if(listener != null) {
                listener.onReservationRequestStart();
            }
        }

        @Override
        protected void onFinished() {
            if (hasException()) {
                // Any exception replaces the result with null and reports
                // SERVICE_CONNECTION_FAILED, whatever apiError held before.
                setResult(null);
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnReservationRequestListener listener = getListener();
            if (listener != null) {
                listener.onReservationRequestComplete(getResult(), getData(), apiError);
            }
        }

        @Override
        protected String runInBackground(String... params) {
            if (!ConnectivityUtils.isConnected(getContext())) {
                apiError = ApiError.NO_NETWORK;
                return null;
            }

            // get, set up and initiate service operation
            SoapReservationResponse result = null;
            MobilityServiceProvider mobilityServiceProvider = OCCMobilityServiceProvider.getInstance();
            if (mCustomer == null) {
                return null;
            }

            // Classic mode needs both keys, while EVSE POI mode needs only the station key, which
            // serves as the EVSE id. Example: station key "A" with a null connector key returns
            // null in classic mode but reserves EVSE "A" in EVSE POI mode.
            if ((null == mStationKey || null == mConnectorKey) && !mobilityServiceProvider.infoServiceOverEVSEPOI()) {
                return null;
            }

            if (null == mStationKey && mobilityServiceProvider.infoServiceOverEVSEPOI()) {
                return null;
            }

            if (!mobilityServiceProvider.infoServiceOverEVSEPOI()) {
                try {
                    result = ChargingService.reserveNowDefault(
                            getContext(),
                            mobilityServiceProvider,
                            mCustomer,
                            mTag,
                            mStationKey,
                            mConnectorKey
                    );
                } catch (InvalidSessionException e) {
                    // An invalid session is reported to the listener as INVALID_SESSION; unlike
                    // the charge action task, the stored customer is not cleared here.
                    apiError = ApiError.INVALID_SESSION;
                    return null;
                }
            } else {
                try {
                    result = ChargingService.reserveNowDefaultV2(
                            getContext(),
                            mobilityServiceProvider,
                            mCustomer,
                            mTag,
                            mEvseId
                    );
                } catch (InvalidSessionException e) {
                    apiError = ApiError.INVALID_SESSION;
                    return null;
                }
            }

            // A null response leaves the data untouched and gives a null result with no ApiError.
            if (null != result) {
                this.setData(result.getReservation());
                return result.getResult();
            }
            
            return null;
        }
    }
}
