package com.renriza.at.occapp.framework.tasks;

import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

/**
 * Task to change a user password on a mobility service provider.
 * <p>
 *     The result of this call is returned to the callback method <code>onChangePasswordComplete</code>
 *     of the connected callback target.
 * <p>
 * @see OnChangePasswordListener#onChangePasswordComplete(SoapRegisterServiceResult, ApiError)
 */
public class ChangePasswordTaskFragment extends AsyncTaskFragment<String, SoapRegisterServiceResult, Void> {

    /**
     * Lookup key used by add(). It must differ from the tags of other task fragments in the same
     * fragment manager.
     */
    private static final String TAG = "ChangePasswordTaskFragment";

    /**
     * Adds a new instance of this fragment to the <code>pFragmentManager</code> passed in using a
     * new <code>FragmentTransaction</code>, unless one is already added.
     *
     * @param pFragmentManager the fragment manager to add the fragment to.
     * @return an instance of the added fragment.
     */
    public static ChangePasswordTaskFragment add(FragmentManager pFragmentManager) {
        // do we have an instance of this task fragment already?
        ChangePasswordTaskFragment fragment = (ChangePasswordTaskFragment) pFragmentManager
                .findFragmentByTag(TAG);

        // Returns the instance already registered under TAG if there is one, so at most one
        // password change task is found per fragment manager. commit() is carried out later, not
        // immediately, so the new instance is found only after the transaction has run.
        if (fragment == null) {
            fragment = new ChangePasswordTaskFragment();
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
    protected WorkerTask createTask() {
        return new ChangePasswordTask();
    }

    /**
     * Gets the callback target of this task.
     *
     * @return callback target of this task, null if it is not an
     * implementation of <code>OnChangePasswordListener</code>
     */
    protected OnChangePasswordListener getListener() {
        try {
            // A target that does not implement the listener is treated as absent, and its
            // callbacks are skipped without any error.
            return (OnChangePasswordListener) getCallbackTarget();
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
    protected class ChangePasswordTask extends SimpleWorkerTask {

        /**
         * API error of the task.
         */
        private ApiError apiError = null;

        /**
         * Default constructor.
         */
        protected ChangePasswordTask() {}

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onStarted() {
            OnChangePasswordListener listener = getListener();
            if (listener != null) {
                listener.onChangePasswordStart();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onFinished() {
            // check for errors
            if (hasException()) {
                // An exception discards the result and reports SERVICE_CONNECTION_FAILED,
                // replacing any NO_NETWORK set earlier.
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }
            // notify
            OnChangePasswordListener listener = getListener();
            if (listener != null) {
                listener.onChangePasswordComplete(mResult, apiError);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected SoapRegisterServiceResult runInBackground(final String... pArgs) {
            SoapRegisterServiceResult registerResult = null;

            // Unlike the reservation tasks, no session renewal happens first. Offline gives
            // NO_NETWORK and a null result.
            if (!ConnectivityUtils.isConnected(getContext())){
                apiError = ApiError.NO_NETWORK;
                return registerResult;
            }

            // Callers must pass at least three strings in this order: old, new, confirmation.
            // Fewer throw ArrayIndexOutOfBoundsException, and extra ones are ignored.
            String oldPassword = pArgs[0];
            String newPassword = pArgs[1];
            String confirmPassword = pArgs[2];

            MobilityServiceProvider occMSP = OCCMobilityServiceProvider.getInstance();
            // apiError is not set on this path, so the service result reaches the listener with a
            // null error unless an exception occurs.
            return AuthenticationService.changeUserPassword(getContext(), occMSP, oldPassword, newPassword, confirmPassword);
        }
    }

    // ========================================================================
    // INTERACTIONS INTERFACE
    // ========================================================================

    /**
     * Defines the interaction interface that the parent activity has to implement if it uses an
     * instance of this class.
     */
    public interface OnChangePasswordListener {

        /**
         * Callback that informs the parent activity about the progress status.
         */
        void onChangePasswordStart();

        /**
         * Callback that informs the parent activity about the result of the task.
         *
         * @param pResult the result of the password change, null in case of an error.
         * @param pApiError response code of API.
         */
        void onChangePasswordComplete(SoapRegisterServiceResult pResult, ApiError pApiError);
    }
}
