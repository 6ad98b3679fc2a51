package com.renriza.at.occapp.framework.tasks;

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
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

import java.util.List;

/**
 * Task to get the dynamic reservations of the customer from a mobility service provider.
 * <p>
 *     The result of this call is returned to the callback method <code>onGetListDynamicReservationsComplete</code>
 *     of the connected callback target.
 * <p>
 * @see OnGetListDynamicReservationsListener#onGetListDynamicReservationsComplete(List, ApiError)
 */
public class GetListDynamicReservationsTaskFragment extends AsyncTaskFragment<Void, List<SoapReservation>, Void> {
    /**
     * Lookup key used by add(). It must differ from the tags of other task fragments in the same
     * fragment manager.
     */
    private static final String TAG = "GetListDynamicReservationsTaskFragment";

    /**
     * Creates a new instance of this task and sets its result target to pTarget.
     *
     * @param pTarget the invoking fragment.
     * @return new instance of this task.
     */
    public static GetListDynamicReservationsTaskFragment newInstance(Fragment pTarget) {
        // create the instance and set target fragment
        final GetListDynamicReservationsTaskFragment fragment = new GetListDynamicReservationsTaskFragment();
        // Only newInstance sets a target. add() creates its instance without one and does not call
        // this method.
        fragment.setTargetFragment(pTarget, 0);
        return fragment;
    }

    /**
     * Adds a new instance of this fragment to the <code>pFragmentManager</code> passed in using a
     * new <code>FragmentTransaction</code>, unless one is already added.
     *
     * @param pFragmentManager the fragment manager to add the fragment to.
     * @return an instance of the added fragment.
     */
    public static GetListDynamicReservationsTaskFragment add(FragmentManager pFragmentManager) {
        // do we have an instance of this task fragment already?
        GetListDynamicReservationsTaskFragment fragment = (GetListDynamicReservationsTaskFragment) pFragmentManager
                .findFragmentByTag(TAG);

        // Returns the instance already registered under TAG if there is one. commit() is carried
        // out later, not immediately, so the new instance is found only after the transaction has
        // run.
        if (fragment == null) {
            fragment = new GetListDynamicReservationsTaskFragment();
            pFragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }

        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected AsyncTaskFragment<Void, List<SoapReservation>, Void>.WorkerTask createTask() {
        return new GetListDynamicReservationsTask();
    }

    /**
     * Gets the callback target of this task.
     *
     * @return callback target of this task, null if it is not an
     * implementation of <code>OnGetListDynamicReservationsListener</code>
     */
    protected OnGetListDynamicReservationsListener getListener() {
        try {
            // A target that does not implement the listener is treated as absent, and its
            // callbacks are skipped without any error.
            return (OnGetListDynamicReservationsListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    // ========================================================================
    // TASK DEFINITION
    // ========================================================================

    /**
     * Task class.
     */
    protected class GetListDynamicReservationsTask extends SimpleWorkerTask {

        /**
         * API error of the task.
         */
        private ApiError apiError = null;

        /**
         * Default constructor.
         */
        protected GetListDynamicReservationsTask() {}

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onStarted() {
            OnGetListDynamicReservationsListener listener = getListener();
            if (listener != null) {
                listener.onGetListDynamicReservationsStart();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onFinished() {
            // check for errors
            if (hasException()) {
                // An exception discards the list and reports SERVICE_CONNECTION_FAILED, replacing
                // any error set in runInBackground.
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }
            // notify
            OnGetListDynamicReservationsListener listener = getListener();
            if (listener != null) {
                // pResult is null whenever apiError is set.
                listener.onGetListDynamicReservationsComplete(mResult, apiError);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<SoapReservation> runInBackground(Void... pArgs) {
            List<SoapReservation> result = null;

            MobilityServiceProvider occMSP = OCCMobilityServiceProvider.getInstance();
            // Session renewal is checked before connectivity. A failed renewal is therefore
            // reported as INVALID_SESSION even when the device is offline.
            if (!AuthenticationService.renewSession(getContext(), occMSP)) {
                apiError = ApiError.INVALID_SESSION;
                return null;
            }
            if (!ConnectivityUtils.isConnected(getContext())) {
                apiError = ApiError.NO_NETWORK;
                return null;
            }

            // The customer is read from the session when the task runs and is passed to the
            // service without a null check.
            Customer user = Session.getInstance().getCustomer(getContext());

            try {
                // On InvalidSessionException the result stays null and apiError is
                // INVALID_SESSION. Other exceptions propagate out of this method.
                result = ChargingService.getListDynamicReservations(getContext(), occMSP, user);
            } catch (InvalidSessionException e) {
                apiError = ApiError.INVALID_SESSION;
            }
            return result;
        }
    }

    // ========================================================================
    // INTERACTIONS INTERFACE
    // ========================================================================

    /**
     * Defines the interaction interface that the parent activity has to implement if it uses an
     * instance of this class.
     */
    public interface OnGetListDynamicReservationsListener {

        /**
         * Callback that informs the parent activity about the progress status.
         */
        void onGetListDynamicReservationsStart();

        /**
         * Callback that informs the parent activity about the result of the task.
         *
         * @param pResult the list of reservations.
         * @param pApiError response code of API.
         */
        void onGetListDynamicReservationsComplete(List<SoapReservation> pResult, ApiError pApiError);
    }
}
