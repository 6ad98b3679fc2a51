package com.renriza.at.occapp.framework.tasks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

/**
 * Headless task fragment that cancels one SoapReservation in the background. It reports start and
 * completion to a target implementing OnCancelReservationListener.
 */
public class CancelReservationTaskFragment extends AsyncTaskFragment<SoapReservation, String, Void> {

    private static final String TAG = "CancelReservationTaskFragment";

    /**
     * Creates a new instance of this task and sets its result target to pTarget.
     *
     * @param pTarget the invoking fragment.
     * @return new instance of this task.
     */
    public static CancelReservationTaskFragment newInstance(Fragment pTarget) {
        // create the instance and set target fragment
        final CancelReservationTaskFragment fragment = new CancelReservationTaskFragment();
        fragment.setTargetFragment(pTarget, 0);
        return fragment;
    }

    /**
     * Adds a new instance of this fragment to the fragment manager of <code>pTarget</code> using a
     * new <code>FragmentTransaction</code>, unless one is already added, and sets the input fragment
     * as the target of the task fragment.
     *
     * @param pTarget the invoking fragment.
     * @return an instance of the added fragment.
     */
    public static CancelReservationTaskFragment add(Fragment pTarget) {
        // look up an existing instance of this fragment
        final FragmentManager fragmentManager = pTarget.getFragmentManager();
        // Looked up by TAG, so repeated calls return the same instance. An instance that already
        // exists keeps its earlier target, and pTarget is not applied to it.
        CancelReservationTaskFragment fragment
                = (CancelReservationTaskFragment) fragmentManager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = newInstance(pTarget);
            // commit() is carried out later, not immediately. Until the transaction has run,
            // findFragmentByTag does not see this fragment, so another add() in that window
            // creates a second instance.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    /**
     * Adds a new instance of this fragment to the <code>pFragmentManager</code> passed in using a
     * new <code>FragmentTransaction</code>, unless one is already added.
     *
     * @param pFragmentManager the fragment manager to add the fragment to.
     * @return an instance of the added fragment.
     */
    public static CancelReservationTaskFragment add(FragmentManager pFragmentManager) {
        // do we have an instance of this task fragment already?
        CancelReservationTaskFragment fragment = (CancelReservationTaskFragment) pFragmentManager
                .findFragmentByTag(TAG);

        if (fragment == null) {
            // if not, create it without a target fragment
            fragment = new CancelReservationTaskFragment();
            // No target fragment is set on this path, so callbacks depend on what
            // getCallbackTarget() resolves.
            pFragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }

        return fragment;
    }

    /**
     * Gets the callback target of this task.
     *
     * @return callback target of this task, null if it is not an
     * implementation of <code>OnCancelReservationListener</code>
     */
    protected OnCancelReservationListener getListener() {
        try {
            // A target that does not implement the listener is treated as absent, and its
            // callbacks are skipped without any error.
            return (OnCancelReservationListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected AsyncTaskFragment<SoapReservation, String, Void>.WorkerTask createTask() {
        return new CancelReservationTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AsyncTaskFragment<SoapReservation, String, Void>.WorkerTask createTask(final SoapReservation... pArgs) {
        return new CancelReservationTask(pArgs);
    }

    // ========================================================================
    // TASK DEFINITION
    // ========================================================================

    /**
     * Task class.
     */
    protected class CancelReservationTask extends SimpleWorkerTask {

        /**
         * API error of the task.
         */
        private ApiError apiError = null;

        /**
         * Reservation to cancel.
         */
        private SoapReservation mReservation = null;

        /**
         * Default constructor.
         *
         * @param pArgs Reservation to cancel.
         */
        protected CancelReservationTask(SoapReservation... pArgs) {
            // set fields
            mReservation = (pArgs != null && pArgs.length > 0) ? pArgs[0] : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onStarted() {
            OnCancelReservationListener listener = getListener();
            if (listener != null) {
                listener.onCancelReservationStart();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onFinished() {
            // check for errors
            if (hasException()) {
                // An exception overrides any error set in runInBackground. The listener then gets
                // a null result with SERVICE_CONNECTION_FAILED.
                setResult(null);
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }
            // notify
            OnCancelReservationListener listener = getListener();
            if (listener != null) {
                // apiError is null both on success and when mReservation was null. The latter case
                // gives a null result with no error.
                listener.onCancelReservationComplete(getResult(), apiError);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected String runInBackground(final SoapReservation... argument) {
            String result = null;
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

            // Checked only after both service checks, so their errors take precedence. This case
            // returns null without setting apiError.
            if (mReservation == null){
                return result;
            }

            try {
                // Only InvalidSessionException is caught here, which leaves the result null. Other
                // exceptions propagate out of this method.
                result = ChargingService.cancelReservation(getContext(), occMSP, mReservation);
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
    public interface OnCancelReservationListener {

        /**
         * Callback that informs the parent activity about the progress status.
         */
        void onCancelReservationStart();

        /**
         * Callback that informs the parent fragment about the result of the task.
         *
         * @param pResult the result of the cancellation, null in case of an error.
         * @param pApiError error response of API.
         */
        void onCancelReservationComplete(String pResult, ApiError pApiError);
    }
}
