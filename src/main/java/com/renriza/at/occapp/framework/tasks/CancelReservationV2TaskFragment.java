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
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

/**
 * Task to cancel a reservation V2.
 *
 * The result of this call is returned to the callback method <code>onCancelReservationV2Complete</code>
 * of connected fragments.
 * <p>
 * @see OnCancelReservationV2Listener#onCancelReservationV2Complete(String, ApiError)
 */
public class CancelReservationV2TaskFragment extends AsyncTaskFragment<SoapReservationV2, String, Void> {

    /**
     * Lookup key used by both add() methods. It must differ from the tags of other task fragments
     * in the same fragment manager.
     */
    private static final String TAG = "CancelReservationV2TaskFragment";

    /**
     * Created a new instance of this task and sets its result target to <code>pTarget</code>.
     * @param pTarget the invoking fragment.
     * @return new instance of this task.
     */
    public static CancelReservationV2TaskFragment newInstance(Fragment pTarget) {
        // create the instance and set target fragment
        final CancelReservationV2TaskFragment fragment = new CancelReservationV2TaskFragment();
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
    public static CancelReservationV2TaskFragment add(Fragment pTarget) {
        // look up an existing instance of this fragment
        final FragmentManager fragmentManager = pTarget.getFragmentManager();
        // Looked up by TAG, so repeated calls return the same instance. An instance that already
        // exists keeps its earlier target, and pTarget is not applied to it.
        CancelReservationV2TaskFragment fragment
                = (CancelReservationV2TaskFragment) fragmentManager.findFragmentByTag(TAG);

        if (fragment == null) {
            // Only a newly created instance receives pTarget as its target.
            fragment = newInstance(pTarget);
            // The TAG allows to find this fragment again later instead of adding a new one.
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
    public static CancelReservationV2TaskFragment add(FragmentManager pFragmentManager) {
        // do we have an instance of this task fragment already?
        CancelReservationV2TaskFragment fragment = (CancelReservationV2TaskFragment) pFragmentManager
                .findFragmentByTag(TAG);

        if (fragment == null) {
            // Created without a target fragment, so callbacks depend on what getCallbackTarget()
            // resolves.
            fragment = new CancelReservationV2TaskFragment();
            // commit() is carried out later, not immediately. Until the transaction has run,
            // findFragmentByTag does not see this fragment, so another add() in that window
            // creates a second instance.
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
     * implementation of <code>OnCancelReservationV2Listener</code>
     */
    protected OnCancelReservationV2Listener getListener() {
        try {
            // A target that does not implement the V2 listener is treated as absent, and its
            // callbacks are skipped without any error.
            return (OnCancelReservationV2Listener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected AsyncTaskFragment<SoapReservationV2, String, Void>.WorkerTask createTask() {
        return new CancelReservationV2Task();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AsyncTaskFragment<SoapReservationV2, String, Void>.WorkerTask createTask(final SoapReservationV2... pArgs) {
        return new CancelReservationV2Task(pArgs);
    }


    // ========================================================================
    // TASK DEFINITION
    // ========================================================================

    /**
     * Task class.
     */
    protected class CancelReservationV2Task extends SimpleWorkerTask {

        /**
         * API error of the task.
         */
        private ApiError apiError = null;

        /**
         * ReservationV2 to cancel.
         */
        private SoapReservationV2 mReservationV2 = null;

        /**
         * Default constructor.
         *
         * @param pArgs ReservationV2 to cancel.
         */
        protected CancelReservationV2Task(SoapReservationV2... pArgs) {
            // set fields
            mReservationV2 = pArgs[0];
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onStarted() {
            OnCancelReservationV2Listener listener = getListener();
            if (listener != null) {
                listener.onCancelReservationV2Start();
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
            OnCancelReservationV2Listener listener = getListener();
            if (listener != null) {
                // apiError is null both on success and when mReservationV2 was null. The latter
                // case gives a null result with no error.
                listener.onCancelReservationV2Complete(getResult(), apiError);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected String runInBackground(final SoapReservationV2... argument) {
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
            if (mReservationV2 == null){
                return result;
            }

            try {
                // Only InvalidSessionException is caught here, which leaves the result null and
                // sets INVALID_SESSION. Other exceptions propagate out of this method.
                result = ChargingService.cancelReservationV2(getContext(), occMSP, mReservationV2);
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
    public interface OnCancelReservationV2Listener {

        /**
         * Callback that informs the parent activity about the progress status.
         */
        void onCancelReservationV2Start();

        /**
         * Callback that informs the parent fragment about the result of the task.
         *
         * @param pResult the result of the cancellation, null in case of an error.
         * @param pApiError response code of API.
         */
        void onCancelReservationV2Complete(String pResult, ApiError pApiError);
    }
}
